/*
 * Maps a ProvisionalKt result to its provisionalItems list, usable as an Rx map function through
 * one shared instance.
 */
package de.jalderel.areader.ui

import com.velrotor.reader.base.model.ProvisionalKt

import io.reactivex.functions.Function

internal class ProvisionalItemExtractor : Function<ProvisionalKt, List<ProvisionalKt.ProvisionalItem>>{
    override fun apply(t: ProvisionalKt): List<ProvisionalKt.ProvisionalItem> {
        return t.provisionalItems
    }

    companion object {
        val instance = ProvisionalItemExtractor()
    }
}

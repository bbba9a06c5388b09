/*
 * Error handler for Rx subscriptions that drops every error it receives.
 */
package de.jalderel.areader.ui

import io.reactivex.functions.Consumer

internal class IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) { }

    companion object {
        val instance = IgnoreErrorConsumer()
    }
}

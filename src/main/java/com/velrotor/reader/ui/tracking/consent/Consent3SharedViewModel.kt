package com.velrotor.reader.ui.tracking.consent

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The consent dialog's events, shared by the dialog and the screen that opened it.
 */
class Consent3SharedViewModel : ViewModel() {
    /**
     * A PublishSubject replays nothing, so only observers subscribed when the user chooses get the
     * event.
     */
    private val events = PublishSubject.create<ViewModelEvents>()

    /**
     * Exposed as Observable so only finishFlow can emit.
     */
    val eventStream: Observable<ViewModelEvents> = events

    fun finishFlow(allowTracking: Boolean) = events.onNext(ViewModelEvents.FinishedFlow(allowTracking))

    sealed class ViewModelEvents {
        /** The user chose; tracking is allowed when the tracking group was chosen. */
        data class FinishedFlow(val allowTracking: Boolean) : ViewModelEvents()
    }
}

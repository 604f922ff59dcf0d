/*
 * Ties an Rx subscription to a lifecycle so that it ends at a chosen event.
 */
package com.alletia.sutils.classes

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.Disposable

/**
 * Disposes the subscription when the owner's lifecycle reaches [event].
 */
fun Disposable.disposeOn(owner: LifecycleOwner, event: Lifecycle.Event): Disposable {
    // Adding the observer replays the events up to the owner's current state, so an event already
    // passed, such as ON_START on a resumed owner, disposes at once.
    owner.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, current: Lifecycle.Event) {
            if (current == event) {
                dispose()
                source.lifecycle.removeObserver(this)
            }
        }
    })
    return this
}

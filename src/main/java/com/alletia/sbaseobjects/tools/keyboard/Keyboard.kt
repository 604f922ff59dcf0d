/*
 * Turns changes in the height of the activity's content view into KeyboardViewState events. Each
 * subscription adds its own global layout listener and removes it when disposed. The states then
 * pass through KeyboardViewStateToTry before they reach subscribers.
 */
package com.alletia.sbaseobjects.tools.keyboard

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import arrow.core.Try
import io.reactivex.Observable

/**
 * The keyboard is taken as open when the activity's content gets shorter, and as closed when it
 * grows again.
 */
data class KeyboardViewState(
    val visible: Boolean,
    val currentContentHeight: Int,
    val previousContentHeight: Int
)

object Keyboard {
    /**
     * Emits a state each time the height of the activity's content changes, until disposed.
     */
    fun prepareToResize(activity: Activity): Observable<Try<KeyboardViewState>> {
        val content = activity.findViewById<View>(android.R.id.content)
        // Each subscriber reads the starting height when it subscribes, so the first change is
        // measured against that height.
        return Observable.create<KeyboardViewState> { emitter ->
            var previousHeight = content.height
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                val currentHeight = content.height
                // A height of 0 is the content before its first layout, not a keyboard.
                if (previousHeight != 0 && currentHeight != previousHeight) {
                    // Example: 1800 px shrinking to 1100 px emits visible true, 1100, 1800;
                    // growing back emits visible false, 1800, 1100.
                    emitter.onNext(KeyboardViewState(currentHeight < previousHeight, currentHeight, previousHeight))
                }
                previousHeight = currentHeight
            }
            content.viewTreeObserver.addOnGlobalLayoutListener(listener)
            emitter.setCancellable { content.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
        }.map(KeyboardViewStateToTry)
    }
}

/*
 * Relays soft-keyboard changes to subclasses while the activity is resumed. Each resume subscribes
 * to the stream from Keyboard.prepareToResize. Each successful element is unpacked into visibility
 * and the current and previous content heights. The open or closed hook runs first, then
 * onKeyboardChanged.
 */
package com.alletia.sbaseobjects.objects

import android.util.Log
import androidx.lifecycle.Lifecycle
import arrow.core.Try
import com.alletia.sbaseobjects.tools.keyboard.Keyboard
import com.alletia.sutils.classes.disposeOn

open class SKeyboardActivity : SFragmentActivity() {
    override fun onResume() {
        try {
            super.onResume()
            // The subscription is disposed when the activity pauses; the next resume subscribes again.
            Keyboard.prepareToResize(this)
                .doOnNext {
                    // Failed elements are dropped without calling any hook.
                    if (it is Try.Success) {
                        // This destructuring is positional, so the order of the value's components
                        // decides which height lands in which name.
                        val (visible, currentContentHeight, previousContentHeight) = it.value

                        if (visible) {
                            onKeyboardOpen(currentContentHeight, previousContentHeight)
                        } else {
                            onKeyboardClosed(currentContentHeight, previousContentHeight)
                        }
                        // Runs after the specific hook in both directions, so a subclass can
                        // override just this one.
                        onKeyboardChanged(visible, currentContentHeight, previousContentHeight)
                    }
                }
                .subscribe()
                .disposeOn(this, Lifecycle.Event.ON_PAUSE)
        } catch (e: Exception) {
            // Errors from super.onResume or from setting up the subscription are logged under the
            // class name and not rethrown. The activity then runs on without keyboard callbacks
            // until a later resume succeeds.
            Log.e(javaClass.simpleName, "Error OnResume: ${e.localizedMessage}")
        }
    }

    /**
     * Empty defaults, so subclasses override only the hooks they need.
     */
    protected open fun onKeyboardOpen(
        currentContentHeight: Int,
        previousContentHeight: Int
    ) {
    }

    protected open fun onKeyboardClosed(
        currentContentHeight: Int,
        previousContentHeight: Int
    ) {
    }

    protected open fun onKeyboardChanged(
        visible: Boolean,
        currentContentHeight: Int,
        previousContentHeight: Int
    ) {
    }
}

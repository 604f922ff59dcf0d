/*
 * Wraps each KeyboardViewState in a successful Try, for use as an RxJava mapping function.
 */
package com.alletia.sbaseobjects.tools.keyboard

import arrow.core.Try
import io.reactivex.functions.Function

internal object KeyboardViewStateToTry : Function<KeyboardViewState, Try<KeyboardViewState>> {
    override fun apply(t: KeyboardViewState): Try<KeyboardViewState> = Try { t }
}

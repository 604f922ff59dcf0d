/*
 * A ProgressBar set to indeterminate mode from construction, with one call to colour it.
 */
package com.alletia.sbaseobjects.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * An indeterminate spinner whose colour can be set.
 */
class SProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    init {
        isIndeterminate = true
    }

    fun setProgressColor(color: Int) {
        // A single colour is used for every state, so the spinner looks the same whatever state it
        // is in.
        indeterminateTintList = ColorStateList.valueOf(color)
    }
}

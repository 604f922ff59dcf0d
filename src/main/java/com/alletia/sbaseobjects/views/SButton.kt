package com.alletia.sbaseobjects.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The button inside [SMorphButton].
 */
class SButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)

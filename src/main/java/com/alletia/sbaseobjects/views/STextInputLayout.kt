/*
 * Extends the Material text input layout with two optional XML attributes. One is a hint shown
 * once the field has text; the other keeps the hint floated over an empty, unfocused field.
 * Listeners go on every TextInputEditText among its children, nested groups included, when views
 * are added and when the layout attaches. The text watcher swaps between the alternate and
 * original hints. The focus listener sets a single-space placeholder on blur and clears it on
 * focus.
 */
package com.alletia.sbaseobjects.views

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.alletia.sbaseobjects.R

class STextInputLayout(context: Context, attrs: AttributeSet?) : TextInputLayout(context, attrs) {
    private var hintWithText: String? = null
    private var hintAlwaysVisible: Boolean = false
    private var originalHint: CharSequence? = null

    init {
        attrs?.let {
            readAttrs(context, attrs)
        }
        // Captured after the superclass constructor has applied its attributes, so the watcher can
        // restore the layout's own hint when text is emptied.
        originalHint = hint
    }

    // An unfocused empty field holds a single space so the hint stays floated above it
    private val focusListener = View.OnFocusChangeListener { _, isFocused ->
        if (isFocused) {
            if (editText!!.text.toString() == " ") editText?.text = SpannableStringBuilder("")
        } else {
            if (editText!!.text.isNullOrEmpty()) editText?.text = SpannableStringBuilder(" ")
        }
    }

    private val textListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s != null && s.isNotEmpty()) {
                // Any non-empty text, such as "a", shows hintWithText; deleting back to ""
                // restores originalHint.
                hint = hintWithText
            } else {
                hint = originalHint
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun readAttrs(context: Context, attrs: AttributeSet) {
        var hint: String? = null
        var visible = false
        context.theme.obtainStyledAttributes(attrs, R.styleable.STextInputLayout, 0, 0).apply {
            // Only attributes set in XML appear in this index list, so unset ones keep the
            // defaults null and false.
            for (i in 0 until indexCount) {
                when (getIndex(i)) {
                    R.styleable.STextInputLayout_hintWithText -> {
                        hint = getString(R.styleable.STextInputLayout_hintWithText)
                    }
                    R.styleable.STextInputLayout_hintAlwaysVisible -> {
                        visible = getBoolean(R.styleable.STextInputLayout_hintAlwaysVisible, false)
                    }
                }
            }
            recycle()
        }
        hintWithText = hint
        hintAlwaysVisible = visible
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        children.forEach { addListener(it) }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        addListener(child)
    }

    private fun addListener(child: View?) {
        if (child is TextInputEditText) {
            hintWithText?.let {
                child.apply {
                    // Removing first stops a repeat call from registering the same watcher twice.
                    removeTextChangedListener(textListener)
                    addTextChangedListener(textListener)
                }
            }
            if (hintAlwaysVisible) {
                child.apply {
                    onFocusChangeListener = focusListener
                    // Only an empty field gets the placeholder, so text typed before a reattach stays.
                    if (text.isNullOrEmpty()) text = SpannableStringBuilder(" ")
                }
            }
        } else if (child is ViewGroup) {
            // Recurses so an edit text inside an inner group is still found.
            child.children.forEach { addListener(it) }
        }
    }
}

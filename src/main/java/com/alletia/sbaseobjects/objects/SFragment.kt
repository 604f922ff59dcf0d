/*
 * mContext calls requireContext on every read, so it throws while the fragment is detached.
 */
package com.alletia.sbaseobjects.objects

import android.content.Context
import androidx.fragment.app.Fragment

open class SFragment : Fragment() {
    val mContext: Context
        get() = requireContext()
}

/*
 * A base activity whose mContext is the activity itself and whose dpToPx scales by display density
 * and rounds: 10 dp at density 2.75 is 27.5, which becomes 28.
 */
package com.alletia.sbaseobjects.objects

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.roundToInt

open class SFragmentActivity : AppCompatActivity() {
    val mContext: Context
        get() = this

    fun dpToPx(dp: Int): Int = dpToPx(this, dp)

    companion object {
        @JvmStatic
        fun dpToPx(context: Context, dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).roundToInt()
    }
}

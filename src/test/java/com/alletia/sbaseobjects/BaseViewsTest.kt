/*
 * Exercises the shared views and keyboard-aware activity of sbaseobjects inside a plain
 * AppCompatActivity. Views are built from attribute sets assembled by attrs, and animations are
 * run to their end by idling the paused main looper for longer than they last. The side menu,
 * morph button, text input layout and text view are checked through what they show, while
 * KeyboardScreen records the callbacks SKeyboardActivity makes when the content view's height
 * changes, so their order and arguments can be compared.
 */
package com.alletia.sbaseobjects

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.alletia.sbaseobjects.objects.SKeyboardActivity
import com.alletia.sbaseobjects.views.SMorphButton
import com.alletia.sbaseobjects.views.SSideMenu
import com.alletia.sbaseobjects.views.STextInputLayout
import com.alletia.sbaseobjects.views.STextView
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Writes each callback as a string so one list shows both the order of calls and the heights
 * passed.
 */
class KeyboardScreen : SKeyboardActivity() {
    val events = mutableListOf<String>()
    override fun onKeyboardOpen(currentContentHeight: Int, previousContentHeight: Int) {
        events.add("open $currentContentHeight $previousContentHeight")
    }

    override fun onKeyboardClosed(currentContentHeight: Int, previousContentHeight: Int) {
        events.add("closed $currentContentHeight $previousContentHeight")
    }

    override fun onKeyboardChanged(visible: Boolean, currentContentHeight: Int, previousContentHeight: Int) {
        events.add("changed $visible")
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseViewsTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    /**
     * Each pair is an attribute id and its value as written in XML, such as a resource reference,
     * a colour or a pixel size.
     */
    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * Sends one touch at the given x with y fixed at 100 and both times set to now, so a drag is
     * three calls: down, move, up.
     */
    private fun View.touch(action: Int, x: Float) =
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100f, 0))

    @Test
    fun sideMenuOpensClosesSettlesDragsAndShowsContent() {
        val menu = SSideMenu(activity, attrs(R.attr.smMenuLayout to "@layout/activity_webview",
            R.attr.smContentLayout to "@layout/fragment_swebview", R.attr.smMenuMarginEnd to "100px",
            R.attr.smMenuBackground to "#ffffffff"))
        activity.setContentView(menu)
        idle(10)
        // The menu background attribute reaches menuContent, which holds the menu layout's WebView
        // as first child, while the content layout fills fragmentContent with one view.
        assertEquals(Color.WHITE, (menu.findViewById<View>(R.id.menuContent).background as ColorDrawable).color)
        assertTrue(menu.findViewById<LinearLayout>(R.id.menuContent).getChildAt(0) is WebView)
        assertEquals(1, menu.findViewById<LinearLayout>(R.id.fragmentContent).childCount)
        val states = mutableListOf<Boolean>()
        menu.menuStateListener = object : SSideMenu.SSideMenuStateListener {
            override fun onStateChanged(isOpen: Boolean) { states.add(isOpen) }
        }
        val card = menu.findViewById<CardView>(R.id.contentCard)

        menu.open()
        // 600 ms outlasts the open animation, so the listener has fired and the card has moved by
        // the time of the checks.
        idle(600)
        assertEquals(listOf(true), states)
        assertTrue(card.translationX > 0)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.fragmentContentCloser).visibility)
        // close returns true here, with the menu open, and false below once it is closed.
        assertTrue(menu.close())
        idle(600)
        assertEquals(listOf(true, false), states)
        assertEquals(0f, card.translationX)
        assertTrue(!menu.close())

        // A drag toward the start leaves the closed menu closed.
        val opener = menu.findViewById<View>(R.id.fragmentContentOpener)
        opener.touch(MotionEvent.ACTION_DOWN, 150f)
        opener.touch(MotionEvent.ACTION_MOVE, 5f)
        opener.touch(MotionEvent.ACTION_UP, 5f)
        idle(600)
        assertEquals(0f, card.translationX)

        // A drag from the content's edge past 15% of the menu opens it.
        opener.touch(MotionEvent.ACTION_DOWN, 5f)
        opener.touch(MotionEvent.ACTION_MOVE, 150f)
        opener.touch(MotionEvent.ACTION_UP, 150f)
        idle(600)
        assertEquals(listOf(true, false, true), states)

        val fragment = Fragment(R.layout.activity_webview)
        // Opening a fragment also closes the open menu, which adds false to the recorded states,
        // and puts the fragment's view in fragmentContent.
        menu.openFragment(activity.supportFragmentManager, fragment)
        idle(700)
        assertEquals(fragment.requireView().parent, menu.findViewById(R.id.fragmentContent))
        assertEquals(listOf(true, false, true, false), states)

        val view = TextView(activity)
        menu.openView(view)
        // openView replaces what fragmentContent held rather than adding beside it.
        assertEquals(view, menu.findViewById<LinearLayout>(R.id.fragmentContent).getChildAt(0))
        assertEquals(1, menu.findViewById<LinearLayout>(R.id.fragmentContent).childCount)
    }

    @Test
    fun morphButtonShrinksThenClicksUnlessItsPreconditionsFailAndCancels() {
        // The short animation duration lets each 300 ms idle below run a whole shrink or grow.
        val morph = SMorphButton(activity, attrs(R.attr.morphText to "Send", R.attr.animationDuration to "100"))
        activity.setContentView(FrameLayout(activity).apply { addView(morph, 400, 120) })
        idle(10)
        val button = morph.findViewById<Button>(R.id.button)
        assertEquals("Send", button.text.toString())
        var clicks = 0
        morph.setOnClickListener { clicks++ }

        // setCondicionsPrevies sets a check run on each click; while it returns false the click
        // does nothing and the text stays.
        morph.setCondicionsPrevies { false }
        button.performClick()
        idle(300)
        assertEquals(0, clicks)
        assertEquals("Send", button.text.toString())

        morph.setCondicionsPrevies { true }
        button.performClick()
        idle(300)
        assertEquals(1, clicks)
        // Once shrunk, the label is empty and the width equals the height.
        assertEquals("", button.text.toString())
        assertEquals(button.height, button.layoutParams.width)

        var cancels = 0
        // With cancelling on, a click on the shrunk button runs the cancel callback and grows it
        // back, with no second click.
        morph.setCancellable(true) { cancels++ }
        button.performClick()
        idle(300)
        assertEquals(1, cancels)
        assertEquals(1, clicks)
        assertEquals("Send", button.text.toString())
        morph.setText("Again")
        assertEquals("Again", button.text.toString())
        // A click and a cancel bring back the text last set, not the one from xml.
        button.performClick()
        idle(300)
        assertEquals("", button.text.toString())
        button.performClick()
        idle(300)
        assertEquals("Again", button.text.toString())
        // A cancel during the shrink runs no click.
        button.performClick()
        button.performClick()
        idle(300)
        assertEquals(2, clicks)
    }

    @Test
    fun morphButtonShowsItsWhiteTextOnThePrimaryColourUnlessGivenABackground() {
        val button = SMorphButton(activity, attrs(R.attr.morphText to "Send")).findViewById<Button>(R.id.button)
        // Reads the drawable the background currently shows for the button's state, so pressing
        // and disabling change the result.
        fun shown() = (button.background.current as ColorDrawable).color
        assertEquals(Color.WHITE, button.currentTextColor)
        assertEquals(activity.getColor(R.color.colorPrimary), shown())
        button.isPressed = true
        assertEquals(activity.getColor(R.color.colorPrimaryDark), shown())
        button.isEnabled = false
        assertEquals(activity.getColor(R.color.smorphbutton_disabled), shown())

        // A morphBackground drawable replaces the default state colours.
        val custom = SMorphButton(activity, attrs(R.attr.morphText to "Send", R.attr.morphBackground to "@drawable/logo"))
        assertTrue(custom.findViewById<Button>(R.id.button).background is BitmapDrawable)
    }

    @Test
    fun textInputLayoutSwitchesItsHintAndKeepsItVisible() {
        val layout = STextInputLayout(activity, attrs(android.R.attr.hint to "Mail",
            R.attr.hintWithText to "Your mail", R.attr.hintAlwaysVisible to "true"))
        val edit = TextInputEditText(layout.context)
        layout.addView(edit)
        activity.setContentView(layout)
        // The field starts holding one space and is emptied on focus; the hint switches to
        // hintWithText once text is typed.
        assertEquals(" ", edit.text.toString())
        edit.requestFocus()
        assertEquals("", edit.text.toString())
        assertEquals("Mail", layout.hint)
        edit.setText("ana@example.com")
        assertEquals("Your mail", layout.hint)
        // Attached again, the field keeps what was typed.
        activity.setContentView(View(activity))
        activity.setContentView(layout)
        assertEquals("ana@example.com", edit.text.toString())
    }

    @Test
    fun textViewTakesTheFontFromAssetsAndHtmlText() {
        val plain = TextView(activity).typeface
        // With no font attribute the view still sets a typeface unlike the plain one, while an
        // asset name that does not exist leaves the plain typeface.
        assertNotEquals(plain, STextView(activity, attrs()).typeface)
        assertEquals(plain, STextView(activity, attrs(R.attr.customFont to "missing.ttf")).typeface)

        val view = STextView(activity, attrs())
        // setHtmlText takes a string resource id and shows the rendered text.
        view.setHtmlText(R.string.back)
        assertEquals("Back", view.text.toString())
    }

    @Test
    fun keyboardActivityHearsTheContentHeightChanges() {
        val controller = Robolectric.buildActivity(KeyboardScreen::class.java).setup()
        val screen = controller.get()
        val content = screen.findViewById<View>(android.R.id.content)
        idle(10)
        val full = content.height
        // Laying the content out at 200 px and dispatching a global layout counts as the keyboard
        // opening, and the full height again as closing; each time the specific callback comes
        // first, then onKeyboardChanged, with current and previous heights.
        content.layout(0, 0, content.width, 200)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        content.layout(0, 0, content.width, full)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf("open 200 $full", "changed true", "closed $full 200", "changed false"), screen.events)

        // After a pause and a resume, each change is heard once.
        controller.pause().resume()
        screen.events.clear()
        content.layout(0, 0, content.width, 200)
        content.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf("open 200 $full", "changed true"), screen.events)
    }
}

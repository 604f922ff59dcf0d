/*
 * A side-menu container: it inflates a layout with a menu panel and a content card, and opening
 * the menu shrinks the card, slides it toward the end side and rounds its corners while the menu
 * grows to full size and opacity. The constructors read the XML attributes in readAttrs, which
 * always hands on to onCreated to inflate the layout, apply colours, scale and margin, and hook
 * touch handling onto two overlay views. open and close share one ValueAnimator that starts from
 * the views' current properties, and they report to menuStateListener when the animation ends.
 * Drags on the overlays go through GestureListener, which moves the views during the drag and
 * calls letGo on release to finish or undo the change. isOpen changes as soon as open or close
 * starts, before the animation ends, and openFragment and openView swap what the content area
 * shows.
 */
package com.alletia.sbaseobjects.views

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import androidx.annotation.FloatRange
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.alletia.sbaseobjects.R
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

class SSideMenu : FrameLayout {

    /**
     * The one animator shared by open, close and letGo. Each open or close cancels the one before
     * it, so two animations never write the same view properties at once.
     */
    private var animator: ValueAnimator? = null

    /**
     * Listener for changes in [SSideMenu]'s [isOpen] status.
     */
    interface SSideMenuStateListener {
        /**
         * Called from the animator's end callback with true after an open and false after a close.
         * It is not called for an animation whose listeners were removed before it ended.
         */
        fun onStateChanged(isOpen: Boolean)
    }

    /**
     * Listens for changes in [SSideMenu]'s [isOpen] status.
     */
    var menuStateListener: SSideMenuStateListener? = null


    /**
     * Default margin for menu
     */
    private val defaultMarginEnd: Int by lazy {
        // 72dp converted to pixels on first use; at a density of 3.0 this is 216px. onCreated uses
        // it only when no margin attribute set menuMarginEnd.
        dpToPx(context, 72)
    }
    /**
     * The status of the [SSideMenu]
     *
     * Only [open], [close] and [GestureListener.letGo] modify this
     */
    private var isOpen: Boolean = false
    /**
     * The background of the menu
     */
    private var menuBackground: Int = 0
    /**
     * The background of the content
     */
    private var contentBackground: Int = 0
    /**
     * How large should the menu be?
     */
    private var menuMarginEnd: Float = 0f

    /**
     * How scaled down should the content be
     */
    private var contentScale: Float = 0.7f

    /**
     * How scaled up should the menu be
     */
    private var menuScale: Float = 1.5f

    /**
     * How transparent should the menu alpha be
     */
    private var menuAlpha: Float = 0.3f

    /**
     * A menu layout to be inflated into the menu container
     */
    private var menuLayout: Int = 0

    /**
     * A content layout to be inflated into the content container
     */
    private var contentLayout: Int = 0

    /**
     * Rounded corner option for card
     */
    private var cornerRadius: Float = 0f


    /**
     * Every constructor hands the attribute set to readAttrs, which also builds the view. This one
     * passes null, so all the field defaults apply.
     */
    constructor(context: Context) : super(context) {
        readAttrs(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttrs(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        readAttrs(context, attrs)
    }

    /**
     * Reads the custom attributes and sets them to the layout's properties.
     *
     * @param context The context requesting the reading.
     * @param attrs The AttributeSet containing the custom attributes.
     */
    private fun readAttrs(context: Context, attrs: AttributeSet?) {
        // A failing attribute read is only logged, so the view is still built with the values read
        // up to that point.
        try {
            if (attrs != null) {
                val a =
                    context.theme.obtainStyledAttributes(attrs, R.styleable.SSideMenu, 0, 0)
                // indexCount and getIndex cover only the attributes present in the XML, so an
                // attribute left out keeps its field default.
                for (i in 0 until a.indexCount) {
                    val attr = a.getIndex(i)
                    when (attr) {
                        R.styleable.SSideMenu_smMenuBackground -> {
                            color(a, attr)?.let {
                                menuBackground = it
                            }
                        }

                        R.styleable.SSideMenu_smContentBackground -> {
                            color(a, attr)?.let {
                                contentBackground = it
                            }
                        }

                        R.styleable.SSideMenu_smMenuMarginEnd -> {
                            dimen(a, attr)?.let {
                                menuMarginEnd = it
                            }
                        }

                        R.styleable.SSideMenu_smContentScale -> {
                            // The helper's own fallback of 0.7 equals the field default, so this
                            // attribute gets no explicit default here.
                            contentScale = float(a, attr)
                        }

                        R.styleable.SSideMenu_smMenuLayout -> {
                            // 0 means no layout was given, and onCreated then inflates nothing
                            // into the menu container.
                            menuLayout = a.getResourceId(attr, 0)
                        }

                        R.styleable.SSideMenu_smContentLayout -> {
                            contentLayout = a.getResourceId(attr, 0)
                        }

                        R.styleable.SSideMenu_smCornerRadius -> {
                            dimen(a, attr)?.let {
                                cornerRadius = it
                            }
                        }

                        R.styleable.SSideMenu_smMenuAlpha -> {
                            menuAlpha = float(a, attr, 0.3f)
                        }

                        R.styleable.SSideMenu_smMenuScale -> {
                            menuScale = float(a, attr, 1.5f)
                        }
                    }
                }
                a.recycle()
            }
        } catch (e: Exception) {
            Log.e("SSideMenu", "Error: ${e.localizedMessage}", e)
        }
        // Runs whether or not reading succeeded, because the view must still be inflated.
        onCreated()
    }

    /**
     * Inflates the necessary layout, sets defaults for unpopulated attributes, adds gesture listeners
     */
    private fun onCreated() {
        try {
            val li = LayoutInflater.from(context)
            // attachToRoot is true, so the layout becomes a child of this view, and every
            // findViewById call below and in the animation code looks in it.
            li.inflate(R.layout.ssidemenu_layout, this, true)

            if (menuLayout != 0) {
                li.inflate(menuLayout, findViewById<LinearLayout>(R.id.menuContent), true)
            }
            if (contentLayout != 0) {
                li.inflate(contentLayout, findViewById<LinearLayout>(R.id.fragmentContent), true)
            }

            // 0 stands for "not set". A margin of 0dp written in XML is also replaced by the 72dp
            // default.
            if (menuMarginEnd == 0f) {
                menuMarginEnd = defaultMarginEnd.toFloat()
            }

            findViewById<LinearLayout>(R.id.menuContent).setBackgroundColor(menuBackground)
            // In the layout preview the menu is shown at full scale and opacity, and
            // setPositionOpening, setPositionClosing, open and close return early there, so it is
            // never animated.
            if (!isInEditMode) {
                findViewById<LinearLayout>(R.id.menuContent).apply {
                    scaleX = menuScale
                    scaleY = menuScale
                    alpha = menuAlpha
                }
            } else {
                findViewById<LinearLayout>(R.id.menuContent).apply {
                    scaleX = 1f
                    scaleY = 1f
                    alpha = 1f
                }
            }

            findViewById<LinearLayout>(R.id.fragmentContent).setBackgroundColor(contentBackground)

            findViewById<ConstraintLayout>(R.id.constraint).apply {
                // cloneSet passes a zero duration, so this constraint is applied at once with no
                // transition.
                cloneSet(this) {
                    connect(R.id.menuContent, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, menuMarginEnd.roundToInt())
                }
            }

            // Setting a click listener makes the view clickable, so its own touch handling
            // consumes the press and it keeps getting the move and up events that the gesture
            // detector needs.
            findViewById<View>(R.id.fragmentContentOpener).setOnClickListener {
                // Handled on gesture
            }

            // A tap on the overlay that covers the content while the menu is open closes the menu.
            findViewById<View>(R.id.fragmentContentCloser).setOnClickListener {
                close()
            }

            val openerGestureListener = GestureListener()
            val openerDetector = GestureDetectorCompat(context, openerGestureListener)
            // Each event goes to the detector, which drives onDown and onScroll. The detector has
            // no callback for the end of a drag, so ACTION_UP is caught here to call letGo.
            findViewById<View>(R.id.fragmentContentOpener).setOnTouchListener { _, event ->
                openerDetector.onTouchEvent(event)
                if (event.action == MotionEvent.ACTION_UP) {
                    openerGestureListener.letGo()
                }
                super.onTouchEvent(event)
            }

            // Each overlay has its own listener instance, so each keeps its own drag travel.
            val closerGestureListener = GestureListener()
            val closerDetector = GestureDetectorCompat(context, closerGestureListener)
            findViewById<View>(R.id.fragmentContentCloser).setOnTouchListener { _, event ->
                closerDetector.onTouchEvent(event)
                if (event.action == MotionEvent.ACTION_UP) {
                    closerGestureListener.letGo()
                }
                super.onTouchEvent(event)
            }
        } catch (e: Exception) {
            Log.e("SSideMenu", "Error: ${e.localizedMessage}", e)
        }
    }

    /**
     * Moves the views part of the way from closed (0) to open (1). For example, with contentScale
     * 0.7, menuScale 1.5 and menuAlpha 0.3, position 0.5 gives a card scale of 0.85, a menu scale
     * of 1.25 and a menu alpha of 0.65.
     */
    private fun setPositionOpening(@FloatRange(from = 0.0, to = 1.0) position: Float) {
        if (isInEditMode) return
        val maxX = this.width - menuMarginEnd
        // Example: a width of 1080 and a margin of 216 give maxX 864 and viewEnd 864 - 216 * 0.7 =
        // 712.8, which is the card's translationX when fully open.
        val viewEnd = maxX - menuMarginEnd * contentScale
        findViewById<CardView>(R.id.contentCard).apply {
            scaleX = 1f + (contentScale - 1f) * position
            scaleY = 1f + (contentScale - 1f) * position
            translationX = viewEnd * position
            radius = cornerRadius * position
        }
        findViewById<LinearLayout>(R.id.menuContent).apply {
            scaleX = menuScale + (1f - menuScale) * position
            scaleY = menuScale + (1f - menuScale) * position
            alpha = menuAlpha + (1f - menuAlpha) * position
        }
    }

    /**
     * The mirror image of setPositionOpening. Here position 0 is the fully open state and 1 is the
     * fully closed state, so a drag that starts from open can use the same fraction.
     */
    private fun setPositionClosing(@FloatRange(from = 0.0, to = 1.0) position: Float) {
        if (isInEditMode) return
        val maxX = this.width - menuMarginEnd
        val viewEnd = maxX - menuMarginEnd * contentScale
        findViewById<CardView>(R.id.contentCard).apply {
            scaleX = contentScale + (1f - contentScale) * position
            scaleY = contentScale + (1f - contentScale) * position
            translationX = viewEnd + (0f - viewEnd) * position
            radius = cornerRadius + (0f - cornerRadius) * position
        }
        findViewById<LinearLayout>(R.id.menuContent).apply {
            scaleX = 1f + (menuScale - 1f) * position
            scaleY = 1f + (menuScale - 1f) * position
            alpha = 1f - (1f - menuAlpha) * position
        }
    }

    /**
     * The duration is scaled by the distance still to cover, so an open that starts halfway takes
     * half the time.
     */
    fun open(duration: Long = 500L) {
        if (isInEditMode) return
        if (isOpen) return
        // Set before the animation runs, so another open during the animation returns early and a
        // close can interrupt it.
        isOpen = true

        val maxX = this.width - menuMarginEnd
        val viewEnd = maxX - menuMarginEnd * contentScale

        // Cancel before reading the start values; otherwise the old animator's next frame would
        // overwrite them. Without its listeners, it does not report a state it never reached.
        animator?.removeAllListeners()
        animator?.cancel()

        val startScale = findViewById<CardView>(R.id.contentCard).scaleX
        val startTranslation = findViewById<CardView>(R.id.contentCard).translationX
        val startCornerRadius = findViewById<CardView>(R.id.contentCard).radius
        val startMenuScale = findViewById<LinearLayout>(R.id.menuContent).scaleX
        val startMenuAlpha = findViewById<LinearLayout>(R.id.menuContent).alpha

        // The closer overlay now covers the content, so taps and drags on it lead to close or
        // letGo.
        findViewById<View>(R.id.fragmentContentCloser).visibility = View.VISIBLE
        findViewById<View>(R.id.fragmentContentOpener).visibility = View.GONE

        // Example: a card at translationX 356.4 with viewEnd 712.8 gives startPos 0.5, so the
        // default 500ms becomes 250ms.
        val startPos = startTranslation / viewEnd
        val endPos = 1f
        val actualDuration = (duration * (endPos - startPos)).absoluteValue.toLong()

        // Each frame blends from the captured start values toward the open targets. An open that
        // interrupts a close or a drag therefore goes on from where the views are, with no jump.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = actualDuration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                findViewById<CardView>(R.id.contentCard).apply {
                    scaleX = startScale + (contentScale - startScale) * it.animatedFraction
                    scaleY = startScale + (contentScale - startScale) * it.animatedFraction
                    translationX = startTranslation + (viewEnd - startTranslation) * it.animatedFraction
                    radius = startCornerRadius + (cornerRadius - startCornerRadius) * it.animatedFraction
                }
                findViewById<LinearLayout>(R.id.menuContent).apply {
                    scaleX = startMenuScale + (1f - startMenuScale) * it.animatedFraction
                    scaleY = startMenuScale + (1f - startMenuScale) * it.animatedFraction
                    alpha = startMenuAlpha + (1f - startMenuAlpha) * it.animatedFraction
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                // ValueAnimator also calls onAnimationEnd after a cancel, so this would report a
                // cancelled open too if its listeners had not been removed first.
                override fun onAnimationEnd(animator: Animator) {
                    menuStateListener?.onStateChanged(true)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            start()
        }
    }

    /**
     * Returns false only when the menu is already closed. It returns true when a close animation
     * starts, and also in the layout preview, where nothing is animated.
     */
    fun close(duration: Long = 400L): Boolean {
        if (isInEditMode) return true
        if (!isOpen) return false
        isOpen = false
        val maxX = this.width - menuMarginEnd
        val viewEnd = maxX - menuMarginEnd * contentScale

        animator?.removeAllListeners()
        animator?.cancel()

        val startScale = findViewById<CardView>(R.id.contentCard).scaleX
        val startTranslation = findViewById<CardView>(R.id.contentCard).translationX
        val startCornerRadius = findViewById<CardView>(R.id.contentCard).radius
        val startMenuScale = findViewById<LinearLayout>(R.id.menuContent).scaleX
        val startMenuAlpha = findViewById<LinearLayout>(R.id.menuContent).alpha

        findViewById<View>(R.id.fragmentContentCloser).visibility = View.GONE
        findViewById<View>(R.id.fragmentContentOpener).visibility = View.VISIBLE

        // Example: a card at 0.25 of viewEnd gives 400 * 0.25 = 100ms. A card that is already at 0
        // gives a duration of 0.
        val startPos = startTranslation / viewEnd
        val endPos = 0f
        val actualDuration = (duration * (startPos - endPos)).absoluteValue.toLong()

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = actualDuration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                findViewById<CardView>(R.id.contentCard).apply {
                    scaleX = startScale + (1f - startScale) * it.animatedFraction
                    scaleY = startScale + (1f - startScale) * it.animatedFraction
                    translationX = startTranslation + (0f - startTranslation) * it.animatedFraction
                    radius = startCornerRadius + (0f - startCornerRadius) * it.animatedFraction
                }
                findViewById<LinearLayout>(R.id.menuContent).apply {
                    // The menu goes back toward its closed-state scale and alpha rather than
                    // toward 1, the reverse of what open does.
                    scaleX = startMenuScale - (startMenuScale - menuScale) * it.animatedFraction
                    scaleY = startMenuScale - (startMenuScale - menuScale) * it.animatedFraction
                    alpha = startMenuAlpha - (startMenuAlpha - menuAlpha) * it.animatedFraction
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    menuStateListener?.onStateChanged(false)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            start()
        }
        return true
    }

    /**
     * Shows the fragment in the content area and then closes the menu. Both animation arguments
     * default to 0, which means no custom animation.
     */
    fun openFragment(
        manager: FragmentManager,
        fragment: Fragment,
        @AnimRes @AnimatorRes enterAnim: Int = 0,
        @AnimRes @AnimatorRes exitAnim: Int = 0
    ) {
        manager.replaceFragment(
            containerId = R.id.fragmentContent,
            fragment = fragment,
            animEnter = enterAnim,
            animExit = exitAnim
        )
        // The close is posted to the main thread 250ms later. If the menu is closed by then, close
        // just returns false.
        Handler(Looper.getMainLooper()).postDelayed({
            close()
        }, 250L)
    }

    /**
     * Removes every child of the content area, including any layout inflated from the
     * content-layout attribute, before adding the view.
     */
    fun openView(view: View) {
        findViewById<LinearLayout>(R.id.fragmentContent).apply {
            removeAllViews()
            addView(view)
        }
    }

    /**
     * Returns null when the attribute gives no usable colour, so the caller keeps the field's
     * current value. A colour reference is resolved through the context, and an inline value is
     * read directly.
     */
    private fun color(a: TypedArray, attr: Int): Int? {
        val typedValue = TypedValue()
        a.getValue(attr, typedValue)
        return if (typedValue.type == TypedValue.TYPE_REFERENCE) {
            val id = a.getResourceId(attr, -1)
            return if (id == -1) {
                null
            } else {
                ContextCompat.getColor(context, id)
            }
        } else {
            // -1 is opaque white, so 0 marks a missing colour; a transparent one keeps the default 0.
            val value = a.getColor(attr, 0)
            if (value == 0) {
                null
            } else {
                value
            }
        }
    }

    /**
     * Returns the size in pixels, or null when it cannot be read. -1f serves as the sign of
     * failure, so an inline dimension that is exactly -1px is treated as missing.
     */
    private fun dimen(a: TypedArray, attr: Int): Float? {
        val typedValue = TypedValue()
        a.getValue(attr, typedValue)
        return if (typedValue.type == TypedValue.TYPE_REFERENCE) {
            val id = a.getResourceId(attr, -1)
            return if (id == -1) {
                null
            } else {
                context.resources.getDimension(id)
            }
        } else {
            val value = a.getDimension(attr, -1f)
            if (value == -1f) {
                null
            } else {
                value
            }
        }
    }

    /**
     * A plain float read. The default parameter is used for the content scale, and the menu alpha
     * and menu scale pass their own defaults.
     */
    private fun float(a: TypedArray, attr: Int, default: Float = 0.7f): Float {
        return a.getFloat(attr, default)
    }

    /**
     * Clones the layout's constraints, lets [onReady] edit them and applies them without animation.
     */
    private fun cloneSet(
        layout: ConstraintLayout,
        onTransitionDone: () -> Unit = {},
        onReady: ConstraintSet.() -> Unit
    ) {
        // With a zero duration, animateSetChanges applies the set at once and calls
        // onTransitionDone right away, before returning.
        animateSetChanges(layout, 0L, null, onTransitionDone, onReady)
    }

    /**
     * Clones the layout's constraints, lets [onReady] edit them and applies them,
     * animated when [animationDuration] is positive.
     */
    private fun animateSetChanges(
        layout: ConstraintLayout,
        animationDuration: Long = 200L,
        interpolator: TimeInterpolator? = null,
        onTransitionDone: (() -> Unit)? = null,
        onReady: ConstraintSet.() -> Unit = {}
    ) {
        // Cloning copies the layout's current constraints, so onReady has to change only the ones
        // it touches.
        val set = ConstraintSet()
        set.clone(layout)
        set.onReady()
        if (animationDuration > 0L) {
            val transition = AutoTransition()
            if (interpolator != null) {
                transition.setInterpolator(interpolator)
            }
            if (onTransitionDone != null) {
                onEnd(transition, onTransitionDone)
            }
            transition.setDuration(animationDuration)
            // This must come before applyTo, because the transition records the start state now
            // and animates to the state applyTo sets.
            TransitionManager.beginDelayedTransition(layout, transition)
        }
        set.applyTo(layout)
        // With no transition there is no end event, so the callback runs here instead.
        if (animationDuration <= 0L && onTransitionDone != null) {
            onTransitionDone()
        }
    }

    /**
     * Only onTransitionEnd runs the function, so a cancelled transition never calls it.
     */
    private fun onEnd(transition: AutoTransition, function: () -> Unit): AutoTransition {
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                function()
            }

            override fun onTransitionCancel(transition: Transition) {
            }

            override fun onTransitionPause(transition: Transition) {
            }

            override fun onTransitionResume(transition: Transition) {
            }

            override fun onTransitionStart(transition: Transition) {
            }
        })
        return transition
    }

    /**
     * Example: 72dp at a density of 2.625 gives 189px after rounding.
     */
    internal fun dpToPx(context: Context, valueInDp: Int): Int {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp.toFloat(), metrics)
            .roundToInt()
    }

    /**
     * Replaces whatever is in the container with the fragment. commit schedules the transaction
     * rather than running it at once.
     */
    private fun FragmentManager.replaceFragment(
        containerId: Int,
        fragment: Fragment,
        tag: String? = null,
        animEnter: Int = 0,
        animExit: Int = 0,
        popAnimEnter: Int = 0,
        popAnimExit: Int = 0
    ) {
        val transaction: FragmentTransaction = beginTransaction()
        // Custom animations are set only when at least one of the four ids is not 0.
        if (anyValidResource(animEnter, animExit, popAnimEnter, popAnimExit)) {
            transaction.setCustomAnimations(animEnter, animExit, popAnimEnter, popAnimExit)
        }
        transaction.replace(containerId, fragment, tag)
        transaction.commit()
    }

    private fun anyValidResource(vararg ids: Int): Boolean {
        return ids.any { it != 0 }
    }


    /**
     * Tracks one horizontal drag on an overlay. It follows the finger with setPositionOpening or
     * setPositionClosing and settles the state in letGo.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * The sum of the detector's distanceX values. Each value is the previous x minus the
         * current x, so a drag toward the right makes travel negative.
         */
        private var travel: Float = 0f
        /**
         * The menu panel's width at touch-down, which counts as a full drag.
         */
        private var maxTravel = 0
        /**
         * The fraction of the menu width dragged so far toward the other state; a drag the other
         * way counts as 0. It is not clamped, so a drag longer than the menu gives a value above 1.
         */
        private fun getPerc() = (if (isOpen) travel else -travel).coerceAtLeast(0f) / maxTravel

        /**
         * Example: with the menu closed and the panel 800px wide, a drag 200px to the right gives
         * a fraction of 0.25, which is above 0.15, so open runs. A drag of 100px gives 0.125 and
         * restores the closed state.
         */
        fun letGo() {
            if (getPerc() > 0.15f) {
                if (isOpen) {
                    close()
                } else {
                    open()
                }
            } else {
                // Example: the menu is open and a drag covers 10% of the width. isOpen becomes
                // false and open() runs, so the content animates back from the partial position to
                // fully open.
                // An animation still running toward this state has not told the listener yet.
                val unreported = animator?.let { it.isRunning && !it.listeners.isNullOrEmpty() } == true
                if (isOpen) {
                    isOpen = false
                    open()
                } else {
                    isOpen = true
                    close()
                }
                // Otherwise the state has not changed, so the listener is not told.
                if (!unreported) animator?.removeAllListeners()
            }
        }

        /**
         * Starts each drag from zero and reads the width anew in case the layout changed.
         * Returning true lets the detector go on to report scrolls.
         */
        override fun onDown(e: MotionEvent?): Boolean {
            travel = 0f
            maxTravel = findViewById<LinearLayout>(R.id.menuContent).width
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Added before the checks, so a drag that first goes the wrong way must come back past
            // its starting point before the views move.
            travel += distanceX
            // When the menu is open, only a drag toward the left moves the views, and
            // setPositionClosing gets the fraction. When it is closed, only a drag toward the
            // right moves them, through setPositionOpening.
            if (isOpen) {
                if (travel >= 0) {
                    setPositionClosing(getPerc())
                }
            } else {
                if (travel <= 0) {
                    setPositionOpening(getPerc())
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
    }
}

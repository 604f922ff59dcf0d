/*
 * A composite button that shrinks into a round progress indicator when clicked and grows back when
 * cancelled. The constructor reads the XML attributes and inflates an inner SButton and an
 * SProgressBar. A tap or performClick goes through customClickListener, which checks the
 * in-progress flag and the optional CondicionsPrevies before calling shortenButton. shortenButton
 * animates the button width down to its height, clears the text and fades the progress in, then
 * runs the stored click listener when the animation ends. cancel calls expandButton, which
 * animates back to mOriginalWidth and restores mText. Both animations share mAnimator and
 * mIsInProgress, and stopAnimation always runs first.
 */
package com.alletia.sbaseobjects.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.alletia.sbaseobjects.R;
import com.alletia.sbaseobjects.objects.SFragmentActivity;

public class SMorphButton extends RelativeLayout {
    public static final String TAG = "SMorphButton";

    private long mAnimationDuration;
    private String mText;
    private SButton mButton;
    private SProgressBar mProgressBar;
    private View.OnClickListener mOnClickListener;
    private ValueAnimator mAnimator;
    private int mOriginalWidth;
    private boolean mIsInProgress = false;
    private CondicionsPrevies mCondicions;
    private boolean mCancellable = false;
    private Runnable mOnCancelListener;

    public SMorphButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Each attribute below may be a resource reference or a literal, and the TypedValue type
        // picks the lookup: morphTextColor="@color/x" is resolved through ContextCompat, while
        // "#FF0000" is read by getColor.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SMorphButton, 0, 0);
        int textColor;
        int background;
        int progressColor;
        int textSize;

        TypedValue typedValue = new TypedValue();
        try {
            a.getValue(R.styleable.SMorphButton_morphTextColor, typedValue);
            if (typedValue.type == TypedValue.TYPE_REFERENCE)
                textColor = ContextCompat.getColor(context, a.getResourceId(R.styleable.SMorphButton_morphTextColor, android.R
                        .color.white));
            else
                textColor = a.getColor(R.styleable.SMorphButton_morphTextColor, ContextCompat.getColor(context, android.R.color
                        .white));

            // -1 means no background was given, and the layout's own background is then left in
            // place.
            background = a.getResourceId(R.styleable.SMorphButton_morphBackground, -1);

            a.getValue(R.styleable.SMorphButton_morphProgressColor, typedValue);
            if (typedValue.type == TypedValue.TYPE_REFERENCE)
                progressColor = ContextCompat.getColor(context, a.getResourceId(R.styleable.SMorphButton_morphProgressColor, R
                        .color.colorAccent));
            else
                progressColor = a.getColor(R.styleable.SMorphButton_morphProgressColor, ContextCompat.getColor(context, R.color
                        .colorAccent));

            a.getValue(R.styleable.SMorphButton_animationDuration, typedValue);
            if (typedValue.type == TypedValue.TYPE_REFERENCE) {
                mAnimationDuration = context.getResources().getInteger(a.getResourceId(R.styleable.SMorphButton_animationDuration, R
                        .integer.morphbutton_animation_duration));
            } else {
                mAnimationDuration = a.getInteger(R.styleable.SMorphButton_animationDuration,
                        context.getResources().getInteger(R.integer.morphbutton_animation_duration));
            }

            // text assignat via xml
            a.getValue(R.styleable.SMorphButton_morphText, typedValue);
            // mText is set to "" rather than null in every branch, so later isEmpty checks and
            // setText calls always get a string.
            if (typedValue.type == TypedValue.TYPE_REFERENCE) {
                int resourceId = a.getResourceId(R.styleable.SMorphButton_morphText, -1);
                if (resourceId != -1) {
                    mText = context.getString(resourceId);
                } else {
                    mText = "";
                }
            } else {
                mText = a.getString(R.styleable.SMorphButton_morphText);
                if (TextUtils.isEmpty(mText)) {
                    mText = "";
                }
            }

            textSize = a.getDimensionPixelSize(R.styleable.SMorphButton_morphTextSize, context.getResources().getDimensionPixelSize
                    (R.dimen.morphbutton_textsize));
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            a.recycle();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.smorphbutton_layout, this, true);
        // passo 1. Assignació del SButton
        mButton = layout.findViewById(R.id.button);
        mButton.setText(mText);
        mButton.setTextColor(textColor);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A no-op default, so a click before setOnClickListener still shrinks the button and has
        // nothing to call at the end.
        mOnClickListener = v -> {
        };
        // assignació del background
        if (background != -1) mButton.setBackgroundResource(background);
        mButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                .LayoutParams.WRAP_CONTENT));
        // Taps go through customClickListener so the progress and precondition checks apply.
        mButton.setOnClickListener(v -> customClickListener(v));
        // obtenim el progress bar
        mProgressBar = layout.findViewById(R.id.progress);
        // Kept invisible until shortenButton fades it in during the second half of its animation.
        mProgressBar.setAlpha(0f); // hide it
        mProgressBar.setProgressColor(progressColor);
    }

    /**
     * assigna un objecte condicions previes perquè el listener pugui decidir si comença animació o no
     */
    public void setCondicionsPrevies(CondicionsPrevies condbutton) {
        mCondicions = condbutton;
    }

    /**
     * elimina l'objecte condicions previes
     */
    public void removeCondicionsPrevies() {
        mCondicions = null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state lives on the inner button, which is the view that takes taps; the layout's
        // own flag is not changed.
        mButton.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return mButton.isEnabled();
    }

    @Override
    public boolean performClick() {
        // Runs programmatic clicks through the same gating as a real tap, and always reports the
        // click as handled.
        super.performClick();
        customClickListener(mButton);
        return true;
    }

    /**
     * si la cancel·lacio es activada, es controla que el botó no pugui ser clicat mentres s'està fent el progrés
     */
    private void customClickListener(View v) {
        // While in progress, a second tap cancels when cancellation is on and is ignored
        // otherwise; the preconditions are checked only when idle.
        if (mIsInProgress) {
            if (mCancellable) cancel();
            return;
        }
        if (mCondicions != null && !mCondicions.condicionsComplertes()) return;

        shortenButton(mOnClickListener);
    }

    /**
     * activa o desactiva la cancel·lacio de l'acció
     */
    private void setCancellable(boolean cancellable) {
        mCancellable = cancellable;
    }

    /**
     * activa o desactiva la cancel·lacio de l'acció
     */
    public void setCancellable(boolean cancellable, Runnable onCancelListener) {
        setCancellable(cancellable);
        setOnCancelListener(onCancelListener);
    }

    /**
     * assigna l'actiuon a dur a terme al cancelar l'acció
     */
    private void setOnCancelListener(Runnable onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    /**
     * accio a desencadenar al cancelar
     *
     * @return true si hi havia un progrés en curs
     */
    public boolean cancel() {
        // Returns false and does nothing when there is no progress to undo; otherwise the button
        // expands first and the cancel listener runs after that.
        if (mIsInProgress) {
            expandButton();
            if (mOnCancelListener != null) mOnCancelListener.run();
            return true;
        }
        return false;
    }

    /**
     * funció que torna el botó a la seva amplada original, amaga el progrés i restaura el text
     */
    private void expandButton() {
        stopAnimation();

        // Cleared before the animation starts, so a tap during the expansion starts a fresh
        // shrink.
        mIsInProgress = false;
        // Starts from the current width, which can be partway through a shrink, and grows back to
        // the width recorded by the first shrink.
        mAnimator = ValueAnimator.ofInt(mButton.getWidth(), mOriginalWidth);
        mAnimator.setDuration(mAnimationDuration);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        mAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButton.getLayoutParams();
            layoutParams.width = value;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mButton.setLayoutParams(layoutParams);

            float progress = (float) animation.getCurrentPlayTime() / animation.getDuration();
            // The progress fades out in the first half: at progress 0.25 the opacity is 1 - 0.5 =
            // 0.5, and from 0.5 onward it is clamped to 0.
            float progressbarOpacity = 1 - (2 * progress);

            // If text is already showing, for example after setText during progress, the indicator
            // is hidden at once.
            if (progressbarOpacity < 0 || !TextUtils.isEmpty(mButton.getText().toString().trim())) {
                progressbarOpacity = 0;
            }
            mProgressBar.setAlpha(progressbarOpacity);

            // The text is restored once, after half-way: mText, the last text given in xml or
            // through setText.
            if (progress > 0.5f && TextUtils.isEmpty(mButton.getText())) {
                mButton.setText(mText);
            }
        });
        mAnimator.start();
    }

    /**
     * funció que treu el text, petita el botó i comença la visualització d'un progrés
     */
    public void shortenButton() {
        // Shows the progress without calling the click listener and without checking the
        // preconditions.
        shortenButton(null);
    }

    /**
     * funció que treu el text, petita el botó i comença la visualització d'un progrés
     */
    private void shortenButton(View.OnClickListener onClickListener) {
        stopAnimation();

        mIsInProgress = true;

        // Recorded only on the first shrink, so a shrink started during an expansion does not
        // store a partial width as the original.
        if (mOriginalWidth == 0) {
            mOriginalWidth = mButton.getWidth();
        }
        // Shrinking to the height turns the button into a square that fits the circular progress.
        int finalW = mButton.getHeight();

        mAnimator = ValueAnimator.ofInt(mButton.getWidth(), finalW);
        mAnimator.setDuration(mAnimationDuration);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());


        mAnimator.addUpdateListener(animation -> {

            Integer value = (Integer) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButton.getLayoutParams();
            layoutParams.width = value;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mButton.setLayoutParams(layoutParams);

            float progress = (float) animation.getCurrentPlayTime() / animation.getDuration();
            // The fade-in starts at the half-way point: at progress 0.75 the opacity is (0.75 -
            // 0.5) / 0.5 = 0.5.
            float progressbarOpacity = progress <= 0.5f ? 0 : (progress - 0.5f) / 0.5f;
            mProgressBar.setAlpha(progressbarOpacity);

            // The isEmpty check makes the text clear and the progress resize happen only once, on
            // the first frame past half-way.
            if (progress >= 0.5f && !TextUtils.isEmpty(mButton.getText())) {
                mButton.setText("");
                resizeProgressBar();
            }
        });

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached only when the animation ends on its own, because stopAnimation removes
                // the listeners before it cancels.
                if (onClickListener != null) {
                    onClickListener.onClick(mButton);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            // Cancelling fires onAnimationEnd: without its listeners, a cancelled shrink runs no click.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = null;
    }

    /**
     * ajusta la mida del progress bar a l'alçada del botó, amb un marge
     */
    private void resizeProgressBar() {
        // The indicator is a square inset from the button height, e.g. height 48 px with a 12 px
        // padding gives 48 - 24 = 24 px.
        int height = mButton.getHeight();
        int padding = SFragmentActivity.dpToPx(getContext(), 6);
        int progressbarSize = height - (2 * padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(progressbarSize, progressbarSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, padding, 0, padding);
        mProgressBar.setLayoutParams(params);
    }

    /**
     * guarda el listener, que s'executa en acabar l'animació d'escurçar el botó
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Not passed to super, so the layout never calls it directly; it runs only at the end of a
        // shrink animation.
        mOnClickListener = l;
    }

    private void log(String log) {
        Log.d(TAG, log);
    }

    /**
     * Assigna un nou text al botó
     */
    public void setText(String texte) {
        // It is also the text that expandButton brings back.
        mText = texte;
        // mText is also what expandButton restores, so text set during progress comes back after a
        // cancel.
        mButton.setText(texte);
    }

    /**
     * interface per obtenir un objecte de comprovació de condicions prèvies
     */
    public interface CondicionsPrevies {
        /**
         * Returning false blocks the click, so no shrink starts and no listener runs.
         */
        boolean condicionsComplertes();
    }
}

/*
 * A text view that loads its typeface from an asset file under "fonts/". The attribute
 * constructors pick the customFont attribute if present, and otherwise the default_font string
 * resource. The font can also be changed later by file name or by string resource. The class also
 * fills the text from HTML in a string resource. The one-argument constructor applies no font.
 */
package com.alletia.sbaseobjects.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.alletia.sbaseobjects.R;

/**
 * Un textView customitzat amb la font requerida.
 * Cal en la configuració del UI definir el valor del custom font, que ha de tenir el nom del arxiu de la font disponible dins del
 * path assets/fonts/NOM.ttf
 */
public class STextView extends AppCompatTextView {

    public STextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }


    public STextView(Context context) {
        super(context);
    }


    public STextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }


    public STextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    private void setCustomFontByFontFile(String font, Context context) {
        try {
            // The path is "fonts/" plus the given name, e.g. "Name.ttf" becomes "fonts/Name.ttf";
            // a missing file is caught and logged, and the current typeface stays.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), getAssetsPath() + font);
            if (typeface != null) {
                this.setTypeface(typeface);
            }
        } catch (final Exception e) {
            Log.e(getClass().getSimpleName(), "Could not get typeface: " + e.getMessage() + " path: fonts/" + font);
        }
    }

    public void setCustomFontByResource(final int font) {
        try {
            Context ctx = getContext();
            setCustomFontByFontFile(ctx.getString(font), ctx);

        } catch (final Exception e) {
            Log.e(getClass().getSimpleName(), "Error: " + e.getLocalizedMessage(), e);
        }

    }

    public void setCustomFont(final String filename) {
        try {
            setCustomFontByFontFile(filename, getContext());

        } catch (final Exception e) {
            Log.e(getClass().getSimpleName(), "Error: " + e.getLocalizedMessage(), e);
        }

    }

    private String getDefaultFont(Context context) {
        String defaultFont = context.getString(R.string.default_font);
        // An empty resource becomes null, so no custom font is applied.
        return TextUtils.isEmpty(defaultFont) ? null : defaultFont;
    }

    private void setCustomFont(final Context context, final AttributeSet attrs) {
        // Skipped in layout preview, where asset fonts are not loaded.
        if (this.isInEditMode()) {
            return;
        }

        // Agafem la font per defecte
        String customFont = getDefaultFont(context);

        // Si hem de canviarla utilitzem la que ens indiquin en els atributs
        if (attrs != null) {
            final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFontStyleable, 0, 0);
            final int n = ta.getIndexCount();

            // A customFont attribute replaces the default font read above.
            for (int i = 0; i < n; ++i) {
                final int attr = ta.getIndex(i);
                if (attr == R.styleable.CustomFontStyleable_customFont) {
                    customFont = ta.getString(0);
                }
            }

            ta.recycle();
        }

        // Si no hi ha cap font, no s'aplica cap font personalitzada
        // Altrament, agafarem la font per defecte o la indicada al xml
        if (customFont != null) {
            setCustomFontByFontFile(customFont, context);

        }

    }


    private void setHtmlText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // From API 24 the flag-taking fromHtml is used; older versions use the one-argument
            // form.
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST));
            } else {
                setText(Html.fromHtml(text));
            }
        } else {
            // Null or empty input clears the text instead of parsing.
            setText("");
        }
    }


    public void setHtmlText(int resId) {
        // Resolves the string resource and passes it to the HTML parser above.
        setHtmlText(getContext().getString(resId));
    }

    private String getAssetsPath() {
        return "fonts" + "/";
    }
}

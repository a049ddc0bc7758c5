/*
 * Button whose typeface comes from a font name, either passed in directly or read from the
 * TypeFaceText styleable in the layout XML, and looked up through FontCache. Every constructor
 * ends by calling setTypeFace, which leaves the default typeface in place when the name is null or
 * empty, or when FontCache returns null for it.
 */
package com.app.wayo.components.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.app.wayo.R;
import com.app.wayo.utils.FontCache;

/**
 * Button with ability to change the typeface based on path to the
 * font source file
 */
public class ButtonCustomFont extends AppCompatButton {

    public ButtonCustomFont(Context context, String typeFace) {
        super(context);
        setTypeFace(typeFace, context);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TypeFaceText, 0, 0);
        // Index 0 is the first attribute of the TypeFaceText styleable; if the layout does not set
        // it, getString returns null and setTypeFace skips it.
        String font = styledAttributes.getString(0);
        // The font name is read before recycle, so nothing later needs the TypedArray.
        styledAttributes.recycle();
        setTypeFace(font, context);
    }

    public ButtonCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TypeFaceText, 0, 0);
        String font = styledAttributes.getString(0);
        styledAttributes.recycle();
        setTypeFace(font, context);
    }

    private void setTypeFace(String font, Context context) {
        if (font != null && !font.isEmpty()) {
            Typeface customFont = FontCache.getTypeface(font, context);
            if (customFont != null) {
                setTypeface(customFont);
            }
        }
    }
}

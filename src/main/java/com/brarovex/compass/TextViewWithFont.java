/*
 * Text view that reads font and style codes from XML attributes and applies one of two
 * application-held typefaces in plain, bold or italic.
 */
package com.brarovex.compass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.listeners.AttrIds;

public class TextViewWithFont extends AppCompatTextView {
    public int fontStyle;

    public TextViewWithFont(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.attrIds, 0, 0);

        // attribute 0 selects the font, attribute 1 the style
        int fontId = a.getInt(0, 0);
        fontStyle = a.getInt(1, 0);

        // Both values are read before recycling; the array must not be used afterwards.
        a.recycle();

        // Throws ClassCastException unless the application class is MyApplication.
        MyApplication myApp = (MyApplication) getContext().getApplicationContext();

        // Font codes other than 1 or 2 keep the default typeface, and fontStyle then goes unused.
        if (fontId == 1) {
            setFontType(myApp.arialTypeface);
        } else if (fontId == 2) {
            setFontType(myApp.digitalTypeface);
        }
    }

    private void setFontType(Typeface font) {
        if (fontStyle == 1) {
            this.setTypeface(font, Typeface.BOLD);
        } else if (fontStyle == 2) {
            this.setTypeface(font, Typeface.ITALIC);
        } else {
            this.setTypeface(font);
        }
    }
}

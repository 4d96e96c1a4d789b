/*
 * Text span that styles part of a string with a given Typeface object rather than a family name,
 * applying it both when drawing and when measuring.
 */
package br.com.taltetia.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
    }

    /**
     * Measuring has to use the same face as drawing, or the measured widths would not match the
     * drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}

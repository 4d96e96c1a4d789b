/*
 * Text view for layout XML whose constructor replaces the typeface with the cached face
 * Global.getFont returns for the "din" style.
 */
package br.com.taltetia.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontTextViewDIN extends AppCompatTextView {

    public CustomFontTextViewDIN(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Global.getFont(context, "din"));
    }
}

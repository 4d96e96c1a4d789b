/*
 * Text view for layout XML whose constructor replaces the typeface with the cached face
 * Global.getFont returns for the "medium" style.
 */
package br.com.taltetia.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontTextViewLatoMedium extends AppCompatTextView {

    public CustomFontTextViewLatoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Global.getFont(context, "medium"));
    }
}

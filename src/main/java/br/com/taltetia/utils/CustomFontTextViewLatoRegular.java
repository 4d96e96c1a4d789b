/*
 * Text view for layout XML with the regular face; Global.getFont has no "regular" case, so this
 * reaches its default branch.
 */
package br.com.taltetia.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontTextViewLatoRegular extends AppCompatTextView {

    public CustomFontTextViewLatoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Global.getFont(context, "regular"));
    }
}

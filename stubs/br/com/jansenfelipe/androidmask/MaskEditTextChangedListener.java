// Stand-in for br.com.jansenfelipe:androidmask's MaskEditTextChangedListener (the library is not
// served here): lays what is typed into a mask such as "##/##/####", each '#' taking one
// character and the mask's other symbols written between them.
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {

    private final String mask;
    private final EditText editText;
    private boolean updating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (updating) return;
        StringBuilder raw = new StringBuilder();
        for (char c : s.toString().toCharArray()) {
            if (mask.indexOf(c) < 0) raw.append(c);
        }
        // A symbol is written only when a character follows it, so erasing the last character
        // never leaves a dangling symbol.
        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (int m = 0; m < mask.length() && i < raw.length(); m++) {
            masked.append(mask.charAt(m) == '#' ? raw.charAt(i++) : mask.charAt(m));
        }
        if (masked.toString().equals(s.toString())) return;
        updating = true;
        editText.setText(masked);
        editText.setSelection(masked.length());
        updating = false;
    }
}

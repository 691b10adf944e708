/*
 * Keeps an EditText's text as the prefix followed by uppercase letters, digits or underscores, at
 * most maxLength characters in all. beforeTextChanged snapshots the text, and afterTextChanged
 * checks the result and restores either the prefix or the snapshot. suppressChange makes the
 * watcher skip the change that its own setText triggers.
 */
package app.devicesettings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text watcher implementation for editText
 * Can be attached to editText with addTextChangedListener(...) method
 * @param editText - An instance of an object to watch for
 * @param prefix - A prefix which should start the text
 */
public final class PrefixTextWatcher implements TextWatcher {
    public final EditText editText;
    public final String prefix;
    public final int maxLength;
    public String previousText;
    /**
     * Set just before the watcher's own setText so the nested afterTextChanged returns at once and
     * clears the flag.
     */
    public boolean suppressChange;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "s");
        previousText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "s");
        if (suppressChange) {
            suppressChange = false;
            return;
        }
        EditText field = editText;
        // Deleting into the prefix resets the field to the bare prefix; e.g. MELVOFEN_ shortened
        // to MELVOF becomes MELVOFEN_ again.
        if (field.getText().length() < prefix.length()) {
            suppressChange = true;
            field.setText(prefix);
            field.setSelection(field.getText().length());
        } else {
            CharSequence text = field.getText();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "text");
            if (kotlin.jvm.internal.Intrinsics.areEqual(text.subSequence(0, prefix.length()).toString(), prefix) && field.getText().length() <= maxLength) {
                CharSequence current = field.getText();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(current, "text");
                Character invalidChar = null;
                for (int i = 0; i < current.length(); i++) {
                    char c = current.charAt(i);
                    // The whole text is scanned, prefix included, so the prefix itself must use
                    // only these characters.
                    if (!('A' <= c && c <= 'Z' || '0' <= c && c <= '9' || '_' == c)) {
                        invalidChar = c;
                        break;
                    }
                }
                if (invalidChar == null) {
                    return;
                }
            }

            // Restore the text from before the rejected change
            suppressChange = true;
            // With maxLength 16 and a nine-character prefix, for example, a 17-character text or a
            // lowercase letter both revert to the snapshot.
            editText.setText(previousText);
            field = editText;
            field.setSelection(field.getText().length());
        }

    }

    public PrefixTextWatcher(EditText editText, String prefix) {
        this.editText = editText;
        this.prefix = prefix;
        // With a nine-character prefix such as MELVOFEN_, seven characters remain for the name.
        this.maxLength = 16;
    }
}

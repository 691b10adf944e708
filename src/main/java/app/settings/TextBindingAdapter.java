/*
 * Sets a TextView's text from a string resource fetched through the fragment, after a Kotlin
 * non-null check that uses str as its label.
 */
package app.settings;

import android.widget.TextView;

public final class TextBindingAdapter {

    public static void setTextFromResource(TextView textView, String str, AboutFragment aboutFragment, int id2) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, str);
        str = aboutFragment.getString(id2);
        textView.setText(str);
    }
}

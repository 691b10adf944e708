/*
 * Checkbox preference that shows a custom widget layout in place of the default checkbox.
 */
package com.melvofen.android.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.melvofen.android.R;

public class MelvofenCheckBoxPreference extends CheckBoxPreference {

    public MelvofenCheckBoxPreference(Context context) {
        super(context);
    }

    {
        // Instance initializers run after super(...) in each constructor, so all three
        // constructors get this widget layout.
        setWidgetLayoutResource(R.layout.preference_widget_check_box);
    }

    public MelvofenCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelvofenCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Checks that the app's own string and an AppCompat attribute, read through the app theme, both
 * resolve in the test application.
 */
package com.melvofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resource pipeline: the app's R and the libraries' R share one resource table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appAndLibraryResourcesResolveInTheAppTheme() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Melvofen", app.getString(R.string.app_name));
        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppTheme);
        // Index 0 of the returned array stands for colorPrimary, the only attribute requested.
        TypedArray a = themed.obtainStyledAttributes(new int[] {androidx.appcompat.R.attr.colorPrimary});
        // This holds only if AppTheme or one of its parents sets colorPrimary.
        assertTrue(a.hasValue(0));
        // The array must not be read after this call.
        a.recycle();
    }
}

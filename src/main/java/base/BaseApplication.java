package base;

import android.app.Application;

/**
 * Base of the app's Application (MelvofenCapture). Callers use only what Application offers
 * (getString, getApplicationContext, getSystemService, file access), so it adds no members.
 */
public abstract class BaseApplication extends Application {
}

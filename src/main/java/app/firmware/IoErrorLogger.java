/*
 * Appends an IOException's simple class name, the tag text and its message to the builder, then
 * logs it.
 */
package app.firmware;

import com.melvofen.android.utils.Logger;

import java.io.IOException;

final public class IoErrorLogger
{
    static public void logException(
            IOException e, StringBuilder c, String tag, int where, String msg)
    {
        c.append(e.getClass().getSimpleName()).append(tag).append(e.getMessage());
        Logger.log(where, msg, c.toString());
    }
}

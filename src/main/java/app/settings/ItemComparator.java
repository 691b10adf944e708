/*
 * Orders device entries by connection flag alone, swapping the arguments to reverse Boolean's
 * false-before-true order.
 */
package app.settings;

import com.melvofen.android.utils.DeviceInfo;

import java.util.Comparator;

// Connected items come first
public final class ItemComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return Boolean.compare(((DeviceInfo) t2).isConnected, ((DeviceInfo) t1).isConnected);
    }
}

package camera.video;

import android.util.Size;

import java.util.Comparator;

// Orders sizes from the largest area to the smallest.
public class SizeAreaComparator implements Comparator {
    public SizeAreaComparator() {
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Equal areas compare as 0, so Collections.sort keeps their original order.
        return (((Size) obj2).getWidth() * ((Size) obj2).getHeight()) - (((Size) obj1).getWidth() * ((Size) obj1).getHeight());
    }
}

package slide;

import java.util.Objects;

/**
 * One slide of a project's slide set: its index in the set, the video position (ms) where it
 * shows, and the name of its image file (null when it has none). The player seeks to position,
 * selects index and loads the image by slideName.
 */
public final class Slide {
    public final int index;
    public final int position;
    public final String slideName;

    public Slide(int index, int position, String slideName) {
        this.index = index;
        this.position = position;
        this.slideName = slideName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Slide)) {
            return false;
        }
        Slide other = (Slide) o;
        return index == other.index && position == other.position && Objects.equals(slideName, other.slideName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, position, slideName);
    }

    @Override
    public String toString() {
        return "Slide(index=" + index + ", position=" + position + ", slideName=" + slideName + ")";
    }
}

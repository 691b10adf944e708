/*
 * Width and height tagged with a type; arguments come as width, height, type. Only type 1 gets the
 * custom text, e.g. new Dimensions(640, 480, 1) prints "Size [640; 480]", while other types use
 * Object.toString.
 */
package app.model;

public class Dimensions {
    public final int type;
    public final int width;
    public final int height;

    public Dimensions(int width, int height, int type) {
        this.type = type;
        if (type != 1) {
            this.width = width;
            this.height = height;
            return;
        }
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 1:
                return "Size [" + this.width + "; " + this.height + ']';
            default:
                return super.toString();
        }
    }


}

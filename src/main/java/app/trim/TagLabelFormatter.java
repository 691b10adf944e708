package app.trim;

/**
 * Turns a Tag into its label, for example title "beach" becomes "#beach".
 */
public final class TagLabelFormatter extends i9.h_2 implements h9.l_2 {
    public static final TagLabelFormatter instance = new TagLabelFormatter();

    public TagLabelFormatter() {
        super(1);
    }

    @Override
    public Object k(Object obj) {
        // Any argument other than a Tag throws ClassCastException.
        Tag tag = (Tag) obj;
        g2.e_2.h(tag, "it");
        return "#" + tag.title;
    }
}

/*
 * Shared stateless function that makes a tag's label by putting # before its title, so title vlog
 * gives "#vlog". A null argument throws.
 */
package app.trim;

public final class TagLabelFormatter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final TagLabelFormatter instance = new TagLabelFormatter();

    public TagLabelFormatter() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        Tag tag = (Tag) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tag, "it");
        return "#" + tag.title;
    }
}

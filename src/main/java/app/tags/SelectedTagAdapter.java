/*
 * Adapter for the row of chosen tags, each shown as "#title" with a delete icon. The owner passes
 * in a callback that takes a tag title. Tapping a row's icon runs a SelectedTagClickListener,
 * which hands the title to the holder's removeListener, and that listener forwards it to the
 * owner's callback. The tags field is what counts and binds rows. displayedTags keeps the previous
 * list, which SelectedTagsObserver diffs against before dispatching updates.
 */
package app.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.trim.Tag;
import kotlin.collections.CollectionsKt;

import com.melvofen.android.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SelectedTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Old side of the next diff; it starts empty, so the first diff reports every tag as an
     * insertion.
     */
    public List<Tag> displayedTags;
    public final Function1<String, Unit> selectedTagListener;
    /**
     * List read by getItemCount and onBindViewHolder; SelectedTagsObserver replaces it with the
     * checked tags.
     */
    public List<Tag> tags;

    public final class SelectedTagViewHolder extends RecyclerView.ViewHolder {
        public final ImageView deleteIcon;
        public final Function1<String, Unit> removeListener;
        public final TextView titleView;

        /**
         * Looks up the title and delete icon once, so binding does not search the view tree again.
         */
        public SelectedTagViewHolder(View view, Function1<? super String, Unit> function1) {
            super(view);
            // The cast only narrows the wildcard type; it is the same function object.
            this.removeListener = (Function1<String, Unit>) function1;
            View findViewById = view.findViewById(R.id.title_selected_tag);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.title_selected_tag)");
            this.titleView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.img_delete_selected_tag);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.img_delete_selected_tag)");
            this.deleteIcon = (ImageView) findViewById2;
        }
    }

    public SelectedTagAdapter(Context context, List<Tag> list, Function1<? super String, Unit> function1) {
        this.selectedTagListener = (Function1<String, Unit>) function1;
        this.tags = list;
        this.displayedTags = CollectionsKt.emptyList();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.tags.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        SelectedTagViewHolder selectedTagViewHolder = (SelectedTagViewHolder) viewHolder;
        Tag tag = this.tags.get(i);
        selectedTagViewHolder.titleView.setText("#" + tag.title);
        // A new listener is made at each bind, so the icon reports the tag now bound to this
        // holder and not one from an earlier position.
        selectedTagViewHolder.deleteIcon.setOnClickListener(new SelectedTagClickListener(selectedTagViewHolder, tag));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_tag_selected, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        // Forwards the title to the adapter's selectedTagListener, so holders reach the owner's
        // callback through the adapter.
        final class SelectedTagRemoveLambda extends Lambda implements Function1 {
            public SelectedTagRemoveLambda() {
                super(1);
            }

            @Override // kotlin.jvm.functions.Function1
            public Object invoke(Object obj) {
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "selectedTagTitle");
                SelectedTagAdapter.this.selectedTagListener.invoke(str);
                return Unit.INSTANCE;
            }
        }
        return new SelectedTagViewHolder(inflate, new SelectedTagRemoveLambda());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        return i;
    }
}

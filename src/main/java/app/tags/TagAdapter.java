/*
 * Adapter for the full tag list, each row showing "#title" with a radio button that reflects
 * isChecked. Tapping anywhere in a row runs TagRowClickListener, which calls the holder's
 * toggleListener with the tag's title and the opposite of its checked state. That function
 * forwards both values to the tagToggleListener the owner passed in. The adapter never changes a
 * Tag itself, so a row only changes after tags is replaced and the adapter is notified.
 */
package app.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.trim.Tag;
import kotlin.collections.CollectionsKt;

import com.melvofen.android.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Tag> filteredTags;
    /**
     * Owner's callback; it receives a tag title and the checked state being requested for it.
     */
    public final Function2<String, Boolean, Unit> tagToggleListener;
    /**
     * Source for the row count and binding; each Tag's title and isChecked decide what its row
     * shows.
     */
    public List<Tag> tags;

    public final class TagViewHolder extends RecyclerView.ViewHolder {
        public final RadioButton checkBox;
        public final Function2<String, Boolean, Unit> toggleListener;
        public final ConstraintLayout tagLayout;
        public final TextView titleView;

        /**
         * Looks up the row layout, title and radio button once, so binding does not search the
         * view tree each time.
         */
        public TagViewHolder(View view, Function2<? super String, ? super Boolean, Unit> function2) {
            super(view);
            // The cast only narrows the wildcard type; the function object is the same.
            this.toggleListener = (Function2<String, Boolean, Unit>) function2;
            View findViewById = view.findViewById(R.id.tag_cl);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.tag_cl)");
            this.tagLayout = (ConstraintLayout) findViewById;
            View findViewById2 = view.findViewById(R.id.title_tag);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.title_tag)");
            this.titleView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.rb_tag);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.rb_tag)");
            this.checkBox = (RadioButton) findViewById3;
        }
    }

    public TagAdapter(Context context, List<Tag> list, Function2<? super String, ? super Boolean, Unit> function2) {
        this.tagToggleListener = (Function2<String, Boolean, Unit>) function2;
        this.tags = list;
        this.filteredTags = CollectionsKt.emptyList();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.tags.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        TagViewHolder tagViewHolder = (TagViewHolder) viewHolder;
        Tag tag = this.tags.get(i);
        tagViewHolder.titleView.setText("#" + tag.title);
        // The checked state is set from the Tag on every bind, so a reused holder never keeps the
        // state of the tag it showed before.
        tagViewHolder.checkBox.setChecked(tag.isChecked);
        // The listener goes on the whole row layout and is made anew per bind, so it carries the
        // tag now shown.
        tagViewHolder.tagLayout.setOnClickListener(new TagRowClickListener(tagViewHolder, tag));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_tag, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        // Bridges the holder to the adapter's callback; unboxing and re-boxing the flag leaves its
        // value unchanged.
        final class TagSelectionLambda extends Lambda implements Function2 {
            public TagSelectionLambda() {
                super(2);
            }

            @Override // kotlin.jvm.functions.Function2
            public Object invoke(Object obj, Object obj2) {
                String str = (String) obj;
                boolean booleanValue = ((Boolean) obj2).booleanValue();
                Intrinsics.checkNotNullParameter(str, "selectedTagTitle");
                TagAdapter.this.tagToggleListener.invoke(str, Boolean.valueOf(booleanValue));
                return Unit.INSTANCE;
            }
        }
        return new TagViewHolder(inflate, new TagSelectionLambda());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        return i;
    }
}

/*
 * RecyclerView adapter that shows four student slots, binding each slot to the student at the same
 * index when one exists. A slot's phone image shows whether that student is missing, inactive or
 * active. The view holder shows a battery meter plus a low-battery icon whose color follows the
 * level band, and slots beyond the list show a default phone with no battery display.
 */
package app.capture3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvofen.android.R;
import com.melvofen.android.capture.mc.BatteryView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class StudentAdapter extends RecyclerView.Adapter {
    public List<StudentState> students;

    public StudentAdapter(List<StudentState> students) {
        this.students = students;
    }

    public final class StudentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Thresholds are in percent: 0 to 5 is critical, 6 to 33 is low, and above 33 shows no
         * warning.
         */
        public final int criticalLevel = 5;
        /**
         * Compared with the computed state to decide whether the icon drawable must be set; it
         * starts at 1, the no-warning state.
         */
        public int lastState = 1;
        public final View view;
        public final int warningLevel = 33;

        public StudentViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public final void updateBatteryLevel(Double batteryLevel) {
            // Null hides both the meter and the low-battery icon, and inactive or empty slots pass
            // null.
            if (batteryLevel == null) {
                FrameLayout student_battery_level = (BatteryView) this.itemView.findViewById(R.id.student_battery_level);
                Intrinsics.checkNotNullExpressionValue(student_battery_level, "itemView.student_battery_level");
                student_battery_level.setVisibility(View.GONE);
                ImageView imageView = (ImageView) this.itemView.findViewById(R.id.image_battery_low);
                Intrinsics.checkNotNullExpressionValue(imageView, "itemView.image_battery_low");
                imageView.setVisibility(View.GONE);
                return;
            }
            double doubleValue = batteryLevel.doubleValue();
            // The level is a fraction scaled to a percent and truncated; for example, 0.337 gives
            // 33 and 0.059 gives 5.
            int i = (int) (doubleValue * 100);
            FrameLayout student_battery_level2 = (BatteryView) this.itemView.findViewById(R.id.student_battery_level);
            Intrinsics.checkNotNullExpressionValue(student_battery_level2, "itemView.student_battery_level");
            student_battery_level2.setVisibility(View.VISIBLE);
            ((BatteryView) this.itemView.findViewById(R.id.student_battery_level)).setBatteryLevel(i, false);
            // 1: no warning, 2: low, 3: critical
            int state = 2;
            // Trace: 5 gives 3 (critical), 20 matches neither test and stays 2 (low), and 50 gives
            // 1. A negative level also gives 1, because it fails the first test but is below
            // criticalLevel.
            if (0 <= i && this.criticalLevel >= i) {
                state = 3;
            } else if (this.warningLevel < i || this.criticalLevel > i) {
                state = 1;
            }
            ImageView imageView2 = (ImageView) this.itemView.findViewById(R.id.image_battery_low);
            Intrinsics.checkNotNullExpressionValue(imageView2, "itemView.image_battery_low");
            imageView2.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
            // The drawable is set only when the state differs from lastState: yellow for the low
            // state and red for any other state.
            if (state != this.lastState) {
                ImageView imageView3 = (ImageView) this.itemView.findViewById(R.id.image_battery_low);
                Context context = this.view.getContext();
                int i2 = R.drawable.ic_battery_red;
                if (state == 2) {
                    i2 = R.drawable.ic_battery_yellow;
                }
                imageView3.setImageDrawable(ContextCompat.getDrawable(context, i2));
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Always four slots, whatever the list size; for example, with two students, positions 2
        // and 3 bind as empty slots.
        return 4;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mc_student, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(pare…c_student, parent, false)");
        return new StudentViewHolder(inflate);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
        // Positions at or beyond the list size give null instead of an index error.
        StudentState student = i < this.students.size() ? this.students.get(i) : null;
        if (student != null) {
            // A presence state of leave or timeout, or the interrupted flag, counts as inactive
            // and gets the inactive phone image with the battery display hidden.
            if (Intrinsics.areEqual(student.presenceState, "leave") || Intrinsics.areEqual(student.presenceState, "timeout") || student.interrupted) {
                ((ImageView) studentViewHolder.itemView.findViewById(R.id.image_background)).setImageResource(R.drawable.img_mc_phone_inactive);
                studentViewHolder.updateBatteryLevel(null);
                return;
            }
            ((ImageView) studentViewHolder.itemView.findViewById(R.id.image_background)).setImageResource(R.drawable.img_mc_phone_active);
            studentViewHolder.updateBatteryLevel(student.batteryLevel);
            return;
        }
        studentViewHolder.updateBatteryLevel(null);
        ((ImageView) studentViewHolder.itemView.findViewById(R.id.image_background)).setImageResource(R.drawable.img_mc_phone_default);
    }
}

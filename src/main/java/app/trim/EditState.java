/*
 * Closed set of edit-screen states: idle, ready with a project and its chosen storing mode, or a
 * selected list index. Every subclass calls the marker constructor with null, which only delegates
 * to the no-argument one.
 */
package app.trim;

import com.melvofen.android.db.greendao.ProjectDbEntity;
import com.melvofen.android.video.trim.TrimMode;

public abstract class EditState {

    public static final class IdleState extends EditState {
        public IdleState() {
            super(null);
        }
    }

    public static final class ReadyState extends EditState {
        public final ProjectDbEntity project;
        public final TrimMode storingType;

        public ReadyState(ProjectDbEntity projectDbEntity, TrimMode trimMode) {
            super(null);
            this.project = projectDbEntity;
            this.storingType = trimMode;
        }
    }

    public static final class SelectedIndexState extends EditState {
        public final int index;

        public SelectedIndexState(int i) {
            super(null);
            this.index = i;
        }
    }

    public EditState() {
    }

    public EditState(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}

// Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/** Base of the generated-style bindings: maps the layout's views and re-runs bindings on change. */
public abstract class ViewDataBinding {
    private final View root;
    private final LiveData<?>[] liveData;
    private final Observer<Object>[] observers;
    private LifecycleOwner lifecycleOwner;
    private boolean rebindPosted;

    @SuppressWarnings("unchecked")
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.liveData = new LiveData<?>[localFieldCount];
        this.observers = new Observer[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public void executePendingBindings() {
        rebindPosted = false;
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    protected void requestRebind() {
        // Unlike the library, which skips a rebind while the lifecycle owner is below STARTED,
        // this stub posts the rebind whatever the owner's state.
        if (!rebindPosted) {
            rebindPosted = true;
            root.post(this::executePendingBindings);
        }
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner != null) {
            for (int i = 0; i < liveData.length; i++) {
                if (liveData[i] != null) {
                    liveData[i].removeObserver(observers[i]);
                }
            }
        }
        lifecycleOwner = owner;
        if (owner != null) {
            for (int i = 0; i < liveData.length; i++) {
                if (liveData[i] != null) {
                    observe(i);
                }
            }
        }
    }

    /** Watches one LiveData for the field, in place of the one it watched before. */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
        LiveData<?> old = liveData[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null && observers[localFieldId] != null) {
            old.removeObserver(observers[localFieldId]);
        }
        liveData[localFieldId] = observable;
        if (observable != null && lifecycleOwner != null) {
            observe(localFieldId);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void observe(int localFieldId) {
        LiveData<Object> data = (LiveData<Object>) liveData[localFieldId];
        Observer<Object> observer = value -> {
            if (onFieldChange(localFieldId, data, 0)) {
                requestRebind();
            }
        };
        observers[localFieldId] = observer;
        data.observe(lifecycleOwner, observer);
    }

    /**
     * Finds the layout's views: the root (tag "layout/..."), the views tagged "binding_N" at N,
     * and the views whose id the map names at the index it gives.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          Object includes, SparseIntArray viewsWithIds) {
        // The includes argument is ignored here, so included layouts get no nested binding, unlike
        // the library, which builds them.
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (isRoot && tag instanceof String && ((String) tag).startsWith("layout")) {
            index = 0;
        } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            index = Integer.parseInt(((String) tag).substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }
}

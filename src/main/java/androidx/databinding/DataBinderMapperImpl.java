// The mapper that the data-binding build step generates on the androidx side of the app: it
// joins the app's mapper (com.melvofen.android.DataBinderMapperImpl) and its dependencies.
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The list holds each mapper class at most once, in the order add first reached it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private final List<DataBinderMapper> mappers = new ArrayList<>();

    public DataBinderMapperImpl() {
        add(new com.melvofen.android.DataBinderMapperImpl());
    }

    /**
     * Adds depth first. Because the class is checked first, a dependency reached again, even
     * through a cycle, is skipped instead of recursing forever.
     */
    private void add(DataBinderMapper mapper) {
        for (DataBinderMapper known : mappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            add(dependency);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Mappers are asked in list order, the app's own mapper first. The first non-null binding
        // wins, and null means no mapper knows layoutId.
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}

/*
 * Receives the result of a repository load and publishes it as the slide list of a
 * SelectionViewModel. Both outcomes write the same LiveData, so observers always get a list.
 */
package app.capture.slides;

import app.data.ProjectRepository;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class EntityLoadCallback implements ProjectRepository.ResultCallback {

    public final SelectionViewModel viewModel;

    @Override
    public final void onFailure(Object obj) {
        // The failure payload is cast but unused; any failure yields an empty list, not a null
        // value.
        Void parameter = (Void) obj;
        this.viewModel.slides.setValue((List) EmptyList.INSTANCE);
    }

    @Override
    public final void onSuccess(Object obj) {
        List entity = (List) obj;
        Intrinsics.checkNotNullParameter(entity, "entity");
        // LiveData.setValue must run on the main thread, so the repository is expected to call
        // back there.
        this.viewModel.slides.setValue(entity);
    }

    public EntityLoadCallback(SelectionViewModel viewModel) {
        this.viewModel = viewModel;
    }
}

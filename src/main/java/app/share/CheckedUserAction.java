/*
 * Two-argument callback that receives a user row and its new checked flag and updates the share
 * view model to match. A true flag adds the user to the checked set, marks it checked and clears
 * the email input field. A false flag removes the user and marks it unchecked. Both paths return
 * Unit.
 */
package app.share;

import java.util.Objects;

public final class CheckedUserAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function2<Object, Object, kotlin.Unit> {
    public final DirectShareFragment owner;

    @Override
    public kotlin.Unit invoke(Object obj, Object obj2) {
        RadioButtonViewHolder radioButtonViewHolder = (RadioButtonViewHolder) obj;
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(radioButtonViewHolder, "checkedUser");
        if (booleanValue) {
            DirectShareFragment fragment = this.owner;
            fragment.getViewModel().addCheckedUser(radioButtonViewHolder);
            ShareViewModel viewModel = this.owner.getViewModel();
            Objects.requireNonNull(viewModel);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(radioButtonViewHolder, "checkedUser");
            viewModel.setUserChecked(radioButtonViewHolder, true);
            // Only the check path clears the email input; unchecking leaves any typed text in
            // place.
            this.owner.getBinding().etEmailShare.setText("");
        } else {
            DirectShareFragment fragment2 = this.owner;
            fragment2.getViewModel().removeCheckedUser(radioButtonViewHolder);
            ShareViewModel viewModel2 = this.owner.getViewModel();
            Objects.requireNonNull(viewModel2);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(radioButtonViewHolder, "uncheckedUser");
            viewModel2.setUserChecked(radioButtonViewHolder, false);
        }
        return kotlin.Unit.INSTANCE;
    }

    public CheckedUserAction(DirectShareFragment owner) {
        // The arity of 2 matches the two arguments taken by invoke.
        super(2);
        this.owner = owner;
    }
}

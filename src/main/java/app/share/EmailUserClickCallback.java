package app.share;

/**
 * A tap on an e-mail chip takes that address out of the selection and unticks the member in the
 * list.
 */
public final class EmailUserClickCallback extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Object, kotlin.Unit> {
    public final DirectShareFragment fragment;

    public EmailUserClickCallback(DirectShareFragment directShareFragment) {
        super(1);
        this.fragment = directShareFragment;
    }

    @Override
    public kotlin.Unit invoke(Object obj) {
        RadioButtonViewHolder user = (RadioButtonViewHolder) obj;
        ShareViewModel viewModel = this.fragment.getViewModel();
        viewModel.removeCheckedUser(user);
        viewModel.setUserChecked(user, false);
        ShareViewModel.refreshShareUsers(viewModel);
        return kotlin.Unit.INSTANCE;
    }
}

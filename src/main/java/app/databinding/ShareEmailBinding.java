/*
 * Abstract data-binding base for the email-sharing layout. It stores the input field, the toolbar
 * binding, the scroll and input containers, both recycler views, the loader and the two warning
 * texts as final fields. It also declares setViewModel for the generated subclasses. The trailing
 * textView constructor argument is accepted but not stored in any field.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareViewModel;

public abstract class ShareEmailBinding extends ViewDataBinding {
    // views
    public final EditText etEmailShare;
    /**
     * Binding of the included cancel/share toolbar; the generated subclasses pass null here when
     * the include is absent from the layout.
     */
    public final CancelShareToolbar include;
    public final LinearLayout llInputEmail;
    public final NestedScrollView nsvInputEmail;
    public final ProgressBar progressSharingLoader;
    public final RecyclerView rvEmailShare;
    public final RecyclerView rvListUsers;
    public final TextView textInvalidEmailWarn;
    public final TextView textNoResultFound;

    public ShareEmailBinding(Object _bindingComponent, View _root, int _localFieldCount
        , EditText etEmailShare
        , CancelShareToolbar include
        , LinearLayout llInputEmail
        , NestedScrollView nsvInputEmail
        , ProgressBar progressSharingLoader
        , RecyclerView rvEmailShare
        , RecyclerView rvListUsers
        , TextView textInvalidEmailWarn
        , TextView textNoResultFound
        , TextView textView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etEmailShare = etEmailShare;
        this.include = include;
        this.llInputEmail = llInputEmail;
        this.nsvInputEmail = nsvInputEmail;
        this.progressSharingLoader = progressSharingLoader;
        this.rvEmailShare = rvEmailShare;
        this.rvListUsers = rvListUsers;
        this.textInvalidEmailWarn = textInvalidEmailWarn;
        this.textNoResultFound = textNoResultFound;
    }
    /**
     * Implemented by each generated subclass; both subclasses shown ignore the argument.
     */
    public abstract void setViewModel(ShareViewModel ViewModel);
}

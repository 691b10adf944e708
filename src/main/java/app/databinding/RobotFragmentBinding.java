/*
 * Holds view references for a robot fragment layout as public final fields, and the subclass
 * passes in the inflated views. The constructor hands the binding component, root and field count
 * to ViewDataBinding, and statusText receives the statClass argument.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class RobotFragmentBinding extends ViewDataBinding {
    public final TextView iconView;
    public final Button actionButton;
    public final CheckBox checkBox;
    public final TextView statusText;


    public RobotFragmentBinding(Object bindingComponent, View root, int localFieldCount,
                                   TextView iconView, Button actionButton, CheckBox checkBox, ImageView iconImage, TextView statClass, TextView statText) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.actionButton = actionButton;
        this.checkBox = checkBox;
        this.statusText = statClass;
    }
}

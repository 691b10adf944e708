/*
 * Action-mode callback that refuses every action mode: onCreateActionMode returns false, which
 * cancels the mode before it starts, so no contextual action bar appears.
 */
package app.login;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class EmptyActionModeCallback implements ActionMode.Callback {
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
    
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}

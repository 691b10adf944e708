/*
 * Contract for screens that host fragments: exposes their FragmentManager, opens DECT settings and
 * shows dialogs with or without flushing the transaction.
 */
package app.activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentHost {

    FragmentManager getHostFragmentManager();

    void openDectSettings();

    void showDialogCommit(DialogFragment dialogFragment, String tag);

    void showDialogSafely(DialogFragment dialogFragment, String tag);
}

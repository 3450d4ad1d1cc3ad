/*
 * Positive button of the search bar removal dialog: turns the search bar off in settings, then
 * removes it from the launcher.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class RemoveSearchBarClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SearchBarCloseLongClickListener parent;

    RemoveSearchBarClickListener(SearchBarCloseLongClickListener parent)
    {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Reaches the launcher through the long-click listener that built the dialog.
        LauncherSettings.disableSearchBar(parent.launcher.getApplicationContext());
        parent.launcher.removeSearchBar();
    }
}

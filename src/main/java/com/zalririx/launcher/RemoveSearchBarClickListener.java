package com.zalririx.launcher;

import android.content.DialogInterface;

import com.zalririx.launcher.setting.data.LauncherSettings;

final class RemoveSearchBarClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SearchBarCloseLongClickListener parent;

    RemoveSearchBarClickListener(SearchBarCloseLongClickListener longclicklistener)
    {
        parent = longclicklistener;
    }

    /**
     * Stores the disabled setting first, then removes the bar from the running launcher.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        LauncherSettings.disableSearchBar(parent.launcher.getApplicationContext());
        parent.launcher.removeSearchBar();
    }
}

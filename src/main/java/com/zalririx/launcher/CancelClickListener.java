package com.zalririx.launcher;

import android.content.DialogInterface;

final class CancelClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SearchBarCloseLongClickListener parent;

    CancelClickListener(SearchBarCloseLongClickListener onclicklistener)
    {
        parent = onclicklistener;
    }

    /**
     * Does nothing. The dialog closes itself and the search bar stays.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}

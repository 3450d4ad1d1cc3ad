/*
 * Negative button of the search bar removal dialog; a click does nothing beyond the dialog closing
 * on its own.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;

final class CancelClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SearchBarCloseLongClickListener parent;

    CancelClickListener(SearchBarCloseLongClickListener parent)
    {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }
}

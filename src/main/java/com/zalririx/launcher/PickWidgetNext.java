/*
 * Dialog button listener, reached through UnreadWidgetClick, that starts the system widget picker
 * so a widget can be chosen for the settings activity.
 */
package com.zalririx.launcher;

import android.content.DialogInterface;
import android.content.Intent;

final class PickWidgetNext implements DialogInterface.OnClickListener {
    final UnreadWidgetClick outer;

    PickWidgetNext(final UnreadWidgetClick outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Intent intent = new Intent();
        intent.setAction("android.appwidget.action.APPWIDGET_PICK");
        // A fresh widget id is allocated from the launcher's host before picking. The result comes
        // back under request code 1110.
        this.outer.owner.pendingWidgetId = Launcher.appWidgetHost.allocateAppWidgetId();
        // The same id is stored on the owner as pendingWidgetId, so it is still available after
        // the picker returns under request 1110.
        intent.putExtra("appWidgetId", this.outer.owner.pendingWidgetId);
        this.outer.owner.startActivityForResult(intent, 1110);
    }
}

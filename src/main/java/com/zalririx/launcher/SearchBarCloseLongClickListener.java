/*
 * On a long press, builds and shows a dialog that asks whether to remove the search bar, with a
 * remove button wired to RemoveSearchBarClickListener and a cancel button that does nothing; both
 * get this object so they can reach its launcher.
 */
package com.zalririx.launcher;

import android.view.View;

final class SearchBarCloseLongClickListener
    implements android.view.View.OnLongClickListener
{

    final Launcher launcher;

    SearchBarCloseLongClickListener(Launcher launcher)
    {
        this.launcher = launcher;
    }

    public final boolean onLongClick(View view)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(launcher, R.style.HoloLightAlertDialog);
        builder.setTitle(R.string.search_bar_close_notice_title);
        // The message is a custom TextView with black 15sp text and fixed padding, used instead of
        // the builder's own message.
        android.widget.TextView textview = new android.widget.TextView(launcher.getApplicationContext());
        textview.setText(launcher.getResources().getString(R.string.search_bar_close_notice_message));
        textview.setTextSize(15F);
        textview.setPadding(20, 10, 10, 20);
        textview.setTextColor(android.graphics.Color.BLACK);
        builder.setView(textview);
        builder.setPositiveButton(launcher.getResources().getString(R.string.search_bar_close_notice_remove), new RemoveSearchBarClickListener(this));
        builder.setNegativeButton(launcher.getResources().getString(R.string.cancel), new CancelClickListener(this));
        builder.create().show();
        // Returns false, so the long press is not reported as consumed.
        return false;
    }
}

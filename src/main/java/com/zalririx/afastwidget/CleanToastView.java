/*
 * Holds a message and shows it as a short toast. Showing before setMessage gives an empty toast,
 * and each show makes a new toast.
 */
package com.zalririx.afastwidget;

import android.content.Context;
import android.widget.Toast;

/** The boost result of the notification toolbar, shown as a short text toast. */
public class CleanToastView {
	private final Context context;
	private String message = "";

	public CleanToastView(Context context) {
		this.context = context;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void show() {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Builds one list of installed widget providers followed by shortcut-making activities, keeping
 * the choices, labels and icons lists in the same order so a list position maps to all three.
 * Picking a widget ends the activity at once. Picking a shortcut maker starts it for a result, and
 * only a successful result that carries data is passed back before this activity finishes.
 */
package com.zalririx.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the app widgets and the shortcut makers. A widget picked returns its provider with
 * EXTRA_IS_WIDGET; a shortcut maker picked is started, and its result is returned.
 */
public class WidgetsAndShortcutActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Result extra set to true when the returned component is a widget provider, so the caller can
     * tell the two kinds of result apart.
     */
    static final String EXTRA_IS_WIDGET = "extra_is_widget";
    /**
     * Request code matched in onActivityResult to recognise the shortcut maker's reply.
     */
    private static final int REQUEST_CREATE_SHORTCUT = 1;

    /**
     * Holds AppWidgetProviderInfo and ResolveInfo objects together; onItemClick tells them apart
     * with instanceof.
     */
    private final ArrayList<Object> choices = new ArrayList<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        final ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        final ArrayList<Drawable> icons = new ArrayList<Drawable>();
        for (AppWidgetProviderInfo widget : AppWidgetManager.getInstance(this).getInstalledProviders()) {
            choices.add(widget);
            labels.add(widget.loadLabel(pm));
            icons.add(widget.loadIcon(this, 0));
        }
        // Makers are appended after all widgets, so their positions start at the widget count.
        for (ResolveInfo maker : pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
            choices.add(maker);
            labels.add(maker.loadLabel(pm));
            icons.add(maker.loadIcon(pm));
        }
        final int size = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The simple list row is a TextView, so the cast holds.
                TextView view = (TextView) super.getView(position, convertView, parent);
                Drawable icon = icons.get(position);
                if (icon != null) {
                    // setCompoundDrawables uses the drawable's bounds, so each icon is sized to
                    // the app icon square first; a null icon leaves the row as text only.
                    icon.setBounds(0, 0, size, size);
                }
                view.setCompoundDrawables(icon, null, null, null);
                return view;
            }
        });
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object choice = choices.get(position);
        if (choice instanceof AppWidgetProviderInfo) {
            setResult(RESULT_OK, new Intent().setComponent(((AppWidgetProviderInfo) choice).provider)
                    .putExtra(EXTRA_IS_WIDGET, true));
            finish();
        } else {
            ResolveInfo maker = (ResolveInfo) choice;
            // The explicit class name starts exactly the picked maker with the standard
            // create-shortcut action.
            IntentHelper.startActivityForResult(this, new Intent(Intent.ACTION_CREATE_SHORTCUT)
                    .setClassName(maker.activityInfo.packageName, maker.activityInfo.name), REQUEST_CREATE_SHORTCUT);
        }
    }

    /** The maker's shortcut goes back to the Launcher; when it is cancelled, the list stays. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold; otherwise no result is set and the activity keeps
        // running.
        if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

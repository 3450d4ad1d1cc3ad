/*
 * Shows the pattern grid with an optional title and message from the Intent, and compares each
 * drawing with LauncherSettings.getLockPattern. A match returns RESULT_OK and finishes; a miss
 * shows the wrong-pattern hint and clears the grid for another try, with no limit on attempts.
 */
package com.zalririx.launcher.locker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.setting.data.LauncherSettings;

/** Asks for the saved lock pattern: RESULT_OK once it is drawn right. */
public class UnlockPatternActivity extends Activity implements LockPatternView.OnPatternListener {
    static final String EXTRA_TITLE = "extra_title";
    static final String EXTRA_MESSAGE = "extra_message";

    private LockPatternView patternView;
    private TextView hint;

    public static void start(Activity activity, int requestCode, String title, String message) {
        activity.startActivityForResult(new Intent(activity, UnlockPatternActivity.class)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, message), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern_unlock);
        // Leaving before a match returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        if (getIntent().getStringExtra(EXTRA_TITLE) != null) {
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        patternView.setOnPatternListener(this);
        hint = (TextView) findViewById(R.id.lock_pattern_hint);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        // Without a message extra, the default enter-pattern prompt is shown.
        hint.setText(message != null ? message : getString(R.string.lock_pattern_enter));
    }

    @Override
    public void onPatternDetected(String pattern) {
        // Compared as exact strings, so the same dots drawn in another order do not match.
        if (pattern.equals(LauncherSettings.getLockPattern(this))) {
            setResult(RESULT_OK);
            finish();
        } else {
            hint.setText(R.string.lock_pattern_wrong);
            patternView.clearPattern();
        }
    }
}

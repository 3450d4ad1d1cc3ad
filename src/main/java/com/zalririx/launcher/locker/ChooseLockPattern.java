/*
 * Runs a two-step pattern setup. The first drawing of at least 4 dots is kept in first, and a
 * second drawing must equal it. The pattern is then stored with LauncherSettings.setLockPattern
 * and the activity returns RESULT_OK. Both onCreate and the retry button reset through onClick.
 */
package com.zalririx.launcher.locker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalririx.launcher.R;
import com.zalririx.launcher.setting.data.LauncherSettings;

/** Sets the lock pattern: at least 4 dots, drawn twice the same; then saved, RESULT_OK. */
public class ChooseLockPattern extends Activity implements LockPatternView.OnPatternListener, View.OnClickListener {
    private LockPatternView patternView;
    private TextView hint;
    private String first;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChooseLockPattern.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_pattern_choose);
        // Set first, so leaving with Back returns RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        patternView.setOnPatternListener(this);
        hint = (TextView) findViewById(R.id.lock_pattern_hint);
        findViewById(R.id.lock_pattern_retry).setOnClickListener(this);
        // Called with null to set the starting state, just as the retry button would.
        onClick(null);
    }

    @Override
    public void onPatternDetected(String pattern) {
        patternView.clearPattern();
        // The length rule applies only to the first drawing; the second is only compared. "012" is
        // refused as a first drawing, while "0125" is accepted and must then be drawn exactly
        // again.
        if (first == null && pattern.length() < 4) {
            hint.setText(R.string.lock_pattern_too_short);
        } else if (first == null) {
            first = pattern;
            hint.setText(R.string.lock_pattern_again);
        } else if (first.equals(pattern)) {
            LauncherSettings.setLockPattern(this, pattern);
            setResult(RESULT_OK);
            finish();
        } else {
            hint.setText(R.string.lock_pattern_mismatch);
        }
    }

    /** Starts over. */
    @Override
    public void onClick(View v) {
        first = null;
        patternView.clearPattern();
        hint.setText(R.string.lock_pattern_draw);
    }
}

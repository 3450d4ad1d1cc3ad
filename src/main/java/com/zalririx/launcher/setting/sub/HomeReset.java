/*
 * Finishes in onCreate, so starting it shows nothing and leaves no screen on the back stack.
 */
package com.zalririx.launcher.setting.sub;

import android.app.Activity;
import android.os.Bundle;

/** A second home activity, enabled only for a moment so that the system asks for the home app again. */
public class HomeReset extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

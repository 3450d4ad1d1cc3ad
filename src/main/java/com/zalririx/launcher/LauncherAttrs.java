package com.zalririx.launcher;

/** The launcher's styleable arrays under the names the views use. */
final class LauncherAttrs {
    static final class Styleable {
        /** Index 0: the icon child's id; index 1: stateHotwordOn. */
        static final int[] HolographicLinearLayout = R.styleable.HolographicLinearLayout;
    }
}

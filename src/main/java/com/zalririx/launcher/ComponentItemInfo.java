/*
 * Extends ItemInfo with a component name, for items identified by component.
 */
package com.zalririx.launcher;

import android.content.ComponentName;

/** An item that stands for a component without a launch intent of its own. */
public class ComponentItemInfo extends ItemInfo {
    public ComponentName componentName;
}

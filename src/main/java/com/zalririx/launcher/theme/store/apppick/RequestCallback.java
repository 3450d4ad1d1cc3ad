/*
 * Empty interface; values of it are only passed along through queuing and retry.
 */
package com.zalririx.launcher.theme.store.apppick;

public interface RequestCallback {
}

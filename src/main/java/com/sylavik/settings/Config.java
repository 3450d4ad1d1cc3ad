/*
 * Static, mutable analytics settings with defaults: debug and crash reporting off, real-time
 * auto-send on, and an empty appKey.
 */
package com.sylavik.settings;

final class Config {
	public static boolean debugMode = false;
	public static AnalyticsAgent.LogLevel logLevel = AnalyticsAgent.LogLevel.Debug;
	public static long sessionTimeoutMs = 30000;
	public static boolean crashReportEnabled = false;
	public static boolean autoSendEnabled = true;
	public static AnalyticsAgent.SendPolicy sendPolicy = AnalyticsAgent.SendPolicy.REALTIME;
	public static String appKey = "";
}

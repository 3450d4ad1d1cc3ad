// Stand-in for the outside analytics SDK's agent: only the enums that Config names; sends nothing.
package com.sylavik.settings;

public final class AnalyticsAgent {
    public enum LogLevel { Debug }

    public enum SendPolicy { REALTIME }

    private AnalyticsAgent() {
    }
}

// Stand-in for the outside analytics SDK's obfuscated event API (android.a.b_2): records events in
// memory, sends nothing.
package android.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b_2 {

    // Parameter name set by callers before a(Context, String, Map); kept as given.
    public static String a;

    // "<id>" or "<id>:<map>"
    private static final List<String> events = new ArrayList<String>();

    public b_2() {
    }

    private static void record(String entry) {
        synchronized (events) {
            events.add(entry);
        }
    }

    public static void a(Context context, String eventId) {
        record(String.valueOf(eventId));
    }

    public static void a(Context context, String eventId, Map<String, String> params) {
        record(eventId + ":" + params);
    }

    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    public static void clear() {
        synchronized (events) {
            events.clear();
        }
    }
}

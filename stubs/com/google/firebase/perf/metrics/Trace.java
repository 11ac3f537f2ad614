// Replacement for a Firebase Performance trace: start, stop with its duration, attributes and
// metrics, each logged.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private static final String TAG = "FirebasePerformance";
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Long> metrics = new HashMap<>();
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        Log.i(TAG, "trace " + name + " started");
    }

    public void stop() {
        if (startedAt < 0) {
            return;
        }
        Log.i(TAG, "trace " + name + " stopped after " + (SystemClock.elapsedRealtime() - startedAt)
                + " ms, attributes " + attributes + ", metrics " + metrics);
        startedAt = -1;
    }

    public void putAttribute(String attribute, String value) {
        // This stub checks no limits, whereas Firebase drops attributes past five per trace or
        // with names longer than 40 characters.
        attributes.put(attribute, value);
        Log.i(TAG, "trace " + name + " attribute " + attribute + "=" + value);
    }

    public void incrementMetric(String metric, long by) {
        long value = metrics.merge(metric, by, Long::sum);
        Log.i(TAG, "trace " + name + " metric " + metric + "=" + value);
    }
}

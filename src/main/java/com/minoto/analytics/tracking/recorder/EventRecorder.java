package com.minoto.analytics.tracking.recorder;

import com.minoto.analytics.tracking.events.EventParams;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the last events sent in this process, newest last, so they can be looked at while the
 * app runs.
 */
public class EventRecorder {

    private static final int CAPACITY = 100;
    private static final EventRecorder instance = new EventRecorder();

    private final Deque<String> events = new ArrayDeque<>();

    public static EventRecorder getInstance() {
        return instance;
    }

    public synchronized void record(String name, EventParams params) {
        if (events.size() == CAPACITY) {
            events.removeFirst();
        }
        events.addLast(name + " " + params.userId);
    }
}

// Stand-in for the TalkingData game-analytics SDK, written for this project (not the vendor's code).
// It sends nothing: each event it is given is recorded in TalkingDataGA.events and logged (tag "TalkingData").
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {
    /** The events received, oldest first, each as "name: values". */
    public static final List<String> events = new ArrayList<String>();

    static void record(String name, Object values) {
        String event = name + ": " + values;
        events.add(event);
        Log.i("TalkingData", event);
    }

    public static void init(Context context, String appId, String channel) {
        record("init", appId + "," + channel);
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        record("event " + eventId, params);
    }
}

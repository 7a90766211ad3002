/**
 * Stand-in for Google Analytics v4 (its service is not reachable here): makes trackers and keeps
 * the hits they send in memory, the way the SDK queues them for dispatch.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context appContext;
    private final List<Map<String, String>> hits = new ArrayList<>();

    private GoogleAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * One instance per application.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new GoogleAnalytics(appContext);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /**
     * A tracker configured by an XML resource; its tracking id is the string named ga_trackingId.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = appContext.getResources().getXml(configResId);
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable tracker configuration " + configResId, e);
        } finally {
            parser.close();
        }
        return new Tracker(this, trackingId);
    }

    Context getContext() {
        return appContext;
    }

    synchronized void dispatch(Map<String, String> hit) {
        hits.add(hit);
    }
}

package br.com.zalranor.acarioca.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application class: hands out the Google Analytics trackers. Analytics runs as a dry run, so
 * hits are built but never sent.
 */
public class aCariocaApp extends Application {

	private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.setDryRun(true);
			mTrackers.put(trackerId, analytics.newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}

// Stand-in for the Google Analytics v3 EasyTracker: nothing is sent anywhere; one tracker per
// process keeps every hit handed to send() in order, so a test can read them with getHits().
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void send(Map<String, String> params) {
		hits.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(params)));
	}

	/** For tests: the hits sent so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
	}

	/** For tests: forgets the hits sent so far. */
	public synchronized void clearHits() {
		hits.clear();
	}
}

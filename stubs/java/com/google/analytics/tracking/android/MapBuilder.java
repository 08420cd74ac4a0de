// Stand-in for the Google Analytics v3 MapBuilder: builds the hit's parameter map under the
// Measurement Protocol names ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" event fields); null fields
// are left out.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.put("&t", "event");
		builder.put("&ec", category);
		builder.put("&ea", action);
		builder.put("&el", label);
		builder.put("&ev", value == null ? null : value.toString());
		return builder;
	}

	private void put(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(map);
	}
}

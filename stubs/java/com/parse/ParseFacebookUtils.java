// Stand-in for the Parse SDK's ParseFacebookUtils (Facebook SDK 3 form). Facebook sign-in is not
// rebuilt: the device gets a local Facebook identity ("local-" + a UUID kept in
// SharedPreferences), each sign-in opens a real com.facebook.Session on a fresh random token with
// the requested permissions, and the Parse user is logged in or linked with that authData
// {id, access_token, expiration_date} through the real Parse API, against the local backend.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.internal.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class ParseFacebookUtils {

	private static final String AUTH_TYPE = "facebook";
	private static final String PREFS = "com.parse.ParseFacebookUtils.local";
	private static final long YEAR_MS = 365L * 24 * 60 * 60 * 1000;

	private static String applicationId;
	private static Session session;
	private static String sessionToken;

	private ParseFacebookUtils() {
	}

	/** The Facebook application id of the sessions; without it the manifest's, else "local". */
	public static void initialize(String appId) {
		applicationId = appId;
	}

	/**
	 * The session of the last sign-in. When there is none yet (after a restart) or it was closed
	 * and the current Parse user is linked under another token, an opened session is rebuilt from
	 * the user's authData first. An opened session is never replaced here.
	 */
	public static synchronized Session getSession() {
		ParseUser user = ParseUser.getCurrentUser();
		Map<String, String> authData = user == null ? null : user.getAuthData().get(AUTH_TYPE);
		String token = authData == null ? null : authData.get("access_token");
		if (token != null && (session == null || (!session.isOpened() && !token.equals(sessionToken)))) {
			Context context = Parse.getApplicationContext();
			List<String> permissions = Collections.emptyList();
			SharedPreferences prefs = prefs(context);
			if (token.equals(prefs.getString("access_token", null))) {
				String granted = prefs.getString("permissions", "");
				permissions = granted.isEmpty() ? permissions : Arrays.asList(granted.split(","));
			}
			openSession(context, token, parseDate(authData.get("expiration_date")), permissions);
		}
		return session;
	}

	public static boolean isLinked(ParseUser user) {
		return user != null && user.isLinked(AUTH_TYPE);
	}

	public static void logIn(Activity activity, LogInCallback callback) {
		logIn(Collections.<String>emptyList(), activity, callback);
	}

	/** Signs in as the local Facebook identity; the callback gets the user on the main thread. */
	public static void logIn(Collection<String> permissions, Activity activity, LogInCallback callback) {
		Map<String, String> authData = signIn(activity, permissions);
		ParseTaskUtils.callbackOnMainThreadAsync(ParseUser.logInWithInBackground(AUTH_TYPE, authData), callback);
	}

	/** Links the user to the local Facebook identity in the background. */
	public static void link(ParseUser user, Activity activity) {
		user.linkWithInBackground(AUTH_TYPE, signIn(activity, Collections.<String>emptyList()));
	}

	/** Sign-in finishes in logIn and link, with no activity round trip: nothing is left to do. */
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}

	/** Stores the current session's token (after new permissions, say) in the user's authData. */
	public static void saveLatestSessionData(ParseUser user) {
		Session current = session;
		if (user == null || current == null || !current.isOpened()) {
			return;
		}
		Context context = Parse.getApplicationContext();
		prefs(context).edit()
				.putString("access_token", current.getAccessToken())
				.putString("permissions", TextUtils.join(",", current.getPermissions()))
				.apply();
		user.linkWithInBackground(AUTH_TYPE,
				authData(localId(context), current.getAccessToken(), current.getExpirationDate()));
	}

	/** Opens a session on a new token with these permissions and returns its authData. */
	private static synchronized Map<String, String> signIn(Activity activity, Collection<String> permissions) {
		Context context = activity.getApplicationContext();
		String token = "local-token-" + UUID.randomUUID().toString().replace("-", "");
		Date expires = new Date(System.currentTimeMillis() + YEAR_MS);
		List<String> granted = new ArrayList<String>(permissions);
		prefs(context).edit()
				.putString("access_token", token)
				.putString("permissions", TextUtils.join(",", granted))
				.apply();
		openSession(context, token, expires, granted);
		return authData(localId(context), token, expires);
	}

	private static void openSession(Context context, String token, Date expires, List<String> permissions) {
		if (session != null && session.isOpened()) {
			session.close();
		}
		String appId = applicationId != null ? applicationId : Utility.getMetadataApplicationId(context);
		session = new Session.Builder(context)
				.setApplicationId(appId != null ? appId : "local")
				.build();
		sessionToken = token;
		session.open(AccessToken.createFromExistingAccessToken(token, expires, new Date(),
				AccessTokenSource.CLIENT_TOKEN, permissions), null);
		Session.setActiveSession(session);
	}

	private static Map<String, String> authData(String id, String token, Date expires) {
		Map<String, String> authData = new HashMap<String, String>();
		authData.put("id", id);
		authData.put("access_token", token);
		authData.put("expiration_date", isoFormat().format(expires));
		return authData;
	}

	/** The device's local Facebook id, made once and kept. */
	private static String localId(Context context) {
		SharedPreferences prefs = prefs(context);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = "local-" + UUID.randomUUID();
			prefs.edit().putString("id", id).apply();
		}
		return id;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static SimpleDateFormat isoFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static Date parseDate(String iso) {
		try {
			return iso == null ? null : isoFormat().parse(iso);
		} catch (java.text.ParseException e) {
			return null;
		}
	}
}

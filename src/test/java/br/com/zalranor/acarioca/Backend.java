package br.com.zalranor.acarioca;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseUser;

import okhttp3.OkHttpClient;
import okio.Buffer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

/**
 * Shared test helper: points Parse at the local backend (stubs/backend.sh; -Dparse.server picks
 * another one), resets the state Parse and the app keep between tests, saves data and waits on
 * callbacks by running the main looper.
 */
public final class Backend {

	public static final String SERVER = System.getProperty("parse.server", "http://127.0.0.1:1337/parse/");
	public static final String MASTER_KEY = System.getProperty("parse.masterKey", "localMasterKey");
	public static final String APP_ID = "YOUR_PARSE_APPLICATION_ID";

	private Backend() {
	}

	/** Call from @Before: a fresh Parse on the local backend, signed out, app statics cleared. */
	public static Application reset() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		initialize(SERVER, 1000L, null);
		ParseUser.logOut();
		HomeActivity.userDTO = null;
		ActivityConfigureManager.navCache = null;
		return app;
	}

	/** Points Parse at a port of this machine where nothing listens, retrying at once: every call fails as offline. */
	public static void offline() {
		initialize("http://127.0.0.1:9/parse/", 1L, null);
	}

	/** From now on the calls whose address or body matches part find no network, or wait for hold if given. */
	public static void network(String part, CompletableFuture<Void> hold) {
		initialize(SERVER, 1L, new OkHttpClient.Builder().addInterceptor(chain -> {
			Buffer body = new Buffer();
			if (chain.request().body() != null)
				chain.request().body().writeTo(body);
			if (Pattern.compile(part).matcher(chain.request().url() + body.readUtf8()).find()) {
				if (hold == null)
					throw new IOException("no network");
				hold.join();
			}
			return chain.proceed(chain.request());
		}));
	}

	private static void initialize(String server, long retryDelay, OkHttpClient.Builder client) {
		try {
			Field queue = Parse.class.getDeclaredField("eventuallyQueue");
			queue.setAccessible(true);
			queue.set(null, null);
			Method destroy = Parse.class.getDeclaredMethod("destroy");
			destroy.setAccessible(true);
			destroy.invoke(null);
			Method delay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
			delay.setAccessible(true);
			delay.invoke(null, retryDelay);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication()).applicationId(APP_ID)
				.clientKey("YOUR_PARSE_CLIENT_KEY").server(server).clientBuilder(client).build());
	}

	/** A name no earlier run used. */
	public static String unique(String prefix) {
		return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
	}

	/** Saves a row of the class with the given key/value pairs, blocking. */
	public static ParseObject save(String className, Object... keyValues) {
		ParseObject object = new ParseObject(className);
		for (int i = 0; i < keyValues.length; i += 2) {
			object.put((String) keyValues[i], keyValues[i + 1]);
		}
		try {
			object.save();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return object;
	}

	/** Signs up a new user with the given name (nome) and leaves it signed in. */
	public static ParseUser signUp(String nome) {
		ParseUser user = new ParseUser();
		String name = unique(nome.replace(' ', '_').toLowerCase());
		user.setUsername(name + "@example.com");
		user.setEmail(name + "@example.com");
		user.setPassword("secret");
		user.put("nome", nome);
		try {
			user.signUp();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return user;
	}

	/** Runs the main looper, its clock going on as time passes, until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		fail("condition not met in time");
	}

	/** Waits for the next activity the given one starts and returns its intent. */
	public static Intent next(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** What the backend's stand-in recorded: "pushes" or "mails" (JSON). */
	public static String stub(String what) throws Exception {
		return new Scanner(new URL(SERVER.replace("/parse/", "/stub/" + what)).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Removes every row of the classes (master key). */
	public static void purge(String... classNames) {
		for (String className : classNames) {
			request("DELETE", "purge/" + className, null);
		}
	}

	/** A REST call on the backend with the master key; returns the body. */
	public static String request(String method, String path, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
			conn.setRequestMethod(method);
			conn.setRequestProperty("X-Parse-Application-Id", APP_ID);
			conn.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
			conn.setRequestProperty("Content-Type", "application/json");
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				data.write(buffer, 0, n);
			}
			return data.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

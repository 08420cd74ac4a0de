/*
 * Robolectric tests of checking in at a place. Before each test, setUp resets the backend, logs a
 * user in and saves a place with a photo. Each test then drives CheckinSocialActivity, either from
 * the place detail screen or by starting it directly. Outcomes are polled through Backend.waitFor:
 * the Atividade rows counted by checkins(), text found anywhere in the window by showsText, and
 * the activity finishing once the main looper is advanced three seconds. The last test takes the
 * backend offline before the screen loads, to cover the error path.
 */
package br.com.zalranor.acarioca.detail;

import static br.com.zalranor.acarioca.detail.DetailTest.click;
import static br.com.zalranor.acarioca.detail.DetailTest.next;
import static br.com.zalranor.acarioca.detail.DetailTest.start;
import static br.com.zalranor.acarioca.detail.DetailTest.text;
import static br.com.zalranor.acarioca.detail.DetailTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.CheckinSocialActivity;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragment;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The check-in at a place (CheckinSocialActivity). */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

	/**
	 * Set anew by setUp before each test: me is the logged-in user whose check-ins checkins()
	 * counts, and place is the saved place with its relations included.
	 */
	Application app;
	ParseUser me;
	ParseObject place;

	@Before
	public void setUp() throws Exception {
		app = Backend.reset();
		// The assertions compare Portuguese texts, so the language is fixed to pt.
		UtilManager.setLanguageChoose(app, "pt");
		// DetailTest.login calls setLogged on this object, so a fresh logged-out UserDTO must be
		// in place first.
		HomeActivity.userDTO = new UserDTO(false, null, null);
		me = DetailTest.login("Eu");
		// The photo is saved before the place so its URL exists to store as image_tab.
		ParseFile foto = new ParseFile("foto.png", DetailTest.PNG);
		foto.save();
		place = DetailTest.place(Backend.unique("Bar"), "image_tab", foto.getUrl());
	}

	/** The user's check-ins at the place, as saved on the backend. */
	int checkins() throws Exception {
		// Only rows matching all three conditions count: this user, type checkin and this place.
		ParseQuery<ParseObject> q = ParseQuery.getQuery("Atividade");
		q.whereEqualTo("usuario", me);
		q.whereEqualTo("tipo", "checkin");
		q.whereEqualTo("estabelecimento", place);
		return q.count();
	}

	void waitCheckins(final int n) {
		// The wait is satisfied only on an exact count, so two saved rows where one is expected
		// keep it waiting.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return checkins() == n;
			}
		});
	}

	/** True when the screen shows this text somewhere (Crouton puts its messages in the window). */
	static boolean showsText(View view, String text) {
		// Depth-first search: a TextView matches only on equal full text, a ViewGroup returns at
		// its first matching child, and any other view gives false.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (showsText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	static void waitShowsText(final Activity a, final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The search starts at the decor view, so text added to the window outside the
				// content layout is found too.
				return showsText(a.getWindow().getDecorView(), text);
			}
		});
	}

	@Test
	public void checkinFromTheDetailIsSavedAndCounted() throws Exception {
		// The counter read before the check-in; the wait below expects exactly one more.
		final int before = place.getInt("checkin_counter");
		ListEstabelecimentosFragment.listObjects = Arrays.asList(place);
		Intent i = new Intent(app, EstabelecimentoDetailActivity.class);
		i.putExtra("idEstabelecimento", place.getObjectId());
		i.putExtra("isList", true);
		ActivityController<EstabelecimentoDetailActivity> detail = Robolectric
				.buildActivity(EstabelecimentoDetailActivity.class, i).setup();
		EstabelecimentoDetailActivity a = detail.get();
		// This message confirms the detail has loaded for the logged-in user before the check-in
		// icon is clicked.
		waitText(a, R.id.tvCheckinText1, "Você ainda não fez check-in aqui");

		click(a, R.id.ivEstabelecimentoCheckin);
		// next(a) takes the intent the click started, and start asserts that it targets
		// CheckinSocialActivity.
		CheckinSocialActivity c = start(CheckinSocialActivity.class, next(a));
		waitText(c, R.id.title, place.getString("nome"));
		// DetailTest.place saves the address logradouro as "Rua " plus the name.
		assertEquals("Rua " + place.getString("nome"), text(c, R.id.endereco));
		assertEquals("Estou em " + place.getString("nome") + " via a carioca", text(c, R.id.tvCommentPost));

		click(c, R.id.invite);
		// Clicking R.id.invite on this screen saves the check-in, as one matching Atividade row
		// shows.
		waitCheckins(1);
		waitShowsText(c, "Check-in realizado!");
		// The backend's server code counts it towards "Mais populares"
		Backend.waitFor(() -> ParseQuery.getQuery("Estabelecimento").get(place.getObjectId()).getInt("checkin_counter") == before + 1);
		// The screen closes only after a delay, so the main looper is advanced three seconds
		// before checking it is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(c.isFinishing());

		// Pausing and resuming the detail brings the new count onto it.
		detail.pause().resume();
		waitText(a, R.id.tvCheckinCounter, "1");
	}

	@Test
	public void socialSwitchesOnWithTheServicesUnreachableStillSaveTheCheckin() throws Exception {
		Intent i = new Intent(app, CheckinSocialActivity.class);
		i.putExtra("idEstabelecimento", place.getObjectId());
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// Exceptions escaping any thread that has no handler of its own are collected here, so the
		// final assertion fails if the social flow threw anywhere.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		final CheckinSocialActivity c = Robolectric.buildActivity(CheckinSocialActivity.class, i).setup().get();
		waitText(c, R.id.title, place.getString("nome"));

		click(c, R.id.ivFacebook);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the link ensures the Facebook switch is on before Twitter is
				// switched and the check-in is submitted.
				return ParseFacebookUtils.isLinked(ParseUser.getCurrentUser());
			}
		});
		click(c, R.id.ivTwitter);
		click(c, R.id.invite);
		// Facebook asks for the publish permission; its screen comes back cancelled
		Intent ask = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", ask.getComponent().getClassName());
		shadowOf(c).receiveResult(ask, Activity.RESULT_CANCELED, null);
		// With the permission refused, one check-in is still saved and the screen still closes.
		waitCheckins(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(c.isFinishing());
		// The handler is removed before asserting, so later tests don't add to this list.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void aPlaceThatDoesNotLoadClosesTheCheckinWithItsMessage() {
		// Offline from before the activity starts, so its first load of the place fails.
		Backend.offline();
		Intent i = new Intent(app, CheckinSocialActivity.class);
		i.putExtra("idEstabelecimento", place.getObjectId());
		Crouton.cancelAllCroutons(); // earlier tests' messages would hold its queue
		final CheckinSocialActivity c = Robolectric.buildActivity(CheckinSocialActivity.class, i).setup().get();
		waitShowsText(c, app.getString(R.string.checkin_erro));
		// The error is shown in the window while the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(c.isFinishing());
	}
}

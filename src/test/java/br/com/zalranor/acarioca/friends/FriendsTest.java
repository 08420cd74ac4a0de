/*
 * Robolectric tests that drive the friends tab screen, TabActivity, against the Backend test
 * helper. Each test signs users up and stores "Atividade" rows of tipo "amizade" that link a
 * usuario to an amigo: conteudo "" marks a follow and "pedido" a pending request. The test then
 * opens the screen and checks its rows, labels, dialogs, badge, pushes and stored data.
 * openFriends starts HomeActivity first and waits until it replaces the static request lists, then
 * opens TabActivity on a tab. list waits until the adapter holds an expected count and lays the
 * list out so its rows exist as children. row, title and assertShows read those rows, and answer
 * taps a button of the latest dialog.
 */
package br.com.zalranor.acarioca.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.amizades.TabActivity;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;

import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The friends screen (amizades.TabActivity) and the follow-request push. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Returned by Backend.reset, and used to build intents and to reach the notification service
	 * and the started activities.
	 */
	private Application app;

	@Before
	public void setUp() {
		// HomeActivity's static fields are reset along with the backend, so no test sees another
		// test's requests or requested friend.
		app = Backend.reset();
		// Fresh list instances are needed because openFriends detects HomeActivity's load by
		// comparing identity with these objects.
		HomeActivity.myInvitation = new ArrayList<ParseObject>();
		HomeActivity.myRequests = new ArrayList<ParseObject>();
		// Tests that show another user's friends set this themselves, together with an isMe false
		// extra.
		HomeActivity.friendRequested = null;
	}

	/**
	 * On tab 0 each follower row shows exactly one of three labels, chosen by how the viewer
	 * relates to that follower: followed back, requested, or neither.
	 */
	@Test
	public void followersShowTheViewersStateAndAFollowedRowOpensItsProfile() {
		ParseUser back = Backend.signUp("Seguido"), asked = Backend.signUp("Pedido"), other = Backend.signUp("Novo");
		ParseUser me = Backend.signUp("Eu");
		// All three users follow me; the next two rows then give me a follow of one and a pending
		// request to another.
		for (ParseUser f : new ParseUser[] { back, asked, other })
			amizade(f, me, "");
		amizade(me, back, "");
		amizade(me, asked, "pedido");
		TabActivity tabs = openFriends(0);

		ListView list = list(tabs, 3);
		assertShows(row(list, "Seguido"), R.id.seguindo);
		assertShows(row(list, "Pedido"), R.id.solicitado);
		assertShows(row(list, "Novo"), R.id.seguir);

		// Tab 1 counts two rows, the followed user and the requested one, so pending requests are
		// listed with the follows.
		tabs.getSupportActionBar().getTabAt(1).select();
		list = list(tabs, 2);
		View row = row(list, "Seguido");
		// The tapped user is one that me follows, so the profile intent must carry isMyFriend true
		// alongside that user's id and name.
		list.performItemClick(row, list.indexOfChild(row), 0);
		Intent profile = Backend.next(tabs);
		assertEquals(TabPerfilActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(false, profile.getBooleanExtra("isMe", true));
		assertEquals(true, profile.getBooleanExtra("isMyFriend", false));
		assertEquals(back.getObjectId(), profile.getStringExtra("id"));
		assertEquals("Seguido", profile.getStringExtra("nome"));
	}

	@Test
	public void followingAFollowerSavesTheRequestAndPushesIt() throws Exception {
		ParseUser fan = Backend.signUp("Fa");
		// An installation pointing at fan is created through the REST API. Its objectId is what
		// the push stub must record once the request is pushed to fan.
		String installation = new org.json.JSONObject(Backend.request("POST", "installations", "{\"deviceType\":\"android\",\"installationId\":\""
				+ UUID.randomUUID() + "\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + fan.getObjectId() + "\"}}"))
				.getString("objectId");
		ParseUser me = Backend.signUp("Eu");
		amizade(fan, me, "");
		TabActivity tabs = openFriends(0);

		View row = row(list(tabs, 1), "Fa");
		// Tapping seguir opens a confirmation dialog; on this screen the negative button is the
		// one that sends the request.
		row.findViewById(R.id.seguir).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The label changes at once, before the save completes; the stored row and the push are
		// then polled for.
		assertShows(row, R.id.solicitado);
		ParseQuery<ParseObject> saved = ParseQuery.getQuery("Atividade").whereEqualTo("tipo", "amizade")
				.whereEqualTo("usuario", me).whereEqualTo("amigo", fan).whereEqualTo("conteudo", "pedido");
		// waitFor keeps polling because the save and the push run after the click returns.
		Backend.waitFor(() -> saved.count() == 1);
		Backend.waitFor(() -> Backend.stub("pushes").contains(installation));
	}

	@Test
	public void requestsAreAcceptedAndDeclinedWhileTheBadgeCountsDown() throws Exception {
		ParseUser first = Backend.signUp("Primeiro"), second = Backend.signUp("Segundo");
		ParseUser me = Backend.signUp("Eu");
		// older is stored before newer, and the list shows newer first.
		ParseObject older = amizade(first, me, "pedido"), newer = amizade(second, me, "pedido");
		TabActivity tabs = openFriends(2);
		// The badge is the first child of the static rlbadge container and shows the number of
		// pending requests.
		BadgeView badge = (BadgeView) TabActivity.rlbadge.getChildAt(0);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, TabActivity.rlbadge.getVisibility());

		ListView list = list(tabs, 2);
		// A one-element array, so the anonymous observer can count notifications into a variable
		// the test reads.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		assertEquals("Segundo", title(list.getChildAt(0)));
		list.getChildAt(0).findViewById(R.id.seguir).performClick();
		// The negative answer accepts: the row leaves the list, the adapter is notified once and
		// the badge drops from 2 to 1. The stored request of newer later has conteudo "".
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, changes[0]);
		assertEquals(1, list.getCount());
		assertEquals("1", badge.getText().toString());
		// The list is laid out again so the remaining row becomes child 0.
		layout(list);
		assertEquals("Primeiro", title(list.getChildAt(0)));
		list.getChildAt(0).findViewById(R.id.seguir).performClick();
		// The positive answer declines, which deletes the older request's row from storage; with
		// no requests left the badge goes GONE.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, changes[0]);
		assertEquals(0, list.getCount());
		assertEquals(View.GONE, badge.getVisibility());
		layout(list);

		Backend.waitFor(() -> "".equals(ParseQuery.getQuery("Atividade").get(newer.getObjectId()).getString("conteudo")));
		Backend.waitFor(() -> ParseQuery.getQuery("Atividade").whereEqualTo("objectId", older.getObjectId()).count() == 0);
	}

	@Test
	public void facebookSuggestionsEndEmptyWhenTheGraphIsUnreachable() throws Exception {
		ParseUser other = Backend.signUp("Sem Facebook");
		ParseUser me = Backend.signUp("Eu");
		// A unique facebookId, so the lookup cannot match another test's user.
		me.put("facebookId", Backend.unique("fb"));
		me.save();
		amizade(me, other, "");
		// Linking needs an activity, so a bare one is built only for this call.
		ParseFacebookUtils.link(me, Robolectric.buildActivity(Activity.class).get());
		Backend.waitFor(() -> ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
		TabActivity tabs = openFriends(1);

		// Once the suggestion area shows, the graph call has failed. The no-suggestions text must
		// be visible and the list must have no adapter.
		Backend.waitFor(() -> tabs.findViewById(R.id.llSugestList).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.nohavesuggests_text).getVisibility());
		assertNull(((ListView) tabs.findViewById(R.id.sugestList)).getAdapter());
	}

	@Test
	public void aPushShowsANotificationWhoseTapOpensHome() throws Exception {
		// A broadcast with the Parse push action, aimed at the app's own package and carrying the
		// JSON alert text.
		Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", "{\"alert\":\"Ana - Solicitação de amizade\"}");
		app.sendBroadcast(push);
		// Idling the main looper lets the receiver run and post its notification before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Ana - Solicitação de amizade", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the notification's content intent and idling again must start HomeActivity.
		shown.get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	// A row the list reuses for another user shows that user's label and no older photo.
	@Test
	public void reusedRowsShowTheirNewUsersLabelAndNoOlderPhoto() throws Exception {
		// Only foto gets a profile photo. Both users follow me and also have a pending request to
		// me, so tabs 2 and 0 each hold two rows.
		ParseUser foto = Backend.signUp("Foto");
		photo(foto, new byte[] { 1, 2, 3 });
		ParseUser plain = Backend.signUp("Sem Foto");
		ParseUser me = Backend.signUp("Eu");
		for (ParseUser f : new ParseUser[] { foto, plain }) {
			amizade(f, me, "");
			amizade(f, me, "pedido");
		}
		// me follows foto and has only requested plain, so tab 1 also holds two rows and the
		// follower labels differ.
		amizade(me, foto, "");
		amizade(me, plain, "pedido");
		TabActivity tabs = openFriends(2);
		// Walks tabs 2, 1, 0. Because row order is not fixed, withPhoto picks whichever index
		// belongs to Foto.
		for (int tab = 2; tab >= 0; tab--) {
			tabs.getSupportActionBar().getTabAt(tab).select();
			ListView list = list(tabs, 2);
			int withPhoto = title(list.getChildAt(0)).equals("Foto") ? 0 : 1;
			// A fresh row is bound to Foto and the test waits until its photo is set. The same
			// view is then rebound to the other user, passing it as convertView.
			View row = list.getAdapter().getView(withPhoto, null, list);
			Backend.waitFor(() -> ((ImageView) row.findViewById(R.id.list_image)).getDrawable() != null);
			list.getAdapter().getView(1 - withPhoto, row, list);
			assertEquals("Sem Foto", title(row));
			// After reuse, the row must have no drawable and must show the progress view again
			// instead of Foto's image.
			assertNull(((ImageView) row.findViewById(R.id.list_image)).getDrawable());
			assertEquals(View.VISIBLE, row.findViewById(R.id.progressWaitImage).getVisibility());
			// Only the followers tab shows follow labels. Plain was requested and Foto is
			// followed, so rebinding the same view must switch between solicitado and seguindo.
			if (tab == 0) {
				assertShows(row, R.id.solicitado);
				list.getAdapter().getView(withPhoto, row, list);
				assertShows(row, R.id.seguindo);
			}
		}
	}

	// A signed-out visitor sees whom another user follows and who follows that user.
	@Test
	public void aSignedOutVisitorSeesAnotherUsersFriends() {
		ParseUser fan = Backend.signUp("Fa"), idol = Backend.signUp("Idolo");
		// A mutual follow, so that both tab 0 and tab 1 of idol's screen hold the single row Fa.
		amizade(fan, idol, "");
		amizade(idol, fan, "");
		ParseUser.logOut();
		// A fresh UserDTO that is not set as logged, matching the logged-out Parse user.
		HomeActivity.userDTO = new UserDTO();
		HomeActivity.friendRequested = idol;
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, new Intent(app, TabActivity.class).putExtra("isMe", false)).setup().get();
		for (int tab = 0; tab < 2; tab++) {
			tabs.getSupportActionBar().getTabAt(tab).select();
			assertEquals("Fa", title(list(tabs, 1).getChildAt(0)));
		}
	}

	// A follow request that could not be stored is taken back from the row.
	@Test
	public void aRequestThatIsNotStoredIsTakenBack() {
		// fan follows both me and idol, so fan's followed tab lists two users.
		ParseUser fan = Backend.signUp("Fa"), idol = Backend.signUp("Idolo");
		ParseUser me = Backend.signUp("Eu");
		amizade(fan, me, "");
		amizade(fan, idol, "");
		// A follower row from my own screen, taken before a second screen for fan is opened.
		View follower = row(list(openFriends(0), 1), "Fa");
		// Together with isMe false, this shows fan's friends, whose followed tab includes Idolo.
		HomeActivity.friendRequested = fan;
		TabActivity fans = Robolectric.buildActivity(TabActivity.class, new Intent(app, TabActivity.class).putExtra("isMe", false)).setup().get();
		fans.getSupportActionBar().getTabAt(1).select();
		View followed = row(list(fans, 2), "Idolo");
		// With the backend offline, each request fails to store. Both rows must return to seguir
		// and leave nothing in myRequests.
		Backend.offline();
		for (View row : new View[] { follower, followed }) {
			row.findViewById(R.id.seguir).performClick();
			answer(DialogInterface.BUTTON_NEGATIVE);
			Backend.waitFor(() -> row.findViewById(R.id.seguir).getVisibility() == View.VISIBLE);
			assertShows(row, R.id.seguir);
		}
		assertTrue(HomeActivity.myRequests.isEmpty());
	}

	@Test
	public void withoutNetworkTheTabsKeepWaitingAndTheirRowsOpenNothing() {
		ParseUser idol = Backend.signUp("Idolo"), asker = Backend.signUp("Pedido");
		ParseUser me = Backend.signUp("Eu");
		amizade(me, idol, "");
		amizade(asker, me, "pedido");
		TabActivity tabs = openFriends(1);
		ListView list = list(tabs, 1);
		Backend.offline();
		// The row is tapped after the network goes down, so any check the tap triggers must fail
		// and start nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		tabs.getSupportActionBar().getTabAt(2).select();
		list = list(tabs, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		tabs.getSupportActionBar().getTabAt(0).select();
		// settle gives the failing calls time to finish before the next tab is chosen and before
		// the checks.
		settle();
		tabs.getSupportActionBar().getTabAt(1).select();
		settle();
		assertNull(shadowOf(tabs).getNextStartedActivity());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.progressAguarde).getVisibility());
	}

	@Test
	public void leavingTheFriendsScreenBeforeTheFollowedListArrivesIsNoCrash() {
		ActivityController<TabActivity> tabs = following();
		// Running pending transactions first makes the tab fragment's list view exist, so the test
		// can hold it before destroying.
		tabs.get().getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) tabs.get().findViewById(R.id.list);
		tabs.pause().stop().destroy();
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void leavingTheFriendsScreenBeforeATappedRowIsCheckedOpensNothing() {
		ActivityController<TabActivity> tabs = following();
		ListView list = list(tabs.get(), 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		tabs.pause().stop().destroy();
		settle();
		assertNull(shadowOf(tabs.get()).getNextStartedActivity());
	}

	@Test
	public void followersFollowedBackStayWhenTheOtherFollowersFailToLoad() {
		ParseUser back = Backend.signUp("Seguido"), other = Backend.signUp("Novo");
		ParseUser me = Backend.signUp("Eu");
		amizade(back, me, "");
		amizade(other, me, "");
		// Only back is followed back. The next line changes the backend's network behaviour for
		// "dontSelect" before the screen opens, and the followed-back row must still be the one
		// shown.
		amizade(me, back, "");
		Backend.network("dontSelect", null);
		TabActivity tabs = openFriends(0);
		assertEquals("Seguido", title(list(tabs, 1).getChildAt(0)));
	}

	/** Gives the user a profile photo (foto_perfil) of these bytes. */
	static ParseFile photo(ParseUser user, byte[] data) throws Exception {
		// The saved file is returned so callers can use it, for example its URL.
		ParseFile file = new ParseFile("foto.png", data);
		file.save();
		user.put("foto_perfil", file);
		user.save();
		return file;
	}

	/** The own friends screen, on the tab of the one user followed. */
	private ActivityController<TabActivity> following() {
		// Eu is signed up after Idolo, as me is in the other tests, and follows only Idolo.
		ParseUser idol = Backend.signUp("Idolo");
		amizade(Backend.signUp("Eu"), idol, "");
		HomeActivity.userDTO = new UserDTO();
		// The controller is returned rather than the activity, so callers can drive pause, stop
		// and destroy.
		ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class, new Intent(app, TabActivity.class).putExtra("isMe", true)).setup();
		tabs.get().getSupportActionBar().getTabAt(1).select();
		return tabs;
	}

	/** Runs the main looper for two seconds, long enough for calls without network to fail. */
	private static void settle() {
		// The deadline is computed once, outside the lambda; waitFor runs the looper until the
		// clock passes it.
		long end = System.currentTimeMillis() + 2000;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
	}

	private static ParseObject amizade(ParseUser usuario, ParseUser amigo, String conteudo) {
		// Stores one friendship activity; the tests use conteudo "" for a follow and "pedido" for
		// a pending request.
		return Backend.save("Atividade", "tipo", "amizade", "usuario", usuario, "amigo", amigo, "conteudo", conteudo);
	}

	/** Home as a signed-in user starts it (it loads the requests), then the own friends screen. */
	private TabActivity openFriends(int tab) {
		// Holds the current list instances; HomeActivity's load is seen as both fields pointing at
		// new lists.
		List<ParseObject> invitations = HomeActivity.myInvitation, requests = HomeActivity.myRequests;
		HomeActivity.userDTO = new UserDTO();
		HomeActivity.userDTO.setLogged(true);
		Robolectric.buildActivity(HomeActivity.class).setup();
		Backend.waitFor(() -> HomeActivity.myInvitation != invitations && HomeActivity.myRequests != requests);
		Intent intent = new Intent(app, TabActivity.class).putExtra("isMe", true);
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
		tabs.getSupportActionBar().getTabAt(tab).select();
		// Idling after the tab select lets the selected tab's fragment start its load.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	private static ListView list(Activity activity, int count) {
		// Polls until the list exists and its adapter holds exactly count items. A wrong count
		// keeps waiting, and is never accepted as a partial load.
		Backend.waitFor(() -> {
			ListView list = (ListView) activity.findViewById(R.id.list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
		});
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Layout is needed so the adapter's rows are created as children for getChildAt and row.
		layout(list);
		return list;
	}

	static void layout(View view) {
		// An exact 480 by 1600 layout, tall enough for the few rows these tests create to all be
		// children.
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 1600);
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	static View row(ListView list, String nome) {
		// Searches only the laid-out children, and fails with the missing name in the message.
		for (int i = 0; i < list.getChildCount(); i++)
			if (title(list.getChildAt(i)).equals(nome))
				return list.getChildAt(i);
		throw new AssertionError("no row " + nome);
	}

	/** The only label of the row's three that shows. */
	private static void assertShows(View row, int label) {
		// Each of the three labels must be visible exactly when it is the expected one; the
		// message names the row and the id that failed.
		for (int id : new int[] { R.id.seguir, R.id.seguindo, R.id.solicitado })
			assertEquals(title(row) + " " + id, id == label, row.findViewById(id).getVisibility() == View.VISIBLE);
	}

	static void answer(int button) {
		// Uses the most recent dialog shown, which must still be open, and idles afterwards so the
		// click handlers' posted work runs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

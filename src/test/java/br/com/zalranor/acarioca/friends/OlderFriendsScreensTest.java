/*
 * Robolectric tests for the test-package friends pager VpiAbsTestActivity, the test-package
 * HelpFragment friends list and the older profile screen, PerfilActivity. They use the same
 * "Atividade" friendship rows as FriendsTest and reuse its answer, layout, photo, row and title
 * helpers. page finds a pager page's fragment by the tag "android:switcher:<pager id>:<position>"
 * and waits for its view, then list waits until the list holds count rows and lays it out. Checks
 * cover request answers, profile follow and lists, offline loading, and rows reused for other
 * users.
 */
package br.com.zalranor.acarioca.friends;

import static br.com.zalranor.acarioca.friends.FriendsTest.answer;
import static br.com.zalranor.acarioca.friends.FriendsTest.layout;
import static br.com.zalranor.acarioca.friends.FriendsTest.photo;
import static br.com.zalranor.acarioca.friends.FriendsTest.row;
import static br.com.zalranor.acarioca.friends.FriendsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.PerfilActivity;
import br.com.zalranor.acarioca.adapter.FriendAdapter;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.test.HelpFragment;
import br.com.zalranor.acarioca.test.VpiAbsTestActivity;

import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test/ friends tabs, the test/ help pages and the older profile (PerfilActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderFriendsScreensTest {

	/**
	 * Returned by Backend.reset and used to build intents and to reach Picasso.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = Backend.reset();
		// Every test here starts with a fresh UserDTO that is set as logged.
		HomeActivity.userDTO = new UserDTO();
		HomeActivity.userDTO.setLogged(true);
	}

	@Test
	public void friendsTabsAnswerRequestsAndFollowTheTappedFollower() throws Exception {
		ParseUser ana = Backend.signUp("Ana"), bruno = Backend.signUp("Bruno");
		ParseUser first = Backend.signUp("Primeiro"), second = Backend.signUp("Segundo");
		ParseUser me = Backend.signUp("Eu");
		amizade(ana, me, "");
		amizade(bruno, me, "");
		// older is stored first; which of the two is accepted depends on the row order the page
		// shows.
		ParseObject older = amizade(first, me, "pedido"), newer = amizade(second, me, "pedido");
		VpiAbsTestActivity tabs = Robolectric.buildActivity(VpiAbsTestActivity.class).setup().get();
		Backend.waitFor(() -> tabs.findViewById(R.id.pager) != null);
		// The static m reads "2" here, "1" after one answer and "" after both.
		assertEquals("2", VpiAbsTestActivity.m);

		ListView followers = page(tabs, 0, 2);
		View row = followers.getChildAt(0);
		Backend.waitFor(() -> row.findViewById(R.id.seguir).getVisibility() == View.VISIBLE);
		// Follower order is not fixed, so the tapped user is found from row 0's title.
		ParseUser tapped = title(row).equals("Ana") ? ana : bruno;
		row.findViewById(R.id.seguir).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// me has no other pending request, so a count of one proves a single request and the next
		// check matches its amigo.
		ParseQuery<ParseObject> request = ParseQuery.getQuery("Atividade").whereEqualTo("usuario", me).whereEqualTo("conteudo", "pedido");
		Backend.waitFor(() -> request.count() == 1);
		assertEquals(tapped.getObjectId(), request.getFirst().getParseUser("amigo").getObjectId());

		ListView requests = page(tabs, 2, 2);
		ParseObject accepted = title(requests.getChildAt(0)).equals("Primeiro") ? older : newer;
		ParseObject declined = accepted == older ? newer : older;
		// On this page tapping the row itself opens the dialog, and the negative answer accepts,
		// setting conteudo to "".
		requests.performItemClick(requests.getChildAt(0), 0, 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, requests.getCount());
		assertEquals("1", VpiAbsTestActivity.m);
		Backend.waitFor(() -> "".equals(ParseQuery.getQuery("Atividade").get(accepted.getObjectId()).getString("conteudo")));

		// A new activity reloads the requests from storage, so only the declined one remains.
		VpiAbsTestActivity again = Robolectric.buildActivity(VpiAbsTestActivity.class).setup().get();
		Backend.waitFor(() -> again.findViewById(R.id.pager) != null);
		assertEquals("1", VpiAbsTestActivity.m);
		requests = page(again, 2, 1);
		requests.performItemClick(requests.getChildAt(0), 0, 0);
		// The positive answer declines, which removes the row and deletes the stored request.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, requests.getCount());
		assertEquals("", VpiAbsTestActivity.m);
		Backend.waitFor(() -> ParseQuery.getQuery("Atividade").whereEqualTo("objectId", declined.getObjectId()).count() == 0);
	}

	@Test
	public void helpFriendsPageListsFriendsAndOpensTheirProfile() throws Exception {
		ParseUser amiga = Backend.signUp("Amiga");
		ParseFile foto = new ParseFile("foto.png", new byte[] { 1, 2, 3 });
		foto.save();
		amiga.put("foto_perfil", foto);
		amiga.save();
		ParseUser me = Backend.signUp("Eu");
		amizade(me, amiga, "");
		// The test-package HelpFragment lists whom me follows; a tap opens PerfilActivity with the
		// friend's id and name.
		HelpFragment help = Robolectric.buildActivity(HelpFragment.class).setup().get();

		ListView list = list(help.findViewById(R.id.list), 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent profile = shadowOf(help).getNextStartedActivity();
		assertEquals(PerfilActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(amiga.getObjectId(), profile.getStringExtra("id"));
		assertEquals("Amiga", profile.getStringExtra("nome"));
	}

	@Test
	public void friendProfileFollowsAndListsFavouritesCheckinsAndFriends() throws Exception {
		ParseUser colega = Backend.signUp("Colega"), amiga = Backend.signUp("Amiga");
		ParseObject bar = place("Bar"), praia = place("Praia");
		// Amiga has one favourite, Bar, and one check-in, Praia, and follows Colega, so each of
		// the three profile lists holds one row.
		Backend.save("Atividade", "tipo", "favorito", "usuario", amiga, "estabelecimento", bar);
		Backend.save("Atividade", "tipo", "checkin", "usuario", amiga, "estabelecimento", praia);
		amizade(amiga, colega, "");
		ParseUser me = Backend.signUp("Eu");
		// urlPhoto is passed as the string "null", the value the list screens send for a friend
		// without a photo.
		Intent intent = new Intent(app, PerfilActivity.class).putExtra("isMe", false).putExtra("nome", "Amiga")
				.putExtra("urlPhoto", "null").putExtra("sobre", "").putExtra("id", amiga.getObjectId());
		PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class, intent).setup().get();

		TextView follow = (TextView) perfil.findViewById(R.id.follow);
		// The follow button appears only once the profile's state is loaded; a click turns its
		// text to lb_solicitado at once and stores the request.
		Backend.waitFor(() -> follow.getVisibility() == View.VISIBLE);
		follow.performClick();
		assertEquals(perfil.getString(R.string.lb_solicitado), follow.getText().toString());
		ParseQuery<ParseObject> request = ParseQuery.getQuery("Atividade").whereEqualTo("usuario", me)
				.whereEqualTo("amigo", amiga).whereEqualTo("conteudo", "pedido");
		Backend.waitFor(() -> request.count() == 1);

		ViewGroup root = (ViewGroup) perfil.findViewById(R.id.content_frame).getParent();
		// The list is taken as the sibling that directly follows content_frame in their shared
		// parent.
		ListView list = (ListView) root.getChildAt(root.indexOfChild(root.findViewById(R.id.content_frame)) + 1);
		// The profile starts on favourites (Bar). place_icon switches the list to check-ins
		// (Praia), and friend_icon to a FriendAdapter with Colega.
		assertEquals(place(perfil, list(list, 1)), bar.getObjectId());
		perfil.findViewById(R.id.place_icon).performClick();
		assertEquals(place(perfil, list(list, 1)), praia.getObjectId());
		perfil.findViewById(R.id.friend_icon).performClick();
		Backend.waitFor(() -> list.getAdapter() instanceof FriendAdapter && list.getAdapter().getCount() == 1);
		layout(list);
		row(list, "Colega");
	}

	@Test
	public void friendWithoutPhotoOpensAndOfflineListsStopWaiting() throws Exception {
		ParseUser amiga = Backend.signUp("Sem Foto");
		amizade(Backend.signUp("Eu"), amiga, "");
		HelpFragment help = Robolectric.buildActivity(HelpFragment.class).setup().get();
		ListView list = list(help.findViewById(R.id.list), 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A friend without a photo is sent as the string "null", both from the help list and from
		// pager page 1.
		assertEquals("null", shadowOf(help).getNextStartedActivity().getStringExtra("urlPhoto"));
		VpiAbsTestActivity tabs = Robolectric.buildActivity(VpiAbsTestActivity.class).setup().get();
		list = page(tabs, 1, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("null", shadowOf(tabs).getNextStartedActivity().getStringExtra("urlPhoto"));

		// Offline, the help list and each of the three pager pages must hide progressAguarde
		// rather than wait forever.
		Backend.offline();
		View offline = Robolectric.buildActivity(HelpFragment.class).setup().get().findViewById(R.id.progressAguarde);
		Backend.waitFor(() -> offline.getVisibility() == View.GONE);
		VpiAbsTestActivity again = Robolectric.buildActivity(VpiAbsTestActivity.class).setup().get();
		for (int n = 0; n < 3; n++) {
			String tag = "android:switcher:" + R.id.pager + ":" + n;
			Backend.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag(tag) != null
					&& again.getSupportFragmentManager().findFragmentByTag(tag).getView() != null
					&& again.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.progressAguarde).getVisibility() == View.GONE);
		}
	}

	// A row the list reuses for another user shows that user's labels, not a late answer
	// or a late photo of the user it showed before.
	@Test
	public void reusedRowsShowNoLateLabelOrPhotoOfTheUserBefore() throws Exception {
		ParseUser seguido = Backend.signUp("Seguido");
		// The photo bytes come from a Base64 string decoded with default flags.
		ParseFile foto = photo(seguido, android.util.Base64.decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0));
		ParseUser novo = Backend.signUp("Novo");
		ParseUser me = Backend.signUp("Eu");
		for (ParseUser f : new ParseUser[] { seguido, novo }) {
			amizade(f, me, "");
			amizade(f, me, "pedido");
		}
		amizade(me, seguido, "");
		VpiAbsTestActivity tabs = Robolectric.buildActivity(VpiAbsTestActivity.class).setup().get();
		Backend.waitFor(() -> tabs.findViewById(R.id.pager) != null);

		ListView requests = page(tabs, 2, 2);
		int withPhoto = title(requests.getChildAt(0)).equals("Seguido") ? 0 : 1;
		// Waits until the photo user's row shows its image on the requests page.
		Backend.waitFor(() -> requests.getChildAt(withPhoto).findViewById(R.id.list_image).getVisibility() == View.VISIBLE);
		// Invalidating the cached URL makes the next load of this photo fetch again instead of
		// being served from memory.
		Picasso.with(app).invalidate(foto.getUrl());
		// row is bound to the photo user and then rebound to the other user. A third, fresh row
		// for the photo user shows when that photo load has finished, and row must still hide its
		// image.
		View row = requests.getAdapter().getView(withPhoto, null, requests);
		requests.getAdapter().getView(1 - withPhoto, row, requests);
		View again = requests.getAdapter().getView(withPhoto, null, requests);
		Backend.waitFor(() -> again.findViewById(R.id.list_image).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row.findViewById(R.id.list_image).getVisibility());

		ListView followers = page(tabs, 0, 2);
		View novoRow = row(followers, "Novo"), seguidoRow = row(followers, "Seguido");
		int followed = followers.indexOfChild(seguidoRow);
		// Waits until Novo shows seguir and Seguido shows seguindo with its photo, so both users'
		// data has loaded once.
		Backend.waitFor(() -> novoRow.findViewById(R.id.seguir).getVisibility() == View.VISIBLE
				&& seguidoRow.findViewById(R.id.seguindo).getVisibility() == View.VISIBLE
				&& ((ImageView) seguidoRow.findViewById(R.id.list_image)).getDrawable() != null);
		View reused = followers.getAdapter().getView(followed, null, followers);
		// Sleeps up to 1000 times 5 ms while the main looper is idle, so reused is rebound to Novo
		// only after Seguido's work has posted to the looper.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(5);
		followers.getAdapter().getView(1 - followed, reused, followers);
		// The assertion inside the lambda fails at once if seguindo shows at any poll, and the
		// wait ends when seguir shows.
		Backend.waitFor(() -> {
			assertEquals(View.GONE, reused.findViewById(R.id.seguindo).getVisibility());
			return reused.findViewById(R.id.seguir).getVisibility() == View.VISIBLE;
		});
		assertNull(((ImageView) reused.findViewById(R.id.list_image)).getDrawable());
	}

	private static ParseObject amizade(ParseUser usuario, ParseUser amigo, String conteudo) {
		return Backend.save("Atividade", "tipo", "amizade", "usuario", usuario, "amigo", amigo, "conteudo", conteudo);
	}

	private static ParseObject place(String nome) {
		// A unique name at a fixed geopoint, so no other test's place matches it.
		return Backend.save("Estabelecimento", "nome", Backend.unique(nome), "geoPoint", new ParseGeoPoint(-22.9, -43.2));
	}

	/** Taps the only place of the list; the id the detail screen was started with. */
	private static String place(Activity activity, ListView list) {
		// Taps row 0 and expects EstabelecimentoDetailActivity to be started.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(EstabelecimentoDetailActivity.class.getName(), detail.getComponent().getClassName());
		return detail.getStringExtra("idEstabelecimento");
	}

	/** The list of the pager's page, once it holds count rows. */
	private static ListView page(VpiAbsTestActivity tabs, int page, int count) {
		// The tag FragmentPagerAdapter gives a page's fragment. Both the fragment and its view
		// must exist before the list is read.
		String tag = "android:switcher:" + R.id.pager + ":" + page;
		Backend.waitFor(() -> tabs.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& tabs.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return list(tabs.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list), count);
	}

	private static ListView list(View view, int count) {
		ListView list = (ListView) view;
		// Polls until the adapter holds exactly count rows, then lays out the list so the rows
		// exist as children.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		layout(list);
		return list;
	}
}

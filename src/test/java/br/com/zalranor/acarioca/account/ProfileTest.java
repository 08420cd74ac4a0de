/*
 * Exercises the profile screens under Robolectric against a backend reset before each test. It
 * covers the own profile reached from the drawer, a friend's profile opened with the extras the
 * friends lists use, pending follow requests, the settings screens and an older profile activity.
 * Static helpers write places and activities, build the screens, and read texts, tabs and lists
 * once the asynchronous loads settle; SignInTest supplies the drawer, start, type and dialog
 * helpers. HomeActivity's static fields carry the signed-in user, the invitations and the
 * requested friend, so each test sets them before building a screen. Several tests go offline, or
 * hold or fail requests, to check that waits end and nothing crashes.
 */
package br.com.zalranor.acarioca.account;

import static br.com.zalranor.acarioca.account.SignInTest.dialogMessage;
import static br.com.zalranor.acarioca.account.SignInTest.drawer;
import static br.com.zalranor.acarioca.Backend.next;
import static br.com.zalranor.acarioca.account.SignInTest.start;
import static br.com.zalranor.acarioca.account.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.ChangePassActivity;
import br.com.zalranor.acarioca.activity.ConfigActivity;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.PerfilActivity;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.fragment.LanguageOptionFragment;
import br.com.zalranor.acarioca.perfil.PrivadoFragment;
import br.com.zalranor.acarioca.perfil.TabFragment1;
import br.com.zalranor.acarioca.perfil.TabFragment3;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.twitter.TwitterLinkActivity;

import com.parse.ParseFacebookUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** The profile screen (own and a friend's), its tabs, follow requests, the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		Backend.reset();
		// These HomeActivity statics are read by the profile screens. Giving them known values
		// here keeps one test's invitations or requested friend from reaching the next test.
		HomeActivity.myInvitation = new ArrayList<ParseObject>();
		HomeActivity.friendRequested = null;
	}

	static ParseObject place(String nome) {
		// Every place gets the same coordinates; only the name differs.
		return Backend.save("Estabelecimento", "nome", nome, "geoPoint", new ParseGeoPoint(-22.97, -43.18));
	}

	static ParseObject amizade(ParseUser usuario, ParseUser amigo, String conteudo) {
		// A follow relation where usuario follows amigo. A conteudo of "pedido" marks a pending
		// request and an empty conteudo an accepted one, as the request tests show by turning one
		// into the other.
		return Backend.save("Atividade", "tipo", "amizade", "usuario", usuario, "amigo", amigo, "conteudo", conteudo);
	}

	static ParseObject noLocal(String tipo, ParseUser usuario, ParseObject estabelecimento) {
		// In these tests tipo is "favorito" or "checkin". The first shows in profile tab 0 and the
		// second in tab 1.
		return Backend.save("Atividade", "tipo", tipo, "usuario", usuario, "estabelecimento", estabelecimento);
	}

	/** The signed-in user's home (it loads the follow requests to the user). */
	static HomeActivity home(ParseUser me) {
		// Set before the build so the home opens signed in as this user. The drawer call then
		// holds until the categories have loaded.
		HomeActivity.userDTO = new UserDTO(true, me.getString("nome"), me.getString("sobre"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		drawer(home);
		return home;
	}

	/** A friend's profile as the friends lists open it. */
	static TabPerfilActivity friendProfile(ParseUser friend, boolean isMyFriend) {
		// The friend goes into this static as well as into the extras below. urlPhoto is passed as
		// the text "null", not as a null reference.
		HomeActivity.friendRequested = friend;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabPerfilActivity.class).putExtra("isMe", false)
				.putExtra("nome", friend.getString("nome")).putExtra("urlPhoto", "null")
				.putExtra("sobre", friend.getString("sobre")).putExtra("id", friend.getObjectId());
		// isMyFriend is put only when true, so for a stranger the extra is absent rather than
		// false.
		if (isMyFriend)
			intent.putExtra("isMyFriend", true);
		return Robolectric.buildActivity(TabPerfilActivity.class, intent).setup().get();
	}

	static TabPerfilActivity ownProfile(HomeActivity home) {
		ListView drawer = drawer(home);
		// Row 0 of the signed-in drawer is the profile header. Its view is inflated here and its
		// resume area clicked, which starts the profile that start then builds and runs.
		drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.navmenuprofile_resume).performClick();
		return start(TabPerfilActivity.class, shadowOf(home).getNextStartedActivity());
	}

	static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// Null covers both a missing view and one that is not visible, so a wait on a value also
		// waits for the view to show.
		return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
	}

	static Fragment tab(TabPerfilActivity perfil, int position) {
		// The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" naming.
		// This finds the page fragment at a position once the pager has created it.
		Backend.waitFor(() -> perfil.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position) != null);
		return perfil.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static ListView list(Fragment tab, int count) {
		ListView list = (ListView) tab.getView().findViewById(R.id.list);
		// A list gets its adapter only when its data arrives, so the condition checks both that
		// the adapter exists and that the count is exact.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static int mark(TabPerfilActivity perfil, int id) {
		// Returns the drawable resource the icon was created from. This lets tests tell a linked
		// icon from an unlinked one by resource id.
		return shadowOf(((ImageView) perfil.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void ownProfileShowsCountsAboutPlacesAndLinkedAccounts() throws Exception {
		ParseUser fan = Backend.signUp("Fa"), idol = Backend.signUp("Idolo"), asked = Backend.signUp("Pedido");
		ParseUser me = Backend.signUp("Eu Mesma");
		me.put("sobre", "Carioca de coração");
		me.save();
		// A plain Activity hosts the link. The next line holds until the current user reports the
		// Facebook link, so the profile sees it when it loads.
		ParseFacebookUtils.link(me, Robolectric.buildActivity(Activity.class).get());
		Backend.waitFor(() -> ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
		ParseObject praia = place("Praia Vermelha"), bar = place("Bar Urca");
		noLocal("favorito", me, praia);
		noLocal("checkin", me, bar);
		amizade(fan, me, "");
		amizade(me, idol, "");
		amizade(me, asked, "pedido");

		TabPerfilActivity perfil = ownProfile(home(me));

		// With that data, follow expects 1 and followers expects 2. The 1 matches the single
		// accepted row naming this user as amigo. The 2 matches both rows naming the user as
		// usuario, the pending one included.
		Backend.waitFor(() -> "1".equals(text(perfil, R.id.follow)) && "2".equals(text(perfil, R.id.followers)));
		assertEquals("Carioca de coração", text(perfil, R.id.textmiddle));
		// Only Facebook was linked, so its icon shows the linked drawable and Twitter's shows the
		// off drawable.
		assertEquals(R.drawable.face_icon_config, mark(perfil, R.id.face_icon_perfil));
		assertEquals(R.drawable.twitter_off, mark(perfil, R.id.twitter_icon_perfil));

		ListView favoritos = list(tab(perfil, 0), 1);
		// Clicking the favourite row must start the place detail screen with that place's id; the
		// started intent is taken with next.
		favoritos.performItemClick(favoritos.getAdapter().getView(0, null, favoritos), 0, 0);
		Intent detail = next(perfil);
		assertEquals(EstabelecimentoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(praia.getObjectId(), detail.getStringExtra("idEstabelecimento"));
		// Tab 1 lists the check-ins, and its single row opens the checked-in place.
		ListView checkins = list(tab(perfil, 1), 1);
		checkins.performItemClick(checkins.getAdapter().getView(0, null, checkins), 0, 0);
		assertEquals(bar.getObjectId(), next(perfil).getStringExtra("idEstabelecimento"));
	}

	@Test
	public void friendsProfileIsPrivateUntilFriendsAndFollowSendsARequestAndAPush() throws Exception {
		ParseUser amiga = Backend.signUp("Amiga"), fan = Backend.signUp("Fa");
		// Creates an installation over the REST API with a user pointer to the friend, so a push
		// to the friend has a target. The returned objectId is what the push check looks for
		// later.
		String installation = new org.json.JSONObject(Backend.request("POST", "installations", "{\"deviceType\":\"android\",\"installationId\":\""
				+ UUID.randomUUID() + "\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + amiga.getObjectId() + "\"}}"))
				.getString("objectId");
		ParseObject leme = place("Praia do Leme");
		noLocal("favorito", amiga, leme);
		amizade(fan, amiga, "");
		ParseUser me = Backend.signUp("Eu");
		home(me);

		TabPerfilActivity perfil = friendProfile(amiga, false);
		// Before any follow, tab 0 of a stranger's profile is the private placeholder fragment.
		assertTrue(tab(perfil, 0) instanceof PrivadoFragment);
		// follow reads 1 from the one follower written above, and the button still offers to
		// follow.
		Backend.waitFor(() -> "1".equals(text(perfil, R.id.follow)) && "Seguir".equals(text(perfil, R.id.solicitacao)));
		// The click sends the request. The button text turns to requested, a pending row from me
		// to the friend appears, and the pushes record comes to name the friend's installation.
		perfil.findViewById(R.id.solicitacao).performClick();
		Backend.waitFor(() -> "Solicitado".equals(text(perfil, R.id.solicitacao)));
		ParseQuery<ParseObject> pedido = ParseQuery.getQuery("Atividade").whereEqualTo("tipo", "amizade")
				.whereEqualTo("usuario", me).whereEqualTo("amigo", amiga).whereEqualTo("conteudo", "pedido");
		Backend.waitFor(() -> pedido.count() == 1);
		Backend.waitFor(() -> Backend.stub("pushes").contains(installation));

		// The request is accepted directly on the server. The profile is then reopened with
		// isMyFriend, as a friends list would open it.
		ParseObject aceito = pedido.getFirst();
		aceito.put("conteudo", "");
		aceito.save();
		TabPerfilActivity amigos = friendProfile(amiga, true);
		Backend.waitFor(() -> "Seguindo".equals(text(amigos, R.id.solicitacao)));
		// Once the users are friends, tab 0 is the regular favourites fragment instead of the
		// private one.
		assertTrue(tab(amigos, 0) instanceof TabFragment1);
		TextView semCheckins = (TextView) tab(amigos, 1).getView().findViewById(R.id.amigo);
		// The friend has no check-ins, so tab 1 shows the empty message built with the friend's
		// name.
		Backend.waitFor(() -> "Amiga ainda não fez check-in em nenhum local.".equals(semCheckins.getText().toString()));
		ListView favoritos = list(tab(amigos, 0), 1);
		favoritos.performItemClick(favoritos.getAdapter().getView(0, null, favoritos), 0, 0);
		assertEquals(leme.getObjectId(), next(amigos).getStringExtra("idEstabelecimento"));
	}

	@Test
	public void aPendingRequestShowsTheBannerThatAcceptsOrDenies() throws Exception {
		ParseUser ana = Backend.signUp("Ana"), rui = Backend.signUp("Rui");
		ParseUser me = Backend.signUp("Eu");
		// Two pending requests to me. Home must load both into myInvitation before any profile is
		// opened.
		ParseObject deAna = amizade(ana, me, "pedido"), deRui = amizade(rui, me, "pedido");
		home(me);
		Backend.waitFor(() -> HomeActivity.myInvitation.size() == 2);

		TabPerfilActivity perfil = friendProfile(ana, false);
		// The accept/deny banner must become visible on the requester's profile.
		View banner = perfil.findViewById(R.id.rlTopBarSolicitacaoExterno);
		Backend.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("Ana quer seguir você", text(perfil, R.id.tvTopBarSolicitacao));
		// Accepting hides the banner at once, before the server answers. Afterwards the request's
		// conteudo becomes empty on the server.
		perfil.findViewById(R.id.ivAcept).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		Backend.waitFor(() -> "".equals(ParseQuery.getQuery("Atividade").get(deAna.getObjectId()).getString("conteudo")));

		TabPerfilActivity outro = friendProfile(rui, false);
		View banner2 = outro.findViewById(R.id.rlTopBarSolicitacaoExterno);
		Backend.waitFor(() -> banner2.getVisibility() == View.VISIBLE);
		// Denying also hides the banner at once. The request row is deleted, so the count query
		// ends at 0.
		outro.findViewById(R.id.ivCancel).performClick();
		assertEquals(View.GONE, banner2.getVisibility());
		Backend.waitFor(() -> ParseQuery.getQuery("Atividade").whereEqualTo("objectId", deRui.getObjectId()).count() == 0);
	}

	@Test
	public void settingsChangeThePasswordOpenTheLanguageAndEndTheTwitterLinkInItsErrorBranch() throws Exception {
		ParseUser me = Backend.signUp("Eu");
		TabPerfilActivity perfil = ownProfile(home(me));
		// The settings menu item opens ConfigActivity, which is built here from the started
		// intent.
		shadowOf(perfil).clickMenuItem(R.id.action_settings);
		ConfigActivity config = start(ConfigActivity.class, shadowOf(perfil).getNextStartedActivity());

		config.findViewById(R.id.tvAlterarSenha).performClick();
		ChangePassActivity change = start(ChangePassActivity.class, shadowOf(config).getNextStartedActivity());
		View button = change.findViewById(R.id.btChangePass);
		// With every field empty, the check fails before any network call.
		button.performClick();
		assertEquals("Todos os campos devem ser preenchidos.", dialogMessage());
		type(change, R.id.tvPass, "secret");
		type(change, R.id.tvNewPass, "nova-1");
		// Different new and confirm values are refused locally.
		type(change, R.id.tvCheckNewPass, "nova-2");
		button.performClick();
		assertEquals("As senhas não correspondem.", dialogMessage());
		// Only the server can detect a wrong current password, so this step waits rather than
		// asserting immediately.
		type(change, R.id.tvPass, "errada");
		type(change, R.id.tvCheckNewPass, "nova-1");
		button.performClick();
		Backend.waitFor(() -> "A senha atual está incorreta.".equals(dialogMessage()));
		// "secret" is the password the sign-in tests use for users made by Backend.signUp; with it
		// the change succeeds.
		type(change, R.id.tvPass, "secret");
		button.performClick();
		Backend.waitFor(() -> "Salvo com sucesso!".equals(dialogMessage()));
		// The log-in throws if the new password was not stored, so a successful log-in is the
		// check.
		ParseUser.logIn(me.getUsername(), "nova-1");

		config.findViewById(R.id.tvIdioma).performClick();
		// The language option opens LanguageOptionFragment as an activity.
		assertEquals(LanguageOptionFragment.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		config.findViewById(R.id.tvTwitter).performClick();
		TwitterLinkActivity link = start(TwitterLinkActivity.class, shadowOf(config).getNextStartedActivity());
		// The link screen ends in its error branch and finishes, and the user must stay unlinked
		// from Twitter.
		Backend.waitFor(link::isFinishing);
		assertFalse(ParseTwitterUtils.isLinked(ParseUser.getCurrentUser()));
	}

	/** The older profile screen, created and started (its pager pages come once it is shown). */
	static ActivityController<PerfilActivity> olderProfile(boolean isMe, ParseUser friend) {
		// A null friend gives a null id extra, which is how the own profile is opened.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class).putExtra("isMe", isMe)
				.putExtra("urlPhoto", "null").putExtra("id", friend == null ? null : friend.getObjectId());
		// Only create and start run here. Tests call resume and visible themselves when they need
		// the pager pages.
		return Robolectric.buildActivity(PerfilActivity.class, intent).create().start();
	}

	@Test
	public void olderProfileOpensSignedOutAndHidesTheFollowWaitWhenOffline() {
		// The user is signed out, yet the own older profile must still show its place icon once
		// resumed and visible.
		HomeActivity.userDTO = new UserDTO(false, null, null);
		assertTrue(olderProfile(true, null).resume().visible().get().findViewById(R.id.place_icon).isShown());

		ParseUser amiga = Backend.signUp("Amiga");
		Backend.signUp("Eu");
		HomeActivity.userDTO = new UserDTO(true, "Eu", null);
		// The backend goes offline before the friend's profile is built. Its follow wait indicator
		// must still end up GONE.
		Backend.offline();
		PerfilActivity perfil = olderProfile(false, amiga).get();
		Backend.waitFor(() -> perfil.findViewById(R.id.progressFollow).getVisibility() == View.GONE);
	}

	@Test
	public void olderProfileLeftBeforeItsCheckinsLoadTakesTheLateAnswer() {
		HomeActivity.userDTO = new UserDTO(true, "Eu", null);
		Backend.signUp("Eu");
		ActivityController<PerfilActivity> perfil = olderProfile(true, null).resume().visible();
		View wait = perfil.get().findViewById(R.id.linearAguardePerfil1);
		// The click starts the check-in load, and the activity is destroyed before the answer
		// comes. The wait view, taken from the live activity, must still be hidden by that late
		// answer.
		perfil.get().findViewById(R.id.place_icon).performClick();
		perfil.pause().stop().destroy();
		Backend.waitFor(() -> wait.getVisibility() == View.GONE);
	}

	@Test
	public void withoutNetworkAFriendsProfileShowsNoStateAndItsFollowSendsNothing() {
		ParseUser amiga = Backend.signUp("Amiga");
		ParseUser me = Backend.signUp("Eu");
		HomeActivity.userDTO = new UserDTO(true, "Eu", null);
		HomeActivity.myInvitation.add(new ParseObject("Atividade"));
		TabPerfilActivity perfil = friendProfile(amiga, false);
		// Records the follow button's text while online, to compare with after the offline click.
		Backend.waitFor(() -> text(perfil, R.id.solicitacao) != null);
		String seguir = text(perfil, R.id.solicitacao);
		Backend.offline();
		// This click happens offline, so the button text must not change.
		perfil.findViewById(R.id.solicitacao).performClick();
		TabPerfilActivity amigos = friendProfile(amiga, true);
		// The condition becomes true only after two seconds. That gives the offline request and
		// the new profile's loads time to end before the checks.
		long end = System.currentTimeMillis() + 2000;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(seguir, text(perfil, R.id.solicitacao));
		// On the friend profile opened offline, the follow button stays hidden, the banner is gone
		// and both tabs' wait indicators end hidden.
		assertEquals(null, text(amigos, R.id.solicitacao));
		assertEquals(View.GONE, amigos.findViewById(R.id.rlTopBarSolicitacaoExterno).getVisibility());
		for (int position = 0; position < 2; position++)
			assertEquals(View.GONE, tab(amigos, position).getView().findViewById(R.id.progressAguarde).getVisibility());
	}

	@Test
	public void favouritesAndCheckinsWhosePlacesFailToLoadStopWaiting() {
		ParseUser me = Backend.signUp("Eu");
		noLocal("favorito", me, place("Praia Vermelha"));
		noLocal("checkin", me, place("Bar Urca"));
		HomeActivity.userDTO = new UserDTO(true, "Eu", null);
		// From here, loading places is expected to fail. The test checks that both wait indicators
		// still hide and that tab 0's list never gets an adapter.
		Backend.network("classes/Estabelecimento", null);
		TabPerfilActivity perfil = Robolectric.buildActivity(TabPerfilActivity.class, own()).setup().get();
		// The indicators are read right after setup, before any main-looper run, so later hiding
		// is observed on these same views.
		View[] load = loads(perfil);
		Backend.waitFor(() -> load[0].getVisibility() == View.GONE && load[1].getVisibility() == View.GONE);
		assertEquals(null, ((ListView) tab(perfil, 0).getView().findViewById(R.id.list)).getAdapter());
	}

	@Test
	public void leavingTheProfileBeforeItsEmptyListsArriveIsNoCrash() {
		Backend.signUp("Eu");
		HomeActivity.userDTO = new UserDTO(true, "Eu", null);
		CompletableFuture<Void> hold = new CompletableFuture<Void>();
		// The future is passed as the hold for the favourite and check-in requests. It is
		// completed only after destroy, so their empty answers arrive after the profile is gone.
		Backend.network("favorito|checkin", hold);
		ActivityController<TabPerfilActivity> perfil = Robolectric.buildActivity(TabPerfilActivity.class, own()).setup();
		View[] load = loads(perfil.get());
		perfil.pause().stop().destroy();
		hold.complete(null);
		Backend.waitFor(() -> load[0].getVisibility() == View.GONE && load[1].getVisibility() == View.GONE);
	}

	@Test
	public void theOwnProfileComesBackWhenTheSystemRecreatesIt() {
		Backend.signUp("Eu");
		HomeActivity.userDTO = new UserDTO(true, "Eu", null);
		ActivityController<TabPerfilActivity> perfil = Robolectric.buildActivity(TabPerfilActivity.class, own()).setup();
		// mPager is a static field, so the pager is reached without the instance. Switching to
		// page 2 without animation and then fetching the tab makes sure that page exists before
		// the recreate.
		TabPerfilActivity.mPager.setCurrentItem(2, false);
		tab(perfil.get(), 2);
		// After recreation, position 2 must again hold a TabFragment3.
		perfil.recreate();
		assertTrue(tab(perfil.get(), 2) instanceof TabFragment3);
	}

	/** The wait indicators of the first two tabs as they are, without running the main looper. */
	private static View[] loads(TabPerfilActivity perfil) {
		// The first two tabs are favourites and check-ins, and their progressAguarde views are the
		// indicators the tests watch. The lookup expects both fragments to exist right after
		// setup; otherwise getView is called on null and throws.
		View[] load = new View[2];
		for (int i = 0; i < 2; i++)
			load[i] = perfil.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView().findViewById(R.id.progressAguarde);
		return load;
	}

	private static Intent own() {
		// An intent for the own profile, with only isMe set.
		return new Intent(RuntimeEnvironment.getApplication(), TabPerfilActivity.class).putExtra("isMe", true);
	}
}

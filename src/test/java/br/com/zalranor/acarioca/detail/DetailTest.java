/*
 * Robolectric tests of the place detail screen (EstabelecimentoDetailActivity) and of what it
 * starts: map, gallery, invite list, profile, login, call and share. The static helpers are also
 * used by CheckinTest. place and atividade append their required fields to the caller's key-value
 * pairs and save them through Backend. open mimics a list row by filling
 * ListEstabelecimentosFragment.listObjects before starting the screen, and start, next, click,
 * text and the wait helpers drive and observe screens. Asynchronous results are polled with
 * Backend.waitFor, while settle lets wall-clock time pass where pending queries must have answered
 * before a test checks that nothing appeared.
 */
package br.com.zalranor.acarioca.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.GalleryUrlActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.InviteActivity;
import br.com.zalranor.acarioca.activity.LoginActivity;
import br.com.zalranor.acarioca.activity.MapaEstabelecimentoActivity;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.fragment.HomeFragment;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragment;
import br.com.zalranor.acarioca.managers.UtilManager;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The place detail screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Bytes of a small PNG decoded from Base64 with default flags, used for every photo file the
	 * tests save.
	 */
	static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

	Application app;

	@Before
	public void setUp() {
		app = Backend.reset();
		UtilManager.setLanguageChoose(app, "pt");
		HomeActivity.userDTO = new UserDTO(false, null, null);
		// friendRequested is cleared so the profile test can tell that the detail screen set it.
		HomeActivity.friendRequested = null;
	}

	/** A place as the list hands it (address, contacts and branches included). */
	static ParseObject place(String nome, Object... keyValues) throws Exception {
		// Copies the caller's pairs into an array six longer and appends nome, endereco and
		// geoPoint after them. For example, place("Bar", "image_tab", url) gives 2 + 6 = 8
		// entries: image_tab, url, nome, Bar, endereco, the saved Endereco, geoPoint and the point
		// (-22.97, -43.18).
		Object[] kv = Arrays.copyOf(keyValues, keyValues.length + 6);
		kv[keyValues.length] = "nome";
		kv[keyValues.length + 1] = nome;
		kv[keyValues.length + 2] = "endereco";
		// The address is saved as logradouro "Rua " plus the name, numero 10 and bairro Centro;
		// tests build expected text such as "Rua X 10 Centro" from it.
		kv[keyValues.length + 3] = Backend.save("Endereco", "logradouro", "Rua " + nome, "numero", 10, "bairro", "Centro");
		kv[keyValues.length + 4] = "geoPoint";
		kv[keyValues.length + 5] = new ParseGeoPoint(-22.97, -43.18);
		// The saved place is fetched again with endereco, contatos and filiais included, because
		// the screen and the assertions read fields of those related objects.
		ParseQuery<ParseObject> q = ParseQuery.getQuery("Estabelecimento");
		q.include("endereco");
		q.include("contatos");
		q.include("filiais");
		return q.get(Backend.save("Estabelecimento", kv).getObjectId());
	}

	static ParseObject contato(String tipo, String conteudo) {
		return Backend.save("Contato", "tipo", tipo, "conteudo", conteudo);
	}

	static ParseUser login(String nome) {
		ParseUser me = Backend.signUp(nome);
		// Needs HomeActivity.userDTO to be non-null, as setUp makes it, and marks the app as
		// logged in for the new user.
		HomeActivity.userDTO.setLogged(true);
		return me;
	}

	/** The detail as a list row opens it. */
	static EstabelecimentoDetailActivity open(List<ParseObject> list, int index) {
		// The id must be found in listObjects or the screen keeps waiting
		// (aPlaceMissingFromTheListLeavesTheScreenWaiting). The index goes as contatolocalhome2,
		// which the arrows step from.
		ListEstabelecimentosFragment.listObjects = list;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EstabelecimentoDetailActivity.class);
		i.putExtra("idEstabelecimento", list.get(index).getObjectId());
		i.putExtra("isList", true);
		i.putExtra("contatolocalhome2", index);
		return start(EstabelecimentoDetailActivity.class, i);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails when the intent targets another class, before anything is built; setup takes the
		// activity through create, start and resume.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity a) {
		// Each call consumes one started intent and gives null when none is left, which the tests
		// use to show that a click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void click(Activity a, int id) {
		// performClick returns true only when the view had a click listener, so a click that did
		// nothing fails here.
		assertTrue(a.findViewById(id).performClick());
	}

	static void waitShown(final Activity a, final int id) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(a, id);
			}
		});
	}

	static void waitText(final Activity a, final int id, final String text) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).equals(text);
			}
		});
	}

	/**
	 * Same scheme as place: four slots are appended for usuario and tipo after the caller's pairs.
	 */
	static ParseObject atividade(ParseUser usuario, String tipo, Object... keyValues) {
		Object[] kv = Arrays.copyOf(keyValues, keyValues.length + 4);
		kv[keyValues.length] = "usuario";
		kv[keyValues.length + 1] = usuario;
		kv[keyValues.length + 2] = "tipo";
		kv[keyValues.length + 3] = tipo;
		return Backend.save("Atividade", kv);
	}

	@Test
	public void showsThePlace() throws Exception {
		StringBuilder desc = new StringBuilder();
		// Grown in 14-character pieces until it reaches at least 250 characters (18 pieces, 252),
		// longer than the 200-character cut the screen applies.
		while (desc.length() < 250)
			desc.append("Bar de samba. ");
		ParseObject filial = Backend.save("Filial", "logradouro", "Rua da Lapa", "numero", 5, "bairro", "Lapa",
				"geoPoint", new ParseGeoPoint(-22.91, -43.18));
		ParseFile foto = new ParseFile("foto.png", PNG);
		foto.save();
		ParseObject p = place(Backend.unique("Bar"), "image_tab", foto.getUrl(), "descricao_pt", desc.toString(), "horario_inicio", "18h",
				"horario_fim", "2h", "preco", "$$", "forma_pagamento", "Cartão", "aceitaAnim", "1", "entregaDom", "0",
				"especialidade_pt", "Brasileira", "filiais", Arrays.asList(filial), "contatos", Arrays.asList(
						contato("site", "www.bar.com.br"), contato("telefone", "2122223333"),
						contato("facebook", "facebook.com/bar"), contato("email", "bar@bar.com.br")));
		final EstabelecimentoDetailActivity a = open(Arrays.asList(p), 0);

		waitShown(a, R.id.svMainScreen);
		assertEquals(p.getString("nome"), text(a, R.id.tvEstabelecimentoNome));
		// Collapsed, the screen shows the first 200 characters plus "...". Clicking continuar
		// lendo shows the full text and hides the link.
		assertEquals(desc.substring(0, 200) + "...", text(a, R.id.tvEstabelecimentDescricao));
		click(a, R.id.tvcontinuarlendo);
		assertEquals(desc.toString(), text(a, R.id.tvEstabelecimentDescricao));
		assertTrue(!shown(a, R.id.tvcontinuarlendo));
		assertEquals("18h às 2h", text(a, R.id.tvHorarioFuncionamento));
		assertEquals("$$\nCartão", text(a, R.id.tvFormaPagamento));
		assertTrue(shown(a, R.id.rlAceitaAnimais) && !shown(a, R.id.rlEntregaDomicilio));
		assertEquals("Brasileira", text(a, R.id.tvCozinhaInfo));
		assertEquals("http://www.bar.com.br", text(a, R.id.tvSite));
		assertEquals("2122223333", text(a, R.id.tvTelefone));
		assertEquals("facebook.com/bar", text(a, R.id.tvFacebook));
		assertEquals("bar@bar.com.br", text(a, R.id.tvEmail));
		assertEquals("Rua " + p.getString("nome") + " 10 Centro", text(a, R.id.tvEstabelecimentoEndereco));
		LinearLayout filiais = (LinearLayout) a.findViewById(R.id.lnOutrasFiliais);
		assertEquals(1, filiais.getChildCount());
		assertEquals("Rua da Lapa 5 Lapa",
				((TextView) filiais.getChildAt(0).findViewById(R.id.tvEstabelecimentoEndereco)).getText().toString());
		// No login in this test, so the login prompt shows and the favourite star is hidden.
		assertTrue(shown(a, R.id.tvEntre) && !shown(a, R.id.ivEstabelecimentoFavorito));
		// The image comes through Picasso, whose batches wait on the clock
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper 300 ms so Picasso's delayed batch can deliver
				// the image.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
				return shown(a, R.id.ivImagemEstabelecimento);
			}
		});
	}

	@Test
	public void arrowsPageThroughTheList() throws Exception {
		List<ParseObject> list = Arrays.asList(place(Backend.unique("A")), place(Backend.unique("B")),
				place(Backend.unique("C")));
		// Opened at index 1 of 3, the title reads "2 de 3": the index plus one, then the list
		// size.
		EstabelecimentoDetailActivity a = open(list, 1);
		waitShown(a, R.id.svMainScreen);
		View bar = a.getActionBar().getCustomView();
		assertEquals("2 de 3", ((TextView) bar.findViewById(R.id.tvTitleActionBar)).getText().toString());

		bar.findViewById(R.id.ivSetaRight).performClick();
		Intent i = next(a);
		assertEquals(list.get(2).getObjectId(), i.getStringExtra("idEstabelecimento"));
		// Paging starts a new screen with the next place's id and finishes this one.
		assertTrue(a.isFinishing());
		EstabelecimentoDetailActivity last = start(EstabelecimentoDetailActivity.class, i);
		waitShown(last, R.id.svMainScreen);
		assertEquals(list.get(2).getString("nome"), text(last, R.id.tvEstabelecimentoNome));
		bar = last.getActionBar().getCustomView();
		assertEquals("3 de 3", ((TextView) bar.findViewById(R.id.tvTitleActionBar)).getText().toString());
		bar.findViewById(R.id.ivSetaRight).performClick();
		// On the last index, the right arrow starts nothing and leaves the screen open.
		assertNull(next(last));
		assertTrue(!last.isFinishing());
		// The home menu item finishes the screen.
		shadowOf(last).clickMenuItem(android.R.id.home);
		assertTrue(last.isFinishing());

		// The left arrow still starts index 1 from the finished screen, carrying that index in
		// contatolocalhome2.
		bar.findViewById(R.id.ivSetaLeft).performClick();
		i = next(last);
		assertEquals(list.get(1).getObjectId(), i.getStringExtra("idEstabelecimento"));
		assertEquals(1, i.getIntExtra("contatolocalhome2", -1));
	}

	@Test
	public void starAddsAndRemovesTheFavouriteAndTheCounterShowsMyCheckins() throws Exception {
		ParseObject p = place(Backend.unique("Fav"));
		// Another user's check-in is saved, so a counter of 2 shows that only this user's two are
		// counted.
		atividade(Backend.signUp("Outro"), "checkin", "estabelecimento", p);
		final ParseUser me = login("Eu");
		atividade(me, "checkin", "estabelecimento", p);
		atividade(me, "checkin", "estabelecimento", p);
		final EstabelecimentoDetailActivity a = open(Arrays.asList(p), 0);
		waitText(a, R.id.tvCheckinCounter, "2");
		assertTrue(shown(a, R.id.tvCheckinText2));

		// The favourite query is built once and counted again after each click.
		final ParseQuery<ParseObject> favs = new QueryParseBuilder().getEstabsFavoriteById(me, p);
		click(a, R.id.ivEstabelecimentoFavorito);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The star's tag holds the state as "true" or "false"; it is polled because the
				// save is asynchronous.
				return "true".equals(a.findViewById(R.id.ivEstabelecimentoFavorito).getTag());
			}
		});
		assertEquals("Adicionado aos favoritos", ShadowToast.getTextOfLatestToast());
		assertEquals(1, favs.count());

		// A new screen finds the favourite and the star removes it
		final EstabelecimentoDetailActivity b = open(Arrays.asList(p), 0);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "true".equals(b.findViewById(R.id.ivEstabelecimentoFavorito).getTag());
			}
		});
		click(b, R.id.ivEstabelecimentoFavorito);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "false".equals(b.findViewById(R.id.ivEstabelecimentoFavorito).getTag());
			}
		});
		assertEquals(0, favs.count());
	}

	@Test
	public void friendsWhoFavouritedAreListedAndOpenTheirProfile() throws Exception {
		ParseObject p = place(Backend.unique("Amigos"));
		ParseUser amiga = Backend.signUp("Amiga");
		// Both users favourited the place, but only amiga's friendship row has empty conteudo, so
		// only she is expected in the list.
		atividade(amiga, "favorito", "estabelecimento", p);
		ParseUser pedida = Backend.signUp("Pedida");
		atividade(pedida, "favorito", "estabelecimento", p);
		ParseUser me = login("Eu");
		atividade(me, "amizade", "amigo", amiga, "conteudo", "");
		atividade(me, "amizade", "amigo", pedida, "conteudo", "pedido");
		final EstabelecimentoDetailActivity a = open(Arrays.asList(p), 0);

		final LinearLayout amigos = (LinearLayout) a.findViewById(R.id.amigosfavorito);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return amigos.getChildCount() > 0;
			}
		});
		assertEquals(1, amigos.getChildCount());
		// Each friend row holds the photo at child 0 and the name at child 1; clicking the photo
		// opens the profile.
		ViewGroup friend = (ViewGroup) amigos.getChildAt(0);
		assertEquals("Amiga", ((TextView) friend.getChildAt(1)).getText().toString());
		friend.getChildAt(0).performClick();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent i = next(a);
		assertEquals(TabPerfilActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isMyFriend", false));
		assertEquals("Amiga", i.getStringExtra("nome"));
		// The screen stores the friend in HomeActivity.friendRequested when opening the profile.
		assertEquals(amiga.getObjectId(), HomeActivity.friendRequested.getObjectId());
	}

	@Test
	public void loggedOutPromptsOpenLogin() throws Exception {
		EstabelecimentoDetailActivity a = open(Arrays.asList(place(Backend.unique("Login"))), 0);
		waitShown(a, R.id.svMainScreen);
		assertEquals("Entre e faça check-in nos lugares do Rio de Janeiro", text(a, R.id.tvCheckinText1));
		// Each of the three prompts must start LoginActivity; next consumes each intent, so the
		// loop checks them one at a time.
		for (int id : new int[] { R.id.tvEntre, R.id.facebook_button, R.id.tvCheckinText1 }) {
			click(a, id);
			assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		}
		assertTrue(!shown(a, R.id.amigosLogin) && !shown(a, R.id.ivEstabelecimentoFavorito));
	}

	@Test
	public void addressOpensTheMapAndTraceRouteDrawsTheRoute() throws Exception {
		ParseObject p = place(Backend.unique("Mapa"));
		EstabelecimentoDetailActivity a = open(Arrays.asList(p), 0);
		waitShown(a, R.id.svMainScreen);

		click(a, R.id.rlAddress);
		GoogleMap map = map(start(MapaEstabelecimentoActivity.class, next(a)));
		Marker marker = map.getMarkers().get(0);
		assertEquals(p.getString("nome"), marker.getTitle());
		assertEquals(new LatLng(-22.97, -43.18), marker.getPosition());
		assertTrue(marker.isInfoWindowShown());

		// The route from the device position, through the directions stand-in of this backend
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The route starts at the last known GPS position, so the permission and a position are
		// set before the click.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-22.90);
		here.setLongitude(-43.21);
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Backend.SERVER is put in the manifest metadata as com.parse.SERVER_URL before the route
		// is requested.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("com.parse.SERVER_URL", Backend.SERVER);
		click(a, R.id.rlTraceRoute);
		final GoogleMap route = map(start(MapaEstabelecimentoActivity.class, next(a)));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return route.getPolylines().size() == 1;
			}
		});
		List<LatLng> points = route.getPolylines().get(0).getPoints();
		// The polyline runs from the device position to the place's geoPoint.
		assertEquals(new LatLng(-22.90, -43.21), points.get(0));
		assertEquals(new LatLng(-22.97, -43.18), points.get(points.size() - 1));

		// A branch opens the map on the branch
		ParseObject filial = Backend.save("Filial", "logradouro", "Rua B", "numero", 1, "bairro", "Lapa",
				"geoPoint", new ParseGeoPoint(-22.91, -43.17));
		a = open(Arrays.asList(place(Backend.unique("Filiais"), "filiais", Arrays.asList(filial))), 0);
		waitShown(a, R.id.lnOutrasFiliais);
		((ViewGroup) a.findViewById(R.id.lnOutrasFiliais)).getChildAt(0).performClick();
		map = map(start(MapaEstabelecimentoActivity.class, next(a)));
		assertEquals(new LatLng(-22.91, -43.17), map.getMarkers().get(0).getPosition());
	}

	/**
	 * Finds the map fragment nested inside the fragment at android.R.id.content and waits for
	 * exactly one marker, so it suits only screens showing one pin. mapOf returns the same map
	 * without waiting.
	 */
	static GoogleMap map(MapaEstabelecimentoActivity mapa) {
		final GoogleMap map = ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(android.R.id.content)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMarkers().size() == 1;
			}
		});
		return map;
	}

	@Test
	public void photosOpenTheGalleryAndInviteListsFriendsToTick() throws Exception {
		ParseUser amiga = Backend.signUp("Amiga"), pedida = Backend.signUp("Pedida");
		ParseUser me = login("Eu");
		atividade(me, "amizade", "amigo", amiga, "conteudo", "");
		atividade(me, "amizade", "amigo", pedida, "conteudo", "pedido");
		ParseObject p = place(Backend.unique("Fotos"));
		HashSet<String> urls = new HashSet<String>();
		// Seven photos are saved, but the screen shows six: three in each row, and the gallery
		// gets six URLs, all from the saved set.
		for (int n = 0; n < 7; n++) {
			ParseFile f = new ParseFile("foto.png", PNG);
			f.save();
			Backend.save("Foto", "estabelecimento", p, "arquivo", f);
			urls.add(f.getUrl());
		}
		EstabelecimentoDetailActivity a = open(Arrays.asList(p), 0);
		waitShown(a, R.id.rlFotos);
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.llUpper)).getChildCount());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.llLower)).getChildCount());

		click(a, R.id.rlFotos);
		Intent i = next(a);
		String[] shownUrls = i.getStringArrayExtra("urlsImagens");
		assertEquals(6, shownUrls.length);
		assertTrue(urls.containsAll(Arrays.asList(shownUrls)));
		GalleryUrlActivity gallery = start(GalleryUrlActivity.class, i);
		assertEquals(6, ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(p.getString("nome"), gallery.getTitle().toString());

		click(a, R.id.lu);
		final InviteActivity invite = start(InviteActivity.class, next(a));
		assertEquals(p.getString("nome"), invite.getTitle().toString());
		final ListView list = (ListView) invite.findViewById(R.id.list);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// Of the two friends, only Amiga, whose conteudo is empty, is listed.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Amiga", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Clicking the name toggles the tick: visible after the first click, invisible after the
		// second.
		row.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.checkinvite).getVisibility());
		row.findViewById(R.id.title).performClick();
		assertEquals(View.INVISIBLE, row.findViewById(R.id.checkinvite).getVisibility());
	}

	// A ticked friend stays ticked, and only that friend, when the list reuses the row.
	@Test
	public void aTickStaysWithItsFriendWhenTheInviteListReusesRows() {
		ParseUser ana = Backend.signUp("Ana"), bia = Backend.signUp("Bia");
		ParseUser me = login("Eu");
		for (ParseUser f : new ParseUser[] { ana, bia })
			Backend.save("Atividade", "tipo", "amizade", "usuario", me, "amigo", f, "conteudo", "");
		InviteActivity invite = start(InviteActivity.class, new Intent(app, InviteActivity.class).putExtra("nomeEstab", "Bar"));
		ListView list = (ListView) invite.findViewById(R.id.list);
		Backend.waitFor(() -> list.getAdapter() != null);
		// The same row view is ticked for friend 0, rebound to friend 1 where it shows no tick,
		// then rebound to friend 0 where it shows the tick again. The tick therefore follows the
		// friend and not the view.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.title).performClick();
		list.getAdapter().getView(1, row, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.checkinvite).getVisibility());
		list.getAdapter().getView(0, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.checkinvite).getVisibility());
	}

	@Test
	public void phoneCallsAndShareSharesThePlace() throws Exception {
		ParseObject p = place(Backend.unique("Tel"), "descricao_pt", "Um bar.", "contatos",
				Arrays.asList(contato("telefone", "2122223333")));
		EstabelecimentoDetailActivity a = open(Arrays.asList(p), 0);
		waitShown(a, R.id.svMainScreen);

		// The phone text starts ACTION_CALL with a tel: URI of the stored number.
		click(a, R.id.tvTelefone);
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2122223333", call.getDataString());

		click(a, R.id.ivShareEstabelecimento);
		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share wraps an ACTION_SEND in a chooser, with the name as subject and a body holding the
		// description and the phone.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(p.getString("nome"), share.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Um bar.") && body.contains("2122223333"));
	}

	@Test
	public void aPlaceMissingFromTheListLeavesTheScreenWaiting() throws Exception {
		login("Eu");
		ParseObject p = place(Backend.unique("Fora"));
		ListEstabelecimentosFragment.listObjects = Arrays.asList(p);
		Intent i = new Intent(app, EstabelecimentoDetailActivity.class);
		// An id absent from listObjects leaves the progress shown and the content hidden.
		i.putExtra("idEstabelecimento", "semEsseId");
		i.putExtra("isList", true);
		EstabelecimentoDetailActivity a = Robolectric.buildActivity(EstabelecimentoDetailActivity.class, i).setup().get();
		assertTrue(shown(a, R.id.progressAguardeMain) && !shown(a, R.id.svMainScreen));
	}

	/** Runs the main looper for two seconds, long enough for the screen's pending queries to answer. */
	private static void settle() {
		// Waits on wall-clock time rather than the looper's clock; the waitFor polling is what
		// keeps the main looper running meanwhile.
		final long end = System.currentTimeMillis() + 2000;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
	}

	// The popular list holds up to five places; next on its last one tells there is no more.
	@Test
	public void nextOnTheLastOfAShortPopularListShowsNoMore() throws Exception {
		// listEstabsPopular is static, so it is cleared to hold only these two places.
		HomeFragment.listEstabsPopular.clear();
		HomeFragment.listEstabsPopular.addAll(Arrays.asList(place(Backend.unique("P1")), place(Backend.unique("P2"))));
		Intent i = new Intent(app, EstabelecimentoDetailActivity.class);
		i.putExtra("idEstabelecimento", HomeFragment.listEstabsPopular.get(1).getObjectId());
		i.putExtra("isPopular", true);
		i.putExtra("contatolocalhome2", 1);
		EstabelecimentoDetailActivity a = start(EstabelecimentoDetailActivity.class, i);
		waitShown(a, R.id.svMainScreen);
		// At index 1 of two popular places, next starts nothing and shows a toast instead.
		a.getActionBar().getCustomView().findViewById(R.id.ivSetaRight).performClick();
		assertNull(next(a));
		assertEquals("Não existem mais estabelecimentos", ShadowToast.getTextOfLatestToast());
	}

	// A branch without position, a place the map cannot load and a map left before it
	// loads leave the map screen without a pin, and without a crash.
	@Test
	public void mapWithoutPositionOrPlaceShowsNoPin() throws Exception {
		// This branch is saved without a geoPoint.
		ParseObject filial = Backend.save("Filial", "logradouro", "Rua B", "numero", 1, "bairro", "Lapa");
		EstabelecimentoDetailActivity a = open(Arrays.asList(place(Backend.unique("SemPonto"), "filiais", Arrays.asList(filial))), 0);
		waitShown(a, R.id.lnOutrasFiliais);
		((ViewGroup) a.findViewById(R.id.lnOutrasFiliais)).getChildAt(0).performClick();
		MapaEstabelecimentoActivity mapa = start(MapaEstabelecimentoActivity.class, next(a));
		// linearMaps being shown means the map screen has loaded, yet no marker is placed.
		waitShown(mapa, R.id.linearMaps);
		assertTrue(mapOf(mapa).getMarkers().isEmpty());

		click(a, R.id.rlAddress);
		// This map screen is created, started, stopped and destroyed before its load answers;
		// settle then lets the late answer arrive.
		Robolectric.buildActivity(MapaEstabelecimentoActivity.class, next(a)).create().start().stop().destroy();
		settle();
		// Offline, the next map screen cannot load the place and shows no pin.
		Backend.offline();
		click(a, R.id.rlAddress);
		mapa = start(MapaEstabelecimentoActivity.class, next(a));
		settle();
		assertTrue(mapOf(mapa).getMarkers().isEmpty());
	}

	static GoogleMap mapOf(MapaEstabelecimentoActivity mapa) {
		return ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(android.R.id.content)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	// The friends' favourites, a friend's photo and the check-in count take a failed
	// query, and a screen closed before its friends and favourite arrive takes them, without a crash.
	@Test
	public void friendsQueriesFailingOrLateLeaveTheScreenStanding() throws Exception {
		ParseObject p = place(Backend.unique("Amigos"));
		ParseUser amiga = Backend.signUp("Amiga");
		atividade(amiga, "favorito", "estabelecimento", p);
		ParseUser me = login("Eu");
		atividade(me, "amizade", "amigo", amiga, "conteudo", "");
		atividade(me, "favorito", "estabelecimento", p);
		ListEstabelecimentosFragment.listObjects = Arrays.asList(p);
		Intent i = new Intent(app, EstabelecimentoDetailActivity.class);
		i.putExtra("idEstabelecimento", p.getObjectId());
		i.putExtra("isList", true);
		// A first screen is destroyed straight away, so its friends and favourite queries answer
		// after destroy.
		Robolectric.buildActivity(EstabelecimentoDetailActivity.class, i).create().start().stop().destroy();
		final EstabelecimentoDetailActivity a = open(Arrays.asList(p), 0);
		final LinearLayout amigos = (LinearLayout) a.findViewById(R.id.amigosfavorito);
		// The second screen's friend row is waited for, then settle lets its other queries finish
		// before going offline.
		Backend.waitFor(() -> amigos.getChildCount() > 0);
		settle();

		// From here every query fails: the friend's profile load and the new screen's friends,
		// favourite and check-in queries.
		Backend.offline();
		((ViewGroup) amigos.getChildAt(0)).getChildAt(0).performClick();
		EstabelecimentoDetailActivity b = open(Arrays.asList(p), 0);
		settle();
		// The failed profile load starts nothing.
		assertNull(next(a));
		// The new screen lists no friends and leaves the check-in text empty.
		assertEquals(0, ((LinearLayout) b.findViewById(R.id.amigosfavorito)).getChildCount());
		assertEquals("", text(b, R.id.tvCheckinText1));
	}
}

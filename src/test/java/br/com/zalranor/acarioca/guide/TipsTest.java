/*
 * Robolectric tests of the tips flow. Each test seeds data through Backend: people with a photo
 * and a Top row, their favourite or checkin Atividade rows, and the Estabelecimento places. A test
 * then builds HomeActivity, opens ListTopGNTActivity and clicks a person's row. The intent that
 * click starts builds TopGNTActivity, whose list tab (index 0) and map tab (index 1) are checked.
 * The helpers find a row by its label, click it and return the started intent, or select the map
 * tab and read the markers off its map fragment. Names come from Backend.unique, and setUp purges
 * the Top and Categoria rows, so a test's rows are the only ones matched by its labels.
 */
package br.com.zalranor.acarioca.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.ListTopGNTActivity;
import br.com.zalranor.acarioca.activity.TopGNTActivity;
import br.com.zalranor.acarioca.drawer.NavDrawerItem;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragmentMapaTop;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The people with tips, one person's favourites as a list and on the map. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

	/**
	 * The bytes saved as the photo file of every person. The third test also reuses that photo's
	 * URL as the place icon.
	 */
	static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);

	HomeActivity home;

	@Before
	public void setUp() {
		Backend.reset();
		// The tips list and the drawer are built from Top and Categoria rows, so rows left by
		// earlier tests would add entries and shift positions.
		Backend.purge("Top", "Categoria");
	}

	/** A person with a photo and a Top row; signed out afterwards, the app runs as a guest. */
	static ParseUser person(String nome) throws Exception {
		ParseUser user = Backend.signUp(nome);
		ParseFile foto = new ParseFile("foto.png", PNG);
		// The file is saved before its URL is read, because a ParseFile has no URL until it has
		// been saved.
		foto.save();
		user.put("foto_perfil", foto);
		user.save();
		// foto_grande holds the URL string of the same saved file that the user's foto_perfil
		// points to.
		Backend.save("Top", "foto_grande", foto.getUrl(), "usuario", user);
		ParseUser.logOut();
		return user;
	}

	/**
	 * A drawer item gives its label directly. For any other adapter, the label is read from the
	 * title TextView of a freshly inflated row (convertView null). The result is the first
	 * position whose label contains the text, or -1 when none does or the adapter is empty. For
	 * example, with labels "Home" and "Dicas7", the text "Dicas7" gives 1.
	 */
	static int indexOf(ListAdapter adapter, ListView list, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			String label = item instanceof NavDrawerItem ? ((NavDrawerItem) item).getLabel()
					: ((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString();
			if (label != null && label.contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the row holding the text, clicks it and waits for the intent it starts. */
	static Intent click(final Activity activity, final ListView list, final String text) {
		// The adapter is filled by asynchronous queries, so polling until the row exists keeps the
		// click from landing on a list that is still empty.
		Backend.waitFor(() -> list.getAdapter() != null && indexOf(list.getAdapter(), list, text) >= 0);
		int position = indexOf(list.getAdapter(), list, text);
		// The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Backend.next(activity);
	}

	/** Home, then the tips list (the drawer's navCache needs Home first), then the person. */
	TopGNTActivity openPerson(String nome) {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListTopGNTActivity tops = Robolectric.buildActivity(ListTopGNTActivity.class).setup().get();
		Intent i = click(tops, (ListView) tops.findViewById(R.id.list), nome);
		// The test checks where the click led before building TopGNTActivity from that same
		// intent, so the activity receives the extras the list put in it.
		assertEquals(TopGNTActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(TopGNTActivity.class, i).setup().get();
	}

	@Test
	public void drawerTipEntryListsPeopleWithNameAndPhoto() throws Exception {
		String nome = Backend.unique("Ana");
		person(nome);
		String dicas = Backend.unique("Dicas");
		// The drawer entry's label comes from descricao_pt, and that label is what the click below
		// searches for.
		Backend.save("Categoria", "descricao_pt", dicas, "descricao_en", "Tips", "ordem", 1);

		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent i = click(home, (ListView) home.findViewById(R.id.left_drawer), dicas);
		assertEquals(ListTopGNTActivity.class.getName(), i.getComponent().getClassName());

		ListTopGNTActivity tops = Robolectric.buildActivity(ListTopGNTActivity.class, i).setup().get();
		final ListView list = (ListView) tops.findViewById(R.id.list);
		Intent next = click(tops, list, nome);
		// A fresh row view for the clicked person, so its own photo load can be observed.
		final View row = list.getAdapter().getView(indexOf(list.getAdapter(), list, nome), null, list);
		assertEquals(nome, ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The spinner is hidden once the row's photo has loaded.
		Backend.waitFor(() -> row.findViewById(R.id.progressWaitImage).getVisibility() == View.GONE);
		// topSelected is the static that the click filled with the chosen Top row.
		assertEquals(nome, ((ParseUser) ListTopGNTActivity.topSelected.get("usuario")).getString("nome"));
		assertEquals(TopGNTActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void personShowsFavouritesAsListAndMap() throws Exception {
		String nome = Backend.unique("Bia");
		ParseUser user = person(nome);
		List<String> lugares = new ArrayList<String>();
		for (int n = 0; n < 2; n++) {
			String lugar = Backend.unique("Bar");
			ParseObject endereco = Backend.save("Endereco", "logradouro", "Rua A", "numero", 1, "bairro", "Centro");
			ParseObject estab = Backend.save("Estabelecimento", "nome", lugar, "endereco", endereco,
					"geoPoint", new ParseGeoPoint(-22.9 - n / 100.0, -43.2));
			Backend.save("Atividade", "tipo", "favorito", "usuario", user, "estabelecimento", estab);
			lugares.add(lugar);
		}
		// A checkin for a third place. The assertion that the list has two rows shows that only
		// favourites are listed.
		Backend.save("Atividade", "tipo", "checkin", "usuario", user, "estabelecimento",
				Backend.save("Estabelecimento", "nome", Backend.unique("Checkin"), "geoPoint", new ParseGeoPoint(-22.95, -43.2)));

		final TopGNTActivity top = openPerson(nome);
		assertEquals(nome, top.getActionBar().getTitle().toString());
		ListView list = (ListView) top.findViewById(R.id.list);
		assertTrue(top.findViewById(R.id.imageTab).isShown());
		Intent detail = click(top, list, lugares.get(1));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(EstabelecimentoDetailActivity.class.getName(), detail.getComponent().getClassName());

		// Two rounds of map tab, then list tab, then map tab again. Each round must show both
		// favourites as markers, so rebuilding either tab must not lose them.
		for (int round = 0; round < 2; round++) {
			List<String> titles = new ArrayList<String>();
			for (Marker m : map(top, 2).getMarkers()) {
				titles.add(m.getTitle());
			}
			assertTrue(titles.containsAll(lugares));
			top.getActionBar().selectTab(top.getActionBar().getTabAt(0));
			// The list fragment is replaced when tabs switch, so the ListView is looked up again
			// on each poll.
			Backend.waitFor(() -> {
				ListView l = (ListView) top.findViewById(R.id.list);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2;
			});
		}
		shadowOf(top).clickMenuItem(R.id.action_close);
		assertTrue(top.isFinishing());
	}

	// A reused row of the tips list shows no older photo; a marker's window shows the
	// place's picture once it has loaded.
	@Test
	public void reusedRowShowsNoOlderPhotoAndTheMapWindowItsPicture() throws Exception {
		String nome = Backend.unique("Dani"), plain = Backend.unique("Edu");
		ParseUser user = person(nome);
		// A second person with no photo, whose Top row has no foto_grande.
		Backend.signUp(plain);
		Backend.save("Top", "usuario", ParseUser.getCurrentUser());
		ParseUser.logOut();
		ParseObject endereco = Backend.save("Endereco", "logradouro", "Rua A", "numero", 1, "bairro", "Centro");
		// The place's icon uses the same URL as the person's photo.
		Backend.save("Atividade", "tipo", "favorito", "usuario", user, "estabelecimento", Backend.save("Estabelecimento",
				"nome", Backend.unique("Bar"), "endereco", endereco, "geoPoint", new ParseGeoPoint(-22.9, -43.2),
				"image_icon", user.getParseFile("foto_perfil").getUrl()));

		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListTopGNTActivity tops = Robolectric.buildActivity(ListTopGNTActivity.class).setup().get();
		ListView list = (ListView) tops.findViewById(R.id.list);
		// The wait ends once the photo-less person's row is present.
		Backend.waitFor(() -> list.getAdapter() != null && indexOf(list.getAdapter(), list, plain) >= 0);
		View row = list.getAdapter().getView(indexOf(list.getAdapter(), list, nome), null, list);
		Backend.waitFor(() -> row.findViewById(R.id.progressWaitImage).getVisibility() == View.GONE);
		// The same row view is rebound to the photo-less person. Its image must be cleared and its
		// spinner shown again, not left with the earlier photo.
		list.getAdapter().getView(indexOf(list.getAdapter(), list, plain), row, list);
		assertEquals(null, ((ImageView) row.findViewById(R.id.list_image)).getDrawable());
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressWaitImage).getVisibility());

		final TopGNTActivity top = openPerson(nome);
		// The only favourite gives the only marker.
		Marker marker = map(top, 1).getMarkers().get(0);
		// Clearing Picasso's cache entry for the URL makes the info window load the picture again
		// rather than draw it from memory.
		Picasso.with(top).invalidate(user.getParseFile("foto_perfil").getUrl());
		marker.showInfoWindow();
		View first = marker.getInfoWindowView();
		// The info window view is replaced once the picture arrives, so the test waits for a view
		// other than the first one.
		Backend.waitFor(() -> marker.getInfoWindowView() != first);
		assertTrue(((ImageView) marker.getInfoWindowView().findViewById(R.id.icon)).getDrawable() != null);
	}

	@Test
	public void personWithoutFavouritesShowsNothingYetWithName() throws Exception {
		String nome = Backend.unique("Caio");
		person(nome);
		final TopGNTActivity top = openPerson(nome);
		// layoutnothave becomes visible when the person has no favourites, and the amigo text
		// names the person.
		Backend.waitFor(() -> top.findViewById(R.id.layoutnothave).getVisibility() == View.VISIBLE);
		String text = ((TextView) top.findViewById(R.id.amigo)).getText().toString();
		assertTrue(text, text.contains(nome));
		assertEquals(0, ((ListView) top.findViewById(R.id.list)).getAdapter().getCount());
	}

	// The map tab stands when no favourite has a position (the place lost it after the
	// list showed it), and when its query fails.
	@Test
	public void mapTabWithoutPositionsOrOfflineShowsNoMarker() throws Exception {
		String nome = Backend.unique("Duda");
		ParseUser user = person(nome);
		ParseObject estab = Backend.save("Estabelecimento", "nome", Backend.unique("Bar"), "geoPoint", new ParseGeoPoint(-22.9, -43.2));
		Backend.save("Atividade", "tipo", "favorito", "usuario", user, "estabelecimento", estab);
		final TopGNTActivity top = openPerson(nome);
		final ListView list = (ListView) top.findViewById(R.id.list);
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The position is removed only after the list has shown the place, so the map query runs
		// against a favourite that has lost its geoPoint.
		estab.remove("geoPoint");
		estab.save();
		try {
			assertTrue(markersOnMapTab(top).isEmpty());
		} finally {
			estab.put("geoPoint", new ParseGeoPoint(-22.9, -43.2));
			estab.save();
		}
		Backend.offline();
		// Selecting the list tab first makes markersOnMapTab select the map tab again, so the
		// map's query runs while offline.
		top.getActionBar().selectTab(top.getActionBar().getTabAt(0));
		assertTrue(markersOnMapTab(top).isEmpty());
	}

	/** Selects the map tab and waits until its map shows that many markers. */
	private static GoogleMap map(TopGNTActivity top, int markers) {
		top.getActionBar().selectTab(top.getActionBar().getTabAt(1));
		// A one-element array lets the lambda hand back the map, because a local captured by a
		// lambda must be effectively final.
		final GoogleMap[] map = new GoogleMap[1];
		Backend.waitFor(() -> {
			Fragment tab = top.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// While tabs switch, content_frame may hold another fragment, so the map stays null
			// until it holds the map tab's fragment.
			map[0] = tab instanceof ListEstabelecimentosFragmentMapaTop
					? ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map)).getMap() : null;
			// The wait is for the exact count, so extra markers do not end it either.
			return map[0] != null && map[0].getMarkers().size() == markers;
		});
		return map[0];
	}

	/** Selects the map tab and gives its queries two seconds to answer. */
	private static List<Marker> markersOnMapTab(TopGNTActivity top) {
		top.getActionBar().selectTab(top.getActionBar().getTabAt(1));
		// An absence of markers cannot be waited for, so a fixed two-second deadline is polled
		// through Backend.waitFor instead.
		final long end = System.currentTimeMillis() + 2000;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
		Fragment tab = top.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// This assumes content_frame holds the map tab's fragment once the deadline has passed.
		return ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
	}
}

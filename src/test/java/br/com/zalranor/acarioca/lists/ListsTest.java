/*
 * Robolectric tests that walk the app's browsing screens from HomeActivity: drawer categories to
 * SubcategoryActivity, subcategories to the place lists and their map tab, and the home shortcuts
 * to the near, popular and events lists. Each test first saves its rows through Backend, then
 * builds an activity from the intent the previous screen started, so the data comes from the
 * backend the app queries. The static helpers build those intents, read rows through the adapters
 * and tap rows. setUp resets Backend and grants location before each test, and restoreZone puts
 * back the default time zone that the events test changes.
 */
package br.com.zalranor.acarioca.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.EstabelecimentoListActivity;
import br.com.zalranor.acarioca.activity.EstabelecimentoNearListActivity;
import br.com.zalranor.acarioca.activity.EventoListActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.SubcategoryActivity;
import br.com.zalranor.acarioca.drawer.NavDrawerItem;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragment;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragmentMapa;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

/** From the drawer and the home screen to the place lists, the map tab and the events. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Milliseconds in a day, 86,400,000; the 24L makes the product long, and the events test steps
	 * dates by whole days from a UTC midnight with it.
	 */
	static final long DAY = 24L * 3600 * 1000;
	/**
	 * Captured when the test instance is built, before any test body changes the default, so
	 * restoreZone can put the original back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;

	@Before
	public void setUp() {
		// The Application from Backend.reset is the Context behind locate, the language setting
		// and the hand-built intents.
		app = Backend.reset();
		// Grants both fine and coarse location on the shadow, so code that checks these
		// permissions finds them granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void restoreZone() {
		// Both the JDK and the Joda default are reset, because homeOpensTheUpcomingEvents sets
		// both; otherwise later tests in the same JVM would run in its zone.
		TimeZone.setDefault(zone);
		DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
	}

	// Helpers shared with FilterTest.

	/** The device's last GPS fix. */
	static void locate(Context context, double lat, double lon) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		// The fix carries the current clock as its time.
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Enabling the provider and setting its last location on the shadow means
		// getLastKnownLocation(GPS_PROVIDER) returns this fix.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** A place (Estabelecimento with its Endereco) of the subcategory, plus other columns. */
	static ParseObject place(String nome, ParseObject sub, String bairro, String zona, double lat, double lon, Object... more) {
		// Each place gets its own Endereco; logradouro and numero give the "Rua Um 10" the map
		// snippet test looks for.
		ParseObject endereco = Backend.save("Endereco", "logradouro", "Rua Um", "numero", 10, "bairro", bairro, "zona", zona);
		// A flat key, value, key, value list; the defaults come first and the pairs in more are
		// appended after them, so a key such as checkin_counter passed in more appears twice, its
		// later pair holding the test's value.
		List<Object> kv = new ArrayList<Object>(Arrays.asList("nome", nome, "subcategoria", sub, "endereco", endereco,
				"geoPoint", new ParseGeoPoint(lat, lon), "image_icon", Backend.SERVER + "none.png", "checkin_counter", 0));
		kv.addAll(Arrays.asList(more));
		// The saved Estabelecimento is returned so tests can compare its object id with the
		// idEstabelecimento extra.
		return Backend.save("Estabelecimento", kv.toArray());
	}

	static HomeActivity home() {
		// setup() runs the activity through create, start and resume, so its views and fragments
		// exist on return.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the next intent the shadow recorded as started from that activity; if none was
		// started this is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the intent hands its extras to the new activity; the unchecked cast
		// matches the class asserted above.
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list's rows once loaded: the text of each row's view id. */
	static List<String> rows(final ListView list, int textId) {
		// The adapter is set only once the screen's load finishes, so rows are read after that
		// condition holds.
		Backend.waitFor(() -> list.getAdapter() != null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row each time; textId must name a
			// TextView in the row layout.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	static List<String> titles(Activity activity) {
		// Place lists and near lists share the R.id.list view and the R.id.title row text.
		return rows((ListView) activity.findViewById(R.id.list), R.id.title);
	}

	static Intent tap(Activity activity, ListView list, int position) {
		// The row's position doubles as its id; the return value is the intent the click started,
		// or null if it started none.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the category's row in HomeActivity's drawer and starts the screen it opens. */
	static SubcategoryActivity openCategory(HomeActivity home, final String label) {
		final ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// The drawer is filled once its categories load, so the label's row is looked for until
		// present, then looked up again because the condition's result is not kept.
		Backend.waitFor(() -> position(drawer, label) >= 0);
		int row = position(drawer, label);
		drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
		return next(home, SubcategoryActivity.class);
	}

	/**
	 * Linear search over the drawer items by exact label: the first match wins on duplicates and
	 * -1 means absent.
	 */
	private static int position(ListView drawer, String label) {
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (label.equals(((NavDrawerItem) drawer.getAdapter().getItem(i)).getLabel())) {
				return i;
			}
		}
		return -1;
	}

	private static ListView subcategories(Activity activity, int count) {
		final ListView list = (ListView) activity.findViewById(R.id.subcategory);
		// The count must match exactly: the subcategories plus the leading show-all row, so two
		// subcategories give 3.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	// A drawer category opens its subcategories, in the chosen language.
	@Test
	public void drawerCategoryShowsItsSubcategoriesInTheChosenLanguage() {
		// Purging Categoria leaves only this test's categories in the drawer; the unique suffix u
		// keeps names apart from rows saved by other tests.
		Backend.purge("Categoria");
		// With "en" chosen, the drawer label, the key extra and the rows use descricao_en, and the
		// leading row reads "Show All".
		UtilManager.setLanguageChoose(app, "en");
		String u = Backend.unique("");
		ParseObject cat = Backend.save("Categoria", "descricao_pt", "Comer" + u, "descricao_en", "Eat" + u, "ordem", 1);
		Backend.save("Subcategoria", "descricao_pt", "Bares" + u, "descricao_en", "Bars" + u, "categoria", cat, "tem_mapa", true);
		Backend.save("Subcategoria", "descricao_pt", "Cafes" + u, "descricao_en", "Coffee" + u, "categoria", cat, "tem_mapa", false);
		ParseObject other = Backend.save("Categoria", "descricao_pt", "Ver" + u, "descricao_en", "See" + u, "ordem", 2);
		Backend.save("Subcategoria", "descricao_pt", "Museus" + u, "descricao_en", "Museums" + u, "categoria", other);

		SubcategoryActivity screen = openCategory(home(), "Eat" + u);
		assertEquals("Eat" + u, screen.getIntent().getStringExtra("key"));
		// Museums belongs to the other category and must not appear; the two subcategories' order
		// is not asserted, hence the set comparison.
		List<String> shown = rows(subcategories(screen, 3), R.id.title);
		assertEquals("Show All", shown.get(0));
		assertEquals(new HashSet<String>(Arrays.asList("Bars" + u, "Coffee" + u)), new HashSet<String>(shown.subList(1, 3)));
	}

	// A subcategory opens its places by name; each row shows name, bairro and the new
	// mark, and a tap opens the detail with its extras.
	@Test
	public void subcategoryListsItsPlacesByNameAndARowOpensTheDetail() {
		Backend.purge("Categoria");
		String u = Backend.unique("");
		ParseObject cat = Backend.save("Categoria", "descricao_pt", "Comer" + u, "descricao_en", "Eat" + u);
		ParseObject sub = Backend.save("Subcategoria", "descricao_pt", "Bares" + u, "descricao_en", "Bars" + u, "categoria", cat, "tem_mapa", false);
		// Saved as B, C, A so that insertion order differs from name order; novo "1" shows the new
		// mark on Bar B, while "0" on Bar A and no value on Bar C are expected hidden only for A.
		place("Bar B" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "novo", "1");
		place("Bar C" + u, sub, "Leblon", "Zona Sul", -22.98, -43.22);
		ParseObject a = place("Bar A" + u, sub, "Tijuca", "Zona Norte", -22.92, -43.23, "novo", "0");

		SubcategoryActivity screen = openCategory(home(), "Comer" + u);
		ListView subs = subcategories(screen, 2);
		assertEquals(Arrays.asList("Ver Todos", "Bares" + u), rows(subs, R.id.title));
		Intent toList = tap(screen, subs, 1);
		assertEquals("Bares" + u, toList.getStringExtra("key"));
		EstabelecimentoListActivity list = Robolectric.buildActivity(EstabelecimentoListActivity.class, toList).setup().get();

		// Rows come out by name, A, B, C, whatever the save order.
		assertEquals(Arrays.asList("Bar A" + u, "Bar B" + u, "Bar C" + u), titles(list));
		ListView rows = (ListView) list.findViewById(R.id.list);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Tijuca", ((TextView) first.findViewById(R.id.subtitle)).getText().toString());
		// Row 0 is Bar A with novo "0", so its mark is GONE; row 1 is Bar B with novo "1", so its
		// mark is VISIBLE.
		assertEquals(View.GONE, first.findViewById(R.id.new_estab_info).getVisibility());
		assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.new_estab_info).getVisibility());

		Intent detail = tap(list, rows, 0);
		assertEquals(EstabelecimentoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(a.getObjectId(), detail.getStringExtra("idEstabelecimento"));
		assertTrue(detail.getBooleanExtra("isList", false));
		// contatolocalhome2 carries the tapped row's position, 0 here; the -1 default tells a
		// missing extra from row 0.
		assertEquals(0, detail.getIntExtra("contatolocalhome2", -1));
	}

	// "Ver Todos" lists every subcategory's places and its map tab shows them as markers
	// whose info window opens the detail.
	@Test
	public void showAllListsTheCategoryAndItsMapTabOpensTheDetail() {
		Backend.purge("Categoria");
		String u = Backend.unique("");
		ParseObject cat = Backend.save("Categoria", "descricao_pt", "Comer" + u, "descricao_en", "Eat" + u);
		// Both subcategories have tem_mapa true, and the show-all intent is expected to carry
		// has_map true.
		ParseObject bares = Backend.save("Subcategoria", "descricao_pt", "Bares" + u, "categoria", cat, "tem_mapa", true);
		ParseObject cafes = Backend.save("Subcategoria", "descricao_pt", "Cafes" + u, "categoria", cat, "tem_mapa", true);
		place("Bar" + u, bares, "Lapa", "Zona Centro", -22.91, -43.18);
		ParseObject cafe = place("Cafe" + u, cafes, "Leblon", "Zona Sul", -22.98, -43.22);

		SubcategoryActivity screen = openCategory(home(), "Comer" + u);
		// Row 0 is the show-all row, whose key is the category's own description, so the list
		// spans both subcategories.
		Intent toList = tap(screen, subcategories(screen, 3), 0);
		assertEquals("Comer" + u, toList.getStringExtra("key"));
		assertTrue(toList.getBooleanExtra("has_map", false));
		EstabelecimentoListActivity list = Robolectric.buildActivity(EstabelecimentoListActivity.class, toList).setup().get();
		assertEquals(Arrays.asList("Bar" + u, "Cafe" + u), titles(list));

		// Tab 1 is the map; the fragment swap does not happen at once, so the content frame is
		// checked until it holds the map fragment.
		list.getActionBar().selectTab(list.getActionBar().getTabAt(1));
		final EstabelecimentoListActivity shown = list;
		Backend.waitFor(() -> shown.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListEstabelecimentosFragmentMapa);
		final GoogleMap map = ((SupportMapFragment) shown.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		Backend.waitFor(() -> map.getMarkers().size() == 2);
		// Marker order is not fixed, so the Cafe marker is picked by title.
		Marker marker = map.getMarkers().get(0).getTitle().equals("Cafe" + u) ? map.getMarkers().get(0) : map.getMarkers().get(1);
		marker.showInfoWindow();
		assertEquals("Cafe" + u, ((TextView) marker.getInfoWindowView().findViewById(R.id.title)).getText().toString());
		String snippet = ((TextView) marker.getInfoWindowView().findViewById(R.id.snippet)).getText().toString();
		assertTrue(snippet, snippet.contains("Rua Um 10") && snippet.contains("Leblon"));
		assertTrue(map.clickInfoWindow(marker));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(EstabelecimentoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(cafe.getObjectId(), detail.getStringExtra("idEstabelecimento"));
		// The Cafe's position in the list sorted Bar, Cafe is 1, and the info window click passes
		// that position.
		assertEquals(1, detail.getIntExtra("contatolocalhome2", -1));
	}

	// "Ver Todos" of a category without subcategories finds nothing, not the places
	// that have no subcategory.
	@Test
	public void showAllOfACategoryWithoutSubcategoriesFindsNothing() throws Exception {
		Backend.purge("Categoria");
		String u = Backend.unique("");
		Backend.save("Categoria", "descricao_pt", "Vazia" + u, "descricao_en", "Empty" + u);
		// The place is first saved under a subcategory of another category, then its subcategoria
		// is removed and saved again, so it has none at all.
		ParseObject loose = place("Solto" + u, Backend.save("Subcategoria", "descricao_pt", "Outra" + u,
				"categoria", Backend.save("Categoria", "descricao_pt", "Outra" + u)), "Lapa", "Zona Centro", -22.91, -43.18);
		loose.remove("subcategoria");
		loose.save();

		SubcategoryActivity screen = openCategory(home(), "Vazia" + u);
		EstabelecimentoListActivity list = Robolectric.buildActivity(EstabelecimentoListActivity.class,
				tap(screen, subcategories(screen, 1), 0)).setup().get();
		assertTrue(titles(list).isEmpty());
		// An empty result must show the nohaveresult view.
		assertEquals(View.VISIBLE, list.findViewById(R.id.nohaveresult).getVisibility());
	}

	// HomeFragment's near list: the places nearest the device first.
	@Test
	public void homeOpensTheNearList() {
		// A new random point each run, latitude -60 to -59 and longitude -100 to -99, so places
		// saved by earlier runs are unlikely to lie nearer than these three.
		double lat = -60 + Math.random(), lon = -100 + Math.random();
		locate(app, lat, lon);
		String u = Backend.unique("");
		ParseObject sub = Backend.save("Subcategoria", "descricao_pt", "Bares" + u);
		// Saved out of order at 0.002, 0.001 and 0.003 degrees north of the fix; nearest first
		// gives Perto1, Perto2, Perto3.
		place("Perto2" + u, sub, "Lapa", "Zona Centro", lat + 0.002, lon);
		place("Perto1" + u, sub, "Lapa", "Zona Centro", lat + 0.001, lon);
		place("Perto3" + u, sub, "Lapa", "Zona Centro", lat + 0.003, lon);

		HomeActivity home = home();
		home.findViewById(R.id.home_near_all).performClick();
		EstabelecimentoNearListActivity near = next(home, EstabelecimentoNearListActivity.class);
		assertEquals(lat, near.getIntent().getDoubleExtra("latitude", 0), 1e-9);
		// Only the first three rows are checked, since other places may follow them.
		assertEquals(Arrays.asList("Perto1" + u, "Perto2" + u, "Perto3" + u), titles(near).subList(0, 3));
	}

	// HomeFragment's popular list: most check-ins first.
	@Test
	public void homeOpensThePopularList() {
		Backend.purge("Estabelecimento");
		// The current time in milliseconds serves as a large counter: Pop1 gets top, Pop2 top - 1
		// and Pop3 top - 2, so most check-ins first gives Pop1, Pop2, Pop3.
		long top = System.currentTimeMillis();
		String u = Backend.unique("");
		ParseObject sub = Backend.save("Subcategoria", "descricao_pt", "Bares" + u);
		place("Pop2" + u, sub, "Lapa", "Zona Centro", -22.9, -43.2, "checkin_counter", top - 1);
		place("Pop3" + u, sub, "Lapa", "Zona Centro", -22.9, -43.2, "checkin_counter", top - 2);
		place("Pop1" + u, sub, "Lapa", "Zona Centro", -22.9, -43.2, "checkin_counter", top);

		HomeActivity home = home();
		home.findViewById(R.id.home_popular_all).performClick();
		EstabelecimentoListActivity popular = next(home, EstabelecimentoListActivity.class);
		assertEquals(Arrays.asList("Pop1" + u, "Pop2" + u, "Pop3" + u), titles(popular).subList(0, 3));
	}

	// An empty list shows its "nothing found" view, not the spinner: the popular list filtered
	// (FilterActivity's extras) to a bairro without places.
	@Test
	public void anEmptyListShowsNothingFound() {
		home();
		Intent i = new Intent(app, EstabelecimentoListActivity.class);
		i.putExtra("nearEstab", false);
		i.putExtra("tipo", "popular");
		i.putExtra("bairrosActive", true);
		// The bairros extra is a comma-terminated list holding one unique name that no place has.
		i.putExtra("bairros", Backend.unique("Nenhum") + ",");
		EstabelecimentoListActivity popular = Robolectric.buildActivity(EstabelecimentoListActivity.class, i).setup().get();
		assertTrue(titles(popular).isEmpty());
		// After an empty result, the spinner must be GONE and the nohaveresult view VISIBLE.
		assertEquals(View.GONE, popular.findViewById(R.id.progressAguarde).getVisibility());
		assertEquals(View.VISIBLE, popular.findViewById(R.id.nohaveresult).getVisibility());
	}

	// With the network gone, the place list, its map tab and the popular list stop
	// waiting instead of failing.
	@Test
	public void failedQueriesStopTheWaiting() {
		String u = Backend.unique("");
		place("Bar" + u, Backend.save("Subcategoria", "descricao_pt", "Bares" + u, "tem_mapa", true), "Lapa", "Zona Centro", -22.91, -43.18);
		home();
		// Going offline comes after HomeActivity is built, so only the queries of the activities
		// built later fail.
		Backend.offline();
		Intent i = new Intent(app, EstabelecimentoListActivity.class);
		i.putExtra("key", "Bares" + u);
		i.putExtra("has_map", true);
		final EstabelecimentoListActivity list = Robolectric.buildActivity(EstabelecimentoListActivity.class, i).setup().get();
		// The place list's spinner must reach GONE despite the failed query; then tab 1 brings the
		// map fragment.
		Backend.waitFor(() -> list.findViewById(R.id.progressAguarde).getVisibility() == View.GONE);
		list.getActionBar().selectTab(list.getActionBar().getTabAt(1));
		// linearMapa exists only once the map fragment's view is attached, hence the null check
		// before its visibility.
		Backend.waitFor(() -> list.findViewById(R.id.linearMapa) != null && list.findViewById(R.id.linearMapa).getVisibility() == View.GONE);

		i = new Intent(app, EstabelecimentoListActivity.class);
		i.putExtra("tipo", "popular");
		i.putExtra("bairrosActive", true);
		// u is used as a bairro name that no place has.
		i.putExtra("bairros", u + ",");
		final EstabelecimentoListActivity popular = Robolectric.buildActivity(EstabelecimentoListActivity.class, i).setup().get();
		Backend.waitFor(() -> popular.findViewById(R.id.progressAguarde).getVisibility() == View.GONE);
	}

	// Upcoming events by start date, with day, month, name, subcategory and bairro; a tap
	// opens the place's detail on a list that holds it.
	@Test
	public void homeOpensTheUpcomingEvents() throws Exception {
		Backend.purge("Evento");
		TimeZone rio = TimeZone.getTimeZone("America/Sao_Paulo");
		// The default zone is set in both the JDK and Joda, and restoreZone undoes it after the
		// test.
		TimeZone.setDefault(rio);
		DateTimeZone.setDefault(DateTimeZone.forTimeZone(rio));
		String u = Backend.unique("");
		ParseObject sub = Backend.save("Subcategoria", "descricao_pt", "Shows" + u);
		ParseObject casa = place("Casa" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18);
		// Integer division truncates to midnight UTC: for example 129,600,000 ms / DAY = 1, times
		// DAY = 86,400,000.
		long today = System.currentTimeMillis() / DAY * DAY; // midnight UTC, as dates are kept
		Date first = new Date(today + 40 * DAY);
		Backend.save("Evento", "nome", "Eb" + u, "estabelecimento", casa, "data_inicio", new Date(today + 41 * DAY), "data_fim", new Date(today + 45 * DAY));
		Backend.save("Evento", "nome", "Ec" + u, "estabelecimento", casa, "data_inicio", new Date(today - 10 * DAY), "data_fim", new Date(today - 3 * DAY));
		// Ea starts on day 40 and Eb on day 41 from today, while Ec ended 3 days ago; the list
		// must put Ea before Eb and leave Ec out.
		Backend.save("Evento", "nome", "Ea" + u, "estabelecimento", casa, "data_inicio", first, "data_fim", new Date(today + 42 * DAY));

		HomeActivity home = home();
		home.findViewById(R.id.home_events).performClick();
		EventoListActivity events = next(home, EventoListActivity.class);
		ListView list = (ListView) events.findViewById(R.id.list);
		List<String> names = rows(list, R.id.eventTitle);
		assertTrue(names.indexOf("Ea" + u) >= 0 && names.indexOf("Ea" + u) < names.indexOf("Eb" + u));
		assertEquals(-1, names.indexOf("Ec" + u));

		int row = names.indexOf("Eb" + u);
		View view = list.getAdapter().getView(names.indexOf("Ea" + u), null, list);
		SimpleDateFormat day = new SimpleDateFormat("dd"), month = new SimpleDateFormat("MMMM");
		// The assertions require the UTC calendar day. In America/Sao_Paulo, which is behind UTC,
		// midnight UTC is still the previous evening, so formatting in the default zone would give
		// the day before.
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		month.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(day.format(first), ((TextView) view.findViewById(R.id.day_event)).getText().toString());
		assertEquals(month.format(first), ((TextView) view.findViewById(R.id.month_event)).getText().toString());
		assertEquals("Shows" + u, ((TextView) view.findViewById(R.id.eventCategory)).getText().toString());
		// The address row joins the place name and its bairro with " - ".
		assertEquals("Casa" + u + " - Lapa", ((TextView) view.findViewById(R.id.eventAddress)).getText().toString());

		Intent detail = tap(events, list, row);
		assertEquals(casa.getObjectId(), detail.getStringExtra("idEstabelecimento"));
		int at = detail.getIntExtra("contatolocalhome2", -1);
		// The position is an index into the static ListEstabelecimentosFragment.listObjects, so it
		// must be in range and point at casa's row.
		assertTrue(at >= 0 && at < ListEstabelecimentosFragment.listObjects.size());
		assertEquals(casa.getObjectId(), ListEstabelecimentosFragment.listObjects.get(at).getObjectId());
	}

	// The events list offline hides its spinner and stands, with no rows.
	@Test
	public void eventsOfflineHideTheSpinner() {
		HomeActivity home = home();
		home.findViewById(R.id.home_events).performClick();
		// Going offline after the click but before the activity is built makes its query fail.
		Backend.offline();
		EventoListActivity events = next(home, EventoListActivity.class);
		Backend.waitFor(() -> events.findViewById(R.id.progressAguarde).getVisibility() == View.GONE);
		// After the failed query no adapter is ever set, so the list has no rows.
		assertEquals(null, ((ListView) events.findViewById(R.id.list)).getAdapter());
	}
}

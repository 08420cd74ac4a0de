/*
 * Robolectric tests of the filter screen, each checked through its result on the list. Each test
 * seeds places of a fresh Subcategoria named "Bares" plus a unique suffix. It opens that
 * subcategory's EstabelecimentoListActivity after HomeActivity, opens FilterActivity from the
 * list's filter menu item, sets choices through the row dialogs and applies them. Applying starts
 * a new list, whose titles are compared with the expected places. pick ticks a dialog's checkbox
 * rows by item and choose clicks a single option, and both then confirm the dialog. The place,
 * titles, next, home and locate helpers come from ListsTest.
 */
package br.com.zalranor.acarioca.lists;

import static br.com.zalranor.acarioca.lists.ListsTest.next;
import static br.com.zalranor.acarioca.lists.ListsTest.place;
import static br.com.zalranor.acarioca.lists.ListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoListActivity;
import br.com.zalranor.acarioca.activity.FilterActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragmentMapa;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The list's filter screen, each choice through FilterActivity's result and the list. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	private Application app;
	/**
	 * A unique suffix added to every name, so only this test's places and bairros are matched.
	 */
	private String u;
	/**
	 * The subcategory that every place in the test belongs to.
	 */
	private ParseObject sub;

	@Before
	public void setUp() {
		app = Backend.reset();
		// Proximity ordering needs a location, so both location permissions are granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The filter's choices live in HomeActivity's statics, which outlive a test here.
		HomeActivity.zones = new ArrayList<String>();
		HomeActivity.bairrosSelect = new ArrayList<String>();
		HomeActivity.selectedPrices = new ArrayList<String>();
		HomeActivity.formas = new ArrayList<String>();
		HomeActivity.allItens = false;
		HomeActivity.allItensBairros = false;
		u = Backend.unique("");
		sub = Backend.save("Subcategoria", "descricao_pt", "Bares" + u, "tem_mapa", false);
	}

	/** The subcategory's list as its row opens it (HomeActivity first, as the app starts). */
	private EstabelecimentoListActivity list() {
		return list(false);
	}

	private EstabelecimentoListActivity list(boolean hasMap) {
		ListsTest.home();
		Intent i = new Intent(app, EstabelecimentoListActivity.class);
		// The key is the subcategory's descricao_pt, which selects the places to list.
		i.putExtra("key", "Bares" + u);
		// has_map controls whether the list shows the map tab. Only the map test passes true and
		// selects tab 1.
		i.putExtra("has_map", hasMap);
		return Robolectric.buildActivity(EstabelecimentoListActivity.class, i).setup().get();
	}

	private FilterActivity filter(EstabelecimentoListActivity list) {
		titles(list);
		shadowOf(list).clickMenuItem(R.id.filter);
		// Returns the FilterActivity built from the intent the menu click started.
		return next(list, FilterActivity.class);
	}

	private Dialog open(FilterActivity filter, int row) {
		// The latest dialog is remembered before the click, so the wait ends on the dialog this
		// click opens and not on one left from an earlier pick.
		Dialog before = ShadowDialog.getLatestDialog();
		filter.findViewById(row).performClick();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the row's dialog, ticks the rows whose item is one of the values and confirms. */
	private void pick(FilterActivity filter, int row, int listId, int ok, String... values) {
		Dialog dialog = open(filter, row);
		ListView rows = (ListView) dialog.findViewById(listId);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Items are matched with equals against the given values, so each value must equal a
			// shown item such as "Zona Sul". A value with no matching item ticks nothing.
			if (Arrays.asList(values).contains(rows.getAdapter().getItem(i))) {
				((CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(R.id.cbCheckItem)).setChecked(true);
			}
		}
		// Confirming copies the ticked rows into the filter screen's choice.
		dialog.findViewById(ok).performClick();
	}

	private void choose(FilterActivity filter, int row, int option, int ok) {
		Dialog dialog = open(filter, row);
		dialog.findViewById(option).performClick();
		dialog.findViewById(ok).performClick();
	}

	private EstabelecimentoListActivity apply(FilterActivity filter) {
		filter.findViewById(R.id.tvFilterOk).performClick();
		return next(filter, EstabelecimentoListActivity.class);
	}

	/** The box of the dialog list's row at the position, bound on the given row view (null: a new one). */
	private static CheckBox box(ListView rows, int position, Object recycled) {
		// Passing the parent of an earlier box makes the adapter rebind that same row view for
		// another position.
		return (CheckBox) rows.getAdapter().getView(position, (View) recycled, rows).findViewById(R.id.cbCheckItem);
	}

	private static String text(FilterActivity filter, int id) {
		return ((TextView) filter.findViewById(id)).getText().toString();
	}

	private static HashSet<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	// Order by proximity, alphabetical and news.
	@Test
	public void ordersByProximityNameAndNews() {
		// The device is placed at latitude -22.90. B (-22.91) is nearest, then C (-22.92), then A
		// (-22.95), which gives the expected order B, C, A.
		ListsTest.locate(app, -22.90, -43.20);
		place("A" + u, sub, "Lapa", "Zona Centro", -22.95, -43.20, "novo", "0");
		place("C" + u, sub, "Lapa", "Zona Centro", -22.92, -43.20, "novo", "1");
		// C is the only place with novo "1", so ordering by news puts it first.
		place("B" + u, sub, "Lapa", "Zona Centro", -22.91, -43.20, "novo", "0");

		FilterActivity filter = filter(list());
		choose(filter, R.id.rlOrderBy, R.id.rlOderByProx, R.id.tvOrderOk);
		EstabelecimentoListActivity list = apply(filter);
		assertEquals(Arrays.asList("B" + u, "C" + u, "A" + u), titles(list));

		filter = filter(list);
		choose(filter, R.id.rlOrderBy, R.id.rlOderByAlphabetic, R.id.tvOrderOk);
		list = apply(filter);
		assertEquals(Arrays.asList("A" + u, "B" + u, "C" + u), titles(list));

		filter = filter(list);
		choose(filter, R.id.rlOrderBy, R.id.rlOderByNews, R.id.tvOrderOk);
		assertEquals("C" + u, titles(apply(filter)).get(0));
	}

	// One zone, then several (Endereco.zona).
	@Test
	public void narrowsToOneZoneOrSeveral() {
		place("Sul" + u, sub, "Leblon", "Zona Sul", -22.98, -43.22);
		place("Norte" + u, sub, "Tijuca", "Zona Norte", -22.92, -43.23);
		place("Oeste" + u, sub, "Barra", "Zona Oeste", -23.0, -43.36);

		FilterActivity filter = filter(list());
		pick(filter, R.id.rlZona, R.id.lvZoneList, R.id.tvFilterOkZone, "Zona Sul");
		EstabelecimentoListActivity list = apply(filter);
		assertEquals(Arrays.asList("Sul" + u), titles(list));

		filter = filter(list);
		pick(filter, R.id.rlZona, R.id.lvZoneList, R.id.tvFilterOkZone, "Zona Sul", "Zona Norte");
		// With two zones the order is not checked, so the titles are compared as sets.
		assertEquals(set("Norte" + u, "Sul" + u), new HashSet<String>(titles(apply(filter))));
	}

	// Bairros offered from the Bairro class.
	@Test
	public void narrowsToTheChosenBairros() {
		// The bairro dialog lists Bairro rows, so both bairros are saved before the filter opens.
		Backend.save("Bairro", "nome", "Urca" + u);
		Backend.save("Bairro", "nome", "Gavea" + u);
		place("NaUrca" + u, sub, "Urca" + u, "Zona Sul", -22.95, -43.16);
		place("NaGavea" + u, sub, "Gavea" + u, "Zona Sul", -22.97, -43.23);

		FilterActivity filter = filter(list());
		pick(filter, R.id.rlBairros, R.id.lvList, R.id.tvFilterOk, "Urca" + u);
		assertEquals(Arrays.asList("NaUrca" + u), titles(apply(filter)));
	}

	// Price (preco) together with a payment form (forma_pagamento).
	@Test
	public void narrowsToThePriceAndPaymentForm() {
		place("Barato" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "preco", "$$", "forma_pagamento", "Cartão, Dinheiro");
		place("Caro" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "preco", "$$$", "forma_pagamento", "Cartão");
		place("SoCheque" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "preco", "$$", "forma_pagamento", "Cheque");

		FilterActivity filter = filter(list());
		pick(filter, R.id.rlStatus, R.id.lvPriceList, R.id.tvFilterOkPrice, "$$");
		pick(filter, R.id.rlFormaPagamento, R.id.lvList, R.id.tvFilterOk, "Cartão");
		// Caro is dropped by its price and SoCheque by its payment form. Barato's "Cartão,
		// Dinheiro" matches Cartão within its comma list.
		assertEquals(Arrays.asList("Barato" + u), titles(apply(filter)));
	}

	// Two payment forms list the places that take either.
	@Test
	public void paymentFormsListThePlacesThatTakeAnyOfThem() {
		place("Cartao" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "forma_pagamento", "Cartão, Dinheiro");
		place("Cheque" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "forma_pagamento", "Cheque");
		place("Dinheiro" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "forma_pagamento", "Dinheiro");

		FilterActivity filter = filter(list());
		pick(filter, R.id.rlFormaPagamento, R.id.lvList, R.id.tvFilterOk, "Cartão", "Cheque");
		// Dinheiro takes neither chosen form, so it is the only place dropped.
		assertEquals(set("Cartao" + u, "Cheque" + u), new HashSet<String>(titles(apply(filter))));
	}

	// Two prices list the places at either.
	@Test
	public void pricesListThePlacesAtAnyOfThem() {
		place("Barato" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "preco", "$");
		place("Medio" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "preco", "$$");
		place("Caro" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "preco", "$$$");

		FilterActivity filter = filter(list());
		pick(filter, R.id.rlStatus, R.id.lvPriceList, R.id.tvFilterOkPrice, "$", "$$$");
		// Medio ($$) is dropped even though "$" is a prefix of "$$", which shows that prices match
		// exactly.
		assertEquals(set("Barato" + u, "Caro" + u), new HashSet<String>(titles(apply(filter))));
	}

	// Jobs 2 and 3: a zone together with bairros, both narrow the list.
	@Test
	public void zoneAndBairrosNarrowTogether() {
		Backend.save("Bairro", "nome", "Divisa" + u);
		place("DivisaSul" + u, sub, "Divisa" + u, "Zona Sul", -22.95, -43.16);
		place("DivisaNorte" + u, sub, "Divisa" + u, "Zona Norte", -22.92, -43.23);
		place("Tijuca" + u, sub, "Tijuca", "Zona Norte", -22.92, -43.23);

		FilterActivity filter = filter(list());
		pick(filter, R.id.rlZona, R.id.lvZoneList, R.id.tvFilterOkZone, "Zona Norte");
		pick(filter, R.id.rlBairros, R.id.lvList, R.id.tvFilterOk, "Divisa" + u);
		// DivisaSul fails the zone and Tijuca fails the bairro, so only the place meeting both
		// choices remains.
		assertEquals(Arrays.asList("DivisaNorte" + u), titles(apply(filter)));
	}

	// Accepts pets, home delivery and cuisine; the chosen cuisine stays shown.
	@Test
	public void narrowsToPetsDeliveryAndCuisine() {
		place("Tudo" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "aceitaAnim", "1", "entregaDom", "1", "especialidade_pt", "Italiana, Pizza");
		place("Japa" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "aceitaAnim", "1", "entregaDom", "1", "especialidade_pt", "Japonesa");
		place("SemEntrega" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "aceitaAnim", "1", "especialidade_pt", "Italiana");
		place("SemBicho" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "entregaDom", "1", "especialidade_pt", "Italiana");

		FilterActivity filter = filter(list());
		choose(filter, R.id.rlAceitaAnimais, R.id.rlYes, R.id.tvOrderOk);
		choose(filter, R.id.rlDelivery, R.id.rlYes, R.id.tvOrderOk);
		pick(filter, R.id.rlCulinary, R.id.lvCullinaryList, R.id.tvFilterOkCullinary, "Italiana");
		assertEquals(View.VISIBLE, filter.findViewById(R.id.tvFilterCulinary).getVisibility());
		// Japa fails the cuisine, SemEntrega fails delivery and SemBicho fails pets. "Italiana,
		// Pizza" matches Italiana.
		assertEquals(Arrays.asList("Tudo" + u), titles(apply(filter)));
	}

	// "Todos" ticked after a "Sim" narrows neither pets nor delivery.
	@Test
	public void allAfterAYesNarrowsNeitherPetsNorDelivery() {
		place("Tudo" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "aceitaAnim", "1", "entregaDom", "1");
		place("Nada" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18);
		FilterActivity filter = filter(list());
		for (int row : new int[] { R.id.rlAceitaAnimais, R.id.rlDelivery }) {
			Dialog dialog = open(filter, row);
			dialog.findViewById(R.id.rlYes).performClick();
			((CheckBox) dialog.findViewById(R.id.cbTodosDuoCheck)).setChecked(true);
			dialog.findViewById(R.id.tvOrderOk).performClick();
		}
		assertEquals(set("Tudo" + u, "Nada" + u), new HashSet<String>(titles(apply(filter))));
	}

	// Delivery and cuisine narrow the map tab as they narrow the list.
	@Test
	public void deliveryAndCuisineNarrowTheMapTab() {
		place("Tudo" + u, sub, "Lapa", "Zona Centro", -22.91, -43.18, "entregaDom", "1", "especialidade_pt", "Italiana, Pizza");
		place("Japa" + u, sub, "Lapa", "Zona Centro", -22.92, -43.18, "entregaDom", "1", "especialidade_pt", "Japonesa");
		place("SemEntrega" + u, sub, "Lapa", "Zona Centro", -22.93, -43.18, "especialidade_pt", "Italiana");

		FilterActivity filter = filter(list(true));
		choose(filter, R.id.rlDelivery, R.id.rlYes, R.id.tvOrderOk);
		pick(filter, R.id.rlCulinary, R.id.lvCullinaryList, R.id.tvFilterOkCullinary, "Italiana");
		final EstabelecimentoListActivity list = apply(filter);
		assertEquals(Arrays.asList("Tudo" + u), titles(list));
		list.getActionBar().selectTab(list.getActionBar().getTabAt(1));
		// The map fragment replaces the list in content_frame only after the tab switch has been
		// handled, so the test waits for it.
		Backend.waitFor(() -> list.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ListEstabelecimentosFragmentMapa);
		final GoogleMap map = ((SupportMapFragment) list.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		// The test waits for the first marker, then asserts exactly one, so places filtered out
		// must not show up as markers.
		Backend.waitFor(() -> map.getMarkers().size() > 0);
		assertEquals(1, map.getMarkers().size());
		assertEquals("Tudo" + u, map.getMarkers().get(0).getTitle());
	}

	// A dialog row bound again, or on a recycled row view, shows and keeps its own choice.
	@Test
	public void recycledDialogRowsKeepTheirOwnChoice() {
		FilterActivity filter = filter(list());
		pick(filter, R.id.rlZona, R.id.lvZoneList, R.id.tvFilterOkZone, "Zona Sul");
		Dialog dialog = open(filter, R.id.rlZona);
		ListView rows = (ListView) dialog.findViewById(R.id.lvZoneList);
		// Row 0, ticked by the earlier pick, is rebound on its own row view and unticked, and then
		// row 1 is ticked. The label naming only Zona Norte shows that the untick held.
		box(rows, 0, box(rows, 0, null).getParent()).setChecked(false);
		box(rows, 1, null).setChecked(true);
		dialog.findViewById(R.id.tvFilterOkZone).performClick();
		assertEquals("Zona Norte", text(filter, R.id.tvFilterZona));

		pick(filter, R.id.rlStatus, R.id.lvPriceList, R.id.tvFilterOkPrice, "$$");
		dialog = open(filter, R.id.rlStatus);
		rows = (ListView) dialog.findViewById(R.id.lvPriceList);
		// Row 1 is bound on row 0's view without any click, and the chosen price must stay "$$".
		box(rows, 1, box(rows, 0, null).getParent());
		dialog.findViewById(R.id.tvFilterOkPrice).performClick();
		assertEquals("$$", text(filter, R.id.tvFilterStatus));

		dialog = open(filter, R.id.rlCulinary);
		rows = (ListView) dialog.findViewById(R.id.lvCullinaryList);
		CheckBox italiana = box(rows, 6, null);
		italiana.setChecked(true);
		// Position 6 is ticked, then row 0 is bound on that same view and ticked as well. The
		// label joins both choices with "/", so neither was lost when the view was reused.
		box(rows, 0, italiana.getParent()).setChecked(true);
		dialog.findViewById(R.id.tvFilterOkCullinary).performClick();
		assertEquals("Italiana/Alemã", text(filter, R.id.tvFilterCulinary));
	}

	// Cancel leaves the list as it was; reopened, the screen shows the choices in force.
	@Test
	public void cancelKeepsTheChoicesInForce() {
		place("Sul" + u, sub, "Leblon", "Zona Sul", -22.98, -43.22);
		place("Norte" + u, sub, "Tijuca", "Zona Norte", -22.92, -43.23);
		EstabelecimentoListActivity list = list();

		FilterActivity filter = filter(list);
		pick(filter, R.id.rlZona, R.id.lvZoneList, R.id.tvFilterOkZone, "Zona Norte");
		pick(filter, R.id.rlStatus, R.id.lvPriceList, R.id.tvFilterOkPrice, "$");
		filter.findViewById(R.id.tvFilterCancel).performClick();
		assertTrue(filter.isFinishing());
		// Cancel finishes the screen without starting a new list.
		assertNull(shadowOf(filter).getNextStartedActivity());

		filter = filter(list);
		assertFalse(((TextView) filter.findViewById(R.id.tvFilterZona)).getText().toString().contains("Norte"));
		assertFalse(((TextView) filter.findViewById(R.id.tvFilterStatus)).getText().toString().contains("$"));
		// Neither cancelled choice is in force, so both places are still listed.
		assertEquals(set("Norte" + u, "Sul" + u), new HashSet<String>(titles(apply(filter))));
	}
}

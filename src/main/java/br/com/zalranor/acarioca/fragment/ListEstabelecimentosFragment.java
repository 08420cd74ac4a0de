/*
 * Builds a Parse query for "Estabelecimento" records from the extras of the launching activity's
 * intent and shows the results in a ListView. onCreateView turns each filter extra into a query
 * constraint. These cover order, payment forms, zones, bairros, prices, animals, delivery,
 * cuisines, proximity and popularity. When a "key" extra is present, the key is first resolved to
 * a Subcategoria, or to a Categoria's subcategories, in the user's language, and only then does
 * the main query run. Each completed result goes into the static listObjects and into an
 * EstabelecimentoAdapter. Tapping a row opens EstabelecimentoDetailActivity with the object id and
 * the row's index. The options menu opens FilterActivity with a copy of the same extras.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.FilterActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.adapter.EstabelecimentoAdapter;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListEstabelecimentosFragment extends Fragment implements
		StringsManager {

	/**
	 * Inflated root view; the asynchronous callbacks use it for a Context and to find lineGone, so
	 * it is set before any query is started.
	 */
	private View mainView;
	ListView list;
	EstabelecimentoAdapter adapter;
	Intent i;
	/**
	 * Built up in onCreateView and changed again inside the callbacks (includes, subcategoria
	 * constraint, limit) before findInBackground runs it.
	 */
	ParseQuery<ParseObject> query;
	/**
	 * Read from the "isNearList" extra; when true it adds a whereNear on the latitude/longitude
	 * extras, and it is handed to every adapter.
	 */
	Boolean isNear;
	LinearLayout noHaveResults;
	String[] zonasArray;
	/**
	 * Static, so it is shared by every instance and overwritten by each completed query; the
	 * detail screen's "contatolocalhome2" extra is an index into this list.
	 */
	public static List<ParseObject> listObjects;
	public static List<String> lista;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, 1, Menu.NONE, "Filter").setIcon(R.drawable.filtro);
		inflater.inflate(R.menu.filter, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled; home closes the host activity, and filter starts
		// FilterActivity.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.filter:
			i = new Intent(mainView.getContext(), FilterActivity.class);
			// Copies the launching intent's extras, so FilterActivity receives the same filter
			// keys this list was built from.
			i.replaceExtras(getActivity().getIntent().getExtras());
			getActivity().startActivity(i);
			break;
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mainView = inflater.inflate(R.layout.list_default_estab, container,
				false);
		list = (ListView) mainView.findViewById(R.id.list);
		// getExtras() must not be null, so the host activity has to be started with extras; absent
		// keys read as false or 0.0, and lat/lon only matter when isNear is true.
		isNear = getActivity().getIntent().getExtras().getBoolean("isNearList");
		Double lat = getActivity().getIntent().getExtras().getDouble("latitude");
		Double lon = getActivity().getIntent().getExtras()
				.getDouble("longitude");
		// Final so the callbacks can reach it; every success and error path hides this progress
		// view.
		final LinearLayout linear = (LinearLayout) mainView
				.findViewById(R.id.progressAguarde);
		noHaveResults = (LinearLayout) mainView
				.findViewById(R.id.nohaveresult);

		// Parse is initialized before the first ParseQuery is created below.
		Parse.initialize(mainView.getContext(),
				"YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		query = ParseQuery.getQuery("Estabelecimento");
		// Since && binds before ||, the first test is alpha || (!proxi && !novi && hasKey): with
		// no flags set and a "key" extra the list sorts by nome, while proxi alone sorts nearest
		// first.
		boolean alpha = getActivity().getIntent().getBooleanExtra("order",
				false);
		boolean proxi = getActivity().getIntent().getBooleanExtra(
				"proximidade", false);
		boolean novi = getActivity().getIntent().getBooleanExtra("novidades",
				false);

		// Alphabetical order takes precedence; a subcategory's list is by name unless another
		// order is chosen. "proximidade" sorts by distance from the device, "novidades" puts
		// the new places ("novo") first.
		if (alpha || !proxi && !novi && getActivity().getIntent().hasExtra("key"))
			query.addAscendingOrder("nome");
		else if (proxi) {
			LatLng here = HomeFragment.currentPosition(getActivity());
			query.whereNear("geoPoint", new ParseGeoPoint(here.latitude, here.longitude));
		} else if (novi)
			query.addDescendingOrder("novo");

		// Fetches the pointed-to endereco object with each result instead of a bare pointer.
		query.include("endereco");

		if (getActivity().getIntent().getBooleanExtra("formasActive", false)) {

			// "formas" must be present when formasActive is set; literal "null" pieces are dropped
			// and the rest joined as a regex alternation, e.g. "Visa,null" → "Visa," → ["Visa"] →
			// "Visa".
			String form = getActivity().getIntent().getExtras()
					.getString("formas");
			form = form.replace("null", "");
			String[] formaArray = form.split(",");

			query.whereMatches("forma_pagamento", TextUtils.join("|", formaArray));

		}

		// One Endereco query holds the zone and the bairro choices, so both narrow the list.
		ParseQuery<ParseObject> enderecoQuery = ParseQuery.getQuery("Endereco");
		// Zones are detected by substring, and textZonas2 is always built in the order Sul, Norte,
		// Centro, Oeste; e.g. "Oeste,Sul" → "Zona Sul,Zona Oeste," → ["Zona Sul", "Zona Oeste"],
		// since split drops the trailing empty entry.
		if (getActivity().getIntent().getBooleanExtra("filterZones", false)) {
			if (getActivity().getIntent().getStringExtra("zonaText") != null) {

				String textZonas = getActivity().getIntent().getStringExtra(
						"zonaText");
				String[] zonas = textZonas.split(",");

				boolean haveZoneNorte = false;
				boolean haveZoneSul = false;
				boolean haveZoneCentro = false;
				boolean haveZoneOeste = false;

				String textZonas2 = "";
				if (textZonas.contains("Sul")) {
					textZonas2 += "Zona Sul,";
					haveZoneSul = true;
				}
				if (textZonas.contains("Norte")) {
					textZonas2 += "Zona Norte,";
					haveZoneNorte = true;
				}
				if (textZonas.contains("Centro")) {
					textZonas2 += "Zona Centro,";
					haveZoneCentro = true;
				}
				if (textZonas.contains("Oeste")) {
					textZonas2 += "Zona Oeste,";
					haveZoneOeste = true;
				}

				if ((haveZoneCentro && haveZoneNorte && haveZoneOeste && haveZoneSul)
						|| (!haveZoneCentro && !haveZoneNorte && !haveZoneOeste && !haveZoneSul)) {
					// Não precisa aplicar o filtro, está selecionado todos os
					// itens ou nenhum da lista

				} else {
					String[] arrayZonas = textZonas2.split(",");
					enderecoQuery
							.whereContainedIn("zona", Arrays.asList(arrayZonas));
					// When HomeActivity.allItens is true the zone constraint stays on
					// enderecoQuery, and it only reaches the main query if the bairro filter below
					// links that same query.
					if (!HomeActivity.allItens)
						query.whereMatchesQuery("endereco", enderecoQuery);
				}

			}
		}

		if (getActivity().getIntent().getBooleanExtra("bairrosActive", false)) {

			if (!getActivity().getIntent().getStringExtra("bairros")
					.contains("todos")) {
				enderecoQuery.whereContainedIn(
						"bairro",
						Arrays.asList(getActivity().getIntent()
								.getStringExtra("bairros").replace("null", "")
								.split(",")));
				query.whereMatchesQuery("endereco", enderecoQuery);
			}
		}

		// Price entries are separated by "/", not ",".
		if (getActivity().getIntent().getBooleanExtra("precosActive", false)) {

			// For example "1/2" becomes ["1", "2"], and any preco equal to one of them passes.
			String pr = getActivity().getIntent().getExtras()
					.getString("precos");
			query.whereContainedIn("preco", Arrays.asList(pr.split("/")));

		}

		// "1" is yes; anything else, or nothing, is no.
		if (getActivity().getIntent().hasExtra("animais")) {
			// hasExtra separates an absent key (no constraint) from false, which excludes records
			// whose aceitaAnim is "1".
			if (getActivity().getIntent().getBooleanExtra("animais", false)) query.whereEqualTo("aceitaAnim", "1"); else query.whereNotEqualTo("aceitaAnim", "1");
		}
		if (getActivity().getIntent().hasExtra("entrega")) {
			if (getActivity().getIntent().getBooleanExtra("entrega", false)) query.whereEqualTo("entregaDom", "1"); else query.whereNotEqualTo("entregaDom", "1");
		}
		// The chosen cuisines come joined by "/": any of them in especialidade_pt.
		if (getActivity().getIntent().hasExtra("culinarias"))
			query.whereMatches("especialidade_pt", getActivity().getIntent().getStringExtra("culinarias").replace("/", "|"));

		// Uses the latitude/longitude extras, not the device position that the "proximidade"
		// branch reads.
		if (isNear != null && isNear) {
			ParseGeoPoint localizacaoAtual = new ParseGeoPoint(lat, lon);
			query.whereNear("geoPoint", localizacaoAtual);
		}

		

		if (getActivity().getIntent().hasExtra("tipo")) {
			String tipo = getActivity().getIntent().getExtras()
					.getString("tipo");

			// String.valueOf turns a null "tipo" into the text "null", so contains never throws
			// here.
			if (String.valueOf(tipo).contains(
					"popular")) {

				query.include("endereco");
				query.include("contatos");
				query.include("filiais");
				// With CACHE_ELSE_NETWORK a cached result up to one day old is used before the
				// network is asked.
				query.setMaxCacheAge(TimeUnit.DAYS.toMillis(1));
				query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
				query.orderByDescending("checkin_counter");
			}

		}

		// The main query runs only after one or two lookup queries finish, chained through nested
		// callbacks.
		if (getActivity().getIntent().getExtras().containsKey("key")) {
			final String key = getActivity().getIntent().getStringExtra("key");
			ParseQuery<ParseObject> innerQuery = ParseQuery
					.getQuery("Subcategoria");
			// The description column is chosen by the user's language, so the key is matched
			// against text in that language.
			innerQuery.whereEqualTo("descricao_"
					+ UtilManager.retrieveLanguageFromUser(mainView
							.getContext()), key);

			innerQuery.findInBackground(new FindCallback<ParseObject>() {

				public void done(final List<ParseObject> result,
						ParseException e) {
					// On failure the progress view is hidden and nothing else is shown, neither
					// list nor no-results view.
					if (e != null) {
						linear.setVisibility(View.GONE);
						Log.e("Subcategorias", e.getMessage());
						return;
					}
					// These includes are set here so they apply in both branches below before the
					// main query runs.
					query.include("endereco");
					query.include("contatos");
					query.include("filiais");
					if (result.size() == 0) {
						// No subcategory matches the key: look it up as a category instead
						ParseQuery<ParseObject> categQuery = ParseQuery
								.getQuery("Categoria");
						categQuery.whereEqualTo("descricao_"
								+ UtilManager.retrieveLanguageFromUser(mainView
										.getContext()), key);

						ParseQuery<ParseObject> subQuery = ParseQuery
								.getQuery("Subcategoria");
						// Selects the subcategories whose categoria pointer matches a Categoria
						// with this description.
						subQuery.whereMatchesQuery("categoria", categQuery);
						subQuery.findInBackground(new FindCallback<ParseObject>() {

							public void done(List<ParseObject> result,
									ParseException e) {
								if (e == null) {

									query.whereContainedIn("subcategoria",
											result);
									// parse-server on PostgreSQL reads an empty list as "subcategoria
									// is null", so a category without subcategories asks for no places.
									if (result.isEmpty()) query.setLimit(0);
									query.findInBackground(new FindCallback<ParseObject>() {
										public void done(
												final List<ParseObject> listResult,
												ParseException e) {
											if (e != null) {
												linear.setVisibility(View.GONE);
												Log.e("Estabelecimentos", e.getMessage());
												return;
											}

											// Set before the adapter and click listener exist, so
											// a click's indexOf searches this very list.
											listObjects = listResult;
											ArrayList<HashMap<String, String>> valores = new ArrayList<HashMap<String, String>>();

											linear.setVisibility(View.GONE);

											// An empty result shows the no-results view.
											if (listResult.size() == 0) {
												noHaveResults
														.setVisibility(View.VISIBLE);
											}

											adapter = new EstabelecimentoAdapter(
													mainView.getContext(),
													listResult, isNear, null);
											list.setAdapter(adapter);
											View gone = mainView
													.findViewById(R.id.lineGone);
											// The lineGone view is shown only on the "key" paths;
											// the plain path leaves it as laid out.
											gone.setVisibility(View.VISIBLE);
											list.setOnItemClickListener(new OnItemClickListener() {
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {

													String idItem = listResult
															.get(position)
															.getObjectId();

													Intent i = new Intent(
															view.getContext(),
															EstabelecimentoDetailActivity.class);
													i.putExtra(
															"idEstabelecimento",
															idItem);
													i.putExtra("isList", true);
													// Because listObjects was set to listResult, this
													// gives the row's position, unless another query has
													// since replaced listObjects.
													i.putExtra(
															"contatolocalhome2",
															listObjects
																	.indexOf(listResult
																			.get(position)));
													startActivity(i);

												}
											});
										}
									});

								} else {
									linear.setVisibility(View.GONE);
									Log.e("Subcategorias", e.getMessage());
								}
							}
						});
					} else {
						// Only the first matching subcategory is used when several share the
						// description.
						query.whereEqualTo("subcategoria", result.get(0));
						query.findInBackground(new FindCallback<ParseObject>() {
							public void done(
									final List<ParseObject> listResult,
									ParseException e) {
								if (e != null) {
									linear.setVisibility(View.GONE);
									Log.e("Estabelecimentos", e.getMessage());
									return;
								}

								listObjects = listResult;
								ArrayList<HashMap<String, String>> valores = new ArrayList<HashMap<String, String>>();

								linear.setVisibility(View.GONE);

								if (listResult.size() == 0) {
									noHaveResults.setVisibility(View.VISIBLE);
								}

								adapter = new EstabelecimentoAdapter(
										mainView.getContext(), listResult,
										isNear, null);
								list.setAdapter(adapter);
								View gone = mainView.findViewById(R.id.lineGone);
								gone.setVisibility(View.VISIBLE);
								list.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										String idItem = listResult.get(position)
												.getObjectId();

										Intent i = new Intent(view.getContext(),
												EstabelecimentoDetailActivity.class);
										i.putExtra("idEstabelecimento", idItem);
										i.putExtra("isList", true);
										i.putExtra(
												"contatolocalhome2",
												listObjects.indexOf(listResult
														.get(position)));
										startActivity(i);

									}
								});

							}
						});
					}
				}
			});

		} else {
			// Without a "key" extra the main query runs at once with these includes.
			query.include("endereco");
			query.include("contatos");
			query.include("filiais");
			query.findInBackground(new FindCallback<ParseObject>() {
				public void done(final List<ParseObject> listResult,
						ParseException e) {
					if (e != null) {
						linear.setVisibility(View.GONE);
						Log.e("Estabelecimentos", e.getMessage());
						return;
					}
					listObjects = listResult;

					ArrayList<HashMap<String, String>> valores = new ArrayList<HashMap<String, String>>();

					linear.setVisibility(View.GONE);

					if (listResult.size() == 0) {
						noHaveResults.setVisibility(View.VISIBLE);
					}

					adapter = new EstabelecimentoAdapter(mainView.getContext(),
							listResult, isNear, null);
					list.setAdapter(adapter);
					list.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							String idItem = listResult.get(position)
									.getObjectId();

							Intent i = new Intent(view.getContext(),
									EstabelecimentoDetailActivity.class);
							i.putExtra("idEstabelecimento", idItem);
							i.putExtra("isList", true);
							// Passes the row position directly instead of looking it up in
							// listObjects.
							i.putExtra("contatolocalhome2", position);
							startActivity(i);

						}
					});

				}
			});
		}

		// Returns at once; the list and the no-results view are filled later, when a callback
		// runs.
		return mainView;
	}

}

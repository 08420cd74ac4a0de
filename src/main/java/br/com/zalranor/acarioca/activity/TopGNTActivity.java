/*
 * Shows the user picked in ListTopGNTActivity under two action-bar tabs: a list tab backed by
 * TabFragment1 and a map tab backed by ListEstabelecimentosFragmentMapaTop. onCreate initializes
 * Parse, reads the selected top object's "usuario" into the static field u, and then builds the
 * tabs. The bar title comes from that user's "nome". Both tabs share one listener that swaps the
 * fragment in the content frame according to tab position. The drawer reuses HomeActivity's cached
 * configuration, and any options item closes the screen.
 */
package br.com.zalranor.acarioca.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSeguidores;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragmentMapaTop;
import br.com.zalranor.acarioca.fragment.TabFragment1;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class TopGNTActivity extends
		ActivityConfigureManager<TopGNTActivity> implements StringsManager {


	LinearLayout aguarde;
	LinearLayout nohaveResults;
	LinearLayout noHaveResults;
	View mainView;
	

	QueryParseBuilder builder = new QueryParseBuilder();

				
	// Variaveis Gerais
	List<ParseObject> listFollowersAndNotFollowers = new ArrayList<>();
	
	// Adapters
	FriendAdapterSelectSeguidores friendAdapter;
	
	// ParseQuerys
	ParseQuery<ParseObject> queryFollowersNotFollowedByMe;
	ParseQuery<ParseObject> queryFollowersFollowedByMe;
	
	//View
	ListView list;
	
	// Outros
	public static ParseUser u;
	
	@Override
	protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
		return HomeActivity.navCache;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Parse.initialize(getApplicationContext(), "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		ListTopGNTActivity.topSelected.getString("foto_grande");
		// ListTopGNTActivity.topSelected must be set before this activity starts, and u must be
		// assigned before addActionBarTabs reads its "nome".
		u = (ParseUser) ListTopGNTActivity.topSelected.get("usuario");

		addActionBarTabs();
	}

	@SuppressLint("NewApi")
	private ActionBar.TabListener tabListener2 = new ActionBar.TabListener() {

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@SuppressLint("NewApi")
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

			// Position 0 is the first tab added, the list tab. Any other position gets the map
			// fragment.
			if (tab.getPosition() == 0) {

				TabFragment1 estabFrag = new TabFragment1();

				// Each selection creates a new fragment instance instead of reusing the previous
				// one, so fragment state is not kept across tab switches.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, estabFrag).commit();

			} else {

				ListEstabelecimentosFragmentMapaTop estabFrag = new ListEstabelecimentosFragmentMapaTop();

				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, estabFrag).commit();

			}
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}
	};

	@SuppressLint("NewApi")
	private void addActionBarTabs() {

		// Add tabs
		disableDrawerIcon();

		LayoutInflater inflater = LayoutInflater.from(this);
		// Two separate layouts are inflated, one per tab, because a single view can sit in only
		// one tab.
		View customView = inflater.inflate(R.drawable.tab_title_lista, null);
		TextView titleTV = (TextView) customView
				.findViewById(R.id.action_custom_title);
		View customView2 = inflater.inflate(R.drawable.tab_title_mapa, null);
		TextView titleTV2 = (TextView) customView2
				.findViewById(R.id.action_custom_title);

		ActionBar.Tab tabLista = getActionBar().newTab().setCustomView(titleTV)
				.setTabListener(tabListener2);
		// The first tab added becomes the selected one, so position 0 is the content shown first.
		getActionBar().addTab(tabLista);

		ActionBar.Tab tabMapa = getActionBar().newTab().setCustomView(titleTV2)
				.setTabListener(tabListener2);
		getActionBar().addTab(tabMapa);

		getActionBar().setTitle(u.getString("nome"));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);

		// The tabs appear only once the action bar is switched to tab navigation mode.
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, home/up included, closes the activity before the superclass sees it.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.top_gnt, menu);
		return true;
	}

	
}

/*
 * Shows the list of establishments described by the launching intent's extras, either as one list
 * fragment or, when the "has_map" extra is true, as two action-bar tabs whose shared listener
 * swaps a list or a map fragment into content_frame. Every fragment gets the intent's extras as
 * its arguments, so the intent must carry an extras Bundle. onCreate also sends an analytics
 * screen view built from SubcategoryActivity.category and the "key" extra. The filter menu action
 * passes the same extras on to FilterActivity.
 */
package br.com.zalranor.acarioca.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.app.aCariocaApp;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragment;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragmentMapa;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@SuppressLint("NewApi")
public class EstabelecimentoListActivity extends ActivityConfigureManager<EstabelecimentoListActivity> implements StringsManager {
	/**
	 * Static, so it is shared by every instance and reloaded from resources on each onCreate; it
	 * is the action bar title when no "key" extra is present.
	 */
	static String TITLE;
	/**
	 * Holds a string resource id chosen in addActionBarTabs. The checks run in order, so "key"
	 * wins: extras with isNearList=true and key present end with R.string.blank.
	 */
	int title;
	/**
	 * Both tabs share this listener, which branches on the tab position: 0 is the list and 1 is
	 * the map. Unselect and reselect do nothing, so tapping the current tab again keeps its
	 * fragment.
	 */
	private ActionBar.TabListener tabListener2 = new ActionBar.TabListener() {

	       @Override
	       public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	       }

	       @SuppressLint("NewApi")
		@Override
	       public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	           if (tab.getPosition() == 0) {
	        	   renderEstabelecimentosFragment();
	           }
	           if (tab.getPosition() == 1){
	        	   // Besides removing an attached map fragment, the code pops one back stack entry
	        	   // and drops every view left in content_frame before the replace below.
	        	   Fragment oldMapFrag = getSupportFragmentManager().findFragmentById(R.id.map);
    				
    				// drop any previous map fragment before showing a fresh one
    				if(oldMapFrag != null) {
    					getSupportFragmentManager().beginTransaction().remove(oldMapFrag).commit();
    					getSupportFragmentManager().popBackStack();
    					ViewGroup container = (ViewGroup)findViewById(R.id.content_frame);
    					if(container != null){
    						container.removeAllViews();
    					}
    				}
         		
        		// A new map fragment is built on each selection, with the intent's extras as its
        		// arguments.
        		ListEstabelecimentosFragmentMapa estabFrag = new ListEstabelecimentosFragmentMapa();
        		estabFrag.setArguments(getIntent().getExtras());
        		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, estabFrag).commit();
	           }
	       }

	       @Override
	       public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	       }
	   };
	
	@Override
	protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
		return HomeActivity.navCache;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.filter,menu);
	    
	    return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TITLE = getResources().getString(R.string.estabelecimentos_title);
		disableDrawerIcon();
		
		// getBoolean returns false when "has_map" is absent, so a missing extra gives the plain
		// list with no tabs.
		Boolean hasMap = getIntent().getExtras().getBoolean("has_map");
		if(hasMap){
			// ActionBar.addTab selects the first tab added to an empty bar, so tab 0 fires
			// onTabSelected and renders the list here.
			addActionBarTabs();
		}
		else{
			renderEstabelecimentosFragment();
		}
		
		String subcategory = getIntent().getExtras().getString("key");
		Tracker tracker = ((aCariocaApp) getApplication()).getTracker(aCariocaApp.TrackerName.APP_TRACKER);
		// For example, category "c" and key "k" give "/app/as-cariocas/android/c/k". A missing
		// "key" extra makes getString return null, and the path then ends in "null".
		tracker.setScreenName("/app/as-cariocas/android/"+SubcategoryActivity.category+"/"+subcategory);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Replaces whatever content_frame holds with a new list fragment. It is called from onCreate
	 * when there is no map and whenever tab 0 is selected.
	 */
	private void renderEstabelecimentosFragment(){
		ListEstabelecimentosFragment estabFrag = new ListEstabelecimentosFragment();
		estabFrag.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, estabFrag).commit();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        // After FilterActivity starts there is no return, so control falls through to default and
        // the superclass result is returned.
        case R.id.filter:
        	Intent i = new Intent(getApplicationContext(), FilterActivity.class);
			i.replaceExtras(getIntent().getExtras());
			startActivity(i);
        default:
            return super.onOptionsItemSelected(item);
		}
		
	}
	
	@Override
	protected void onNavItemSelected(int id, String label) {
		super.onNavItemSelected(id, label);
	}
	
	/**
	 * From each inflated tab layout, only the TextView with id action_custom_title becomes the
	 * tab's custom view. Both tabs use tabListener2.
	 */
	@SuppressLint("NewApi")
	private void addActionBarTabs(){
		LayoutInflater inflater = LayoutInflater.from(this);
	    View customView = inflater.inflate(R.drawable.tab_title_lista, null);
	    TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
		 
		 ActionBar.Tab tabLista = getActionBar().newTab()
	                .setCustomView(titleTV)
	                .setTabListener(tabListener2);
	    
		 getActionBar().addTab(tabLista);
		 
		 View customView2 = inflater.inflate(R.drawable.tab_title_mapa, null);
		 TextView titleTV2 = (TextView) customView2.findViewById(R.id.action_custom_title);
	     ActionBar.Tab tabMapa = getActionBar().newTab()
	                .setCustomView(titleTV2)
	                .setTabListener(tabListener2);

		 getActionBar().addTab(tabMapa);
			
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayUseLogoEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(true);
			
			getActionBar().setDisplayShowCustomEnabled(true);
			
			title = R.string.title_popular_places;  //titulo situação padrao
			
			if(getIntent().getExtras().getBoolean("isNearList")){
				title = R.string.title_near_places;
			}
			if(getIntent().getExtras().containsKey("key")){
				title = R.string.blank;
			}
			
			// The title becomes the "key" extra's text when that extra is present, and TITLE
			// otherwise.
			if(getIntent().getExtras().containsKey("key")){
				getActionBar().setTitle(getIntent().getExtras().get("key").toString());
			}else{
				getActionBar().setTitle(TITLE);
			}
			
			// When "nearEstab" is present it overrides the title set above: true gives
			// lb_locais_proximos and false gives lb_mais_populares.
			if (getIntent().getExtras().containsKey("nearEstab")) {
				if(getIntent().getExtras().getBoolean("nearEstab")){
					
					getActionBar().setTitle(R.string.lb_locais_proximos);
					
				}else{
					
					getActionBar().setTitle(R.string.lb_mais_populares);
				}
				
			}
			
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			getActionBar().setIcon(android.R.color.transparent);
	}

}

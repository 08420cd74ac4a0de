/*
 * Shows upcoming events: onCreate places a ListEventosFragment with no arguments into
 * content_frame. It titles the action bar from proximos_eventos_title, disables the drawer icon
 * and turns on home-as-up. The home item finishes the activity; every other menu item goes to the
 * superclass handler.
 */
package br.com.zalranor.acarioca.activity;

import android.os.Bundle;
import android.view.MenuItem;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.fragment.ListEventosFragment;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;

public class EventoListActivity extends ActivityConfigureManager<EventoListActivity> implements StringsManager {
	private String TITLE;
	
	@Override
	protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
		return HomeActivity.navCache;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TITLE = getResources().getString(R.string.proximos_eventos_title);
		// Unlike the establishment lists, this fragment gets no arguments, so the intent's extras
		// do not reach it.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ListEventosFragment()).commit();
		getActionBar().setIcon(android.R.color.transparent);
		disableDrawerIcon();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setTitle(TITLE);
		
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		// Overriding onMenuItemSelected catches the home item first; any other id is handed to
		// super.onOptionsItemSelected.
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
		}
		
	}
	
	@Override
	protected void onNavItemSelected(int id, String label) {
		super.onNavItemSelected(id, label);
		
	}

}

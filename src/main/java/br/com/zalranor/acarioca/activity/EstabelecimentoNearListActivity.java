/*
 * Shows nearby establishments: onCreate places a ListEstabelecimentosFragment, given the intent's
 * extras as arguments, into content_frame. It titles the action bar with near_places through
 * ActivityConfigureManager.getFontTitle and turns on home-as-up. The drawer reuses the
 * configuration held in HomeActivity.navCache instead of building its own.
 */
package br.com.zalranor.acarioca.activity;

import android.os.Bundle;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragment;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;

public class EstabelecimentoNearListActivity extends ActivityConfigureManager<EstabelecimentoNearListActivity> implements StringsManager {
	@Override
	protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
		return HomeActivity.navCache;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListEstabelecimentosFragment estabFrag = new ListEstabelecimentosFragment();
		estabFrag.setArguments(getIntent().getExtras());
		// replace drops any fragment already in content_frame, so only this list is shown there.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, estabFrag).commit();
		
		getActionBar().setIcon(android.R.color.transparent);
		
			getActionBar().setTitle(ActivityConfigureManager.getFontTitle(getApplicationContext(),getResources().getString(R.string.near_places)));
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayUseLogoEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(true);
	}
	
	@Override
	protected void onNavItemSelected(int id, String label) {
		// Only delegates, so drawer selection behaves exactly as in the superclass.
		super.onNavItemSelected(id, label);
	}

}

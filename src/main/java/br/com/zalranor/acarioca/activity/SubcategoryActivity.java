/*
 * Shows a subcategory screen. It hosts a SubcategoryFragment in the content frame, passes it the
 * launching intent's extras unchanged, and uses the "key" extra as the action-bar title. The same
 * extra is stored in the static category field and appended to the analytics screen path, and one
 * app-view hit is then sent. The drawer reuses HomeActivity's cached configuration, and the home
 * button closes the activity instead of opening the drawer.
 */
package br.com.zalranor.acarioca.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.app.aCariocaApp;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.fragment.SubcategoryFragment;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SubcategoryActivity extends
		ActivityConfigureManager<SubcategoryActivity> {

	public static String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SubcategoryFragment subcategory = new SubcategoryFragment();
		subcategory.setArguments(getIntent().getExtras());

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, subcategory).commit();

		getActionBar().setIcon(android.R.color.transparent);
		disableDrawerIcon();
		// getExtras() is used here without a check, so the intent must carry extras. A missing
		// "key" leaves the title null and makes the screen path end in "null".
		getActionBar().setTitle(getIntent().getExtras().getString("key"));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
		
		// Because the field is public static, the last opened subcategory stays readable from
		// other classes after this activity finishes.
		category = getIntent().getExtras().getString("key");

		// Track
		Tracker t = ((aCariocaApp) getApplication())
				.getTracker(aCariocaApp.TrackerName.APP_TRACKER);
		t.setScreenName("/app/as-cariocas/android/" + category);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.subcategory, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		// Up/home only finishes, so navigation goes back to the previous entry on the back stack
		// rather than to a declared parent activity.
		case android.R.id.home:
			finish();

			break;

		default:
			// Any other item goes to the superclass's options-item handling, and its return value
			// is passed back unchanged.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
		return HomeActivity.navCache;
	}

	@Override
	protected void onNavItemSelected(int id, String label) {
		super.onNavItemSelected(id, label);
	}

}

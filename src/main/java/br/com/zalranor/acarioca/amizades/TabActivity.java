package br.com.zalranor.acarioca.amizades;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.readystatesoftware.viewbadger.BadgeView;

/**
 * Friends screen: followers, following and requests as action bar tabs. The requests tab shows
 * in its BadgeView how many requests HomeActivity.myInvitation holds.
 */
public class TabActivity extends SherlockFragmentActivity {

	public static Tab tabNotificationController;
	public static Activity cacheActivity;
	public static RelativeLayout rlbadge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheActivity = this;

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayHomeAsUpEnabled(true);

		bar.addTab(createTab(R.string.tab_seguidores, new TabFragment1()));
		bar.addTab(createTab(R.string.tab_seguindo, new TabFragment2()));
		tabNotificationController = createTab(R.string.tab_solicitacoes, new TabFragment3());
		bar.addTab(tabNotificationController);

		rlbadge = (RelativeLayout) ((RelativeLayout) tabNotificationController.getCustomView()).getChildAt(1);
		BadgeView badge = (BadgeView) rlbadge.getChildAt(0);
		int c = HomeActivity.myInvitation.size();
		badge.setText(c + "");
		if (c > 0)
			rlbadge.setVisibility(View.VISIBLE);
	}

	private Tab createTab(int title, Fragment fragment) {
		View custom = LayoutInflater.from(this).inflate(R.layout.tab_amizades, null);
		((TextView) custom.findViewById(R.id.tab_title)).setText(title);
		return getSupportActionBar().newTab().setCustomView(custom).setTabListener(new TabListener(fragment));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class TabListener implements ActionBar.TabListener {
		private final Fragment fragment;

		TabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			if (fragment.isDetached())
				ft.attach(fragment);
			else if (!fragment.isAdded())
				ft.add(android.R.id.content, fragment);
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			ft.detach(fragment);
		}

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
		}
	}
}

package br.com.zalranor.acarioca.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import br.com.zalranor.acarioca.fragment.CheckinSocialFragment;

import com.parse.ParseFacebookUtils;

/**
 * Check-in at the place of the idEstabelecimento extra. The results of the Facebook and Twitter
 * screens reach this activity, which hands them to the fragment and to ParseFacebookUtils.
 */
public class CheckinSocialActivity extends FragmentActivity {

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			fragment = new CheckinSocialFragment();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		} else {
			fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}
}

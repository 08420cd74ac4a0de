package br.com.zalranor.acarioca.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.fragment.ChangePassFragment;

/**
 * Settings: change password. Hosts ChangePassFragment.
 */
public class ChangePassActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_change_pass_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ChangePassFragment()).commit();
		}
	}
}

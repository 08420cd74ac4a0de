package br.com.zalranor.acarioca.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.zalranor.acarioca.fragment.ConnectFragmentStep3;

/**
 * Sign-up step 3: hosts ConnectFragmentStep3.
 */
public class ConnectActivityStep3 extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ConnectFragmentStep3()).commit();
		}
	}
}

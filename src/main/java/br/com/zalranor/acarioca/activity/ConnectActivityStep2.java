package br.com.zalranor.acarioca.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.zalranor.acarioca.fragment.ConnectFragmentStep2;

/**
 * Sign-up step 2: hosts ConnectFragmentStep2.
 */
public class ConnectActivityStep2 extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ConnectFragmentStep2()).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts the camera from this activity with code 100.
		if (requestCode == 100) {
			getSupportFragmentManager().findFragmentById(android.R.id.content)
					.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * An Activity, despite its package and name, that shows the guide layout and, when its close
 * button is tapped, returns to HomeActivity and closes itself.
 */
package br.com.zalranor.acarioca.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;

/**
 * The tutorial: one page of text; its close button goes to HomeActivity.
 */
public class GuideFragment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		findViewById(R.id.close_button_guide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				// If a HomeActivity is already in the task, the activities above it are cleared
				// and that instance is brought forward instead of a second one being stacked.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// Removes the guide from the back stack, so Back from home does not reopen it.
				finish();
			}
		});
	}
}

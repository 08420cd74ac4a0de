/*
 * A first-run language screen that reuses the help_1 layout. It presets the radio buttons from the
 * stored language. Tapping a button stores that choice in the "Carioca" preferences and restarts
 * this activity. The arrow sends an analytics event labelled with the choice and opens
 * GuideFragment. onDestroy writes the checked language once more, defaulting to "pt", so each exit
 * or restart leaves a stored value.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.app.aCariocaApp;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

public class LanguageOptionFragment extends SherlockFragmentActivity implements StringsManager{

	private RadioButton pt_br,en_us;
	private ImageView seta;
	/**
	 * Static, so it lasts for the process. The screen-view hit is sent once per process even
	 * though each language tap recreates this activity.
	 */
	private static Boolean isShownOnce = false;
	/**
	 * Taken from the application object and used for both the screen view and the arrow's event.
	 */
	Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Parse.initialize(getApplicationContext(), "YOUR_PARSE_APPLICATION_ID",  "YOUR_PARSE_CLIENT_KEY"); 
		
		setContentView(R.layout.help_1);

		final SharedPreferences pref = getApplicationContext().getSharedPreferences(
				"Carioca", Context.MODE_PRIVATE);

		final Editor editor = pref.edit();
		
		pt_br = (RadioButton) findViewById(R.id.radioPortuguese);
		en_us = (RadioButton) findViewById(R.id.radioEnglish);
		
		seta = (ImageView) findViewById(R.id.seta_direita_off_help1);
		
		tracker = ((aCariocaApp) getApplication()).getTracker(
				aCariocaApp.TrackerName.APP_TRACKER);
		
		if (!isShownOnce) {
			tracker.setScreenName("/app/as-cariocas/android/primeiro-acesso");
			tracker.send(new HitBuilders.AppViewBuilder().build());
			isShownOnce = true;
		}

		seta.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The label uses the first text when pt_br is checked and the second otherwise, so
				// a pair with neither button checked is reported with the second.
				tracker.send(new HitBuilders.EventBuilder()
			   	.setCategory("_trackEvent")
			      .setAction("primeiro-acesso")
			      .setLabel("idioma: "+(pt_br.isChecked()?"Portugu\ufffds":"Ingl\ufffds"))
			      .build());
				
				Intent i = new Intent(getBaseContext(), GuideFragment.class);
				// If GuideFragment is already in the task, the activities above it are cleared
				// instead of stacking another copy. finish then runs onDestroy, which saves the
				// language.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});

		// After clearCheck both buttons are unchecked. A stored value with neither code leaves
		// them that way, and onDestroy will then save "pt".
		pt_br.setChecked(true);
		en_us.setChecked(false);
		RadioGroup rgButton = (RadioGroup) findViewById(R.id.radioGroup2);
		rgButton.clearCheck();

		// A null result becomes "null", which matches neither branch.
		String language = "" + UtilManager.retrieveLanguageFromUser(getApplicationContext());

		if (language.contains("en")) {
			UtilManager.setLanguageChoose(getApplicationContext(),
					"en");
			pt_br.setChecked(false);
			en_us.setChecked(true);
		} else if (language.contains("pt")) {
			UtilManager.setLanguageChoose(getApplicationContext(),
					"pt");
			pt_br.setChecked(true);
			en_us.setChecked(false);
		}
		pt_br.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The remove is applied before the put, so "pt" ends up stored. The restarted
				// instance reads it back and checks the matching button.
				editor.remove("language");
				editor.putString("language", "pt");
				UtilManager.setLanguageChoose(getApplicationContext(),
						"pt");
				en_us.setChecked(false);
				editor.commit();

				Intent i = new Intent(getApplicationContext(),
						LanguageOptionFragment.class);
				startActivity(i);
				finish();
			}
		});

		en_us.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				editor.remove("language");
				editor.putString("language", "en");
				UtilManager.setLanguageChoose(getApplicationContext(),
						"en");
				pt_br.setChecked(false);
				editor.commit();

				Intent i = new Intent(getApplicationContext(),
						LanguageOptionFragment.class);
				startActivity(i);
				finish();
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		
		final SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("Carioca", Context.MODE_PRIVATE);

		final Editor editor = pref.edit();
		
		// If either button was not found, "pt" is written as the default.
		if (pt_br != null && en_us !=null) {
			
			// Any state other than en_us checked, including neither checked, stores "pt".
			if (en_us.isChecked()) {
				editor.remove("language");
				editor.putString("language", "en");
				UtilManager.setLanguageChoose(getApplicationContext(),"en");
				editor.commit();
			} else {
				editor.remove("language");
				editor.putString("language", "pt");
				UtilManager.setLanguageChoose(getApplicationContext(),
						"pt");
				editor.commit();
			}
			
		} else {
			editor.remove("language");
			editor.putString("language", "pt");
			UtilManager.setLanguageChoose(getApplicationContext(),"pt");
			editor.commit();		
		}
		

		// Called after the preference write so the write completes before the activity is torn
		// down.
		super.onDestroy();
	}
	
}

/*
 * Shows a four-page help walkthrough in a ViewPager with a circle indicator, and the adapter
 * builds each page's view on demand. Page 0 holds the language radio buttons. Tapping one stores
 * "language" in the "Carioca" preferences, calls UtilManager.setLanguageChoose and restarts this
 * activity. Page 2 saves the checked language or warns when none is checked. Page 3's close button
 * clears the "firstTime" flag and opens GuideFragment on the first run, and opens HomeActivity
 * after that. The pt_br and en_us fields are shared between pages 0 and 2, so page 2 only acts
 * after page 0 has been built.
 */
package br.com.zalranor.acarioca.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.parse.Parse;
import com.viewpagerindicator.CirclePageIndicator;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class HelpFragment extends SherlockFragmentActivity implements StringsManager {
	
	/**
	 * These are set only when the adapter builds page 0. Page 2 and the click listeners read them,
	 * so they stay null until then.
	 */
	private RadioButton pt_br, en_us;
	/**
	 * Holds this activity for Crouton, which attaches its message to an Activity rather than to
	 * the adapter's context.
	 */
	private Activity main;
	/**
	 * Found in the main layout here, then replaced by page 3's button whenever that page is built.
	 * Only page 3's button gets a listener.
	 */
	private ImageView closeButton;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private CirclePageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This runs on every creation, including each restart caused by a language tap.
		Parse.initialize(getApplicationContext(), "YOUR_PARSE_APPLICATION_ID",  "YOUR_PARSE_CLIENT_KEY"); 
		
		main = this;

        setContentView(
                R.layout.help_main);
        
        getSupportActionBar().hide();
        
        mAdapter = new ViewPagerAdapter();
        
        mViewPager = (ViewPager) findViewById(R.id.pager);
        
        mViewPager.setAdapter(mAdapter);
        
        // Starting on page 0 makes the pager build page 0, which sets pt_br and en_us, before page
        // 2, which reads them (unless a restored state puts the pager on a later page).
        mViewPager.setCurrentItem(0);
        
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator draws one dot per adapter page, so it follows getCount's value of 4.
        mIndicator.setViewPager(mViewPager);
        
        closeButton = (ImageView) findViewById(R.id.close_button_help);        
        
        
        
	}

	public void openHome(){
		
	}
	
	/**
	 * Inflates a fresh view each time the pager asks for a page and removes it in destroyItem.
	 * Nothing is cached, so the checks and listeners in instantiateItem run again whenever a page
	 * is rebuilt, for example after scrolling away and back.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		@SuppressLint("ResourceAsColor")
		@Override
		public Object instantiateItem(View collection, int position) {

			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Stays 0 only for positions outside 0 to 3, which getCount never yields.
			int resId = 0;
			switch (position) {
			case 0:
				resId = R.layout.help_1;
				break;
			case 1:
				resId = R.layout.help_2;
				break;
			case 2:
				resId = R.layout.help_3;
				break;
			case 3:
				resId = R.layout.help_4;
				break;
			}
			View view = inflater.inflate(resId, null);

			// The same "Carioca" file is used by LanguageOptionFragment. The editor is captured by
			// the listeners below and is only committed inside them or in the page 2 branch.
			final SharedPreferences pref = getApplicationContext()
					.getSharedPreferences("Carioca", Context.MODE_PRIVATE);

			final Editor editor = pref.edit();

			if (position == 0) {
				pt_br = (RadioButton) view.findViewById(R.id.radioPortuguese);
				en_us = (RadioButton) view.findViewById(R.id.radioEnglish);
				// Checking pt and then calling clearCheck leaves both buttons unchecked. The
				// stored language below then checks one; if it contains neither "en" nor "pt",
				// both stay unchecked and page 2 shows its warning.
				pt_br.setChecked(true);
				en_us.setChecked(false);
				RadioGroup rgButton = (RadioGroup) view
						.findViewById(R.id.radioGroup2);
				rgButton.clearCheck();

				// Concatenating with "" turns a null result into "null", so contains cannot throw.
				// "null" matches neither branch.
				String language = "" + UtilManager.retrieveLanguageFromUser(getApplicationContext());

				// contains also matches longer codes: "en_US" takes this branch. "en" is tested
				// first.
				if (language.contains("en")) {
					UtilManager.setLanguageChoose(getApplicationContext(),
							"en");
					en_us.setChecked(true);
				} else if (language.contains("pt")) {
					UtilManager.setLanguageChoose(getApplicationContext(),
							"pt");
					pt_br.setChecked(true);
				}
				pt_br.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Within one editor, removes are applied before puts, so "pt" is stored.
						// commit writes synchronously before the restart.
						editor.remove("language");
						editor.putString("language", "pt");
						UtilManager.setLanguageChoose(getApplicationContext(),
								"pt");
						en_us.setChecked(false);
						editor.commit();

						// The new instance rebuilds every page from page 0, rereading the language
						// just stored.
						Intent i = new Intent(getApplicationContext(),
								HelpFragment.class);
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
								HelpFragment.class);
						startActivity(i);
						finish();
					}
				});
			}
			
			// This runs when page 2 is built, not when it is shown. It warns for 8.5 s if no
			// language is checked; otherwise it saves the checked one. A pager restored on a later
			// page builds page 2 before page 0; the language is then left as saved.
			if (position == 2 && pt_br != null) {
				if (!pt_br.isChecked() && !en_us.isChecked()) {
					Configuration config = new Configuration.Builder()
							.setDuration(8500).build();
					Style style = new Style.Builder()
							.setBackgroundColor(R.color.orange2)
							.setConfiguration(config).build();
					Crouton.makeText(main,
							"Selecione uma linguagem : campo obrigatório",
							style).show();
				} else if (pt_br.isChecked()) {

					editor.remove("language");
					editor.putString("language", "pt");
					UtilManager.setLanguageChoose(getApplicationContext(), "pt");
					editor.commit();

				} else if (en_us.isChecked()) {

					editor.remove("language");
					editor.putString("language", "en");
					UtilManager.setLanguageChoose(getApplicationContext(), "en");
					editor.commit();
				}
			}
			
			if (position == 3) {
				closeButton = (ImageView) view.findViewById(R.id.close_button_help);
				closeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// A missing flag reads as true. Because the flag is committed before
						// leaving, only the first tap goes to the guide and later taps go to
						// HomeActivity.
						if (pref.getBoolean("firstTime", true)) {
							// Guarda primeira execucao
							editor.putBoolean("firstTime", false);
							editor.commit();

							Intent i = new Intent(getBaseContext(),
									GuideFragment.class);
							startActivity(i);
							finish();

						} else {

							Intent i = new Intent(getBaseContext(),
									HomeActivity.class);
							startActivity(i);
							finish();
						}

					}
				});
			}
			
			((ViewPager) collection).addView(view, 0);

			return view;
		}

		/**
		 * Removes the same view object that instantiateItem returned as the page key.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public int getCount() {
			// Four pages, matching switch cases 0 to 3.
			return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the view itself, so an identity check is enough.
			return view == ((View) object);
		}

		@Override
		public Parcelable saveState() {
			// Saves no adapter state, so after a restore every page is rebuilt from its layout.
			return null;
		}
	}
	
	
	
}

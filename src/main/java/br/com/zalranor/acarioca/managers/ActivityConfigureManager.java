/*
 * Acts as a base activity that builds the app's navigation drawer and action bar, and sends drawer
 * taps to other screens. configureItens turns a list of Categoria objects plus the login state in
 * HomeActivity.userDTO into drawer entries. The configure*Nav methods wrap either the instance
 * list menuList or a given array into a NavDrawerActivityConfiguration and store it in the static
 * navCache, which every instance shares; both configureItemNav overloads also pass it to
 * updateDrawer. onNavItemSelected compares the tapped label with fixed words and resource strings
 * to open a screen, log out, or open a category. The getFontTitle and getCustomText helpers build
 * bold titles for the action bar.
 */
package br.com.zalranor.acarioca.managers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.Menu;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.ListTopGNTActivity;
import br.com.zalranor.acarioca.activity.SobreActivity;
import br.com.zalranor.acarioca.activity.SubcategoryActivity;
import br.com.zalranor.acarioca.drawer.AbstractNavDrawerActivity;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.drawer.NavDrawerAdapter;
import br.com.zalranor.acarioca.drawer.NavDrawerItem;
import br.com.zalranor.acarioca.drawer.NavMenuItem;
import br.com.zalranor.acarioca.drawer.NavMenuProfile;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.fragment.GuideFragment;
import br.com.zalranor.acarioca.fragment.HelpFragment;
import br.com.zalranor.acarioca.fragment.HomeFragment;
import br.com.zalranor.acarioca.parse.model.Categoria;

import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ActivityConfigureManager<T> extends AbstractNavDrawerActivity {

	static UserDTO userDTO = new UserDTO(false, null, null);

	@Override
	protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
		return null;
	}

	/**
	 * Cache drawer menu adapter configuration.
	 */
	public static NavDrawerActivityConfiguration navCache;

	/**
	 * Drawer entries for this instance. configureItemNav(List) replaces it, addMainInfoInDrawer
	 * appends to it and cleanDrawerItens sets it to null; configureItemNav(boolean),
	 * configureLastNav and configureNavByCache all read its size.
	 */
	List<NavDrawerItem> menuList = new ArrayList<NavDrawerItem>();


	/**
	 * Routing goes by label text, tested in order, and the first match wins. Because contains is
	 * used, a category label holding "Tip" opens ListTopGNTActivity and one holding "About" opens
	 * SobreActivity. A label that matches no test is treated as a category name.
	 */
	@Override
	protected void onNavItemSelected(int id, String label) {
		if(label.contains("Dica") || label.contains("Tip")){
			Intent i = new Intent(getApplicationContext(), ListTopGNTActivity.class);
			startActivity(i);
		}else{
			String language = "";
			// Falls back to "pt" when no language is stored; only the category branch below reads
			// it.
			language = UtilManager.retrieveLanguageFromUser(getApplicationContext()) != null ? UtilManager.retrieveLanguageFromUser(getApplicationContext()) : "pt";
			if(label.contains("Sobre") || label.contains("About")){
				Intent i = new Intent(getApplicationContext(), SobreActivity.class);
				startActivity(i);
			}else if (label.contains("Tutorial") || label.contains("Tutorial")){
				Intent i = new Intent(getApplicationContext(), GuideFragment.class);
				startActivity(i);
			}else if(label.equals(ActivityConfigureManager.this.getString(R.string.inicio)) 
					|| label.equals("Home") 
					|| label.equals(ActivityConfigureManager.this.getString(R.string.sair)) 
					|| label.equals("Logout")){
				// The outer test has already narrowed label to the two home strings and the two
				// logout strings, so any label that fails here is a logout.
				if(label.equals(ActivityConfigureManager.this.getString(R.string.inicio)) || label.equals("Home")){
					Intent i = new Intent(getApplicationContext(), HomeActivity.class);
					// With CLEAR_TOP, if HomeActivity is already in the task, the activities above
					// it are finished instead of a second copy being stacked.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}else{
					// If anything in this block throws, the error is logged and the
					// ParseUser.logOut() after the catch still runs.
					try {
						ParseFacebookUtils.getSession().closeAndClearTokenInformation();
						ParseUser.logOut();
					} catch (Exception e) {
						Log.e("LOGOUT", e.getMessage());
					}
					ParseUser.logOut();
					// Resetting the shared user makes the next configureItens call show the
					// "connect" profile entry and drop the logout entry.
					HomeActivity.userDTO = new UserDTO(false, null, null);
					Intent i = new Intent(getApplicationContext(), HomeActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}else{
				// SubcategoryActivity receives the tapped label under "key" and the resolved
				// language under "language".
				Intent i = new Intent(getApplicationContext(), SubcategoryActivity.class);
				i.putExtra("key", label);
				i.putExtra("language", language);
				startActivity(i);
			}
		}
	}
	
	/**
	 * Appends a profile entry with id 2 to menuList. It shows in the drawer only after
	 * configureItemNav(boolean), configureLastNav or configureNavByCache rebuilds from menuList;
	 * configureItemNav(List) replaces the list and drops it.
	 */
	public void addMainInfoInDrawer(boolean isLogged){
		NavDrawerItem navMenu = new NavMenuProfile(2, getResources().getString(R.string.conecte_se), getResources().getString(R.string.conecte_se), "Veja seus amigos online", null);
		menuList.add(navMenu);
	}
	
	/**
	 * Instancia uma fragment by class name
	 * @param className
	 */
	public void openFragmentByClassName(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		// className is a simple name in the fragment package. For example, "HomeFragment" resolves
		// to br.com.zalranor.acarioca.fragment.HomeFragment. It needs a public no-arg
		// constructor and must be a support Fragment, or the cast below throws ClassCastException.
		Class<?> clazz = Class.forName("br.com.zalranor.acarioca.fragment."+className);
		Object fragment = clazz.newInstance();
		// commit() schedules the replacement rather than running it at once, and it throws
		// IllegalStateException if called after the activity has saved its state.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, (Fragment) fragment).commit();
	}
	
	/**
	 * Instancia uma fragment by class name
	 * @param className
	 */
	public Fragment openFragmentByClassName(String className, String type) throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		Class<?> clazz = Class.forName("br.com.zalranor.acarioca.fragment."+className);
		Object fragment = clazz.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, (Fragment) fragment).commit();
		// The fragment is returned before the scheduled transaction has attached it, so it may not
		// have a view or activity yet.
		return (Fragment) fragment;
	}
	
	/**
	 * Same as configureFullFragmentActivity, except that it first resets the display options and
	 * turns on custom views and the title.
	 */
	public void configureFullFragmentActivity2(String titleScreen){
		getActionBar().setIcon(android.R.color.transparent);
		// setDisplayOptions replaces every display flag with DISPLAY_USE_LOGO alone. The setters
		// that follow switch the other flags back on one by one, and
		// setDisplayUseLogoEnabled(false) clears the logo flag again, so their order matters.
		getActionBar().setDisplayOptions(getActionBar().DISPLAY_USE_LOGO);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(getFontTitle(getApplicationContext(), titleScreen));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
	}
	
	/**
	 * Configure one activity with fragment
	 * @param titleScreen
	 */
	public void configureFullFragmentActivity(String titleScreen){
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setTitle(getFontTitle(getApplicationContext(), titleScreen));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
	}


	/**
	 * Rebuilds menuList from the given categories, then builds the drawer configuration, caches it
	 * in navCache and applies it with updateDrawer.
	 */
	public void configureItemNav(List<Categoria> listResultObject) {
		menuList = configureItens(listResultObject, new UserDTO(false, null, null));

		NavDrawerActivityConfiguration navDrawerActivityConfiguration = new NavDrawerActivityConfiguration();
		navDrawerActivityConfiguration.title = getFontTitle();
		navDrawerActivityConfiguration.setMainLayout(R.layout.main);
		navDrawerActivityConfiguration.setDrawerLayoutId(R.id.drawer_layout);
		navDrawerActivityConfiguration.setLeftDrawerId(R.id.left_drawer);
		
		// Copies menuList into an array of the same size in iteration order; an empty list gives
		// an empty drawer.
		NavDrawerItem[] menu = new NavDrawerItem[menuList.size()];

		int count=0;
		for (NavDrawerItem navDrawerItem : menuList) {
			menu[count] = navDrawerItem;
			count++;
		}

		navDrawerActivityConfiguration.setNavItems(menu);
		navDrawerActivityConfiguration.setDrawerShadow(R.drawable.drawer_shadow);
		navDrawerActivityConfiguration.setDrawerOpenDesc(R.string.drawer_open);
		navDrawerActivityConfiguration.setDrawerCloseDesc(R.string.drawer_close);
		navDrawerActivityConfiguration.setBaseAdapter(new NavDrawerAdapter(this, R.layout.navdrawer_item, menu));

		// navCache is static, so the configuration built most recently by any instance replaces
		// earlier ones.
		navCache = navDrawerActivityConfiguration;
		updateDrawer(navDrawerActivityConfiguration);
	}
	
	/**
	 * After this, methods that call menuList.size() need configureItemNav(List) to assign a new
	 * list first.
	 */
	public void cleanDrawerItens(){
		menuList = null;
	}

	/**
	 * The drawer items come from menuList, not from the caller's array, and the result is cached
	 * but not applied; the caller passes it to updateDrawer if needed.
	 */
	public NavDrawerActivityConfiguration configureLastNav(NavDrawerItem[] menu){
		menu = menuList.toArray(new NavDrawerItem[menuList.size()]);
		NavDrawerActivityConfiguration navDrawerActivityConfiguration = new NavDrawerActivityConfiguration();
		navDrawerActivityConfiguration.title = getFontTitle();
		navDrawerActivityConfiguration.setMainLayout(R.layout.main);
		navDrawerActivityConfiguration.setDrawerLayoutId(R.id.drawer_layout);
		navDrawerActivityConfiguration.setLeftDrawerId(R.id.left_drawer);
		navDrawerActivityConfiguration.setNavItems(menu);
		navDrawerActivityConfiguration.setDrawerShadow(R.drawable.drawer_shadow);
		navDrawerActivityConfiguration.setDrawerOpenDesc(R.string.drawer_open);
		navDrawerActivityConfiguration.setDrawerCloseDesc(R.string.drawer_close);
		navDrawerActivityConfiguration.setBaseAdapter(new NavDrawerAdapter(this, R.layout.navdrawer_item, menu));

		navCache = navDrawerActivityConfiguration;
		return navDrawerActivityConfiguration;
	}
	
	/**
	 * Uses the caller's array as is, leaves menuList untouched, and only caches and returns the
	 * configuration.
	 */
	public NavDrawerActivityConfiguration configureCleanNav(NavDrawerItem[] menu){
		NavDrawerActivityConfiguration navDrawerActivityConfiguration = new NavDrawerActivityConfiguration();
		navDrawerActivityConfiguration.title = getFontTitle();
		navDrawerActivityConfiguration.setMainLayout(R.layout.main);
		navDrawerActivityConfiguration.setDrawerLayoutId(R.id.drawer_layout);
		navDrawerActivityConfiguration.setLeftDrawerId(R.id.left_drawer);
		navDrawerActivityConfiguration.setNavItems(menu);
		navDrawerActivityConfiguration.setDrawerShadow(R.drawable.drawer_shadow);
		navDrawerActivityConfiguration.setDrawerOpenDesc(R.string.drawer_open);
		navDrawerActivityConfiguration.setDrawerCloseDesc(R.string.drawer_close);
		navDrawerActivityConfiguration.setBaseAdapter(new NavDrawerAdapter(this, R.layout.navdrawer_item, menu));

		navCache = navDrawerActivityConfiguration;
		return navDrawerActivityConfiguration;
	}

	/**
	 * Calls toArray twice, so the configuration and the adapter each hold their own array with the
	 * same items.
	 */
	public NavDrawerActivityConfiguration configureNavByCache() {
		NavDrawerActivityConfiguration navDrawerActivityConfiguration = new NavDrawerActivityConfiguration();
		navDrawerActivityConfiguration.title = getFontTitle();
		navDrawerActivityConfiguration.setMainLayout(R.layout.main);
		navDrawerActivityConfiguration.setDrawerLayoutId(R.id.drawer_layout);
		navDrawerActivityConfiguration.setLeftDrawerId(R.id.left_drawer);
		navDrawerActivityConfiguration.setNavItems(menuList.toArray(new NavDrawerItem[menuList.size()]));
		navDrawerActivityConfiguration.setDrawerShadow(R.drawable.drawer_shadow);
		navDrawerActivityConfiguration.setDrawerOpenDesc(R.string.drawer_open);
		navDrawerActivityConfiguration.setDrawerCloseDesc(R.string.drawer_close);
		navDrawerActivityConfiguration.setBaseAdapter(new NavDrawerAdapter(this, R.layout.navdrawer_item,  menuList.toArray(new NavDrawerItem[menuList.size()])));

		navCache = navDrawerActivityConfiguration;
		return navDrawerActivityConfiguration;
	}

	/**
	 * Rebuilds the drawer from the current menuList without fetching categories again, for example
	 * after addMainInfoInDrawer has appended an entry.
	 */
	public void configureItemNav(boolean isUpdateConfig) {

		NavDrawerActivityConfiguration navDrawerActivityConfiguration = new NavDrawerActivityConfiguration();
		navDrawerActivityConfiguration.title = getFontTitle();
		navDrawerActivityConfiguration.setMainLayout(R.layout.main);
		navDrawerActivityConfiguration.setDrawerLayoutId(R.id.drawer_layout);
		navDrawerActivityConfiguration.setLeftDrawerId(R.id.left_drawer);
		NavDrawerItem[] menu = new NavDrawerItem[menuList.size()];

		int count=0;
		for (NavDrawerItem navDrawerItem : menuList) {
			menu[count] = navDrawerItem;
			count++;
		}

		navDrawerActivityConfiguration.setNavItems(menu);
		navDrawerActivityConfiguration.setDrawerShadow(R.drawable.drawer_shadow);
		navDrawerActivityConfiguration.setDrawerOpenDesc(R.string.drawer_open);
		navDrawerActivityConfiguration.setDrawerCloseDesc(R.string.drawer_close);
		navDrawerActivityConfiguration.setBaseAdapter(new NavDrawerAdapter(this, R.layout.navdrawer_item, menu));

		navCache = navDrawerActivityConfiguration;
		updateDrawer(navDrawerActivityConfiguration);
	}
	
	/**
	 * The profile entry and the logout entry both depend on HomeActivity.userDTO. A logged-in user
	 * gives a profile entry with name, about text and photo; otherwise a "connect" entry with id
	 * 98 is shown.
	 */
	public List<NavDrawerItem> configureItens(List<Categoria> listResultObject, UserDTO user){

		List<NavDrawerItem> listMenu = new ArrayList<NavDrawerItem>();

		NavDrawerItem navMenu;
		UserDTO userDTO = HomeActivity.userDTO;
		if(userDTO != null && userDTO.isLogged()){
			listMenu.add(
					new NavMenuProfile(999, userDTO.getName(), null, userDTO.getAbout(), UtilManager.getProfilePhoto())
					);

		}else{
			listMenu.add(
					new NavMenuProfile(98, getResources().getString(R.string.conecte_se), null,
							getResources().getString(R.string.ache_seus_amigos), null, 3)
					);
		}

		// The home entry has id 999, the same id as the logged-in profile entry.
		navMenu = NavMenuItem.create(999, getString(R.string.lb_inicio), "icon_inicio2x", false, this.getApplicationContext(), true, "");
		listMenu.add(navMenu);
		// Category ids start at 2 and rise only for kept categories. For example, with three
		// categories where the second one's Portuguese description contains the logout text, the
		// ids are 2 and 3.
		int count = 2;
		if(listResultObject != null){
			String language = "";
			language = UtilManager.retrieveLanguageFromUser(getApplicationContext()) != null ? UtilManager.retrieveLanguageFromUser(getApplicationContext()) : "pt";
			for (Categoria categoria : listResultObject) {
				// Filtering always tests the Portuguese description against the localized logout
				// and home strings, whatever display language is chosen.
				if(!categoria.getDescricao_pt().contains(getString(R.string.sair))
						&& !categoria.getDescricao_pt().contains(getString(R.string.inicio))){
					// Any stored language containing "pt" shows descricao_pt; every other language
					// shows descricao_en.
					navMenu = NavMenuItem.create(count, (language.contains("pt") ? categoria.getDescricao_pt() : categoria.getDescricao_en()), categoria.getimage_1x(), true, this.getApplicationContext(), "");
					listMenu.add(navMenu);
					count++;
				}
			}
		}
		// The logout entry goes last, with id 978, and only for a logged-in user.
		if(userDTO.isLogged()){
			navMenu = NavMenuItem.create(978, getString(R.string.lb_sair), "icon_sair", false, this.getApplicationContext(), true, "");
			listMenu.add(navMenu);
		}

		return listMenu;
	}
	
	public Drawable getProfilePhoto(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		if(ParseTwitterUtils.getTwitter() == null || ParseTwitterUtils.getTwitter().getAuthToken() == null){
			options.inSampleSize = 3;
		}
		
		return UtilManager.getProfilePhoto();
	}
	
	public Drawable getProfilePhotoLite(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		
		options.inSampleSize = 2;
		// inSampleSize 2 halves each dimension, so an 800x600 photo decodes to 400x300. decodeFile
		// returns null if the file is missing or cannot be decoded, and that null is passed on to
		// fixOrientation.
		Bitmap largeIcon = BitmapFactory.decodeFile(Environment.
				getExternalStorageDirectory()+"/ACariocaTemp/profile.jpg",options);
		return UtilManager.getRoundedShape(UtilManager.fixOrientation(largeIcon, Environment.
				getExternalStorageDirectory()+"/ACariocaTemp/profile.jpg"));
	}

	/**
	 * Stores the resolved language, sets up the action bar, and rebuilds navCache from menuList;
	 * the configuration returned by configureNavByCache is not passed to updateDrawer here.
	 */
	public void configureHomeLogged(Bundle savedInstanceState){
		String language = UtilManager.retrieveLanguageFromUser(getApplicationContext()) != null ? UtilManager.retrieveLanguageFromUser(getApplicationContext()) : "pt";
				UtilManager.setLanguageChoose(getApplicationContext(), language);

				getActionBar().setIcon(android.R.color.transparent);
				getActionBar().setTitle(getFontTitle());
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setHomeButtonEnabled(true);
				getActionBar().setDisplayUseLogoEnabled(false);
				getActionBar().setDisplayShowHomeEnabled(true);
				
				configureNavByCache();
				
				// After recreation the fragment manager restores the previous fragment itself, so
				// HomeFragment is added only on a first start to avoid a duplicate.
				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, new HomeFragment()).commit();
				}
	}
	
	/**
	 * Same setup as configureHomeLogged but leaves the drawer configuration unchanged.
	 */
	public void configureHomeNotLogged(Bundle savedInstanceState){
		String language = UtilManager.retrieveLanguageFromUser(getApplicationContext()) != null ? UtilManager.retrieveLanguageFromUser(getApplicationContext()) : "pt";
				if(language == null) language = "pt";
				UtilManager.setLanguageChoose(getApplicationContext(), language);

				getActionBar().setIcon(android.R.color.transparent);
				getActionBar().setTitle(getFontTitle());
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setHomeButtonEnabled(true);
				getActionBar().setDisplayUseLogoEnabled(false);
				getActionBar().setDisplayShowHomeEnabled(true);

				if (savedInstanceState == null) {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, new HomeFragment()).commit();
				}
	}
	
	/**
	 * Returns "a carioca" with one fake-bold span over the whole text.
	 */
	public SpannableString getFontTitle(){
		String content = "a carioca";
		SpannableString title = new SpannableString(content);

		// Bold is set in both the measure state and the draw state so the width used for layout
		// matches the drawn glyphs.
		MetricAffectingSpan span = new MetricAffectingSpan() {

			@Override
			public void updateMeasureState(TextPaint tp) {
				tp.setFakeBoldText(true);
			}

			@Override
			public void updateDrawState(TextPaint tp) {
				tp.setFakeBoldText(true);
			}
		};

		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
		title.setSpan(span, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return title;
	}

	public static SpannableString getFontTitle(Context ctx){
		String content = "a carioca";
		SpannableString title = new SpannableString(content);

		MetricAffectingSpan span = new MetricAffectingSpan() {

			@Override
			public void updateMeasureState(TextPaint tp) {
				tp.setFakeBoldText(true);
			}

			@Override
			public void updateDrawState(TextPaint tp) {
				tp.setFakeBoldText(true);
			}
		};

		title.setSpan(span, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return title;
	}
	
	public static SpannableString getFontTitle(Context ctx, String text){
		// No separator is added; for example, text "Bares" gives "a cariocaBares".
		String content = "a carioca" + text;
		SpannableString title = new SpannableString(content);

		MetricAffectingSpan span = new MetricAffectingSpan() {

			@Override
			public void updateMeasureState(TextPaint tp) {
				tp.setFakeBoldText(true);
			}

			@Override
			public void updateDrawState(TextPaint tp) {
				tp.setFakeBoldText(true);
			}
		};

		title.setSpan(span, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return title;
	}
	
	public static SpannableString getCustomText(Context ctx, String text){
		// String.valueOf turns a null text into the four letters "null" instead of throwing.
		String content = String.valueOf(text);
		SpannableString title = new SpannableString(content);

		MetricAffectingSpan span = new MetricAffectingSpan() {

			@Override
			public void updateMeasureState(TextPaint tp) {
				tp.setColor(Color.WHITE);
				tp.setFakeBoldText(true);
			}

			@Override
			public void updateDrawState(TextPaint tp) {
				tp.setColor(Color.WHITE);
				tp.setFakeBoldText(true);
			}
		};

		title.setSpan(span, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return title;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.connect, menu);
		// An item with an intent and no other handling starts that intent when selected.
		menu.add("Help").setIntent(new Intent(this, HelpFragment.class));
		return super.onCreateOptionsMenu(menu);
	}
}

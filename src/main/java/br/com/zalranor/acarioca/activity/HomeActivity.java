/*
 * Runs the main screen: it initialises Parse and Twitter, saves the installation and shows the
 * not-logged-in home. It starts a query that fills the drawer with categories and, for an
 * authenticated user, loads that user's follow lists into static fields. Static fields keep
 * session state that other screens read, such as userDTO, the follow lists and the selection
 * lists. The search action sends the query to TabBuscaActivity. After a Facebook login,
 * makeMeRequest stores the Facebook id, downloads the profile picture to external storage, fills
 * userDTO and restarts this activity.
 */
package br.com.zalranor.acarioca.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.app.aCariocaApp;
import br.com.zalranor.acarioca.busca.TabBuscaActivity;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.drawer.NavDrawerItem;
import br.com.zalranor.acarioca.drawer.NavMenuProfile;
import br.com.zalranor.acarioca.drawer.NavMenuWaiting;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.parse.dao.ResultObject;
import br.com.zalranor.acarioca.parse.model.Categoria;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HomeActivity extends ActivityConfigureManager<HomeActivity> implements StringsManager
{
	/**
	 * These static fields live for the whole process, so any activity sees the same values and
	 * they survive this activity being recreated.
	 */
	public static boolean allItens, allItensBairros, allItensForma;
	ResultObject<Categoria> object;
	Tracker tracker;
	public static ParseUser friendRequested;
	/**
	 * Both lists start empty and are replaced whole by the follow queries in
	 * LoadDrawerMenuCategories, only when those succeed; on an error the old list stays.
	 */
	public static List<ParseObject> myRequests = new ArrayList<ParseObject>();
	public static List<ParseObject> myInvitation = new ArrayList<ParseObject>();
	/**
	 * Created in onCreate only when null, so one instance lasts for the process; makeMeRequest
	 * fills in its name, about and logged flag.
	 */
	public static UserDTO userDTO;
	public static List<String> estabCache = new ArrayList<String>();
	public static boolean linkedFacebook = false, linkedTwitter = false;
	public static List<String> zones = new ArrayList<String>(), bairrosSelect = new ArrayList<String>(), formas = new ArrayList<String>(), selectedPrices = new ArrayList<String>();
	
	/**
	 * Kept so the query callback can show its alert on this activity, since inside the callback
	 * this names the callback object.
	 */
	Activity activity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(userDTO == null){
			userDTO = new UserDTO(false, null, null);
		}
		// Parse must be initialised before the installation save and before any query or Facebook
		// call below.
		Parse.initialize(getApplicationContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		ParseTwitterUtils.initialize("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		ParseInstallation.getCurrentInstallation().saveInBackground();
		configureHomeNotLogged(savedInstanceState);
		new LoadDrawerMenuCategories().execute(false);
		
		tracker = ((aCariocaApp) getApplication()).getTracker(aCariocaApp.TrackerName.APP_TRACKER);
		// After a Facebook sign-in (LoginConnectFragment) the user's data comes from Facebook.
		if (getIntent().getBooleanExtra("facebook", false)) {
			makeMeRequest();
		}
	}
	
	/**
	 * Hands every returned result, whatever its request code, to ParseFacebookUtils to finish
	 * authentication, then asks Facebook for the user's profile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	    makeMeRequest();
	    onResume();
	}
	
	@Override
	protected void onNavItemSelected(int id, String label) {
		super.onNavItemSelected(id, label);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
	    // Menu item id 1, labelled "Search"; its action view is the SearchView built below.
	    final MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "Search").setIcon(android.R.drawable.ic_menu_search);
	    
	    SearchView searchView = new SearchView(getApplicationContext());	      
	    searchView.setQueryHint("");
	    searchView.setQueryHint(Html.fromHtml(getString(R.string.lb_buscar)));
	    
        // restyle the SearchView's private widgets through reflection
        try {        
          // The lookups use private SearchView field names. If one is missing, the exception is
          // logged and the rest of this block is skipped, so icons set before it stay changed and
          // later ones keep their defaults.
          Field searchField = SearchView.class.getDeclaredField("mSearchButton");
          searchField.setAccessible(true); 
          ImageView searchBtn = (ImageView) searchField.get(searchView);
          searchBtn.setImageResource(R.drawable.ic_action_search);
      
          searchField = SearchView.class.getDeclaredField("mCloseButton");
          searchField.setAccessible(true); 
          ImageView closeBtn = (ImageView) searchField.get(searchView);
          closeBtn.setImageResource(R.drawable.close);
        
          searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
          searchField.setAccessible(true); 
          ImageView hintIconBtn = (ImageView) searchField.get(searchView);
          hintIconBtn.setImageResource(R.drawable.ic_info);
        
          searchField = SearchView.class.getDeclaredField("mSearchPlate");
          searchField.setAccessible(true); 
          
          // getIdentifier resolves the framework's search icon id by name at run time.
          int searchMagIconId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
          ImageView searchIcon = (ImageView) searchView.findViewById(searchMagIconId);
          searchIcon.setImageResource(R.drawable.ic_launcher2);
          searchIcon.setBackgroundColor(Color.RED);
        
        } catch (NoSuchFieldException e) {
          Log.e("Droid", e.getMessage(), e);
        } catch (IllegalAccessException | ClassCastException e) {
          Log.e("Droid", e.getMessage(), e);
        }
        
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        searchPlate.setBackgroundResource(R.drawable.border_bottom_alpha);
        
	    // While the query field has focus, only the search item stays visible. For example, with
	    // three items and search at index 0, visibility becomes true, false, false. On losing
	    // focus the search item collapses and all items show again.
	    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View view, boolean queryTextFocused){
            if(!queryTextFocused) {
            	item.collapseActionView();
            }
            
            final int count = menu.size();
            for (int i=0; i < count; i++) {
                MenuItem it = menu.getItem(i);
                it.setVisible(item.equals(it) || !queryTextFocused);
            }
            
	      }    
	    }); 
	    
	    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
	    {
	    	@Override
	    	public boolean onQueryTextChange(String newText)
	    	{
	    		return true;
	    	}
	
	    	@Override
	    	public boolean onQueryTextSubmit(String query)
	    	{
	    		// Each submitted query is sent as an analytics event, with the search term as its
	    		// label.
	    		tracker.send(new HitBuilders.EventBuilder()
	    		.setCategory("_trackEvent")
	    	        .setAction("busca")
	    	        .setLabel(query) // search term
	    	        .build()
	    	);
	    	
	    		Intent i = new Intent(getApplicationContext(), TabBuscaActivity.class);
	    		i.putExtra("keyword", query);
	    		i.putExtra("isPrev", false);
	    		startActivity(i);
	    		// Returning true marks the submit as handled, so SearchView runs no default action
	    		// of its own.
	    		return true;
	    	}
	    };
	    
	    searchView.setOnQueryTextListener(queryTextListener);
	    
	    item.setActionView(searchView);
	    // COLLAPSE_ACTION_VIEW makes the item expandable into the SearchView, which the
	    // collapseActionView call in the focus listener relies on.
	    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		return true;
	}

	
	@Override
	protected NavDrawerActivityConfiguration getNavDrawerConfiguration(){
		// The drawer starts with a profile entry and a waiting entry until the category query's
		// callback configures it again.
		NavDrawerItem[] menu = {
			new NavMenuProfile(2, getString(R.string.conecte_se), null, "oo", null, 3),
			NavMenuWaiting.create(3, getResources().getString(R.string.lb_aguarde))
		  };
		  
		return configureCleanNav(menu);
	}
	
	 private class LoadDrawerMenuCategories extends AsyncTask<Boolean, Void, ResultObject<Categoria>>{

			@Override
			protected ResultObject<Categoria> doInBackground(Boolean... device)
			{	
				QueryParseBuilder qpb = new QueryParseBuilder();
				qpb.getCategories().findInBackground(new FindCallback<ParseObject>(){

					@Override
					public void done(List<ParseObject> result, ParseException pe) {
						// On success the categories are converted and passed to configureItemNav;
						// on failure the trace is printed and an alert is shown.
						if(pe == null){
								object = new ResultObject<Categoria>(convertParseObjectToNormalObject(result), 0);
								configureItemNav(object.listResultObject);
								if(ParseUser.getCurrentUser() != null){
									 Log.d("LOGIN-TAG", "Com ususario no contexto");
									// Only an authenticated current user gets the logged-in drawer
									// and the follow queries. toArray gets an array sized to the
									// category count and allocates a larger one if configureItens
									// returns more items.
									if(ParseUser.getCurrentUser().isAuthenticated()){
										Log.d("LOGIN-TAG", "autenticated\ufffd");
										UserDTO dto = new UserDTO();
										dto.setLogged(true);
										configureCleanNav(configureItens(object.listResultObject, dto).toArray(new NavDrawerItem[object.listResultObject.size()]));
										// The follow requests to and from this user, for the friends screens.
										qpb.getMyInvitations(ParseUser.getCurrentUser()).findInBackground(new FindCallback<ParseObject>() {
											@Override
											public void done(List<ParseObject> invitations, ParseException e) {
												if(e == null) myInvitation = invitations;
											}
										});
										qpb.getFollowedByMe(ParseUser.getCurrentUser()).findInBackground(new FindCallback<ParseObject>() {
											@Override
											public void done(List<ParseObject> requests, ParseException e) {
												if(e == null) myRequests = requests;
											}
										});
									}
								}
						}else{
							pe.printStackTrace();
							Crouton.makeText(activity, "Problemas ao recuperar Categorias",Style.ALERT).show();
						}
					}
				});
				return object;
			}
			
			/**
			 * Maps each object field by field in the same order; an empty result gives an empty
			 * list.
			 */
			protected List<Categoria> convertParseObjectToNormalObject(List<ParseObject> result){
				List<Categoria> list = new ArrayList<Categoria>(); 
				for(ParseObject parseObject : result){
					Categoria categoria = new Categoria(parseObject.getObjectId(), parseObject.getString("descricao_pt"), parseObject.getString("descricao_en"), parseObject.getString("icone"), parseObject.getString("image_1x"));
					list.add(categoria);
				}
				return list;
			}
		
			@Override
			protected void onPostExecute(ResultObject<Categoria> result)
			{
				
	        }	
		
		}
	
	/**
	 * Always returns true at once; the profile work happens later in the request callback and the
	 * tasks it starts.
	 */
	public boolean makeMeRequest() {

        final Session session = ParseFacebookUtils.getSession();

        // Make an API call to get user data and define a 
        // new callback to handle the response.
        Request request = Request.newMeRequest(session, 
                new Request.GraphUserCallback() {
					@Override
					public void onCompleted(final GraphUser user, Response response) {
						if(user != null){
							// Links the Parse user to the Facebook account by storing the Facebook
							// id, saved in the background.
							ParseUser.getCurrentUser().put("facebookId", user.getId());
							ParseUser.getCurrentUser().saveInBackground();
							AsyncTask<Void, Void, Bitmap> t = new AsyncTask<Void, Void, Bitmap>(){

								@Override
								protected Bitmap doInBackground(Void... params) {
									Bitmap bm = null;  
								    try {  
								        // The picture URL is built from the Facebook user id, with
								        // type=large.
								        URL aURL = new URL("http://graph.facebook.com/"+user.getId()+"/picture?type=large");  
								        URLConnection conn = aURL.openConnection();  
								        conn.setUseCaches(true);  
								        conn.connect();  
								        InputStream is = conn.getInputStream();  
								        BufferedInputStream bis = new BufferedInputStream(is);  
								        bm = BitmapFactory.decodeStream(bis);  
								        userDTO.about = (String) user.getProperty("about");
								        // The name is first and last name joined by a single
								        // space.
								        userDTO.setName(user.getFirstName()+" "+user.getLastName());
								        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
								        bis.close();  
								        is.close();  
								        reader.close();
								    } catch (IOException e) {  
								        e.printStackTrace();  
								    } 
									return bm;
								}
								
								@Override
								protected void onPostExecute(Bitmap bm){
								    // Writing the file can fail, for example on a missing folder
								    // or a null bitmap; the exception is only printed and the
								    // activity still restarts. For PNG, Bitmap.compress ignores
								    // the quality value.
								    String filePath = Environment.getExternalStorageDirectory()+"/ACariocaTemp/profile.jpg";
								    try {  
								        FileOutputStream out = new FileOutputStream(filePath);  
								        bm.compress(Bitmap.CompressFormat.PNG, 90, out);  
								        out.close();
								    } catch (Exception e) {  
								        e.printStackTrace();  
								    }
								    
								    // The restart intent carries "logged" but not "facebook", so
								    // the new instance's onCreate does not call makeMeRequest
								    // again.
								    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
									i.putExtra("logged", Boolean.TRUE);
									userDTO.setLogged(true);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
								
							};
							t.execute();
						}else{
							// A null user with an error is logged and shown in a toast; a null
							// user with no error does nothing.
							if (response.getError() != null) {
								Log.e("ACarioca-FacebookLogin", response.getError().getErrorMessage());
								Toast.makeText(getApplicationContext(), "Ops! Ocorreu um erro na API do Facebook!", Toast.LENGTH_LONG).show();
							}
						}
					}
                });
        request.executeAsync();
		return true;
	}
	
}

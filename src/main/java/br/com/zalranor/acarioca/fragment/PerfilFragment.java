/*
 * Shows a user's profile, either the signed-in user's or another user's, chosen by the boolean
 * "isMe" in the host activity's intent extras. onCreateView picks the layout and binds a tabbed
 * ViewPager. When someone is logged in and viewing another profile, it sets the follow button from
 * existing "amizade" rows in "Atividade". It then fills the shared ListView with favorites through
 * a two-stage Parse query: activity rows give establishment ids, and those ids give
 * "Estabelecimento" objects. Three icons reload the list with favorites, check-ins or friends, and
 * the first-stage callbacks drop results whose checks list has since been replaced.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.PerfilActivity;
import br.com.zalranor.acarioca.adapter.EstabelecimentoAdapter;
import br.com.zalranor.acarioca.adapter.FriendAdapter;
import br.com.zalranor.acarioca.app.aCariocaApp;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.test.TestFragmentAdapter;
import br.com.zalranor.acarioca.util.RoundedTransformation;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Every lifecycle path reads getActivity().getIntent().getExtras(), so the host activity must be
 * started with an extras bundle; "isMe" defaults to false when absent, which selects the
 * other-user layout and queries.
 */
public class PerfilFragment extends Fragment implements StringsManager {
	/**
	 * Root of the inflated layout; it is reassigned to the friend layout when "isMe" is false, and
	 * all later findViewById calls go through it.
	 */
	private View mainView;
	
	private ViewPager mViewPager;
	private TestFragmentAdapter mAdapter;
    private TabPageIndicator mIndicator;
    ListView list;
    EstabelecimentoAdapter adapter ; 
    FriendAdapter friendAdapter ;
    /**
     * Object ids of the establishments for the tab being loaded. A new list replaces it at each
     * favorites or check-in load, and callbacks compare their captured reference against it to
     * tell whether they are still current.
     */
    List<String> checks = new ArrayList<String>();
    List<UserDTO> friendList = new ArrayList<UserDTO>();
    ParseGeoPoint currentPosition;
    EditText tvName;
    EditText tvEmail;
    EditText tvSenha;
    /**
     * Only found in the perfil_friend layout, so it stays null on the user's own profile unless an
     * earlier onCreateView set it.
     */
    TextView followButton;
    ProgressBar progressFollowBar;
    
    Boolean isNear;
    /**
     * Second-stage query, rebuilt by every favorites or check-in load, so it only ever holds the
     * latest one.
     */
    ParseQuery<ParseObject> estabQuery ;
    /**
     * Tab underline, positioned by its left margin: 0 for favorites, 240 for check-ins, 480 for
     * friends.
     */
    ImageView line;
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Sends a screen view named "ACperfil" to the app tracker each time the fragment starts,
    	// so returning to it counts again.
    	Tracker tracker = ((aCariocaApp) getActivity().getApplication()).getTracker(aCariocaApp.TrackerName.APP_TRACKER);
    	tracker.setScreenName("ACperfil");
    	tracker.send(new HitBuilders.AppViewBuilder().build());
	}
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
	}
    /**
     * Reads mainView's context, so it must only be called after onCreateView has run; the
     * ab_custom view it inflates is not attached to a parent here.
     */
    public void addCustomMenu(){
    	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = inflater.inflate(R.layout.ab_custom, null);
    	TextView back =(TextView) v.findViewById(R.id.ab_back);
		 TextView next = (TextView) v.findViewById(R.id.ab_next);
		 back.setText(ActivityConfigureManager.getCustomText(mainView.getContext(),"Inscreva-se"));
		 next.setText(ActivityConfigureManager.getCustomText(mainView.getContext(),"Próximo"));
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The own-profile layout is always inflated first; for another user it is thrown away and
        // replaced by perfil_friend, which alone has the follow button and its spinner.
        mainView = inflater.inflate(R.layout.perfil,container, false);
        if (!getActivity().getIntent().getExtras().getBoolean("isMe")){
        	mainView = inflater.inflate(R.layout.perfil_friend,container, false);
        	followButton = (TextView)mainView.findViewById(R.id.follow);
        	progressFollowBar = (ProgressBar)mainView.findViewById(R.id.progressFollow);
        	
        }
        // The pager gets the activity's fragment manager, not the child manager used by the
        // favorites icon further down.
        mAdapter = new TestFragmentAdapter(getFragmentManager());
    	
       

        mViewPager = (ViewPager)mainView.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);

        mIndicator = (TabPageIndicator)mainView.findViewById(R.id.indicator);
        // The indicator draws its tabs from the adapter just set on the pager, so the pager must
        // be configured before this call.
        mIndicator.setViewPager(mViewPager);
        list = (ListView)mainView.findViewById(R.id.list);  
        line = (ImageView) mainView.findViewById(R.id.lineAbove);
        // Parse is initialized on every view creation, before any query in this method or its
        // callbacks runs.
        Parse.initialize(mainView.getContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        
        if (HomeActivity.userDTO.isLogged()){
        if (!getActivity().getIntent().getExtras().getBoolean("isMe")){
	        // Looks for a friendship row sent by the current user to PerfilActivity.friendUser;
	        // that static must already hold the viewed user when this fragment is created.
	        ParseQuery<ParseObject> queryHaveInvite = ParseQuery.getQuery("Atividade");
			queryHaveInvite.whereEqualTo("tipo", "amizade");
			queryHaveInvite.whereEqualTo("usuario", ParseUser.getCurrentUser());
			queryHaveInvite.whereEqualTo("amigo", PerfilActivity.friendUser);
			queryHaveInvite.findInBackground(new FindCallback<ParseObject>() {
			  public void done(List<ParseObject> objects, ParseException e) {
				  // On a failed lookup only the spinner is hidden, so the follow button keeps
				  // whatever visibility the layout gave it.
				  if (e != null) {
					  progressFollowBar.setVisibility(View.GONE);
					  return;
				  }
				  int isFriendRequested = objects.size();
			    // Zero rows means no request was ever sent, so the button is shown and armed to
			    // create one.
			    if (isFriendRequested == 0) {
			    	if (followButton != null){
			        followButton.setVisibility(View.VISIBLE);
			        progressFollowBar.setVisibility(View.GONE);
			        followButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Creates the request row and saves it in the background without
							// waiting; the label changes to lb_solicitado at once, even if the
							// save later fails.
							ParseObject pedido = ParseObject.create("Atividade");
				            pedido.put("tipo", "amizade");
				            pedido.put("conteudo", "pedido");
				            pedido.put("usuario", ParseUser.getCurrentUser());
				            pedido.put("amigo", PerfilActivity.friendUser);
				            pedido.saveInBackground();
				            followButton.setText(R.string.lb_solicitado);
				            followButton.setVisibility(View.VISIBLE);
					        progressFollowBar.setVisibility(View.GONE);
						}
					});
			       
			        
			    	}
			    	
			    } else {
			    	
			    	// With one or more rows, only the first row's conteudo decides the label. Text
			    	// containing "pedido" means the request is still pending and shows
			    	// lb_solicitado; any other non-null text shows lb_seguindo. A null conteudo
			    	// leaves the spinner running and the button unchanged.
			    	if (objects != null && objects.get(0) != null && objects.get(0).getString("conteudo") !=null){
			    	if (objects.get(0).getString("conteudo").contains("pedido")){
			    		followButton.setText(R.string.lb_solicitado);
				        followButton.setVisibility(View.VISIBLE);
				        progressFollowBar.setVisibility(View.GONE);
			    	} else{
			    		followButton.setText(R.string.lb_seguindo);
				        followButton.setVisibility(View.VISIBLE);
				        progressFollowBar.setVisibility(View.GONE);
			    	}
			    	}
			    }
			  }
			});
        }

        } else if (followButton != null) {
        	// This branch runs only when no user is logged in, on a friend's profile.
        	followButton.setVisibility(View.GONE);
            progressFollowBar.setVisibility(View.GONE);
        }
        
        // Fresh checks plus an empty list start the favorites load that opens the screen; the list
        // sits at top margin 800 px while loading and moves to 600 px once results arrive.
        checks = new ArrayList<String>();
		list.setAdapter(null);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
		mlp.setMargins(0, 800, 0, 0);
		list.setLayoutParams(mlp);
		// First stage: favorite rows of the profile being shown, the friend's or the current
		// user's, with the establishment pointer included so its id is available without another
		// fetch.
		ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
		query1.whereEqualTo("tipo", "favorito");
		if (!getActivity().getIntent().getExtras().getBoolean("isMe")){
			query1.whereEqualTo("usuario", PerfilActivity.friendUser);
		} else{
			query1.whereEqualTo("usuario", ParseUser.getCurrentUser());
		}
		query1.include("estabelecimento");
		query1.include("atividade.estabelecimento");
		query1.include("Atividade.estabelecimento");
		// Captures this load's list identity. If a tab icon is tapped before the callback arrives,
		// checks points to a new list and the stale result is dropped at the identity check below.
		final List<String> tabChecks = checks;
		query1.findInBackground(new FindCallback<ParseObject>() {
			public void done(final List<ParseObject> result, ParseException e) {
				if (tabChecks != checks) {
					return;
				}
				if (e == null) {
					// An empty result only hides the loading spinner; the loop below then adds
					// nothing and the second stage searches with an empty id list.
					if (result.size() == 0){
						TextView tvFavorite = (TextView) mainView.findViewById(R.id.tvAguardeFavorito);
						ImageView ivFavorite = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
						ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressBar1);
						pb.setVisibility(View.GONE);
					}
					// Each row must carry an "estabelecimento" pointer, since getParseObject
					// returns null otherwise and getObjectId would throw. Two rows pointing at the
					// same establishment add its id twice, but whereContainedIn still returns that
					// object once.
					for (ParseObject atividade : result){
						
						checks.add(atividade.getParseObject("estabelecimento").getObjectId());
					}

					
					list.getLayoutParams();
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
					mlp.setMargins(0, 600, 0, 0);
					list.setLayoutParams(mlp);
					
					// Second stage: fetches the establishments whose objectId is in checks,
					// including their endereco, contatos and filiais pointers for the adapter. The
					// query sets no ordering, so list order follows the server, not checks.
					estabQuery = new ParseQuery<ParseObject>(
							"Estabelecimento");
					estabQuery.include("endereco");
					estabQuery.include("contatos");
					estabQuery.include("filiais");
					estabQuery.whereContainedIn("objectId", checks);
					estabQuery
					.findInBackground(new FindCallback<ParseObject>() {
						public void done(final List<ParseObject> results,
								ParseException error) {
							// The error argument is not consulted here; the adapter is built from
							// whatever results list the callback receives.
							adapter = new EstabelecimentoAdapter(
									PerfilFragment.this.mainView
											.getContext(), results, false, null);
							list.setAdapter(adapter);
							// Item positions index straight into results, since the adapter was
							// built from that same list.
							list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								public void onItemClick(
										AdapterView<?> parent,
										View view, int position,
										long id) {
									
									// Before opening the detail screen, every loaded establishment
									// is copied into the static
									// ListEstabelecimentosFragment.listObjects, and the tapped one
									// is passed by id with "isList" set to true.
									ListEstabelecimentosFragment.listObjects = new ArrayList<ParseObject>();
									ListEstabelecimentosFragment.listObjects.addAll(results);		
									String idItem = results.get(position)
											.getObjectId();
									Intent i = new Intent(
											view.getContext(),
											EstabelecimentoDetailActivity.class);
									i.putExtra(
											"idEstabelecimento",
											idItem);
									i.putExtra(
											"isList",
											true);
									startActivity(i);
								}
							});
						}
					});
					
				} else {
					Log.d("score", "Error: " + e.getMessage());
				}
			}
		});
    	
		ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("Estabelecimento");
		
        ImageView starICon = (ImageView) mainView.findViewById(R.id.start_icon);
        ImageView placeIcon = (ImageView) mainView.findViewById(R.id.place_icon);
        ImageView friendIcon = (ImageView) mainView.findViewById(R.id.friend_icon);
        
        // Favorites tab: same two-stage load as on creation, plus moving the underline back to the
        // first slot.
        starICon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Places a HomeScreen into R.id.content_frame through the child fragment manager,
				// which looks that container up inside this fragment's own view.
				Fragment details = new HomeScreen();
				
				android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, details).commit();
				
				ImageView ivChkin = (ImageView) mainView.findViewById(R.id.ivAguardeCheckin);
				ImageView ivFav = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
				
				LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams (line.getWidth(), line.getHeight());
				layoutParams.gravity = Gravity.LEFT;
				layoutParams.setMargins(0,0,0,0);
				line.setLayoutParams(layoutParams);
				
				// Replacing checks here is what invalidates any favorites or check-in load still
				// in flight.
				checks = new ArrayList<String>();
				list.setAdapter(null);

				list.getLayoutParams();
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
				mlp.setMargins(0, 800, 0, 0);
				list.setLayoutParams(mlp);
				ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
				query1.whereEqualTo("tipo", "favorito");
				
			    if (!getActivity().getIntent().getExtras().getBoolean("isMe")){
					query1.whereEqualTo("usuario", PerfilActivity.friendUser);
				} else{
					query1.whereEqualTo("usuario", ParseUser.getCurrentUser());
				}
				query1.include("estabelecimento");
				query1.include("atividade.estabelecimento");
				query1.include("Atividade.estabelecimento");
				final List<String> tabChecks = checks;
				query1.findInBackground(new FindCallback<ParseObject>() {
					public void done(final List<ParseObject> result, ParseException e) {
						// Same staleness check as the first load: a tab switched after this query
						// started leaves this callback with an outdated tabChecks and no effect.
						if (tabChecks != checks) {
							return;
						}
						if (e == null) {
							if (result.size() == 0){
								ImageView ivFavorite = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
								ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressBar1);
								pb.setVisibility(View.GONE);
							}
							for (ParseObject atividade : result){
								
								checks.add(atividade.getParseObject("estabelecimento").getObjectId());
							}

							
							list.getLayoutParams();
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
							mlp.setMargins(0, 600, 0, 0);
							list.setLayoutParams(mlp);
							
							estabQuery = new ParseQuery<ParseObject>(
									"Estabelecimento");
							estabQuery.include("endereco");
							estabQuery.include("contatos");
							estabQuery.include("filiais");
							estabQuery.whereContainedIn("objectId", checks);
							estabQuery
							.findInBackground(new FindCallback<ParseObject>() {
								public void done(final List<ParseObject> results,
										ParseException error) {
									adapter = new EstabelecimentoAdapter(
											PerfilFragment.this.mainView
													.getContext(), results, false, null);
									list.setAdapter(adapter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											
											ListEstabelecimentosFragment.listObjects = new ArrayList<ParseObject>();
											ListEstabelecimentosFragment.listObjects.addAll(results);		
											String idItem = results.get(position)
													.getObjectId();
											Intent i = new Intent(
													view.getContext(),
													EstabelecimentoDetailActivity.class);
											i.putExtra(
													"idEstabelecimento",
													idItem);
											i.putExtra(
													"isList",
													true);
											startActivity(i);
										}
									});
								}
							});
							
						} else {
							Log.d("score", "Error: " + e.getMessage());
						}
					}
				});

				

			}
		});
        
        // Check-ins tab: shows the spinner, moves the underline to 240 px, then runs the two-stage
        // load with tipo "checkin".
        placeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tvFavorite = (TextView) mainView.findViewById(R.id.tvAguardeFavorito);
				ImageView ivFavorite = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
				ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressBar1);
				ImageView ivChkin = (ImageView) mainView.findViewById(R.id.ivAguardeCheckin);
				// The spinner is shown before the query, since the favorites load may already have
				// hidden it.
				pb.setVisibility(View.VISIBLE);
				checks = new ArrayList<String>();
				list.setAdapter(null);

				LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams (line.getWidth(), line.getHeight());
				layoutParams.gravity = Gravity.LEFT;
				layoutParams.setMargins(240,0,0,0);
				line.setLayoutParams(layoutParams);
				
				list.getLayoutParams();
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
				mlp.setMargins(0, 800, 0, 0);
				list.setLayoutParams(mlp);
				ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
				query1.whereEqualTo("tipo", "checkin");
				if (!getActivity().getIntent().getExtras().getBoolean("isMe")){
					query1.whereEqualTo("usuario", PerfilActivity.friendUser);
				} else{
					query1.whereEqualTo("usuario", ParseUser.getCurrentUser());
				}
				query1.include("estabelecimento");
				query1.include("atividade.estabelecimento");
				query1.include("Atividade.estabelecimento");
				final List<String> tabChecks = checks;
				query1.findInBackground(new FindCallback<ParseObject>() {
					public void done(final List<ParseObject> result, ParseException e) {
						if (tabChecks != checks) {
							return;
						}
						if (e == null) {
							if (result.size() > 0){
								ImageView ivChkin = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
							}
							else if (result.size() == 0){
								
								ImageView ivChkin = (ImageView) mainView.findViewById(R.id.ivAguardeCheckin);
								ProgressBar pb = (ProgressBar)mainView.findViewById(R.id.progressBar1);
								pb.setVisibility(View.GONE);
								// getActivity() can be null when the callback arrives after the
								// fragment has been detached, so it is checked before reading the
								// extras.
								if (getActivity() != null && getActivity().getIntent().getExtras().getBoolean("isMe")){
									LinearLayout lin = (LinearLayout)mainView.findViewById(R.id.iohide);
									lin.setVisibility(View.VISIBLE);
								}
								LinearLayout l = (LinearLayout)mainView.findViewById(R.id.linearAguardePerfil1);
								l.setVisibility(View.GONE);
								
							}
							// Same per-row rule as the favorites load: each check-in row needs an
							// "estabelecimento" pointer.
							for (ParseObject atividade : result){
								
								checks.add(atividade.getParseObject("estabelecimento").getObjectId());
							}

							
							list.getLayoutParams();
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
							mlp.setMargins(0, 600, 0, 0);
							list.setLayoutParams(mlp);
							
							estabQuery = new ParseQuery<ParseObject>(
									"Estabelecimento");
							estabQuery.include("endereco");
							estabQuery.include("contatos");
							estabQuery.include("filiais");
							estabQuery.whereContainedIn("objectId", checks);
							estabQuery
							.findInBackground(new FindCallback<ParseObject>() {
								public void done(final List<ParseObject> results,
										ParseException error) {
									adapter = new EstabelecimentoAdapter(
											PerfilFragment.this.mainView
													.getContext(), results, false, null);
									list.setAdapter(adapter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											
											ListEstabelecimentosFragment.listObjects = new ArrayList<ParseObject>();
											ListEstabelecimentosFragment.listObjects.addAll(results);		
											String idItem = results.get(position)
													.getObjectId();
											Intent i = new Intent(
													view.getContext(),
													EstabelecimentoDetailActivity.class);
											i.putExtra(
													"idEstabelecimento",
													idItem);
											i.putExtra(
													"isList",
													true);
											startActivity(i);
										}
									});
								}
							});
							
						} else {
							Log.d("score", "Error: " + e.getMessage());
						}
					}
				});

				

			}
		});
        
// Friends tab: moves the underline to 480 px and clears the list before branching.
friendIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams (line.getWidth(), line.getHeight());
				layoutParams.gravity = Gravity.LEFT;
				layoutParams.setMargins(480,0,0,0);
				line.setLayoutParams(layoutParams);
				list.setAdapter(null);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
				mlp.setMargins(0, 800, 0, 0);
				list.setLayoutParams(mlp);
				ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
				query1.whereEqualTo("tipo", "amizade");
				query1.include("atividade.usuario");
				query1.include("atividade.amigo");
				query1.include("Atividade.amigo");
				query1.include("Atividade.usuario");
				query1.include("amigo");
				query1.include("usuario");
				
				// On the user's own profile no query runs: TabPerfilActivity is opened with "isMe"
				// set to true and the host activity finishes, so the query built above is
				// discarded.
				if (getActivity().getIntent().getExtras().getBoolean("isMe")){
					Intent i = new Intent(mainView.getContext(),TabPerfilActivity.class);
		        	i.putExtra("isMe", true);
		          	getActivity().startActivity(i);
		          	getActivity().finish();
				} else{
					 // For another user, lists that user's outgoing friendship rows, with both
					 // user pointers included so FriendAdapter can read the friend without another
					 // fetch.
					 query1.whereEqualTo("usuario", PerfilActivity.friendUser);
					 query1.findInBackground(new FindCallback<ParseObject>() {
			            public void done(final List<ParseObject> results, ParseException e) {
			                if (e == null) {
			                	
			                 	list.getLayoutParams();
			  		  			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
			  		  			for (ParseObject object : results){
			  		  				ParseUser u = (ParseUser) object.get("amigo");
			  		  				String nome = u.getString("nome");
			  		  				String idUser = u.getObjectId();
			  		  			}
			  		  			mlp.setMargins(0, 600, 0, 0);
			  		  			list.setLayoutParams(mlp);
			  		  			friendAdapter = new  FriendAdapter(
										PerfilFragment.this.mainView.getContext(), results, false, null);
			  		  			list.setAdapter(friendAdapter);
			  		  		// Friend rows are drawn without dividers, unlike the establishment
			  		  		// lists.
			  		  		list.setDividerHeight(0);
			                 	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			  		                public void onItemClick(AdapterView<?> parent,  View view, int position, long id) {
			  		                  }
			  		                });
			                }
			                else {
			                    // A failed friends query only logs the stack trace; the list stays
			                    // empty at top margin 800 px.
			                    e.printStackTrace();
			                }
			            }
			        });
				}
				
				

			}
		});
        // Reapplies the margins from the initial load setup, still at top 800 px, unless the
        // favorites callback has already moved them.
        list.setLayoutParams(mlp);
        return mainView;
    }

    /**
     * Two-page pager adapter built on inflated views rather than fragments: page 0 holds the photo
     * and two counters, page 1 the "about" text.
     */
    public class PerfilAdapter extends PagerAdapter {
    	/**
    	 * Views of page 0 are kept in fields so the asynchronous count callbacks can reach them;
    	 * instantiating page 0 again overwrites them.
    	 */
    	TextView followers;
		TextView follow;
		ImageView imageView1;
		ProgressBar followwaiting;
		ProgressBar followwaiting2;
		ParseUser queryUseActive;
		
		@Override
        public int getCount() {
            // Fixed at two pages, matching the two cases in instantiateItem.
            return 2;
        }

        

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own view, so identity comparison is enough.
            return view == ((View)object);
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            LayoutInflater inflater = (LayoutInflater) collection.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Page 0 uses the friend photo layout when "isMe" is false; page 1 uses the same
            // layout for both.
            int resId = 0;
            switch (position) {
            
            case 0:
                resId = R.layout.perfil_foto;
                if (!getActivity().getIntent().getExtras().getBoolean("isMe")){
                	resId = R.layout.perfil_foto_friend;
                }
                break;
            case 1:
                resId = R.layout.perfil_about;
                break;
            }

            // Inflated without a parent; it is added to the pager at index 0 only after all its
            // views are bound.
            View view = inflater.inflate(resId, null);
            
		    if (position == 0){ 
		    	imageView1 = (ImageView)view.findViewById(R.id.photo_perfil);
	    		followwaiting = (ProgressBar)view.findViewById(R.id.followwaiting);
	    		followers = (TextView)view.findViewById(R.id.followers);
	    		followwaiting2 = (ProgressBar)view.findViewById(R.id.followwaiting2);
		    	follow = (TextView)view.findViewById(R.id.follow);
		    	
		    	if (!getActivity().getIntent().getExtras().getBoolean("isMe")){
		    		// The photo URL comes from the "urlPhoto" extra and is cropped by
		    		// RoundedTransformation before Picasso sets it into imageView1.
		    		Picasso.with(mainView.getContext()).load(getActivity().getIntent().getExtras().getString("urlPhoto")).transform(new RoundedTransformation(200, 100)).into(imageView1);
		    		ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
					// Fetches the viewed user by the "id" extra, then runs two counts against it.
					// Counters are the number of rows returned, not a server-side count, and stay
					// hidden behind their spinners if a query fails.
					query.getInBackground(getActivity().getIntent().getExtras().getString("id"), new GetCallback<ParseObject>() {
					  public void done(ParseObject userFriend, ParseException e) {
					    if (e == null) {
					    	ParseQuery<ParseObject> query = ParseQuery.getQuery("Atividade");
							// Followers counter: rows of any tipo whose "amigo" is this user.
							query.whereEqualTo("amigo", userFriend);
							query.findInBackground(new FindCallback<ParseObject>() {
							    public void done(List<ParseObject> result, ParseException e) {
							        if (e == null) {
							            followers.setText("" + result.size());
							            followwaiting.setVisibility(View.GONE);
							            followers.setVisibility(View.VISIBLE);
							        } else {
							            Log.d("score", "Error: " + e.getMessage());
							        }
							    }
							});
							ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
							// Second counter for another user: rows of any tipo created by that
							// user.
							query1.whereEqualTo("usuario", userFriend);
							query1.findInBackground(new FindCallback<ParseObject>() {
							    public void done(List<ParseObject> result, ParseException e) {
							        if (e == null) {
							            follow.setText("" + result.size());
							            followwaiting2.setVisibility(View.GONE);
							            follow.setVisibility(View.VISIBLE);
							        } else {
							            Log.d("score", "Error: " + e.getMessage());
							        }
							    }
							});
					    }
					  }
					});
		    	} else{
		    		// Sets the local profile photo as the background, so something shows while
		    		// Picasso loads the URL on top of it.
		    		imageView1.setBackgroundDrawable(UtilManager.getProfilePhoto());
		    		Picasso.with(mainView.getContext()).load(getActivity().getIntent().getExtras().getString("urlPhoto")).transform(new RoundedTransformation(200, 100)).into(imageView1);
			    	
			    	
		    		ParseQuery<ParseObject> query = ParseQuery.getQuery("Atividade");
					// Own followers counter: rows of any tipo whose "amigo" is the current user.
					query.whereEqualTo("amigo", ParseUser.getCurrentUser());
					query.findInBackground(new FindCallback<ParseObject>() {
					    public void done(List<ParseObject> result, ParseException e) {
					        if (e == null) {
					            followers.setText("" + result.size());
					            followwaiting.setVisibility(View.GONE);
					            followers.setVisibility(View.VISIBLE);
					        } else {
					            Log.d("score", "Error: " + e.getMessage());
					        }
					    }
					});
					ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
					// On the own profile the second counter counts only the current user's
					// "checkin" rows, unlike the friend branch, which counts all of that user's
					// rows.
					query1.whereEqualTo("tipo", "checkin");
					query1.whereEqualTo("usuario", ParseUser.getCurrentUser());
					query1.findInBackground(new FindCallback<ParseObject>() {
					    public void done(List<ParseObject> result, ParseException e) {
					        if (e == null) {
					            follow.setText("" + result.size());
					            followwaiting2.setVisibility(View.GONE);
					            follow.setVisibility(View.VISIBLE);
					        } else {
					            Log.d("score", "Error: " + e.getMessage());
					        }
					    }
					});
		    	}
		 
		    }
		    
		    if (position == 1 ){
		    	// The about text comes from the "sobre" extra for another user and from
		    	// HomeActivity.userDTO.about for oneself; the "" + prefix turns a null value into
		    	// the text "null".
		    	if (!getActivity().getIntent().getExtras().getBoolean("isMe")){
			    	TextView about = ((TextView)view.findViewById(R.id.textmiddle));
			    	about.setText("" + getActivity().getIntent().getExtras().getString("sobre"));
		    	} else{
		    		TextView about = ((TextView)view.findViewById(R.id.textmiddle));
			    	about.setText("" +HomeActivity.userDTO.about);
		    	}
		    }
		    
            ((ViewPager) collection).addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}

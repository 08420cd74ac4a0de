/*
 * Builds a user profile screen that shows either the signed-in user's own profile or another
 * user's, chosen by the boolean isMe in the hosting activity's Intent extras. onCreateView picks
 * the layout and wires the tab pager. When a user is signed in and the profile is someone else's,
 * it looks up any friendship Atividade record to decide what the follow button says. It then fills
 * one ListView from Parse Atividade queries: favourites on load and from the star icon, check-ins
 * from the place icon, and friendships from the friend icon. While a list loads, its top margin is
 * 800, and once filled it drops to 600; an indicator line slides to left margin 0, 240 or 480 to
 * mark the active tab. PerfilAdapter is a two-page pager holding a profile photo with two activity
 * counts, and an about text.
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
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.test.TestFragmentAdapter;
import br.com.zalranor.acarioca.util.RoundedTransformation;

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

public class bkpPerfilFragment extends Fragment implements StringsManager {
	
	/**
	 * Pager adapter built from the fragment manager in onCreateView; the TabPageIndicator reads
	 * its tabs through the same ViewPager.
	 */
	private TestFragmentAdapter mAdapter;
	private TabPageIndicator mIndicator;
	ListView list;
	/**
	 * Root of the inflated layout; the query callbacks look up the waiting views through it after
	 * onCreateView has returned.
	 */
	private View mainView;
	ImageView line;
	private ViewPager mViewPager;
	/**
	 * Follow button and its spinner are only assigned when the friend layout is inflated, so they
	 * stay null on the user's own profile.
	 */
	TextView followButton ;
	ProgressBar progressFollowBar;
	EstabelecimentoAdapter adapter;
	FriendAdapter friendAdapter;
	Boolean isNear;
	ParseGeoPoint currentPosition;
	EditText tvName;
	EditText tvSenha;
	EditText tvEmail;
	
	/**
	 * Holds the Estabelecimento objects behind the list currently shown. Each tab replaces it with
	 * a new list rather than clearing it, so a callback still running for an earlier tab finds a
	 * list other than its own and drops its result.
	 */
	List<ParseObject> checks = new ArrayList<ParseObject>();
	/**
	 * Not filled anywhere in this fragment; the friend tab passes the raw Parse results straight
	 * to FriendAdapter instead.
	 */
	List<UserDTO> friendList = new ArrayList<UserDTO>();
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Inflates the custom action bar layout and sets its back and next labels through
	 * ActivityConfigureManager.getCustomText, using the activity's base context.
	 */
	public void addCustomMenu() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ab_custom, null);
	
		TextView back = (TextView) v.findViewById(R.id.ab_back);
		TextView next = (TextView) v.findViewById(R.id.ab_next);
		
		back.setText(ActivityConfigureManager.getCustomText(getActivity().getBaseContext(), "Inscreva-se"));
		next.setText(ActivityConfigureManager.getCustomText(getActivity().getBaseContext(), "Próximo"));
	}
	
	/**
	 * Two pages: page 0 is the photo with follower and followed counts, page 1 is the about text.
	 * It keeps the page 0 views in fields so the asynchronous count callbacks can update them
	 * after instantiateItem returns.
	 */
	public class PerfilAdapter extends PagerAdapter {
		ParseUser queryUseActive;
		ImageView imageView1;
		ProgressBar followwaiting, followwaiting2;
		TextView followers, follow; 
		
		@Override
		public int getCount() {
			// Fixed at two pages, so position is always 0 or 1 in instantiateItem and the switch
			// needs no default.
			return 2;
		}
		
		@Override
		public Object instantiateItem(View collection, final int position) {

			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resId = 0;

			switch (position) {

			case 0:
				resId = R.layout.perfil_foto;
				// Another user's profile gets the friend variant of the photo layout; the same
				// isMe test decides the data source further down.
				if(!getActivity().getIntent().getExtras().getBoolean("isMe")){
					resId = R.layout.perfil_foto_friend;
				}
				break;
			case 1:
				resId = R.layout.perfil_about;
				break;
			}
			View view = inflater.inflate(resId, null);
			if(position == 0){
				imageView1 = (ImageView)view.findViewById(R.id.photo_perfil);
				followwaiting = (ProgressBar)view.findViewById(R.id.followwaiting);
				followers = (TextView)view.findViewById(R.id.followers);
				followwaiting2 = (ProgressBar)view.findViewById(R.id.followwaiting2);
				follow = (TextView)view.findViewById(R.id.follow);
				// Another user's page: load the photo URL passed in the extras, fetch the _User
				// row by the id extra, and only then start the two counts. The counts need the
				// fetched object as the pointer value for whereEqualTo, so they are nested in its
				// callback. This branch adds and returns the view itself, so the own-profile code
				// below never runs for a friend.
				if(!getActivity().getIntent().getExtras().getBoolean("isMe")){
					Picasso.with(getActivity()).load(getActivity().getIntent().getExtras().getString("urlPhoto")).transform(new RoundedTransformation(200,100)).into(imageView1);
					ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
				    query.getInBackground(getActivity().getIntent().getExtras().getString("id"), new GetCallback<ParseObject>() {
				      public void done(final ParseObject userFriend, ParseException e) {
				        if (e == null) {
					
						// Follower count: Atividade rows whose amigo is this user, of any tipo.
						ParseQuery<ParseObject> query = ParseQuery.getQuery("Atividade");
						query.whereEqualTo("amigo", userFriend); 
					  
					  	query.findInBackground(new FindCallback<ParseObject>() {
					    public void done(List<ParseObject> result, ParseException e) {
					    if (e == null) {
					    	// The count is turned into a String before setText, because
					    	// TextView.setText(int) treats an int as a string resource id; 3
					    	// results show "3" rather than looking up resource 3.
					    	followers.setText(""+result.size());
					    	// The spinner is swapped for the number only on success; on error the
					    	// spinner stays and the count never appears.
					    	followwaiting.setVisibility(View.GONE);
					    	followers.setVisibility(View.VISIBLE);
						  	} else {
						  		Log.d("score", "Error: " + e.getMessage());
						  	}
						} });
					
						// Second count: Atividade rows created by this user (usuario), with no
						// tipo filter, unlike the own-profile count below, which keeps only
						// check-ins.
						ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
						query1.whereEqualTo("usuario", userFriend); 
					  
					  	query1.findInBackground(new FindCallback<ParseObject>() {
					    public void done(List<ParseObject> result, ParseException e) {
					    if (e == null) {
					    	follow.setText(""+result.size());
					    	followwaiting2.setVisibility(View.GONE);
					    	follow.setVisibility(View.VISIBLE);
						  	} else {
						  		Log.d("score", "Error: " + e.getMessage());
						  	}
						} });
				    }
				  }
				});
			    	
			    	((ViewPager) collection).addView(view, 0);
					
					return view;
				}
				// Own profile path: a placeholder drawable from UtilManager goes behind the photo
				// while Picasso loads the URL from the extras.
				imageView1.setBackgroundDrawable(UtilManager.getProfilePhoto());
				Picasso.with(getActivity()).load(getActivity().getIntent().getExtras().getString("urlPhoto")).transform(new RoundedTransformation(200,100)).into(imageView1);					
				
				ParseQuery<ParseObject> query = ParseQuery.getQuery("Atividade");
				// Counts rows where the signed-in user is the amigo, mirroring the friend's
				// follower count above.
				query.whereEqualTo("amigo", ParseUser.getCurrentUser()); 
			  
			  	query.findInBackground(new FindCallback<ParseObject>() {
			    public void done(List<ParseObject> result, ParseException e) {
			    if (e == null) {
			    	followers.setText(""+result.size());
			    	followwaiting.setVisibility(View.GONE);
			    	followers.setVisibility(View.VISIBLE);
				  	} else {
				  		Log.d("score", "Error: " + e.getMessage());
				  	}
				} });
			
				ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
				// Own-profile second count keeps only rows with tipo "checkin" made by the
				// signed-in user.
				query1.whereEqualTo("tipo", "checkin"); 
				query1.whereEqualTo("usuario", ParseUser.getCurrentUser()); 
			  
			  	query1.findInBackground(new FindCallback<ParseObject>() {
			    public void done(List<ParseObject> result, ParseException e) {
			    if (e == null) {
			    	follow.setText(""+result.size());
			    	followwaiting2.setVisibility(View.GONE);
			    	follow.setVisibility(View.VISIBLE);
				  	} else {
				  		Log.d("score", "Error: " + e.getMessage());
				  	}
				} });
			
			}
			
			if(position == 1){
				if(!getActivity().getIntent().getExtras().getBoolean("isMe")){
					TextView about = (TextView) view.findViewById(R.id.textmiddle);
					// Prefixing with "" turns a missing sobre extra into the text "null" instead
					// of passing null to setText.
					about.setText(""+getActivity().getIntent().getExtras().getString("sobre"));
				}else{
					TextView about = (TextView) view.findViewById(R.id.textmiddle);
					// Own about text comes from the static HomeActivity.userDTO rather than the
					// Intent extras.
					about.setText(""+ HomeActivity.userDTO.about);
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
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity
			// comparison is enough here.
			return view == ((View)object);
		}

		@Override
		public Parcelable saveState() {
		  // Returning null means the pager stores no adapter state; pages are rebuilt from the
		  // Intent and Parse when it is recreated.
		  return null;
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The own-profile layout is inflated first and replaced when isMe is false; only the
		// friend layout provides the follow button and its progress bar.
		mainView = inflater.inflate(R.layout.perfil, container, false);
		if(!getActivity().getIntent().getExtras().getBoolean("isMe")){	
	    	mainView = inflater.inflate(R.layout.perfil_friend, container, false);
	    	followButton = (TextView) mainView.findViewById(R.id.follow);
			progressFollowBar = (ProgressBar) mainView.findViewById(R.id.progressFollow);
	    }
		mAdapter = new TestFragmentAdapter(getFragmentManager());
		
	    mViewPager = (ViewPager)mainView.findViewById(R.id.pager);
	    mViewPager.setAdapter(mAdapter);
	    mViewPager.setCurrentItem(0);
	    
	   
	    mIndicator = (TabPageIndicator) mainView.findViewById(R.id.indicator);
	    mIndicator.setViewPager(mViewPager);
	    
	    list = (ListView) mainView.findViewById(R.id.list);
	    line = (ImageView) mainView.findViewById(R.id.lineAbove);
	    
	    // Parse is set up here, before any ParseQuery in this method runs.
	    Parse.initialize(getActivity().getApplicationContext(),
    			"YOUR_PARSE_APPLICATION_ID",
    			"YOUR_PARSE_CLIENT_KEY");
	    
	    // Friendship lookup for another user's profile: any "amizade" Atividade from the signed-in
	    // user to PerfilActivity.friendUser. Both the follow button and the spinner wait on its
	    // result.
	    if(HomeActivity.userDTO.isLogged()){
		  	if(!getActivity().getIntent().getExtras().getBoolean("isMe")){	
		    	ParseQuery<ParseObject> queryHaveInvite = ParseQuery.getQuery("Atividade");
		    	queryHaveInvite.whereEqualTo("tipo", "amizade"); 
		    	queryHaveInvite.whereEqualTo("usuario", ParseUser.getCurrentUser()); 
		    	queryHaveInvite.whereEqualTo("amigo", PerfilActivity.friendUser); 
		    	
		    	queryHaveInvite.findInBackground(new FindCallback<ParseObject>() {
			    public void done(List<ParseObject> result, ParseException e) {
			    	// On a query error the spinner is hidden and the follow button stays as the
			    	// layout left it.
			    	if (e != null) {
			    		progressFollowBar.setVisibility(View.GONE);
			    		return;
			    	}
			    	int isFriendRequested = result.size();
			    	// No existing record: show the button and let a tap create one. A result count
			    	// of 0 here means no request has ever been sent.
			    	if(isFriendRequested == 0){
			    		if (followButton != null){
			    			followButton.setVisibility(View.VISIBLE);
			    			progressFollowBar.setVisibility(View.GONE);
			    			followButton.setOnClickListener(new View.OnClickListener() {
							       public void onClick(View v) {
							    	  // Creates the request record with conteudo "pedido".
							    	  // saveInBackground is not awaited, so the label turns to
							    	  // "Solicitado" at once, whether or not the save later
							    	  // succeeds.
							    	  ParseObject pedido = ParseObject.create("Atividade");
							    	  pedido.put("tipo", "amizade");
							    	  pedido.put("conteudo", "pedido");
							    	  pedido.put("usuario", ParseUser.getCurrentUser());
							    	  pedido.put("amigo", PerfilActivity.friendUser);
							    	  pedido.saveInBackground();							    	  
							    	  followButton.setText("Solicitado");
							    	  followButton.setVisibility(View.VISIBLE);
							    	  progressFollowBar.setVisibility(View.GONE);
							       }
							  });
			    		}
			    	}else if(result != null && result.get(0) != null && result.get(0).getString("conteudo") != null){
			    		if(result.get(0).getString("conteudo").contains("pedido")){
			    			followButton.setText("Solicitado");
			    			followButton.setVisibility(View.VISIBLE);
			    			progressFollowBar.setVisibility(View.GONE);
			    		}else{
			    			followButton.setText("Seguindo");
			    			followButton.setVisibility(View.VISIBLE);
			    			progressFollowBar.setVisibility(View.GONE);
			    		}
			    	}
			    	
			    	
				} });
			}
	   }else{
		   followButton.setVisibility(View.GONE);
		   progressFollowBar.setVisibility(View.GONE);
	   }
	    
	    // Fresh list and empty adapter before the favourites load. Each tab does this, and the 800
	    // top margin marks the loading state until the callback sets 600.
	    checks = new ArrayList<ParseObject>();
	    list.setAdapter(null);
	    list.getLayoutParams();
	    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
	    mlp.setMargins(0, 800, 0, 0);
	    list.setLayoutParams(mlp);
	    
	    ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
	    query1.whereEqualTo("tipo", "favorito"); 
	    if(!getActivity().getIntent().getExtras().getBoolean("isMe")){
	    	query1.whereEqualTo("usuario", PerfilActivity.friendUser); 
	    }else{
	    	query1.whereEqualTo("usuario", ParseUser.getCurrentUser()); 
	    }
	    // include asks Parse to return the pointed-to objects inline, so the adapter can read
	    // establishment fields without fetching each one.
	    query1.include("estabelecimento");
	    query1.include("atividade.estabelecimento");
	    query1.include("Atividade.estabelecimento");
	 
	    final List<ParseObject> tabChecks = checks;
	    query1.findInBackground(new FindCallback<ParseObject>() {
	    	
	    public void done(List<ParseObject> result, ParseException e) {
	    	// Compares references, not contents. Two freshly created empty lists are equal by
	    	// equals() yet distinct objects, so a stale callback still sees a mismatch and stops
	    	// before touching the list or adapter.
	    	if (tabChecks != checks) {
	    		return;
	    	}
		    if (e == null) {
		    	
		    	// An empty result only hides progressBar1; the list is still given an adapter over
		    	// the empty checks list below.
		    	if(result.size() == 0){
	    			TextView view1 = (TextView) mainView.findViewById(R.id.tvAguardeFavorito);
	    			ImageView view2 = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
	    			ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressBar1);
	    			pb.setVisibility(View.GONE);
	    		}
		    	// Each Atividade contributes its estabelecimento in result order, so list row i
		    	// maps to checks.get(i) in the click handler.
		    	for(ParseObject atividade : result){
		    		checks.add((ParseObject) atividade.get("estabelecimento"));
		    	}
		    	 	list.getLayoutParams();
				    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
				    mlp.setMargins(0, 600, 0, 0);
				    list.setLayoutParams(mlp);
		    	   adapter = new EstabelecimentoAdapter(mainView.getContext(), checks, false, null);
		 		   list.setAdapter(adapter);
		 		   
		 		  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
		  					
		  					// The establishment's Parse objectId is passed as idEstabelecimento to
		  					// the detail screen; position comes from the adapter, whose rows are
		  					// built from this same checks list.
		  					String idItem = checks.get(position).getObjectId();
		  					Intent i = new Intent(view.getContext(), EstabelecimentoDetailActivity.class);
		  					i.putExtra("idEstabelecimento",idItem);
		  					startActivity(i);
		  			}
		  		  });
		 	  	}
		    else {
			  		Log.d("score", "Error: " + e.getMessage());
			  	
			  	}
			}	 
	    });
	 
	  ParseQuery<ParseObject> query = ParseQuery.getQuery("Estabelecimento");
	    
	    
	    ImageView star = (ImageView) mainView.findViewById(R.id.start_icon);
	    ImageView place = (ImageView) mainView.findViewById(R.id.place_icon);
	    ImageView friend = (ImageView) mainView.findViewById(R.id.friend_icon);
	   
	    // Star tab: moves the indicator line back to left margin 0, then reloads favourites
	    // exactly as onCreateView does.
	    star.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	   
		    	   ImageView view1 = (ImageView) mainView.findViewById(R.id.ivAguardeCheckin);
		    	   ImageView view2 = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
		    	   
			    	// New params reuse the line's current width and height, so only the horizontal
			    	// position of the indicator changes.
			    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(line.getWidth(), line.getHeight());
			    	layoutParams.gravity = Gravity.LEFT;
			    	layoutParams.setMargins(0, 0, 0, 0);
			        line.setLayoutParams(layoutParams);
		    	 
		    	checks = new ArrayList<ParseObject>();
			    list.setAdapter(null);
			    list.getLayoutParams();
			    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
			    mlp.setMargins(0, 800, 0, 0);
			    list.setLayoutParams(mlp);
		    	ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
			    query1.whereEqualTo("tipo", "favorito"); 
			    if(!getActivity().getIntent().getExtras().getBoolean("isMe")){
			    	query1.whereEqualTo("usuario", PerfilActivity.friendUser); 
			    }else{
			    	query1.whereEqualTo("usuario", ParseUser.getCurrentUser()); 
			    }
			    query1.include("estabelecimento");
			    query1.include("atividade.estabelecimento");
			    query1.include("Atividade.estabelecimento");
			 
			    final List<ParseObject> tabChecks = checks;
			    query1.findInBackground(new FindCallback<ParseObject>() {
			    	
			    public void done(List<ParseObject> result, ParseException e) {
			    	if (tabChecks != checks) {
			    		return;
			    	}
				    if (e == null) {
				    	if(result.size() == 0){
					    	ImageView view2 = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
				    		ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressBar1);
				    		pb.setVisibility(View.GONE);
				    	}else{
				    		ImageView view2 = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
				    	}
				    	for(ParseObject atividade : result){
				    		checks.add((ParseObject) atividade.get("estabelecimento"));
				    	}
				    	 	list.getLayoutParams();
						    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
						    mlp.setMargins(0, 600, 0, 0);
						    list.setLayoutParams(mlp);
				    	   adapter = new EstabelecimentoAdapter(mainView.getContext(), checks, false, null);
				 		   list.setAdapter(adapter);
				 		   
				 		  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				  					
				  					String idItem = checks.get(position).getObjectId();
				  					Intent i = new Intent(view.getContext(), EstabelecimentoDetailActivity.class);
				  					i.putExtra("idEstabelecimento",idItem);
				  					startActivity(i);
				  			}
				  		  });
				 	  	}
				    else {
					  		Log.d("score", "Error: " + e.getMessage());
					  	
					  	}
					}	 
			    });
		       }
		});
	    
	    // Place tab: shows the spinner, moves the indicator line to left margin 240 and loads the
	    // profile owner's check-ins instead of favourites.
	    place.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	TextView view1 = (TextView) mainView.findViewById(R.id.tvAguardeFavorito);
		    	ImageView view2 = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
		    	
		    	ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressBar1);
		    	ImageView view3 = (ImageView) mainView.findViewById(R.id.ivAguardeCheckin);
		    	pb.setVisibility(View.VISIBLE);
		    	
		    	checks = new ArrayList<ParseObject>();
			    list.setAdapter(null);
		    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(line.getWidth(), line.getHeight());
		    	layoutParams.gravity = Gravity.LEFT;
		    	layoutParams.setMargins(240, 0, 0, 0);
		        line.setLayoutParams(layoutParams);
		    	list.getLayoutParams();
			    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
			    mlp.setMargins(0, 800, 0, 0);
			    list.setLayoutParams(mlp);
			    ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Atividade");
			    query1.whereEqualTo("tipo", "checkin"); 
			    if(!getActivity().getIntent().getExtras().getBoolean("isMe")){
			    	query1.whereEqualTo("usuario", PerfilActivity.friendUser); 
			    }else{
			    	query1.whereEqualTo("usuario", ParseUser.getCurrentUser()); 
			    }
			    query1.include("estabelecimento");
			    query1.include("atividade.estabelecimento");
			    query1.include("Atividade.estabelecimento");
			    
	 
	    final List<ParseObject> tabChecks = checks;
	    query1.findInBackground(new FindCallback<ParseObject>() {
	    	
	    public void done(List<ParseObject> result, ParseException e) {
	    	if (tabChecks != checks) {
	    		return;
	    	}
		    if (e == null) {
		    	// With results nothing extra is shown. With none, the spinner and the
		    	// linearAguardePerfil1 waiting block are hidden, and on the user's own profile the
		    	// iohide layout is made visible.
		    	if(result.size() > 0){
		    		ImageView view4 = (ImageView) mainView.findViewById(R.id.ivAguardeFavorito);
		    	}
	    		else if(result.size() == 0){
		    		ImageView view4 = (ImageView) mainView.findViewById(R.id.ivAguardeCheckin);
		    		ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressBar1);
		    		pb.setVisibility(View.GONE);
		    		// getActivity() is checked because the fragment may already be detached when
		    		// this background callback arrives.
		    		if(getActivity() != null && getActivity().getIntent().getExtras().getBoolean("isMe")){
		    			LinearLayout lin = (LinearLayout)mainView.findViewById(R.id.iohide);
		    			lin.setVisibility(View.VISIBLE);
		    		}	
		    		LinearLayout l = (LinearLayout)mainView.findViewById(R.id.linearAguardePerfil1);
		    		l.setVisibility(View.GONE);
		    	}
		    	for(ParseObject atividade : result){
		    		checks.add((ParseObject) atividade.get("estabelecimento"));
		    	}
		    	 	list.getLayoutParams();
				    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
				    mlp.setMargins(0, 600, 0, 0);
				    list.setLayoutParams(mlp);
		    	   adapter = new EstabelecimentoAdapter(mainView.getContext(), checks, false, null);
		 		   list.setAdapter(adapter);
		 		   
		 		  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
		  					
		  					String idItem = checks.get(position).getObjectId();
		  					Intent i = new Intent(view.getContext(), EstabelecimentoDetailActivity.class);
		  					i.putExtra("idEstabelecimento",idItem);
		  					startActivity(i);
		  			}
		  		  });
		 	  	}
		    else {
			  		Log.d("score", "Error: " + e.getMessage());
			  	
			  	}
			}	 
	    });
			}
	    });
	    
	    
	    // Friend tab: indicator line to left margin 480. This tab does not replace checks, so it
	    // has no stale-result guard like the other two.
	    friend.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(line.getWidth(), line.getHeight());
		    	layoutParams.gravity = Gravity.LEFT;
		    	layoutParams.setMargins(480, 0, 0, 0);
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
		    		// On the user's own profile this tab does not query at all. It opens
		    		// TabPerfilActivity with isMe set and finishes the current activity, so the
		    		// query built above is never run.
		    		if(getActivity().getIntent().getExtras().getBoolean("isMe") == true){
		    			Intent i = new Intent(getActivity().getApplicationContext(),
								TabPerfilActivity.class);
		    			i.putExtra("isMe", true);
						getActivity().startActivity(i);
						getActivity().finish();
		    		}else{
				    // For another user, lists friendship rows created by that user (usuario), with
				    // the amigo user included so FriendAdapter can read it.
				    query1.whereEqualTo("usuario", PerfilActivity.friendUser); 
				    
						query1.findInBackground(new FindCallback<ParseObject>() {
							
							public void done(List<ParseObject> results,
									ParseException e) {
								if (e == null) {
									list.getLayoutParams();
									ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
									for (ParseObject object : results) {
										ParseUser u = (ParseUser) object.get("amigo");
										u.getString("nome");
										u.getObjectId();
									}
									mlp.setMargins(0, 600, 0, 0);	    
								    list.setLayoutParams(mlp);
									// FriendAdapter gets the Atividade rows themselves, not
									// ParseUser objects; rows have no dividers, and tapping one
									// does nothing.
									friendAdapter = new FriendAdapter(mainView.getContext(), results, false, null);
						 		    list.setAdapter(friendAdapter);
						 		    list.setDividerHeight(0);
						 		    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								  			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
								  			}
								  		  });
								} else {
									e.printStackTrace();
								}

							}
						});
			    }
		       }
		});
	    
	    
	    // Reapplies the params taken from the list at the start, which still carry the 800 loading
	    // margin unless a callback has already set 600 on the same object.
	    list.setLayoutParams(mlp);

		
	    return mainView;
}

}

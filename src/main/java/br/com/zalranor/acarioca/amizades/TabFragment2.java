/*
 * Builds the "following" tab of a profile and, on the signed-in user's own profile, a list of
 * friend suggestions. When a logged-in user views someone else's profile, a second query for the
 * signed-in user's own follows is chained, so the adapter gets both lists. Suggestions run as a
 * separate chain: a Facebook friends request, then the signed-in user's follows, then a Parse user
 * query that gathers filters from both steps on the shared queryMyAppFacebookFriends field.
 * Tapping a row in either list checks friendship, stores the chosen user in
 * HomeActivity.friendRequested and opens TabPerfilActivity.
 */
package br.com.zalranor.acarioca.amizades;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSeguindo;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSugestoes;
import br.com.zalranor.acarioca.managers.FacebookQueryManager;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.actionbarsherlock.app.SherlockFragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class TabFragment2 extends SherlockFragment{
	LinearLayout nohaveResults;
	LinearLayout noHaveResults;
	LinearLayout aguarde;

	FriendAdapterSelectSeguindo friendAdapter;
	FriendAdapterSelectSugestoes sugestAdapter;
	ListView list;
	ListView sugestList;
	LinearLayout llSugestList;

	ParseQuery<ParseObject> queryFollowersFollowedByMe;
	ParseQuery<ParseObject> queryFollowersNotFollowedByMe;
	QueryParseBuilder builder = new QueryParseBuilder();
	List<ParseObject> listFollowersAndNotFollowers = new ArrayList<ParseObject>();

	/**
	 * Created before the Facebook request fires and completed inside its callbacks: first the
	 * limit, then inclusion by facebookId, then exclusion of followed users. It is only run after
	 * all three are set.
	 */
	ParseQuery<ParseUser> queryMyAppFacebookFriends;

	View mainView;

	QueryParseBuilder qpb = new QueryParseBuilder();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.tab_seguindo, container, false);
		list = (ListView) mainView.findViewById(R.id.list); 
		noHaveResults = (LinearLayout) mainView.findViewById(R.id.nohaveresult); 
		aguarde = (LinearLayout) mainView.findViewById(R.id.progressAguarde);

		// Verifica se o perfil requisitado é o do proprio usuario
		final boolean isMe = getActivity().getIntent().getExtras().getBoolean("isMe");
		ParseUser userRequested;
		if(!isMe) {
			// On someone else's profile the default empty text is hidden, and the "following"
			// message is reworded with that user's name.
			mainView.findViewById(R.id.nohaveresults_default).setVisibility(View.GONE);
			userRequested = HomeActivity.friendRequested;

			if(userRequested != null && userRequested.getString("nome")!=null) {
				TextView textInfo = (TextView) mainView.findViewById(R.id.nohaveresults_seguindo_text);
				textInfo.setText(textInfo.getText().toString().replace(getSherlockActivity().getString(R.string.voce),userRequested.getString("nome")));
				textInfo.setGravity(Gravity.CENTER);
			}


		} else {
			userRequested = ParseUser.getCurrentUser();
		}

		// Each returned object holds the followed user in its "amigo" pointer, which both the
		// click handler and the suggestion filter read.
		ParseQuery<ParseObject> query = qpb.getFollowedByMe(userRequested);
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(final List<ParseObject> followedByUser, ParseException e) {
				if(e != null) {
					e.printStackTrace();
					return;
				}
				// On the user's own profile, or with no logged-in user, there is no one to compare
				// against, so the adapter's second list is null.
				if(isMe || !HomeActivity.userDTO.isLogged()) {
					friendAdapter = new FriendAdapterSelectSeguindo(mainView.getContext(), followedByUser, null);
					list.setAdapter(friendAdapter);
					aguarde.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				} else {
					// Otherwise the signed-in user's own follows are fetched and passed along with
					// the viewed user's list. If this fails, the error is only printed and the
					// progress panel is not hidden.
					qpb.getFollowedByMe(ParseUser.getCurrentUser()).findInBackground(new FindCallback<ParseObject>() {

						@Override
						public void done(List<ParseObject> followedByMe, ParseException pex) {
							if(pex==null){
								friendAdapter = new FriendAdapterSelectSeguindo(mainView.getContext(), followedByUser, followedByMe);
								list.setAdapter(friendAdapter);
								aguarde.setVisibility(View.GONE);
								list.setVisibility(View.VISIBLE);
							} else {
								pex.printStackTrace();
							}                    

						}
					});
				}

				// The row position indexes followedByUser, the same list handed to the adapter as
				// its first argument.
				list.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, final View v,
							final int position, long arg3) {
						// A non-empty isMyFriend result for the clicked user sets "isMyFriend".
						// Otherwise the extra is left out, not set to false.
						ParseQuery<ParseObject> query = new QueryParseBuilder().isMyFriend(followedByUser.get(position).getParseUser("amigo"));
						query.findInBackground(new FindCallback<ParseObject>() {

							@Override
							public void done(List<ParseObject> results, ParseException e) {
								// The query returns asynchronously. If the fragment was detached
								// meanwhile, getActivity() is null and no profile is opened.
								if(e != null || getActivity() == null) return;
								Intent intent = new Intent(v.getContext(), TabPerfilActivity.class);

								if(results.size()>0) {
									intent.putExtra("isMyFriend", true);
								} 
								intent.putExtra("isMe", false);

								// The static friendRequested is set before startActivity, because
								// these tab fragments read it when started with "isMe" false.
								HomeActivity.friendRequested = followedByUser.get(position).getParseUser("amigo");
								if(HomeActivity.friendRequested!=null) {
									intent.putExtra("nome", HomeActivity.friendRequested.getString("nome"));
									if(HomeActivity.friendRequested.get("foto_perfil")!=null) {
										 intent.putExtra("urlPhoto", ((ParseFile)HomeActivity.friendRequested.get("foto_perfil")).getUrl());
									} else {
										 // Without a "foto_perfil" file, the extra carries the
										 // literal string "null", not a null value.
										 intent.putExtra("urlPhoto", "null");
									}
									intent.putExtra("sobre", HomeActivity.friendRequested.getString("sobre"));
									intent.putExtra("id", HomeActivity.friendRequested.getObjectId());
								}
								startActivity(intent);
							}

						});

					}


				});

				if(followedByUser.size() == 0) {
					noHaveResults.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}
			}
		});

		// Suggestions are built only on the signed-in user's own profile and only when that
		// account is linked to Facebook. Here the extra is read with a default of false.
		if(getActivity().getIntent().getBooleanExtra("isMe", false) && ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {

			llSugestList = (LinearLayout) mainView.findViewById(R.id.llSugestList);
			sugestList = (ListView) mainView.findViewById(R.id.sugestList);

			queryMyAppFacebookFriends = ParseUser.getQuery();
			queryMyAppFacebookFriends.setLimit(10);

			// The request uses the Facebook session held by ParseFacebookUtils. Nothing is sent
			// until executeAsync at the end of this block.
			Request friendsRequest = FacebookQueryManager.createRequest(ParseFacebookUtils.getSession(), getActivity());
			friendsRequest.setCallback(new Request.Callback() {

				@Override
				public void onCompleted(Response response) {
					// Create an array of Facebook friend's IDs
					List<String> facebookUserIds = new ArrayList<String>();
					for (GraphUser user : FacebookQueryManager.getResults(response)) {
						// Only friends that carry an "installed" property are kept, and their
						// Facebook ids form the inclusion list.
						if(user.getProperty("installed")!=null) {
							facebookUserIds.add(user.getId());
						}
					}
					// The inclusion filter goes on first. The exclusion below is added to the same
					// query once the followed list arrives. parse-server on PostgreSQL reads an empty
					// list as "facebookId is null", so no friends asks for no users at all.
					queryMyAppFacebookFriends.whereContainedIn("facebookId", facebookUserIds);
					if(facebookUserIds.isEmpty()) queryMyAppFacebookFriends.setLimit(0);

					//Aplica filtro para remover os usuarios que ja sao amigos do Facebook e da aplicacao
					qpb.getFollowedByMe(ParseUser.getCurrentUser()).findInBackground(new FindCallback<ParseObject>() {

						@Override
						public void done(List<ParseObject> listFollowed, ParseException pex) {
							// If the follows cannot be loaded, the suggestion query is never run
							// and the suggestions container keeps its layout visibility.
							if(pex == null) {
								List<String> removedFacebookUserIds = new ArrayList<String>();
								for (ParseObject object : listFollowed) {
									ParseUser amigo = object.getParseUser("amigo");
									if(amigo!=null && amigo.getString("facebookId")!=null) {
										// Collects the facebookId of every followed user. Entries
										// without an "amigo" pointer or a facebookId are skipped (a
										// null in the list fails the query on parse-server).
										removedFacebookUserIds.add(amigo.getString("facebookId"));
									}
								}

								// Example: Facebook friends A, B and C use the app and the user
								// already follows B. The query then asks for facebookId in {A,B,C}
								// and not in {B}, and returns at most A and C, capped at 10 users.
								queryMyAppFacebookFriends.whereNotContainedIn("facebookId", removedFacebookUserIds);
								queryMyAppFacebookFriends.findInBackground(new FindCallback<ParseUser>() {

									@Override
									public void done(final List<ParseUser> listSuggest, ParseException e) {
										if(e==null) {
											// An empty result, including the limit-0 case for no
											// Facebook friends, leaves the no-suggestions text
											// visible instead of filling the list.
											if(!listSuggest.isEmpty()) {
												((TextView)mainView.findViewById(R.id.nohavesuggests_text)).setVisibility(View.GONE);
												sugestAdapter = new FriendAdapterSelectSugestoes(mainView.getContext(), listSuggest);
												sugestList.setAdapter(sugestAdapter);
												sugestList.setOnItemClickListener(new OnItemClickListener() {

													@Override
													public void onItemClick(AdapterView<?> arg0, final View v,
															final int position, long arg3) {
														// Suggestions are ParseUser objects themselves, so
														// the clicked element is used directly rather than
														// read through an "amigo" pointer.
														ParseQuery<ParseObject> query = new QueryParseBuilder().isMyFriend(listSuggest.get(position));
														query.findInBackground(new FindCallback<ParseObject>() {

															@Override
															public void done(List<ParseObject> results, ParseException e) {
																if(e != null || getActivity() == null) return;
																Intent intent = new Intent(v.getContext(), TabPerfilActivity.class);

																if(results.size()>0) {
																	intent.putExtra("isMyFriend", true);
																} 
																intent.putExtra("isMe", false);

																HomeActivity.friendRequested = listSuggest.get(position);
																intent.putExtra("nome", HomeActivity.friendRequested.getString("nome"));
																if(HomeActivity.friendRequested.get("foto_perfil") != null) {
																	intent.putExtra("urlPhoto", ((ParseFile)HomeActivity.friendRequested.get("foto_perfil")).getUrl());
																} else {
																	intent.putExtra("urlPhoto", "null");
																}
																intent.putExtra("sobre", HomeActivity.friendRequested.getString("sobre"));
																intent.putExtra("id", HomeActivity.friendRequested.getObjectId());
																startActivity(intent);
															}

														});

													}


												});
											} else {
												((TextView)mainView.findViewById(R.id.nohavesuggests_text)).setVisibility(View.VISIBLE);
											}

											// The suggestions container is shown after every
											// successful query, whether or not it returned users.
											// On a query error it stays as laid out.
											llSugestList.setVisibility(View.VISIBLE);
										} else {
											e.printStackTrace();
										}                                
									}
								});
							} else {
								pex.printStackTrace();
							}                    
						}
					});

				}
			});
			// Starts the chain: Facebook response, then the follows query, then the filtered user
			// query.
			friendsRequest.executeAsync();                    
		}
		return mainView;
	}
}

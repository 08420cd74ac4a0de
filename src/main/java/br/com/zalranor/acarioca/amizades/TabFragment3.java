/*
 * Shows the pending invitation list held in the static HomeActivity.myInvitation, which this
 * fragment reads but does not load, so no progress wait is needed. Tapping an entry checks whether
 * the invitation's "usuario" is already a friend, then opens that user's profile and passes the
 * row position as "atPosition". An empty list shows the empty-state panel. On the logged-in user's
 * own profile it also hides the badge in TabActivity.rlbadge.
 */
package br.com.zalranor.acarioca.amizades;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSolicitacoes;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.actionbarsherlock.app.SherlockFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class TabFragment3 extends SherlockFragment{
	LinearLayout nohaveResults;
	LinearLayout noHaveResults;
	LinearLayout aguarde;
	ParseQuery<ParseObject> queryFollowersNotFollowedByMe;
	QueryParseBuilder builder = new QueryParseBuilder();
	List<ParseObject> listFollowersAndNotFollowers = new ArrayList<ParseObject>();
	ParseQuery<ParseObject> queryFollow;
	View mainView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.tab_solicitacoes, container, false);
		ListView list = (ListView) mainView.findViewById(R.id.list);
		noHaveResults = (LinearLayout) mainView.findViewById(R.id.nohaveresult);
		LinearLayout linearAguarde = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
		
		// No query runs here, so the progress panel is hidden and the list shown straight away.
		linearAguarde.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		// The click handler indexes the same static list given to this adapter.
		FriendAdapterSelectSolicitacoes friendAdapter = new FriendAdapterSelectSolicitacoes(mainView.getContext(), HomeActivity.myInvitation);
		list.setAdapter(friendAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
					final View v, final int position, long arg3) {
				// The user to check is read from the tapped invitation's "usuario" pointer.
				ParseQuery<ParseObject> query = new QueryParseBuilder().isMyFriend(HomeActivity.myInvitation.get(position).getParseUser("usuario"));
				query.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(List<ParseObject> results, ParseException e) {
						// The result arrives asynchronously. If the fragment has been detached,
						// getActivity() is null and nothing is opened.
						if(e != null || getActivity() == null) return;
						
						Intent intent = new Intent(v.getContext(), TabPerfilActivity.class);
						
						if(results.size()>0) {
							intent.putExtra("isMyFriend", true);
						} 
						intent.putExtra("isMe", false);
						// Of the three tabs, only this one sends the row position, so the profile
						// screen receives the index into myInvitation.
						intent.putExtra("atPosition", position);
						// The static friendRequested is set before startActivity, so it refers to
						// the tapped invitation's user when the profile opens.
						HomeActivity.friendRequested = HomeActivity.myInvitation.get(position).getParseUser("usuario");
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
		
		if(HomeActivity.myInvitation.size() == 0) {
			noHaveResults.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			linearAguarde.setVisibility(View.GONE);
			// The badge is hidden only when a logged-in user views their own profile and has no
			// invitations.
			if(HomeActivity.userDTO.isLogged() && getActivity().getIntent().getBooleanExtra("isMe", false))
				TabActivity.rlbadge.setVisibility(View.GONE);
		}
    	
		return mainView;
	}
}

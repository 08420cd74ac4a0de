/*
 * Lists the followers of a profile, which is either the signed-in user's or the user stored in
 * HomeActivity.friendRequested, chosen by the "isMe" intent extra. The two Parse queries from
 * QueryParseBuilder run strictly one after the other, because the second is only issued inside the
 * first one's callback. Its results are appended to the list the first query produced. Only when
 * the second returns is the progress panel hidden and the adapter attached, so followed-back users
 * come first and the others after them.
 */
package br.com.zalranor.acarioca.amizades;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSeguidores;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.actionbarsherlock.app.SherlockFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class TabFragment1 extends SherlockFragment{
	
	LinearLayout nohaveResults;
	LinearLayout noHaveResults;
    LinearLayout aguarde;
	FriendAdapterSelectSeguidores friendAdapter;
	ListView list;
	View mainView;
	ParseQuery<ParseObject> queryFollowersFollowedByMe;
	ParseQuery<ParseObject> queryFollowersNotFollowedByMe;
	
	QueryParseBuilder builder = new QueryParseBuilder();
	List<ParseObject> listFollowersAndNotFollowers = new ArrayList<ParseObject>();
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.tab_seguidores, container, false);
		list = (ListView) mainView.findViewById(R.id.list); 
		noHaveResults = (LinearLayout) mainView.findViewById(R.id.nohaveresult);
		
		ParseUser userRequested = null;
		// The "isMe" extra decides whose followers are queried: the signed-in user, or the profile
		// being viewed, held in the static HomeActivity.friendRequested.
		final boolean isMe = getActivity().getIntent().getExtras().getBoolean("isMe");
    	if(!isMe) {
    		// For someone else's profile the default empty message is hidden, and the
    		// followers-specific message is reworded below.
    		mainView.findViewById(R.id.nohaveresults_default).setVisibility(View.GONE);
    		userRequested = HomeActivity.friendRequested;
    		
    		if(userRequested !=null && userRequested.getString("nome")!=null) {
    			TextView textInfo = (TextView) mainView.findViewById(R.id.nohaveresults_seguidores_text);
    			// Every occurrence of the R.string.voce text in the empty-state message is
    			// replaced by the viewed user's "nome", so the message names that user. If there
    			// is no name, the text stays as laid out.
    			textInfo.setText(textInfo.getText().toString().replace(getSherlockActivity().getString(R.string.voce),userRequested.getString("nome")));
    			textInfo.setGravity(Gravity.CENTER_HORIZONTAL);
    		}
    		
        } else {
        	userRequested = ParseUser.getCurrentUser();
        }
    	
    	queryFollowersFollowedByMe = builder.getFollowersFollowedByMe(userRequested);
		queryFollowersNotFollowedByMe = builder.getFollowersNotFollowedByMe(userRequested);
    	
    	queryFollowersFollowedByMe.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(final List<ParseObject> result, ParseException arg1) {
				// On failure nothing more happens: the second query is never issued and the
				// progress panel stays visible.
				if(arg1 != null) {
					arg1.printStackTrace();
					return;
				}
				for (ParseObject parseObject : result) {
					// The flag is set only in memory on these objects. Objects from the second
					// query never get it.
					parseObject.put("followedByMe",true);
				}
				// The field now points at the first query's own list, so the second query's
				// objects are appended to it after the followed-back ones.
				listFollowersAndNotFollowers = result;
				queryFollowersNotFollowedByMe.findInBackground(new FindCallback<ParseObject>() {
					
					@Override
					public void done(final List<ParseObject> result, ParseException arg1) {
						// On error the followers already fetched are shown alone.
						if(arg1 == null) {
							for (ParseObject parseObject : result) {
								// Null entries from the second query are skipped.
								if(parseObject != null)
									listFollowersAndNotFollowers.add(parseObject);
							}
						}
						
						LinearLayout linearAguarde = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
						linearAguarde.setVisibility(View.GONE);
						friendAdapter = new FriendAdapterSelectSeguidores(mainView.getContext(), listFollowersAndNotFollowers);
						list.setAdapter(friendAdapter);
						list.setVisibility(View.VISIBLE);
						
						// This is empty only when both queries returned nothing (or the first returned
						// nothing and the second failed). The empty-state panel then replaces the list.
						if(listFollowersAndNotFollowers.size() == 0) {
							noHaveResults.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							linearAguarde.setVisibility(View.GONE);
						}
					}
				});
			}
		});
    	
		return mainView;
	}
}

/*
 * Lists the establishments a user has marked as favourite, for the signed-in user or the friend
 * being viewed, in a two-stage background load. The first query, built by QueryParseBuilder,
 * returns favourite rows whose "estabelecimento" pointers give the ids. A second query on
 * Estabelecimento fetches those records with address, contacts and branches and hands them to an
 * EstabelecimentoAdapter. The owner comes from the "isMe" intent extra, with a friend taken from
 * the static HomeActivity.friendRequested, which must already be set. A tap publishes the results
 * statically and opens the detail screen.
 */
package br.com.zalranor.acarioca.perfil;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import br.com.zalranor.acarioca.adapter.EstabelecimentoAdapter;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSeguidores;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragment;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.actionbarsherlock.app.SherlockFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class TabFragment1 extends SherlockFragment {

	LinearLayout noHaveResults;
	ParseQuery<ParseObject> queryFollowersFollowedByMe;
	ParseQuery<ParseObject> queryFollowersNotFollowedByMe;
	ImageView line;
	QueryParseBuilder builder = new QueryParseBuilder();
	List<ParseObject> listFollowersAndNotFollowers = new ArrayList<ParseObject>();
	EstabelecimentoAdapter adapter;
	List<ParseObject> checks = new ArrayList<ParseObject>();
	Boolean isNear;
	List<UserDTO> friendList = new ArrayList<UserDTO>();
	TextView followButton;
	ProgressBar progressFollowBar;
	LinearLayout aguarde;
	ListView list;
	FriendAdapterSelectSeguidores friendAdapter;
	View mainView;
	EditText tvName, tvEmail, tvSenha;
	QueryParseBuilder qpb = new QueryParseBuilder();
	ParseGeoPoint currentPosition;
	LinearLayout nohaveResults;
	/**
	 * Progress layout; every exit from both callbacks hides it.
	 */
	LinearLayout load;

	public TabFragment1() {

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.list_default_estab_perfil_tab2,
				container, false);

		this.noHaveResults = (LinearLayout) mainView
				.findViewById(R.id.layoutnothave);
		load = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
		this.list = (ListView) mainView.findViewById(R.id.list);

		ParseQuery<ParseObject> query;
		// The hosting activity's intent must carry extras here; "isMe" true selects the signed-in
		// user, anything else the friend in HomeActivity.friendRequested.
		if (getActivity().getIntent().getExtras().getBoolean("isMe")) {
			query = qpb.getEstabsFavoriteByUser(ParseUser.getCurrentUser());
		} else {
			query = qpb.getEstabsFavoriteByUser(HomeActivity.friendRequested);
		}
		query.findInBackground(new FindCallback<ParseObject>() {
		@Override
		public void done(final List<ParseObject> listResult, ParseException e) {
				// On error, or when the screen was left meanwhile, only the wait indicator goes.
				if (e != null || getActivity() == null) {
					load.setVisibility(View.GONE);
					return;
				}
				final List<String> listObjectIds = new ArrayList<String>();
				// Only each pointer's id is kept; the full establishment, with its related
				// objects, comes from the second query.
				for (ParseObject object : listResult) {
					listObjectIds.add(object.getParseObject("estabelecimento")
							.getObjectId());
				}
				// An empty result shows the no-results layout but does not return, so the second
				// query still runs with an empty id list.
				if(listResult.size()==0){
					load.setVisibility(View.GONE);
					noHaveResults.setVisibility(View.VISIBLE);
					// Here a missing "isMe" extra counts as false, so the message is rewritten as
					// for a friend's profile.
					if(!getActivity().getIntent().getBooleanExtra("isMe", false)){
						TextView tv = (TextView) mainView.findViewById(R.id.amigo);
						// The name comes from the intent's "nome" extra only when "fromEstab" is
						// present and true; when it is absent or false, it is the "nome" field of
						// HomeActivity.friendRequested. Either way every occurrence of the lb_voce
						// string in the message is replaced.
						if(getActivity().getIntent().getExtras().containsKey("fromEstab")){
							if(!getActivity().getIntent().getExtras().getBoolean("fromEstab")){
								tv.setText(tv.getText().toString().replace(getSherlockActivity().getString(R.string.lb_voce), HomeActivity.friendRequested.getString("nome")));
							}else{
								tv.setText(tv.getText().toString().replace(getSherlockActivity().getString(R.string.lb_voce), getActivity().getIntent().getStringExtra("nome")));
							}
						}else{
							tv.setText(tv.getText().toString().replace(getSherlockActivity().getString(R.string.lb_voce), HomeActivity.friendRequested.getString("nome")));
						}
						
					}
				}
				ParseQuery<ParseObject> estabQuery = new ParseQuery<ParseObject>(
						"Estabelecimento");
				// include makes the returned records carry the endereco, contatos and filiais
				// objects filled in rather than as bare pointers.
				estabQuery.include("endereco");
				estabQuery.include("contatos");
				estabQuery.include("filiais");
				estabQuery.whereContainedIn("objectId", listObjectIds);
				estabQuery
						.findInBackground(new FindCallback<ParseObject>() {
							@Override
							public void done(
									final List<ParseObject> results,
									ParseException arg1) {
								if (arg1 != null) {
									load.setVisibility(View.GONE);
									return;
								}
								adapter = new EstabelecimentoAdapter(mainView.getContext(), results, false, null);
								list.setAdapter(adapter);
								// The divider line appears only once results have arrived without
								// error.
								View v = mainView.findViewById(R.id.lineGone);
								v.setVisibility(View.VISIBLE);
								load.setVisibility(View.GONE);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Assigned before startActivity so the detail screen can
										// reach the whole list; position indexes the same results
										// list given to the adapter.
										ListEstabelecimentosFragment.listObjects = results;
										String idItem = results.get(position).getObjectId();
										Intent i = new Intent(view.getContext(), EstabelecimentoDetailActivity.class);
										i.putExtra("idEstabelecimento", idItem);
										i.putExtra("isList", true);
										startActivity(i);
									}
								});
							}
						});
			}

		});

		

		return mainView;

	}
	

}

/*
 * Lists the establishments a user has checked in at, for the signed-in user or the friend being
 * viewed, by a two-stage background load. QueryParseBuilder.getEstabsChecksByUser supplies
 * check-in rows whose "estabelecimento" pointers give the ids; a second query on Estabelecimento
 * fetches those records with address, contacts and branches for an EstabelecimentoAdapter. The
 * owner is chosen by the "isMe" intent extra, with a friend taken from the static
 * HomeActivity.friendRequested. Tapping a row publishes the results statically and opens the
 * detail screen.
 */
package br.com.zalranor.acarioca.perfil;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.adapter.EstabelecimentoAdapter;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSeguindo;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragment;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.actionbarsherlock.app.SherlockFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class TabFragment2 extends SherlockFragment {

	LinearLayout noHaveResults;
	ParseQuery<ParseObject> queryFollowersFollowedByMe;
	ParseQuery<ParseObject> queryFollowersNotFollowedByMe;
	QueryParseBuilder builder = new QueryParseBuilder();
	List<ParseObject> listFollowersAndNotFollowers = new ArrayList<ParseObject>();
	EstabelecimentoAdapter adapter;
	ListView list;
	FriendAdapterSelectSeguindo friendAdapter;
	View mainView;
	QueryParseBuilder qpb = new QueryParseBuilder();
	LinearLayout aguarde;
	LinearLayout load;

	public TabFragment2() {

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.list_default_estab_perfil,
				container, false);

		this.noHaveResults = (LinearLayout) mainView
				.findViewById(R.id.layoutnothave);
		load = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
		this.list = (ListView) mainView.findViewById(R.id.list);
		ParseQuery<ParseObject> query;
		// getExtras() must be non-null for this read; true selects the signed-in user, anything
		// else the friend.
		if (getActivity().getIntent().getExtras().getBoolean("isMe")) {
			query = qpb.getEstabsChecksByUser(ParseUser.getCurrentUser());
		} else {
			query = qpb.getEstabsChecksByUser(HomeActivity.friendRequested);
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
				// Only the pointer ids are collected; the records themselves come from the second
				// query.
				for (ParseObject object : listResult) {
					listObjectIds.add(object.getParseObject("estabelecimento")
							.getObjectId());
				}
				// An empty result shows the no-results layout without returning, so the second
				// query still runs with no ids.
				if(listResult.size()==0){
					load.setVisibility(View.GONE);
					noHaveResults.setVisibility(View.VISIBLE);
					if(!getActivity().getIntent().getBooleanExtra("isMe", false)){
						TextView tv = (TextView) mainView.findViewById(R.id.amigo);
						// The literal "Você" in the message is replaced by the friend's "nome"
						// field; unlike the favourites tab there is no "fromEstab" case, so the
						// name always comes from HomeActivity.friendRequested.
						tv.setText(tv.getText().toString().replace("Você", HomeActivity.friendRequested.getString("nome")));
					}
				}
				ParseQuery<ParseObject> estabQuery = new ParseQuery<ParseObject>(
						"Estabelecimento");
				// include makes the returned records carry endereco, contatos and filiais filled
				// in instead of bare pointers.
				estabQuery.include("endereco");
				estabQuery.include("contatos");
				estabQuery.include("filiais");
				estabQuery.whereContainedIn("objectId", listObjectIds);
				estabQuery.findInBackground(new FindCallback<ParseObject>() {
							@Override
							public void done(
									final List<ParseObject> results,
									ParseException arg1) {
								// On a failed second query no adapter is set and only the
								// indicator is hidden.
								if (arg1 != null) {
									load.setVisibility(View.GONE);
									return;
								}
								adapter = new EstabelecimentoAdapter(mainView.getContext(), results, false, null);
								list.setAdapter(adapter);
								View v = mainView.findViewById(R.id.lineGone);
								v.setVisibility(View.VISIBLE);
								load.setVisibility(View.GONE);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			                     // Assigned before startActivity so the detail screen finds the
			                     // list; position is an index into the same results the adapter
			                     // received.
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

/*
 * Builds a tab that shows a header image and a list of the establishments the user held in
 * TopGNTActivity.u has marked as favorites. It reads shared static state that must already be set:
 * ListTopGNTActivity.topSelected for the image URL and TopGNTActivity.u for the query and the
 * empty-list message. The favorites query runs in the background, and its callback fills the list,
 * hides the progress layout and wires item clicks. A click fetches that establishment again by id,
 * places it in a static list on ListEstabelecimentosFragment and opens the detail screen.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import br.com.zalranor.acarioca.activity.ListTopGNTActivity;
import br.com.zalranor.acarioca.activity.TopGNTActivity;
import br.com.zalranor.acarioca.adapter.EstabelecimentoAdapter;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectSeguidores;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabFragment1 extends Fragment {

	View mainView;
	
	TextView followButton;
	
	EditText tvEmail;
	EditText tvName;
	EditText tvSenha;
	
	LinearLayout noHaveResults;
	ImageView line;
	Boolean isNear;
		

	ListView list;
	QueryParseBuilder builder = new QueryParseBuilder();
	ParseQuery<ParseObject> queryFollowersFollowedByMe;
	ParseQuery<ParseObject> queryFollowersNotFollowedByMe;
	
	List<ParseObject> listFollowersAndNotFollowers = new ArrayList<ParseObject>();
	List<ParseObject> checks = new ArrayList<ParseObject>();
	LinearLayout load;

	List<UserDTO> friendList = new ArrayList<UserDTO>();
	FriendAdapterSelectSeguidores friendAdapter;
	LinearLayout nohaveResults;
	ProgressBar progressFollowBar;
	
	EstabelecimentoAdapter adapter;
		
	LinearLayout aguarde;
	QueryParseBuilder qpb = new QueryParseBuilder();
	ParseGeoPoint currentPosition;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the fragment framework attaches the
		// returned view to the container itself.
		mainView = inflater.inflate(R.layout.activity_top_gnt, container, false);
		
		noHaveResults = (LinearLayout) mainView.findViewById(R.id.layoutnothave);
		
		load = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
		list = (ListView) mainView.findViewById(R.id.list);
		ImageView tab = (ImageView) mainView.findViewById(R.id.imageTab);
		
		// This throws a NullPointerException if topSelected has not been set before the view is
		// created.
		String url = ListTopGNTActivity.topSelected.getString("foto_grande");
		
		tab.setScaleType(ImageView.ScaleType.FIT_XY);
		
		Picasso.with(mainView.getContext()).load(url)
        .centerCrop().fit()
        .into(tab);
		
		// The included pointer paths bring the address, contact and branch objects back with each
		// result, so the adapter does not need more requests for them.
		ParseQuery<ParseObject> query = qpb.getEstabsFavoriteByUser(TopGNTActivity.u);
		query.include("estabelecimento.endereco");
		query.include("estabelecimento.contato");
		query.include("estabelecimento.filiais");
		query.findInBackground(new FindCallback<ParseObject>() {			
			@Override
			public void done(final List<ParseObject> listResult, ParseException e) {
				
				// The query failed; there is no result list to show
				if(e != null || listResult == null){
					load.setVisibility(View.GONE);
					// String.valueOf turns a missing exception or message into the text "null", so
					// the log call always gets a string.
					Log.e("TOP_GNT", String.valueOf(e != null ? e.getMessage() : null));
					return;
				}
				
				List<ParseObject> listObject = new ArrayList<ParseObject>();
				
				// Building listObject one-to-one and in the same order as listResult keeps adapter
				// positions equal to listResult indexes, which the click handler depends on.
				for(ParseObject object : listResult){
					listObject.add((ParseObject) object.get("estabelecimento"));
				}
				
				// An empty result still falls through to set an empty adapter. The label has its
				// lb_voce text replaced by the user's "nome", so a label containing that text once
				// shows the name in its place.
				if(listResult.size() == 0){
            		load.setVisibility(View.GONE);
            		noHaveResults.setVisibility(View.VISIBLE);
            		TextView tv = (TextView) mainView.findViewById(R.id.amigo);
            		tv.setText(tv.getText().toString().replace(mainView.getContext().getString(R.string.lb_voce),TopGNTActivity.u.getString("nome")));
            	}
				
				adapter = new EstabelecimentoAdapter(mainView.getContext(), listObject, false, null);
				list.setAdapter(adapter);	
				
				View v = mainView.findViewById(R.id.lineGone);
				v.setVisibility(View.VISIBLE);
				
				// The progress layout is hidden on both the empty and the non-empty paths.
				load.setVisibility(View.GONE);
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
						@Override
						public void onItemClick(AdapterView<?> parent, final View view,
								int position, long id) {
							
							// The position is used directly as an index into listResult. This is
							// valid only because of the one-to-one mapping above.
							final String idItem = listResult.get(position).getParseObject("estabelecimento").getObjectId();
							
							ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Estabelecimento");
							query.include("endereco");
							query.include("contatos");
							query.include("filiais");
							
							query.getInBackground(idItem, new GetCallback<ParseObject>() {
								
								@Override
								public void done(ParseObject estab, ParseException pex) {
									if(pex == null){
										// The fetched object is stored as a one-element list in a
										// static field before the detail activity starts. The
										// intent also carries the id and the isList flag.
										ListEstabelecimentosFragment.listObjects = Arrays.asList(estab);
										
										Intent i = new Intent(view.getContext(), EstabelecimentoDetailActivity.class);
										i.putExtra("idEstabelecimento", idItem);
										i.putExtra("isList", true);
										startActivity(i);
									}else{
										// On failure nothing is opened, and the error is only
										// logged.
										Log.e("TOP_GNT", pex.getMessage());
									}
								}
							});
									
						}
					});
			}
		});
		// The view returns right away, and the list is filled later when the background query
		// completes.
		return mainView;
	}

}

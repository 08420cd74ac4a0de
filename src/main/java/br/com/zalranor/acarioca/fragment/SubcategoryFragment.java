package br.com.zalranor.acarioca.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoListActivity;
import br.com.zalranor.acarioca.adapter.EventoAdapter;
import br.com.zalranor.acarioca.adapter.SubcategoryAdapter;
import br.com.zalranor.acarioca.managers.StringsManager;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class SubcategoryFragment extends Fragment implements StringsManager {

	ListView list;
	private View mainView;

	EventoAdapter adapter;
	SubcategoryAdapter subAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mainView = inflater.inflate(R.layout.subcategory, container, false);

		Parse.initialize(mainView.getContext(),
				"YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		list = (ListView) mainView.findViewById(R.id.subcategory);
		
		final ImageView logoGnt = (ImageView) mainView.findViewById(R.id.logo);
		logoGnt.setVisibility(View.GONE);
		
		// The intent's extras must hold both key and language; get(...).toString() throws if
		// either is missing.
		String key = this.getActivity().getIntent().getExtras().get("key")
				.toString();
		final String language;

		// Any language value containing "en" selects English, e.g. "en_US" gives "en" while
		// "pt_BR" or "es" give "pt".
		if (this.getActivity().getIntent().getExtras().get("language")
				.toString().contains("en")) {
			language = "en";
		} else {
			language = "pt";
		}

		ParseQuery<ParseObject> q1 = ParseQuery.getQuery("Categoria");
		// The column name depends on the language, e.g. "descricao_en" for English.
		q1.whereEqualTo("descricao_" + language, key);

		ParseQuery<ParseObject> q = ParseQuery.getQuery("Subcategoria");
		// Keeps only subcategories whose categoria points to one of the categories matched by q1.
		q.whereMatchesQuery("categoria", q1);
		q.findInBackground(new FindCallback<ParseObject>() {
			public void done(final List<ParseObject> result, ParseException e) {
				if (e == null) {
					// Row 0 is the show-all entry, so row i of data matches result index i-1.
					final List<String> data = new ArrayList<String>();

					if (language.equalsIgnoreCase("en")) {
						data.add("Show All");
					} else
						data.add("Ver Todos");

					for (ParseObject it : result) {
						data.add(it.getString("descricao_" + language));
					}
					subAdapter = new SubcategoryAdapter(mainView.getContext(),
							data);
					list.setAdapter(subAdapter);
					((LinearLayout) mainView.findViewById(R.id.linearSubcategory)).setVisibility(View.GONE);
					logoGnt.setVisibility(View.VISIBLE);
					list.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent i = new Intent(view.getContext(),
									EstabelecimentoListActivity.class);
							String key = data.get(position);
							if (!(key.contains(" Todos") || key.contains(" All"))) {
								// Subtracts one to skip the show-all row, e.g. position 2 reads
								// result.get(1).
								i.putExtra("has_map", result.get(position-1).getBoolean("tem_mapa"));									
							} else {
								// The show-all row sends the category key from the intent instead
								// of its label, with the map always enabled.
								key = getActivity().getIntent().getStringExtra("key");
								i.putExtra("has_map", true);
							}
							i.putExtra("key", key);
							startActivity(i);
						}
					});
				} else {
					// On error the list stays empty and the loading layout stays visible.
					e.printStackTrace();
				}
			}
		});

		return mainView;
	}
}

package br.com.zalranor.acarioca.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.adapter.TopPersonAdapter2;
import br.com.zalranor.acarioca.drawer.NavDrawerActivityConfiguration;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * The people with tips (class Top: foto_grande, usuario). A tap keeps the row in topSelected and
 * opens TopGNTActivity.
 */
public class ListTopGNTActivity extends ActivityConfigureManager<ListTopGNTActivity> {

	public static ParseObject topSelected;

	@Override
	protected NavDrawerActivityConfiguration getNavDrawerConfiguration() {
		return HomeActivity.navCache;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = LayoutInflater.from(this).inflate(R.layout.activity_list_top_gnt, (ViewGroup) findViewById(R.id.content_frame));
		final ListView list = (ListView) mainView.findViewById(R.id.list);
		final LinearLayout load = (LinearLayout) mainView.findViewById(R.id.progressAguarde);

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Top");
		query.include("usuario");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(final List<ParseObject> listResult, ParseException e) {
				load.setVisibility(View.GONE);
				if (e != null) {
					Log.e("TOP_GNT", e.getMessage());
					return;
				}
				list.setAdapter(new TopPersonAdapter2(ListTopGNTActivity.this, listResult));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						topSelected = listResult.get(position);
						startActivity(new Intent(getApplicationContext(), TopGNTActivity.class));
					}
				});
			}
		});
	}
}

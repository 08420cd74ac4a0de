package br.com.zalranor.acarioca.busca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.adapter.EstabelecimentoAdapter;
import br.com.zalranor.acarioca.fragment.ListEstabelecimentosFragment;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Search results: the places whose name contains the "keyword" extra; a tap opens the place's
 * detail.
 */
public class TabBuscaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busca);

		String keyword = getIntent().getStringExtra("keyword");

		final ListView list = (ListView) findViewById(R.id.list);
		final LinearLayout load = (LinearLayout) findViewById(R.id.progressAguarde);
		final LinearLayout noHaveResults = (LinearLayout) findViewById(R.id.nohaveresult);

		ParseQuery<ParseObject> query = ParseQuery.getQuery("Estabelecimento");
		query.whereContains("nome", keyword);
		query.include("endereco");
		query.include("contatos");
		query.include("filiais");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(final List<ParseObject> listResult, ParseException e) {
				load.setVisibility(View.GONE);
				if (e != null) {
					Log.e("BUSCA", e.getMessage());
					return;
				}
				if (listResult.size() == 0) {
					noHaveResults.setVisibility(View.VISIBLE);
				}
				list.setAdapter(new EstabelecimentoAdapter(TabBuscaActivity.this, listResult, false, null));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ListEstabelecimentosFragment.listObjects = listResult;
						Intent i = new Intent(getApplicationContext(), EstabelecimentoDetailActivity.class);
						i.putExtra("idEstabelecimento", listResult.get(position).getObjectId());
						i.putExtra("isList", true);
						i.putExtra("contatolocalhome2", position);
						startActivity(i);
					}
				});
			}
		});
	}
}

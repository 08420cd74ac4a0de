package br.com.zalranor.acarioca.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.zalranor.acarioca.fragment.EstabelecimentoDetailFragment;

/**
 * A place's detail. The fragment reads the extras (idEstabelecimento, isList, isNear or isPopular,
 * and contatolocalhome2) and builds the action bar; the home button closes the screen.
 */
public class EstabelecimentoDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			EstabelecimentoDetailFragment fragment = new EstabelecimentoDetailFragment();
			fragment.setHasOptionsMenu(true);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}

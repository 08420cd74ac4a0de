package br.com.zalranor.acarioca.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.zalranor.acarioca.fragment.MapaEstabelecimentoFragment;

/**
 * The place's map (or a branch's, with the idFilial extra); with the traceRoute extra it draws the
 * route from the device's position.
 */
public class MapaEstabelecimentoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MapaEstabelecimentoFragment()).commit();
		}
	}
}

package br.com.zalranor.acarioca.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.zalranor.acarioca.fragment.MapaEstabelecimentoFragment;

/**
 * Mapa do estabelecimento (ou da filial, com o extra idFilial); com o extra traceRoute traça a
 * rota a partir da posição do aparelho.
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

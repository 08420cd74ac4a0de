package br.com.zalranor.acarioca.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.zalranor.acarioca.fragment.EstabelecimentoDetailFragment;

/**
 * Detalhe de um estabelecimento. O fragment lê os extras (idEstabelecimento, isList, isNear ou
 * isPopular e contatolocalhome2) e monta a barra de ação; o botão home fecha a tela.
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

package br.com.zalranor.acarioca.perfil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zalranor.acarioca.R;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Tab content of a profile whose places only its friends may see.
 */
public class PrivadoFragment extends SherlockFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.perfil_privado, container, false);
	}
}

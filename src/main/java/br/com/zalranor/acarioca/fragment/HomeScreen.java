/*
 * A fragment that only inflates the home screen layout. It passes false so the view is not
 * attached to the container, because the fragment manager adds it.
 */
package br.com.zalranor.acarioca.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.StringsManager;

public class HomeScreen extends Fragment implements StringsManager{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_home_screen,
				container, false);
	}

	
}

/*
 * First tab of a pager or tab host: onCreateView locks portrait, initializes Parse with the
 * activity as context and inflates fragment_tab_1. The fields for email, password, name and terms
 * are declared but not set in this class. addCustomMenu builds a custom action bar view labelled
 * "Inscreva-se" and "Próximo", where the left image and the back label both finish the host
 * activity, and it then switches the platform action bar's display flags.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.StringsManager;

import com.parse.Parse;

public class Tab1Fragment extends Fragment implements StringsManager{

	ListView list;
	private View mainView;
	EditText tvEmail, tvSenha, tvName;
	TextView tvTermos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
				
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// mainView is not inflated yet here, so the activity serves as context
		Parse.initialize(getActivity(),
				"YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");
		
		mainView = inflater.inflate(R.layout.fragment_tab_1, container, false);
				
		return mainView;
	}
	



    private void addCustomMenu() {
        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params from ab_custom are not applied.
        View v = inflator.inflate(R.layout.ab_custom, null);
        final TextView back = (TextView) v.findViewById(R.id.ab_back);
        final TextView next = (TextView) v.findViewById(R.id.ab_next);
        ImageView left = (ImageView)v.findViewById(R.id.left);
        
        back.setText("Inscreva-se");
        next.setText("Próximo");
        
        left.setOnClickListener(new OnClickListener()
        {
			
			@Override
			public void onClick(View v) 
			{
				// Finishing the host activity closes this whole screen, not just the fragment.
				getActivity().finish();
			}
        });
        
        back.setOnClickListener(new OnClickListener()
        {
			
				@Override
				public void onClick(View v) 
				{
					getActivity().finish();
				}
        });

        // Uses the platform action bar, so the host activity must have one; getActionBar returns
        // null otherwise.
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setDisplayUseLogoEnabled(false);
        // A transparent color as icon keeps the home area shown but visually empty.
        getActivity().getActionBar().setIcon(android.R.color.transparent);
    }
}

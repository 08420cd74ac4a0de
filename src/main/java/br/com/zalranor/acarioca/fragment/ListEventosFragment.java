/*
 * Lists the events whose end date has not passed, earliest start first, and opens the detail
 * screen of an event's establishment when a row is tapped. onCreateView builds the Evento query
 * with the establishment and its subcategory, contacts, address and branches included, then runs
 * it in the background. In the callback it fills the list through EventoAdapter and swaps the
 * progress view for the list or for the no-results view. A tap also rewrites
 * ListEstabelecimentosFragment.listObjects so that the detail screen finds that establishment at
 * index 0.
 */
package br.com.zalranor.acarioca.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.adapter.EventoAdapter;
import br.com.zalranor.acarioca.managers.StringsManager;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.DateTime;

public class ListEventosFragment extends Fragment implements StringsManager{
	ListView list;
	EventoAdapter adapter;
	 private View mainView;
	 
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        mainView = inflater.inflate(R.layout.list_default_event, container,
            false);
        
        Parse.initialize(mainView.getContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        
        list =  (ListView)mainView.findViewById(R.id.list);
        
        final LinearLayout linear = 
        		(LinearLayout)mainView.findViewById(R.id.progressAguarde);
        final LinearLayout noHaveResults = 
        		(LinearLayout)mainView.findViewById(R.id.nohaveresult);
        ParseQuery<ParseObject> queryEvents = ParseQuery.getQuery("Evento");
        queryEvents.include("estabelecimento");
        queryEvents.include("estabelecimento.subcategoria");
        queryEvents.include("estabelecimento.contatos");
        queryEvents.include("estabelecimento.endereco");
        queryEvents.include("estabelecimento.filiais");
        DateTime date = new DateTime();
        // The cut-off is midnight local time of the day before today. Joda months are 1-based and
        // GregorianCalendar's are 0-based, hence the month -1. On the 15th the cut-off is the 14th
        // at 00:00, and on the 1st, day 0 rolls back to the last day of the previous month. Events
        // whose data_fim is at or after the cut-off are kept.
        queryEvents.whereGreaterThanOrEqualTo("data_fim", new GregorianCalendar(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth() - 1).getTime());
        queryEvents.addAscendingOrder("data_inicio");
        queryEvents.findInBackground(new FindCallback<ParseObject>() {
      	  public void done(final List<ParseObject> listResult, com.parse.ParseException e) {
      		// On failure only the progress view is hidden, and neither the list nor the no-results
      		// view is filled.
      		if(e != null){
      			linear.setVisibility(View.GONE);
      			return;
      		}
      		// The adapter is set even for an empty result, so the list is replaced either way.
      		adapter = new EventoAdapter(mainView.getContext(), listResult);
      		list.setAdapter(adapter);
      		if(listResult.size() > 0)
    		{
    			linear.setVisibility(View.GONE);
    		} else {
    			noHaveResults.setVisibility(View.VISIBLE);
    			linear.setVisibility(View.GONE);
    		}
    		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(mainView.getContext(), EstabelecimentoDetailActivity.class);
		    		// The tapped row's estabelecimento pointer must be present. listResult is
		    		// final so that this listener can index it by the tapped position.
		    		i.putExtra("idEstabelecimento", 
		    				listResult.get(position).getParseObject("estabelecimento").getObjectId());
		    		i.putExtra("isList", true);
		    		// The static list is replaced with a new one holding only the tapped event's
		    		// establishment, at position 0.
		    		ListEstabelecimentosFragment. listObjects = new ArrayList<ParseObject>();
		    		ListEstabelecimentosFragment.listObjects.add(listResult.get(position).getParseObject("estabelecimento"));
			    	i.putExtra("contatolocalhome2", 0);
		    		getActivity().startActivity(i);
		    		
				}

    		});
      	  }
        });
        return mainView;
    }
}

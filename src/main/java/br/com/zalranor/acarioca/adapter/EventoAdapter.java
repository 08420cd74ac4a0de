/*
 * Lists Parse event objects as rows that show weekday, date, month, category, title and venue. A
 * row offered by the list is reused; otherwise a new one is inflated. Every field is rewritten on
 * each bind, so reuse leaves nothing stale. Each event needs data_inicio and a linked
 * estabelecimento, and that establishment must have both subcategoria and endereco present.
 */
package br.com.zalranor.acarioca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.parse.ParseObject;

import java.util.List;

import org.joda.time.DateTime;

public class EventoAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	private List<ParseObject> data;
	ProgressBar pb;
	ImageView thumb;

	public EventoAdapter(Context context, List<ParseObject> estabs) {
		data = estabs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView , ViewGroup parent) {
		final View view;
		if(convertView == null)
			view =inflater.inflate(R.layout.list_default_event_row, null);
		else 
			view = convertView;
		
		final ParseObject evento = data.get(position);
		TextView day = (TextView) view.findViewById(R.id.day_event);
		TextView date = (TextView) view.findViewById(R.id.date_event);
		TextView month = (TextView) view.findViewById(R.id.month_event);
		TextView eventCategory = (TextView) view.findViewById(R.id.eventCategory);
		TextView eventTitle = (TextView) view.findViewById(R.id.eventTitle);
		TextView eventAdress = (TextView) view.findViewById(R.id.eventAddress);
		
		//Parse Date -> Joda DateTime
		DateTime dateEvent= new DateTime(evento.getDate("data_inicio").getTime());
		// One day is added to the stored start before display. A start stored as Monday the 3rd is
		// shown as TUE with day 04.
		dateEvent= dateEvent.plusDays(1);
		// Takes the first three letters of the full weekday name in the device's default locale
		// and upper-cases them, so Tuesday becomes TUE.
		date.setText((dateEvent.toString("EEEE").substring(0, 3)).toUpperCase());
		month.setText(dateEvent.toString("MMMM"));
		day.setText(dateEvent.toString("dd"));
		
		ParseObject estabEvent = evento.getParseObject("estabelecimento");
		// The category text comes from a field whose name is descricao_ followed by the user's
		// language string, for example descricao_en.
		eventCategory.setText(estabEvent.getParseObject("subcategoria").getString("descricao_"+UtilManager.retrieveLanguageFromUser(view.getContext())));
		// The event name goes through truncaTexto with a limit of 15 and an empty suffix.
		eventTitle.setText(UtilManager.truncaTexto(evento.getString("nome"), 15, ""));
		eventAdress.setText(estabEvent.getString("nome")+" - "+estabEvent.getParseObject("endereco").getString("bairro"));
		
		return view;
	}
}

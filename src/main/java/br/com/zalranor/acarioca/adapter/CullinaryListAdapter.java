/*
 * Backs a list of cuisines that the user can tick, with one check box per row. Each row shows the
 * English or the Portuguese name according to the user's language. The selection is always kept
 * under the Portuguese entry, so both lists must follow the same order, and culinariasEn needs at
 * least as many entries as culinarias. Ticks collect in a list that callers read through
 * getSelectedCulinarias.
 */
package br.com.zalranor.acarioca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.UtilManager;

import java.util.ArrayList;

public class CullinaryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> culinarias = new ArrayList<String>();
	private ArrayList<String> culinariasEn = new ArrayList<String>();
	/**
	 * Names are kept in the order they were ticked. Unticking removes the first equal entry, so a
	 * name that appears twice in culinarias adds two entries when both rows are ticked.
	 */
	private ArrayList<String> culinariasSelecionadas = new ArrayList<String>();

	private Context context;

	public CullinaryListAdapter(Context context,
			ArrayList<String> givenCulinaries, ArrayList<String> givenCulinariesEn) {
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.context = context;
		this.culinarias = givenCulinaries;
		this.culinariasEn = givenCulinariesEn;
	}
	@Override
	public int getCount() {
		return culinarias.size();
	}

	@Override
	public String getItem(int pos) {
		return culinarias.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the same list that getCount and getItem read, not a copy.
	 */
	public ArrayList<String> getData() {
		return culinarias;
	}
	public ArrayList<String> getSelectedCulinarias() {
		// The caller gets the live list, which keeps growing and shrinking as boxes change.
		return culinariasSelecionadas;
	}
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemLayout = convertView;
		if( itemLayout == null ) {
			itemLayout = inflater.inflate( R.layout.cullinary_list_item, null );   
		}

		TextView tvCulinaria = (TextView) itemLayout.findViewById( R.id.tvCheckCullinary );
		CheckBox cbCheck = (CheckBox) itemLayout.findViewById( R.id.cbCheckItem );

		//Se a linguagem eh inglesa, mostra o titulo em ingles. Caso contrario, mostra em portugues
		String lang = UtilManager.retrieveLanguageFromUser(context);
		// The test uses contains, not equals, so any language string holding en picks the English
		// list; "en_US" and "pt" give English and Portuguese.
		if (lang.contains("en")) {
			tvCulinaria.setText(culinariasEn.get(position));
		}
		else {
			tvCulinaria.setText(culinarias.get(position));
		}

		// The Portuguese name is the key even when English is shown, so a tick survives a change
		// of language.
		final String culinaria = culinarias.get(position);
		// A recycled row still holds its previous cuisine's listener and check.
		cbCheck.setOnCheckedChangeListener(null);
		// The box is checked before the new listener is attached, so restoring its state does not
		// add or remove the name a second time.
		cbCheck.setChecked(culinariasSelecionadas.contains(culinaria));
		
		cbCheck.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					culinariasSelecionadas.add(culinaria);
				}
				else
				{
					culinariasSelecionadas.remove(culinaria);
				}
				
			}
		});

		return itemLayout;
	}

}

/*
 * Backs a dialog's checklist of zones. Each row shows one zone name from the given list, with a
 * checkbox whose state matches membership in zonasSelecionadas. Rows set their checkbox from that
 * list and write back to it on each toggle, so callers reading getSelectedZones get the current
 * choice. Checking any zone also unchecks the dialog's "all zones" checkbox, which must exist in
 * the dialog passed to the constructor.
 */
package br.com.zalranor.acarioca.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;

import java.util.ArrayList;
import java.util.List;

public class ZoneListAdapter extends BaseAdapter {

	private List<String> listZones;
	private LayoutInflater inflater;
	private ArrayList<String> givenZones;
	private Dialog mDialog;
	public ArrayList<String> zonasSelecionadas = new ArrayList<>();

	public ZoneListAdapter(Context context, ArrayList<String> givenData,
			List<String> zones, Dialog mDialog) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		givenZones = givenData;
		this.listZones = zones;
		this.mDialog=mDialog;
		// Zones in listZones start checked and are recorded as selected, once.
		for (String zone : givenData)
			if (zones.contains(zone))
				zonasSelecionadas.add(zone);

	}

	public int getCount() {
		// Rows come from the given data, not from zones. The zones list only decides which rows
		// start checked.
		return givenZones.size();
	}

	public String getItem(int position) {
		return givenZones.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same zone only while the given list
		// is unchanged.
		return position;
	}

	public ArrayList<String> getData() {
		return givenZones;
	}
	
	public ArrayList<String> getSelectedZones(){
		return zonasSelecionadas;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View itemLayout = (convertView == null) ? inflater.inflate(
				R.layout.zone_item_layout, null) : convertView;

		// gets each view of a row
		TextView zoneName = (TextView) itemLayout
				.findViewById(R.id.zone_item_id);

		// gets the name of the zone
		final String zone = givenZones.get(position);

		// sets the name of the zone
		zoneName.setText(zone);

		CheckBox cbCheck = (CheckBox) itemLayout
				.findViewById(R.id.cbCheckItem);

		// A recycled row still holds its previous zone's listener and check.
		cbCheck.setOnCheckedChangeListener(null);
		// The check state is read from the selection list rather than from the recycled view, so
		// each row keeps its own state while scrolling.
		cbCheck.setChecked(zonasSelecionadas.contains(zone));

		// controls when a zone is selected or not
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					zonasSelecionadas.add(zone);

					// The "all" checkbox is looked up on every check. A dialog without cbTodosZona
					// would return null here.
					CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosZona);
					
					cbTodos.setChecked(false);
					cbTodos.setSelected(false);

				} else {
					// Removes one occurrence of the zone by value, since zone is a String and not
					// an index.
					zonasSelecionadas.remove(zone);
				}

			}
		});

		return itemLayout;
	}

}

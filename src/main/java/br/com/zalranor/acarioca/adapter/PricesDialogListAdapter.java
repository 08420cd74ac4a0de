/*
 * Backs a checkbox list of price strings inside a dialog. The selection in pricesSelecionados
 * starts with the items also found in listPrices. Each bind checks the box if its price is in that
 * selection or in HomeActivity.selectedPrices, and then attaches a listener. That listener adds or
 * removes the price and, on check, unchecks the dialog's cbTodosPrice box.
 */
package br.com.zalranor.acarioca.adapter;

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
import br.com.zalranor.acarioca.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class PricesDialogListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Dialog mDialog;
	private List<String> listPrices;

	private ArrayList<String> prices = new ArrayList<String>();

	private ArrayList<String> pricesSelecionados = new ArrayList<String>();

	public PricesDialogListAdapter(Context context, ArrayList<String> items, Dialog dialog, List<String> listPrices) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.prices = items;
		this.mDialog = dialog;
		this.listPrices = listPrices;
		// Prices in listPrices start checked and are recorded as selected, once.
		for (String price : items)
			if (listPrices.contains(price))
				pricesSelecionados.add(price);
	}

	@Override
	public int getCount() {
		return prices.size();
	}

	@Override
	public String getItem(int pos) {
		return prices.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Returns the live selection list itself, so later toggles show up in a list obtained earlier.
	 */
	public ArrayList<String> getSelectedCulinarias() {
		return pricesSelecionados;
	}

	public ArrayList<String> getData() {
		return prices;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemLayout = convertView;
		if (itemLayout == null) {
			itemLayout = inflater.inflate(R.layout.cullinary_list_item, null);
		}

		TextView tvCulinaria = (TextView) itemLayout.findViewById(R.id.tvCheckCullinary);

		final CheckBox cbCheck = (CheckBox) itemLayout.findViewById(R.id.cbCheckItem);

		tvCulinaria.setText(prices.get(position));

		final String price = prices.get(position);
		// A recycled row still holds its previous price's listener and check.
		cbCheck.setOnCheckedChangeListener(null);
		cbCheck.setChecked(pricesSelecionados.contains(price));
		// The selected state marks only prices from listPrices and is kept apart from the checked
		// state.
		cbCheck.setSelected(listPrices.contains(price));

		// These checks run while no listener is attached, so a price checked only through
		// HomeActivity.selectedPrices is not added to pricesSelecionados until the user toggles
		// its box.
		for (String text : HomeActivity.selectedPrices) {
			if (text.equals(price))
				cbCheck.setChecked(true);
		}

		// Attached after the state above is set.
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pricesSelecionados.add(price);
					// The dialog must contain cbTodosPrice, otherwise this lookup returns null.
					CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosPrice);
					cbTodos.setChecked(false);
					cbTodos.setSelected(false);
				} else {
					pricesSelecionados.remove(price);
				}

			}
		});

		return itemLayout;
	}
}

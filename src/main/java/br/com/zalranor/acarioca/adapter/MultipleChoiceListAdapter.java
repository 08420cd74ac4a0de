/*
 * Backs a checkbox list inside a Dialog. Each given string is a row, and the rows that start
 * checked are those also present in listItems. The checked state lives in positionArray, one
 * Boolean per position, and the selection lives in itemsSelecionados. Toggling a box updates both,
 * and also updates a static HomeActivity list chosen by type: 1 means bairrosSelect and 0 means
 * formas. Checking any box unchecks the dialog's cbTodosMultiple box. An optional English list
 * supplies the labels when the user's language contains "en", while the selection always stores
 * the base strings.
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
import br.com.zalranor.acarioca.managers.UtilManager;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Dialog mDialog;
    Context context;
    private List<String> listItens;
    /**
     * Null when the first constructor is used; the labels then always come from givenItems.
     */
    private ArrayList<String> givenItems;
    private ArrayList<String> givenItemsEn;
    private ArrayList<String> itemsSelecionados = new ArrayList<String>();
    /**
     * Selects which HomeActivity list mirrors the selection: 1 for bairrosSelect, 0 for formas;
     * any other value updates neither.
     */
    int type;
    /**
     * Source of truth for each row's check, kept by position so that the state survives row
     * recycling.
     */
    List<Boolean> positionArray;
    List<CheckBox> listCheckBox;

    public MultipleChoiceListAdapter(Context context, ArrayList<String> items, Dialog dialog, List<String> listItems, int type) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.givenItems = items;
        this.mDialog = dialog;
        this.type = type;
        this.listItens = listItems;

        // Example: items [A, B, C] with listItems [B] give positionArray [false, true, false] and
        // itemsSelecionados [B].
        positionArray = new ArrayList<Boolean>(this.givenItems.size());
        for (int i = 0; i < items.size(); i++) {
            final String culinaria = items.get(i);

            if (this.listItens.contains(items.get(i).toString())) {
                positionArray.add(i, true);
                this.itemsSelecionados.add(culinaria);

            } else {
                positionArray.add(i, false);
            }
        }

        listCheckBox = new ArrayList<CheckBox>(this.givenItems.size());

    }


    /**
     * Same setup as the first constructor, plus itemsEn, which must have an entry for every
     * position in items.
     */
    public MultipleChoiceListAdapter(Context context, ArrayList<String> items, ArrayList<String> itemsEn, Dialog dialog, List<String> listItems, int type) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.givenItems = items;
        this.givenItemsEn = itemsEn;
        this.mDialog = dialog;
        this.type = type;
        this.listItens = listItems;

        positionArray = new ArrayList<Boolean>(this.givenItems.size());
        for (int i = 0; i < items.size(); i++) {
            final String culinaria = items.get(i);

            if (this.listItens.contains(items.get(i).toString())) {
                positionArray.add(i, true);
                this.itemsSelecionados.add(culinaria);

            } else {
                positionArray.add(i, false);
            }
        }

        listCheckBox = new ArrayList<CheckBox>(this.givenItems.size());

    }

    @Override
    public int getCount() {
        return givenItems.size();
    }

    @Override
    public String getItem(int position) {
        return givenItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<String> getData() {
        return givenItems;
    }

    public ArrayList<String> getSelectedItems() {
        return itemsSelecionados;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemLayout = convertView;
        // Captured by the listener, so each toggle updates the string of this position.
        final String culinaria = givenItems.get(position);
        Holder holder = null;

        // A new row gets a Holder stored as its tag, so recycled rows skip the findViewById
        // lookups.
        if (itemLayout == null) {
            itemLayout = inflater.inflate(R.layout.zone_item_layout, null);
            holder = new Holder();
            holder.zoneName = (TextView) itemLayout.findViewById(R.id.zone_item_id);
            holder.cbCheck = (CheckBox) itemLayout.findViewById(R.id.cbCheckItem);

            itemLayout.setTag(holder);

            holder.cbCheck.setChecked(positionArray.get(position));
        } else {
            holder = (Holder) itemLayout.getTag();
            holder.cbCheck.setTag(position);
        }
        // The language is read on every bind, so a label switches as soon as the stored language
        // changes.
        if(UtilManager.retrieveLanguageFromUser(context).contains("en") && givenItemsEn != null) {
            holder.zoneName.setText(givenItemsEn.get(position));
        } else {
            holder.zoneName.setText(givenItems.get(position));
        }

        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // The HomeActivity list is updated only when the string was not already
                    // selected here, so it gains at most one copy per toggle.
                    if (!itemsSelecionados.contains(culinaria)) {
                        itemsSelecionados.add(culinaria);
                        if (type == 1) {
                            HomeActivity.bairrosSelect.add(culinaria);
                        }
                        if (type == 0) {
                            HomeActivity.formas.add(culinaria);
                        }
                    }
                    // The dialog passed to the constructor must contain cbTodosMultiple, otherwise
                    // this lookup returns null.
                    CheckBox cbTodos = (CheckBox) mDialog.findViewById(R.id.cbTodosMultiple);
                    cbTodos.setChecked(false);
                    cbTodos.setSelected(false);

                    positionArray.set(position, true);

                } else {
                    // Removes one occurrence; nothing changes if the string was not selected.
                    itemsSelecionados.remove(culinaria);
                    if (type == 1) {
                        HomeActivity.bairrosSelect.remove(culinaria);
                    }
                    if (type == 0) {
                        HomeActivity.formas.remove(culinaria);
                    }
                    positionArray.set(position, false);
                }
            }

        });

        // Sets the box from positionArray, so a recycled row shows the state of its new position
        // and not that of its old one.
        holder.cbCheck.setChecked(positionArray.get(position));

        return itemLayout;
    }

    // my wrapper class  
    static class Holder {
        TextView zoneName;
        CheckBox cbCheck;

    }
}

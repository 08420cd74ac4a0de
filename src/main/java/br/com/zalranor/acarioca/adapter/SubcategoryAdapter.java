package br.com.zalranor.acarioca.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;

import java.util.List;

/**
 * Rows of the subcategory screen: one line per name, "Ver Todos" first.
 */
public class SubcategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> data;

	public SubcategoryAdapter(Context context, List<String> subcategorias) {
		data = subcategorias;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.list_subcategory_row, parent, false);
		((TextView) view.findViewById(R.id.title)).setText(data.get(position));
		return view;
	}
}

/*
 * Shows friends the user can pick for an invitation, with each row showing a name and a round
 * photo. Tapping the name toggles a check mark and records the activity object in the checked set.
 * Because the set outlives row reuse, getView restores the mark from it for whichever friend a
 * reused row now shows. The follow and following labels of the row layout are always hidden here.
 * resetScreen starts TabActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package br.com.zalranor.acarioca.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.amizades.TabActivity;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.util.RoundedTransformation;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendAdapterSelectInvite extends BaseAdapter implements StringsManager{
	/**
	 * The inflater is static, so every instance shares it, and the latest constructor call sets
	 * it.
	 */
	private static LayoutInflater inflater = null;
	private List<ParseObject> data;
	View view;
	TextView solicted;
	TextView followed;
	TextView follow;
	RoundedTransformation transformer;
	FriendAdapterSelectInvite select;
	// The friends ticked so far: a recycled row shows the check mark of the friend it shows now.
	private Set<ParseObject> checked = new HashSet<ParseObject>();

	public FriendAdapterSelectInvite(Context context, List<ParseObject> friends) {
		data = friends;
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
	public View getView(int position, View convertView , ViewGroup parent) {
		view = convertView;
		if (convertView == null) {
			view =inflater.inflate(R.layout.list_default_friend_select_invite, null);	
		} 
		final View mainView = view;
		TextView title = (TextView) mainView.findViewById(R.id.title);
		TextView subtitle = (TextView) mainView.findViewById(R.id.subtitle);
		final ImageView thumb = (ImageView) mainView.findViewById(R.id.list_image);
		subtitle.setVisibility(View.INVISIBLE);

		final ProgressBar pb = ((ProgressBar) mainView.findViewById(R.id.progressWaitImage));

		final ParseObject o = data.get(position);
		// The mark is set before the null check on amigo, so even a row without a user drops a
		// mark left by its previous friend.
		mainView.findViewById(R.id.checkinvite).setVisibility(checked.contains(o) ? View.VISIBLE : View.INVISIBLE);
		final ParseUser friend = o.getParseUser("amigo");
		if (friend != null) {
			String nome = null ;
			if (friend.getString("nome") != null) {
				nome = friend.getString("nome");
			} else{
				nome = "";
			}
			ParseFile f = null;
			// If reading the photo throws, the message is logged and f stays null, which loads the
			// placeholder icon below.
			try {
				f = friend.getParseFile("foto_perfil");
			} catch (Exception e) {
				Log.e("Parse File", e.getMessage());
			}

			title.setText(nome);
			// The listener is replaced on every bind, so it always toggles the object that the row
			// shows now.
			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the invite check mark of this row
					final ImageView view = (ImageView) mainView.findViewById(R.id.checkinvite);
					// The mark's visibility doubles as its state, with INVISIBLE meaning unticked,
					// and the set is updated in step with it.
					if (view.getVisibility() == View.INVISIBLE){
						view.setVisibility(View.VISIBLE);
						checked.add(o);
					} else{
						view.setVisibility(View.INVISIBLE);
						checked.remove(o);
					}
				}
			});

			transformer = new RoundedTransformation(400, 0);

			if (f != null) {
				if (f.getUrl() != null) {
					// The spinner is hidden only on success. On failure the placeholder icon is
					// loaded without a callback, so the spinner keeps its current state.
					Picasso.with(mainView.getContext())
					.load(f.getUrl())
					.transform(transformer)
					.into(thumb, new Callback() {

						@Override
						public void onSuccess() {
							pb.setVisibility(View.GONE);
							thumb.setVisibility(View.VISIBLE);
						}

						@Override
						public void onError() {
							Picasso.with(mainView.getContext())
							.load(R.drawable.icon_hide_person)
							.transform(transformer)
							.into(thumb);
						}
					});
				}
			} else {
				// With no photo file the placeholder is loaded without a callback, so the spinner
				// and thumbnail keep the visibility the layout or a reused row left.
				Picasso.with(mainView.getContext())
				.load(R.drawable.icon_hide_person)
				.transform(transformer)
				.into(thumb);
			}
		}	

		// These labels are cleared on every bind, including rows whose amigo is null.
		followed = (TextView) mainView.findViewById(R.id.seguindo);
		follow = (TextView) mainView.findViewById(R.id.seguir);
		followed.setVisibility(View.GONE);
		follow.setVisibility(View.GONE);

		return mainView;
	}

	public void setOnclickInFollowString(){
		
	}
	
	public void resetScreen(Context c) {
		Intent i = new Intent(c, TabActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing TabActivity in the task,
		// instead of stacking another copy on top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		c.startActivity(i);
	}
}

/*
 * Shows friendship activity objects as user rows with a name, a round photo and either a following
 * or a follow label. When isFoll is false the row shows each object's amigo; when it is true the
 * row shows its usuario. When a current location was given, each row counts in the background the
 * friendship activities from the current user to the shown user, excluding those whose conteudo is
 * pedido. A count above zero shows following. A count of zero shows follow, which opens a dialog
 * that can save a new pedido activity.
 */
package br.com.zalranor.acarioca.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.test.VpiAbsTestActivity;
import br.com.zalranor.acarioca.util.RoundedTransformation;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	private List<ParseObject> data;
	private Boolean isFoll;
	private Activity activity;
	/**
	 * The friend and view fields are shared by all rows and overwritten on every getView call. The
	 * callbacks therefore capture the final locals amigo, t and t1 instead.
	 */
	ParseUser friend;
	View view;
	private ParseGeoPoint currentPosition; 

	public FriendAdapter(Context context, List<ParseObject> estabs,Boolean isFollowed, ParseGeoPoint currentLocation ) {
		data = estabs;
		inflater = LayoutInflater.from(context);
		isFoll = isFollowed;
		currentPosition = currentLocation;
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
			view =inflater.inflate(R.layout.list_default_friend_row, null);
		} 
		
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
		ImageView thumb = (ImageView) view.findViewById(R.id.list_image);
		subtitle.setVisibility(View.INVISIBLE);
		
		final ProgressBar pb = ((ProgressBar) view.findViewById(R.id.progressWaitImage));
		pb.setVisibility(View.GONE);
		
		pb.setVisibility(View.GONE);
		thumb.setVisibility(View.VISIBLE);
		
		final ParseObject o = data.get(position);
		friend = null;
		// Each object must carry the chosen user field, because a null friend makes friend.get
		// below throw NullPointerException.
		if (!isFoll) {
			friend = (ParseUser) o.get("amigo");
		}else{
			if (o != null) {
				friend = (ParseUser) o.get("usuario");
			}
		}
		String nome = (String) friend.get("nome");
		ParseFile f = (ParseFile) friend.get("foto_perfil");

		title.setText(nome);
		// A recycled row drops the photo of the user it showed before.
		Picasso.with(view.getContext()).cancelRequest(thumb);
		thumb.setImageDrawable(null);
		
		if(f != null)
			if (f.getUrl() != null) {
				RoundedTransformation transformer = new RoundedTransformation(400,0);
				Picasso
				.with(view.getContext())
				.load(f.getUrl())
				.transform(transformer)
				.into(thumb);
			}
		// Without a current location, the labels keep whatever state the layout or a reused row
		// left.
		if (currentPosition != null) {
			final TextView t = (TextView) view.findViewById(R.id.seguindo);
			final TextView t1 = (TextView) view.findViewById(R.id.seguir);
			final ParseUser amigo = friend;
			// The label remembers the user its row shows, so a count that arrives after the row
			// was bound to another user changes nothing.
			t.setTag(amigo);
			ParseQuery<ParseObject> p =  ParseQuery.getQuery("Atividade");
			p.whereEqualTo("usuario", ParseUser.getCurrentUser());
			p.whereEqualTo("amigo", friend);
			p.whereEqualTo("tipo", "amizade");
			friend.getObjectId();
			p.whereNotEqualTo("conteudo", "pedido");
			p.countInBackground(new CountCallback() {

				@Override
				public void done(int ehAmigoSeguidor, ParseException e) {
					// Identity comparison is enough here, because the tag holds the very object
					// this callback captured.
					if (t.getTag() != amigo) {
						return;
					}
					// A negative count matches neither branch and leaves both labels unchanged.
					if (ehAmigoSeguidor > 0) {
						t.setVisibility(View.VISIBLE);
						t1.setVisibility(View.GONE);
					}else if (ehAmigoSeguidor == 0) {
						t.setVisibility(View.GONE);
						t1.setVisibility(View.VISIBLE);
						t1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Toast.makeText(v.getContext(), "Cliked", Toast.LENGTH_LONG).show();

								AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
								builder.setTitle(R.string.solicitacao_de_amizade);
								builder.setMessage(R.string.voce_deseja_realizar_o_pedido);
								// Yes sits in the negative button slot and no in the positive one.
								// Only yes saves the pedido activity, and both answers then call
								// VpiAbsTestActivity.resetAdapter.
								builder.setNegativeButton(R.string.lb_sim, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										ParseObject p =  new ParseObject("Atividade");
										p.put("tipo", "amizade");
										p.put("conteudo", "pedido");
										p.put("usuario", ParseUser.getCurrentUser());
										p.put("amigo", amigo);
										// The save runs in the background, so resetAdapter is
										// called without waiting for it to finish.
										p.saveInBackground();
										
										VpiAbsTestActivity.resetAdapter();
										
									}
								});
								builder.setPositiveButton(R.string.lb_nao, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										VpiAbsTestActivity.resetAdapter();
									}
								});
								AlertDialog ad= builder.create();
								ad.show();
							}
						});
					}
				}
			});

		}

		return view;
	}
}

/*
 * Renders rows for a list of ParseObjects that each hold the requesting user under "usuario". Each
 * row shows that user's "nome" and a rounded "foto_perfil" loaded through Picasso. Every bind
 * starts with the spinner shown and the thumbnail hidden, and only a successful image load swaps
 * the two.
 */
package br.com.zalranor.acarioca.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.util.RoundedTransformation;

import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendRequestAdapter extends BaseAdapter {

    private Boolean isFoll;
    private Activity activity;
    /**
     * Static, so it is shared by all instances and holds the context of the last constructor call.
     */
    private static LayoutInflater inflater = null;
    private List<ParseObject> data;
    private ParseGeoPoint currentPosition;

    public FriendRequestAdapter(Context context, List<ParseObject> estabs, Boolean isFollowed, ParseGeoPoint currentLocation) {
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
        // Returns the position index, not the ParseObject at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        View view = convertview;
        if (convertview == null) {
            view = inflater.inflate(R.layout.list_default_request_friend_row, null);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

        final ImageView thumb = (ImageView) view.findViewById(R.id.list_image);

        final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressWaitImage);
        // A recycled row may still show the previous user's thumbnail, so the spinner/thumbnail
        // state is reset before loading.
        pb.setVisibility(View.VISIBLE);

        pb.setVisibility(View.VISIBLE);
        thumb.setVisibility(View.GONE);

        // Each element must hold a ParseUser under "usuario"; the cast fails for any other value.
        ParseUser friend = (ParseUser) data.get(position).get("usuario");
        String nome = "";
        if (friend.getString("nome") != null) {
            nome = friend.getString("nome");
        }
        ParseFile f = null;
        try {
            f = friend.getParseFile("foto_perfil");
        } catch (Exception e) {
            Log.e("Parse File", e.getMessage());
        }

        title.setText(nome);

        // Declared final so that the Picasso callback below can capture it.
        final RoundedTransformation transformer = new RoundedTransformation(400, 0);
        // With no photo or a failed load, the row keeps the spinner visible and the thumbnail
        // hidden, as set above.
        if (f != null && f.getUrl() != null) {
            Picasso.with(view.getContext())
                    .load(f.getUrl())
                    .transform(transformer)
                    .into(thumb, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            pb.setVisibility(View.GONE);
                            thumb.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else {
            // A load still pending for the user this row showed before must not end here.
            Picasso.with(view.getContext()).cancelRequest(thumb);
        }

        return view;
    }
}

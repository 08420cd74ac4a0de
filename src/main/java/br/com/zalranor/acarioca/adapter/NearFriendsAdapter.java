/*
 * Renders rows for a list of ParseObjects that each carry a ParseUser under "usuario". Each row
 * shows the user's "nome" and a rounded profile photo loaded by Picasso. Every bind starts with
 * the spinner shown and the thumbnail hidden; a successful load swaps them, and on error a
 * fallback icon is loaded and the thumbnail is shown anyway.
 */
package br.com.zalranor.acarioca.adapter;

import android.content.Context;
import android.location.LocationManager;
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

public class NearFriendsAdapter extends BaseAdapter {

    /**
     * Static, so it is shared across instances and holds the context of the last constructor call.
     */
    private static LayoutInflater inflater = null;
    /**
     * Overwritten on every bind; the error callback only takes its context from this field.
     */
    View mainView;
    RoundedTransformation transformer;
    ParseGeoPoint localParseGeoPoint;
    private List<ParseObject> data;

    public NearFriendsAdapter(Context context, List<ParseObject> users) {
        data = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the ParseObject.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View view = convertview;
        if (convertview == null) {
            view = inflater.inflate(R.layout.list_near_friends_row, null);
        }
        mainView = view;

        final TextView title = (TextView) view.findViewById(R.id.title);
        final ImageView thumb = (ImageView) view.findViewById(R.id.list_image);

        final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressWaitImage);
        // Reset on every bind, because a recycled row may still show the previous user's photo.
        pb.setVisibility(View.VISIBLE);
        thumb.setVisibility(View.GONE);

        ParseObject atividade = data.get(position);

        // Each element must hold a ParseUser under "usuario"; the cast fails for any other value.
        ParseUser user = (ParseUser) atividade.get("usuario");
        title.setTag(atividade.getString("objectId"));
        final String name = user.getString("nome");


        title.setText(name);


        LocationManager l = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        localParseGeoPoint = (ParseGeoPoint) atividade.get("geoPoint");
        if (l.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
        }

        // Without a photo URL, the row keeps the spinner visible and the thumbnail hidden.
        ParseFile f = (ParseFile) user.get("foto_perfil");
        if (f != null && f.getUrl() != null) {

            transformer = new RoundedTransformation(400, 0);
            Picasso.with(mainView.getContext())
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
                            // The fallback is started and the visibilities are switched at once,
                            // without waiting for the fallback image to load.
                            Picasso.with(mainView.getContext())
                                    .load(R.drawable.icon_hide_person)
                                    .transform(transformer)
                                    .into(thumb);
                            pb.setVisibility(View.GONE);
                            thumb.setVisibility(View.VISIBLE);
                        }
                    });
        }

        return view;
    }

}

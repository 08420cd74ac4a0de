/*
 * Renders rows for a list of ParseObjects that each hold a ParseUser under "usuario", reusing the
 * row layout of the suggestion list. Each row shows the user's "nome" and a rounded Picasso photo;
 * the subtitle, "seguir" and "seguindo" are hidden on every bind. No click handling is attached
 * here, and the "solicitado" label keeps the visibility that the layout or an earlier bind gave
 * it.
 */
package br.com.zalranor.acarioca.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopPersonAdapter2 extends BaseAdapter implements StringsManager {

    /**
     * Static, so it is shared across instances and holds the context of the last constructor call.
     */
    private static LayoutInflater inflater = null;
    /**
     * These fields are reassigned on every bind and so refer to the views of the most recent row.
     */
    TextView solicted;
    TextView follow;
    TextView followed;
    RoundedTransformation transformer;
    View view;
    TopPersonAdapter2 select;
    private List<ParseObject> data;

    public TopPersonAdapter2(Context context, List<ParseObject> friends) {
        data = friends;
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
        view = convertview;
        if (convertview == null) {
            view = inflater.inflate(R.layout.list_default_friend_select, null);
        }

        final View mainView = view;
        TextView title = (TextView) mainView.findViewById(R.id.title);
        final TextView subtitle = (TextView) mainView.findViewById(R.id.subtitle);
        final ImageView thumb = (ImageView) mainView.findViewById(R.id.list_image);
        subtitle.setVisibility(View.INVISIBLE);
        final ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressWaitImage);

        ParseObject o = data.get(position);
        o.getBoolean("followedByMe");

        // Each element must hold a ParseUser under "usuario", and its "nome" must be a String;
        // otherwise the casts fail.
        ParseUser friend = (ParseUser) o.get("usuario");
        String nome = (String) friend.get("nome");

        ParseFile f = (ParseFile) friend.get("foto_perfil");

        title.setText(nome);
        if (f != null && f.getUrl() != null) {

            // Replaced on each bind with a photo; onError reads this field when the callback runs.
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
                            // Only the image changes here; the spinner and thumbnail visibilities
                            // stay as they were.
                            Picasso
                                    .with(mainView.getContext())
                                    .load(R.drawable.icon_hide_person)
                                    .transform(transformer)
                                    .into(thumb);
                        }
                    });
        } else {
            // Without a photo a recycled row shows as a new one, not the previous user's photo.
            Picasso.with(mainView.getContext()).cancelRequest(thumb);
            thumb.setImageDrawable(null);
            thumb.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

        followed = (TextView) mainView.findViewById(R.id.seguindo);
        follow = (TextView) mainView.findViewById(R.id.seguir);
        final TextView view = (TextView) mainView.findViewById(R.id.solicitado);

        // Follow controls are hidden on every bind, including on recycled rows.
        follow.setVisibility(View.GONE);
        followed.setVisibility(View.GONE);

        return mainView;
    }

    /**
     * Starts TabActivity with FLAG_ACTIVITY_CLEAR_TOP: if an instance is already in the task, the
     * activities above it are finished and it comes to the front.
     */
    public void resetScreen(final Context c) {
        Intent i = new Intent(c, TabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(i);
    }

    public void setOnclickInFollowString() {

    }
}

/*
 * Backs a list of follower rows, each a ParseObject holding a "usuario" user and a "followedByMe"
 * flag. getView fills the shared friend-row layout with the user's name and a rounded photo loaded
 * by Picasso. It then shows one of three states: already following, request pending, or a follow
 * button. Pending requests are found in the static HomeActivity.myRequests list, which the follow
 * dialog also writes to, so a request sent from one row is seen when any row for the same user is
 * redrawn. Following saves an "Atividade" object in the background and sends a push at once, and
 * undoes the row state if the save fails.
 */
package br.com.zalranor.acarioca.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.amizades.TabActivity;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.util.QueryParseBuilder;
import br.com.zalranor.acarioca.util.RoundedTransformation;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class FriendAdapterSelectSeguidores extends BaseAdapter implements StringsManager{
    /**
     * Static, so all instances share one inflater; each constructor call replaces it with one
     * built from its own context.
     */
    private static LayoutInflater inflater=null;
    private List<ParseObject> data;
    FriendAdapterSelectSeguidores select;
    /**
     * The row being built by the current getView call.
     */
    View view;
    RoundedTransformation transformer;
    /**
     * Sends the follow-request push from the dialog.
     */
    QueryParseBuilder qpb = new QueryParseBuilder();
    /**
     * Reassigned to the current row's views on every getView call, so after a call they point at
     * the last row drawn.
     */
    TextView followed;
    TextView follow;
    TextView solicted;

    /**
     * Keeps the caller's list itself, not a copy; array must not be null, since getCount reads its
     * size.
     */
    public FriendAdapterSelectSeguidores(Context context, List<ParseObject> array){
        data = array;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the row's ParseObject.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * True when the current row's user is the logged-in user; decides whether the buttons show.
     */
    private boolean isMe = false;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        view = convertView;

        // A new row is inflated only when there is no convertView; a recycled view keeps its old
        // state, so every branch below must reset each widget it may have changed.
        if(convertView == null)
            view = inflater.inflate(R.layout.list_default_friend_select, null);

        final View mainView = view;
        final TextView title = (TextView)mainView.findViewById(R.id.title); // title
        final TextView subtitle = (TextView)mainView.findViewById(R.id.subtitle);
        final ImageView thumb = (ImageView)mainView.findViewById(R.id.list_image); // thumb image

        // INVISIBLE rather than GONE, so the subtitle still takes its space in the row.
        subtitle.setVisibility(View.INVISIBLE);

        final ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressWaitImage);

        ParseObject o = data.get(position);
        boolean followedByMe = o.getBoolean("followedByMe");

        final ParseUser friend = o.getParseUser("usuario");

        if(friend != null)
        {
            // Falls back to an empty title when the user has no name.
            String nome = friend.getString("nome") != null ? friend.getString("nome") : "";
            ParseFile f = friend.getParseFile("foto_perfil");

            title.setText(nome);

            // This compares object ids, not references. With nobody logged in no row is the
            // viewer's own.
            isMe = ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId().equals(friend.getObjectId());

            if(f != null && f.getUrl() != null) {
                // onError below reads this field to round the placeholder icon the same way.
                transformer = new RoundedTransformation(400,0);
                Picasso.with(mainView.getContext()).load(f.getUrl()).transform(transformer).into(thumb, new Callback() {
                    @Override
                    public void onSuccess() {
                        pb.setVisibility(View.GONE);
                        thumb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        pb.setVisibility(View.GONE);
                        // On a failed load the placeholder icon replaces the photo and the spinner
                        // is hidden.
                        Picasso.with(mainView.getContext()).load(R.drawable.icon_hide_person).transform(transformer).into(thumb);
                    }
                });
            }
            else {
                // Without a photo a recycled row shows as a new one, not the previous user's photo.
                Picasso.with(mainView.getContext()).cancelRequest(thumb);
                thumb.setImageDrawable(null);
                thumb.setVisibility(View.GONE);
                // The spinner stays in place of the photo, since no load runs to hide it.
                pb.setVisibility(View.VISIBLE);
            }
        }

        followed = (TextView)mainView.findViewById(R.id.seguindo);
        follow = (TextView)mainView.findViewById(R.id.seguir);
        // A local final, not the field, because the click and save callbacks below must capture
        // this row's view.
        final TextView solicted = (TextView)mainView.findViewById(R.id.solicitado);

        // The buttons show only for a logged-in viewer and a row that is not the viewer's own;
        // otherwise all three are hidden below.
        if(HomeActivity.userDTO.isLogged() && (HomeActivity.userDTO.isLogged() && isMe == false))
        {
            if(followedByMe) {
                followed.setVisibility(View.VISIBLE);
                follow.setVisibility(View.GONE);
                solicted.setVisibility(View.GONE);
            }
            else {
                    boolean existsSolicitation = false;

                    // Scans the whole list with no early exit. A request matches when its "amigo"
                    // has the same object id as this row's user, and null entries or users are
                    // skipped.
                    for(ParseObject p : HomeActivity.myRequests) {
                        if(p != null && p.getParseUser("amigo") != null && friend != null && p.getParseUser("amigo").getObjectId().equals(friend.getObjectId()))
                            existsSolicitation = true;
                    }

                    if(existsSolicitation) {



                        follow.setVisibility(View.GONE);
                        followed.setVisibility(View.GONE);
                        solicted.setVisibility(View.VISIBLE);
                        // Returns before a click listener is set, which does no harm because the
                        // follow button is hidden.
                        return mainView;
                    }
                    else {
                        solicted.setVisibility(View.GONE);
                        follow.setVisibility(View.VISIBLE);
                        followed.setVisibility(View.GONE);
                    }

                    follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            // The yes label goes in the negative-button slot and the no label in
                            // the positive one, so each handler below is picked by its label, not
                            // by its slot.
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                            // Setting Dialog Title
                            builder.setTitle(R.string.solicitacao_de_amizade);

                            // Setting Dialog Message
                            builder.setMessage(R.string.voce_deseja_realizar_o_pedido);

                            // On pressing yes button
                            builder.setNegativeButton(R.string.lb_sim, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Creates an "amizade" activity with conteudo "pedido" from
                                    // the current user to this friend. It is saved in the
                                    // background, so the row changes before the save finishes,
                                    // and changes back if the save fails.
                                    final ParseObject p = new ParseObject("Atividade");
                                    p.put("tipo", "amizade");
                                    p.put("conteudo", "pedido");
                                    p.put("usuario", ParseUser.getCurrentUser());
                                    p.put("amigo", friend);
                                    p.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                // Undoes the steps below: the same instance is
                                                // removed and the follow button shown again, with an
                                                // alert over the cached tab activity.
                                                HomeActivity.myRequests.remove(p);
                                                solicted.setVisibility(View.GONE);
                                                v.setVisibility(View.VISIBLE);
                                                Crouton.makeText(TabActivity.cacheActivity, "Problemas ao enviar o pedido!", Style.ALERT).show();
                                            }
                                        }
                                    });

                                    // The push is sent as soon as the save starts, before its
                                    // result is known.
                                    qpb.sendPushFollowRequest(ParseUser.getCurrentUser(), friend, v.getContext());

                                    // Adding p now lets a redraw find it in the loop above and
                                    // keep this row on the pending label. p has no object id yet,
                                    // but the match uses its "amigo" field, which is already set.
                                    HomeActivity.myRequests.add(p);
                                    // v is the tapped follow button.
                                    v.setVisibility(View.GONE);
                                    solicted.setVisibility(View.VISIBLE);
                                }
                            });

                            // On pressing no button
                            builder.setPositiveButton(R.string.lb_nao, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                    // User cancelled the dialog
                            }
                        });

                        // Showing Alert Dialog
                        builder.create().show();

                    }});
            }
        }
        else
        {
            // Logged out, or looking at one's own row: no follow state is shown.
            followed.setVisibility(View.GONE);
            follow.setVisibility(View.GONE);
            solicted.setVisibility(View.GONE);
        }


        return mainView;
    }

    public void resetScreen(Context c)
    {
        // CLEAR_TOP brings an existing TabActivity to the front and closes the activities above it
        // in the task.
        Intent i = new Intent(c, TabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(i);
    }

}

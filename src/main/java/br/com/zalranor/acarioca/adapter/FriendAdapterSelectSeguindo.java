/*
 * Backs a list of "following" rows, each a ParseObject whose "amigo" is the user shown. Unlike the
 * followers adapter, this one works out whether the viewer already follows a row's user itself. It
 * does so with isMyFriend against a second list passed to the constructor, and it sets the follow
 * buttons only when that list is given. The rest takes the same path: name and rounded Picasso
 * photo, then a following, pending or follow state, with pending requests looked up in the static
 * HomeActivity.myRequests. The follow dialog saves a request in the background and sends a push.
 */
package br.com.zalranor.acarioca.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class FriendAdapterSelectSeguindo extends BaseAdapter implements StringsManager{
    /**
     * Static and shared by all instances; each constructor call replaces it with one built from
     * its own context.
     */
    private static LayoutInflater inflater=null;
    private List<ParseObject> data;
    FriendAdapterSelectSeguindo select;
    View view;
    RoundedTransformation transformer;
    QueryParseBuilder qpb = new QueryParseBuilder();
    /**
     * Reassigned to the current row's views on every getView call in which listFollowed is set.
     */
    TextView followed;
    TextView follow;
    TextView solicted;

    /**
     * Relationship objects of the viewer, each with an "amigo" user and a "conteudo" string. It
     * may be null, which turns off the follow buttons.
     */
    private List<ParseObject> listFollowed;

    /**
     * Both lists are kept by reference, not copied; array must not be null, since getCount reads
     * its size.
     */
    public FriendAdapterSelectSeguindo(Context context, List<ParseObject> array, List<ParseObject> listFollowed){
        this.listFollowed = listFollowed;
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

    /**
     * Returns true only when some entry of array has the same "amigo" object id as item and an
     * empty "conteudo", the state the requests adapter sets on approval. For example, an entry for
     * the same user with conteudo "pedido" is still pending and gives false. A null "amigo" or
     * "conteudo" throws, which getView catches, leaving the row as not followed.
     */
    public boolean isMyFriend(ParseObject item, List<ParseObject> array)
    {
        for(ParseObject a : array)
        {
            if(a.getParseUser("amigo").getObjectId().equals(item.getParseUser("amigo").getObjectId()))
            {
                // Entries for the same user with other content are skipped and the scan goes on.
                if(a.getString("conteudo").equals(""))
                    return true;
            }
        }

        return false;

    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        view = convertView;

        // A new row is inflated only when there is no convertView; a recycled view keeps its old
        // state, so the branches below reset each widget they may have changed.
        if(convertView == null)
            view = inflater.inflate(R.layout.list_default_friend_select, null);

        final View mainView = view;
        final TextView title = (TextView)mainView.findViewById(R.id.title); // title
        final TextView subtitle = (TextView)mainView.findViewById(R.id.subtitle);
        final ImageView thumb = (ImageView)mainView.findViewById(R.id.list_image); // thumb image

        // INVISIBLE rather than GONE, so the subtitle still takes its space.
        subtitle.setVisibility(View.INVISIBLE);

        final ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressWaitImage);

        ParseObject o = data.get(position);

        boolean followedByMe = false;

        // Any exception from the lookup is logged and the row is treated as not followed.
        try
        {
            if(listFollowed != null)
                followedByMe = isMyFriend(o, listFollowed);
            else
                followedByMe = false;
        }
        catch (Exception e)
        {
            Log.e("Followed By Me","error: " + e.getMessage());
        }

        final ParseUser friend = o.getParseUser("amigo");


        if(friend != null)
        {
            String nome = friend.getString("nome") != null ? friend.getString("nome") : "";
            ParseFile f = null;

            try
            {
                // A failure reading the photo is logged and the row falls through to the no-photo
                // branch.
                f = friend.getParseFile("foto_perfil");
            }
            catch (Exception e)
            {Log.e("Parse File", e.getMessage());}

            title.setText(nome);

            // With nobody logged in no row is the viewer's own.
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

        // Without a followed list the button views are not touched at all.
        if(listFollowed != null)
        {
            followed = (TextView)mainView.findViewById(R.id.seguindo);
            follow = (TextView)mainView.findViewById(R.id.seguir);
            solicted = (TextView)mainView.findViewById(R.id.solicitado);

            // Buttons show only for a logged-in viewer on a row that is not the viewer's own;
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
                    // object id equals this row's user id, and null entries, users and ids are
                    // skipped.
                    for(ParseObject p : HomeActivity.myRequests) {
                        if(p != null && friend != null && p.getParseUser("amigo") != null && p.getParseUser("amigo").getObjectId() != null && p.getParseUser("amigo").getObjectId().equals(friend.getObjectId()))
                            existsSolicitation = true;
                    }



                    if(existsSolicitation) {

                        follow.setVisibility(View.GONE);
                        followed.setVisibility(View.GONE);
                        solicted.setVisibility(View.VISIBLE);

                        // Returns before a click listener is set, which does no harm since the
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
                            // the positive one.
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                            // Setting Dialog Title
                            builder.setTitle(R.string.solicitacao_de_amizade);

                            // Setting Dialog Message
                            builder.setMessage(R.string.voce_deseja_realizar_o_pedido);

                            // On pressing yes button
                            builder.setNegativeButton(R.string.lb_sim, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Builds the same "amizade"/"pedido" activity as the followers
                                    // list. It is saved in the background, and the push is sent
                                    // without waiting for the save. A failed save changes the row
                                    // back.
                                    final ParseObject p = new ParseObject("Atividade");
                                    p.put("tipo", "amizade");
                                    p.put("conteudo", "pedido");
                                    p.put("usuario", ParseUser.getCurrentUser());
                                    p.put("amigo", friend);
                                    p.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                HomeActivity.myRequests.remove(p);
                                                // The pending label is looked up through mainView,
                                                // not the solicted field, because by now the field
                                                // may point at another row's view.
                                                mainView.findViewById(R.id.solicitado).setVisibility(View.GONE);
                                                v.setVisibility(View.VISIBLE);
                                                Crouton.makeText(TabActivity.cacheActivity, "Problemas ao enviar o pedido!", Style.ALERT).show();
                                            }
                                        }
                                    });

                                    // The push goes out as soon as the save starts, before its
                                    // result is known.
                                    qpb.sendPushFollowRequest(ParseUser.getCurrentUser(), friend, v.getContext());

                                    // Adding p now lets a redraw find it in the loop above and
                                    // keep this row pending before the save finishes; the match
                                    // uses its "amigo" field, set above.
                                    HomeActivity.myRequests.add(p);
                                    v.setVisibility(View.GONE);
                                    mainView.findViewById(R.id.solicitado).setVisibility(View.VISIBLE);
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
                // Logged out, or looking at one's own row: none of the three labels is shown.
                followed.setVisibility(View.GONE);
                follow.setVisibility(View.GONE);
                solicted.setVisibility(View.GONE);
            }
        }




        return mainView;
    }

    public void resetScreen(Context c)
    {
        // CLEAR_TOP brings an existing TabActivity forward and closes the activities above it in
        // the task.
        Intent i = new Intent(c, TabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(i);
    }

}

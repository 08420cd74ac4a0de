/*
 * Backs the list of incoming follow requests, each a ParseObject whose "usuario" is the requester.
 * Every row shows the requester's name and rounded photo, and turns the follow button into an
 * "Aprovar" button that opens a confirm dialog. Approving sets the request's "conteudo" to an
 * empty string and saves it, which is the state isMyFriend in the following adapter reads as
 * accepted; refusing deletes it. Either way the row is dropped at once from this list and from
 * HomeActivity.myInvitation, and the badge on the notification tab counts down, without waiting
 * for the server.
 */
package br.com.zalranor.acarioca.adapter;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.amizades.TabActivity;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.util.RoundedTransformation;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class FriendAdapterSelectSolicitacoes extends BaseAdapter implements StringsManager{
    /**
     * Static and shared by all instances; each constructor call replaces it.
     */
    private static LayoutInflater inflater=null;
    private List<ParseObject> data;
    FriendAdapterSelectSolicitacoes select;
    View view;
    RoundedTransformation transformer;


    /**
     * Keeps the caller's list itself, so the removals in the dialog also change it; array must not
     * be null.
     */
    public FriendAdapterSelectSolicitacoes(Context context, List<ParseObject> array){
        data = array;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the request object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        view = convertView;

        if(convertView == null)
            view = inflater.inflate(R.layout.list_default_friend_select, null);

        final View mainView = view;
        final TextView title = (TextView)mainView.findViewById(R.id.title); // title
        final TextView subtitle = (TextView)mainView.findViewById(R.id.subtitle);
        final TextView followed = (TextView)mainView.findViewById(R.id.seguindo);
        final TextView follow = (TextView)mainView.findViewById(R.id.seguir);
        // Set on every call, as the same layout id is also used by the follower and following
        // lists.
        follow.setText("Aprovar");
        final ImageView thumb = (ImageView)mainView.findViewById(R.id.list_image); // thumb image

        subtitle.setVisibility(View.INVISIBLE);

        final ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressWaitImage);

        final ParseObject o = data.get(position);

        // No null check: every request must have a "usuario" user, or getString below throws.
        ParseUser friend = (ParseUser) o.get("usuario");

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
            // Without a photo a recycled row shows as a new one, not the previous requester's photo.
            Picasso.with(mainView.getContext()).cancelRequest(thumb);
            thumb.setImageDrawable(null);
            thumb.setVisibility(View.GONE);
            // The spinner stays in place of the photo, since no load runs to hide it.
            pb.setVisibility(View.VISIBLE);
        }

        // No login or own-row check here: every request row gets the approve button.
        follow.setVisibility(View.VISIBLE);
        followed.setVisibility(View.GONE);

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(arg0.getContext());

                // Setting Dialog Title
                builder.setTitle(R.string.solicitacao_de_amizade);

                // Setting Dialog Message
                builder.setMessage(R.string.voce_deseja_realizar_o_pedido);

                // On pressing yes button: accept the request
                builder.setNegativeButton(R.string.lb_sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // p is the same object as o, so the change lands on the list's own entry.
                        ParseObject p = o;
                        p.put("conteudo", "");
                        // No callback: the row leaves the list whatever the outcome of the save.
                        p.saveInBackground();

                        TextView follow = (TextView)mainView.findViewById(R.id.seguir);
                        follow.setVisibility(View.GONE);

                        // The badge is taken from the notification tab's custom view: its second
                        // child, a RelativeLayout, holds the BadgeView as its first child, and any
                        // other layout there makes these casts throw.
                        BadgeView badge = (BadgeView) ((RelativeLayout) ((RelativeLayout)TabActivity.tabNotificationController.getCustomView()).getChildAt(1)).getChildAt(0);
                        // Counted before the removal below, so with 3 pending requests the badge
                        // reads 2; at 0 it is hidden.
                        int c = data.size() - 1;
                        badge.setText(c+"");

                        if(c == 0)
                            badge.setVisibility(View.GONE);

                        HomeActivity.myInvitation.remove(o);
                        data.remove(o);
                        // Redraws the list without the removed row.
                        notifyDataSetChanged();

                        Crouton.makeText(TabActivity.cacheActivity, "Pedido Aceito!", Style.INFO).show();


                    }
                });

                // On pressing no button: reject the request
                builder.setPositiveButton(R.string.lb_nao, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ParseObject p = o;
                        // Deletes the request on the server in the background, with no callback.
                        p.deleteInBackground();

                        TextView follow = (TextView)mainView.findViewById(R.id.seguir);
                        follow.setVisibility(View.GONE);

                        BadgeView badge = (BadgeView) ((RelativeLayout) ((RelativeLayout)TabActivity.tabNotificationController.getCustomView()).getChildAt(1)).getChildAt(0);
                        // Same count as on approval: data still holds the row here, so one is
                        // subtracted.
                        int c = data.size() - 1;
                        badge.setText(c+"");

                        if(c == 0)
                            badge.setVisibility(View.GONE);

                        HomeActivity.myInvitation.remove(o);
                        data.remove(o);
                        notifyDataSetChanged();

                        Crouton.makeText(TabActivity.cacheActivity, "Pedido Negado!", Style.ALERT).show();
                    }
                });

                // Showing Alert Dialog
                builder.create().show();

            }});

        return mainView;
    }

    public void setOnclickInFollowString()
    {

    }

    public void resetScreen(Context c)
    {
        Intent i = new Intent(c, TabActivity.class);
        // CLEAR_TOP brings an existing TabActivity forward and closes the activities above it in
        // the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(i);
    }

}

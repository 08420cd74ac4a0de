/*
 * Builds the rows of a list of Parse users shown as friend suggestions. Each row shows the user's
 * "nome", a rounded "foto_perfil" loaded by Picasso and, when HomeActivity.userDTO reports a
 * login, a follow control. getView checks the static shared list HomeActivity.myRequests for an
 * "Atividade" whose "amigo" is this row's user. A match shows the "solicitado" label. Otherwise a
 * tap on "seguir" opens a confirm dialog, which saves a new request in the background, sends a
 * push through QueryParseBuilder and adds the object to myRequests at once. If the save fails, the
 * object is removed again and the row is restored.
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
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class FriendAdapterSelectSugestoes extends BaseAdapter implements StringsManager {

    /**
     * Static, so every instance shares one inflater, and it holds the context passed to the most
     * recent constructor.
     */
    private static LayoutInflater inflater = null;
    /**
     * Replaced each time a row with a photo is bound; onError reads this field when the callback
     * runs, not when the load started.
     */
    RoundedTransformation transformer;
    /**
     * Holds the row view of the most recent getView call.
     */
    View view;
    FriendAdapterSelectSeguidores select;
    private List<ParseUser> data;
    /**
     * Used only to send the push notification for a new follow request.
     */
    QueryParseBuilder qpb = new QueryParseBuilder();

    public FriendAdapterSelectSugestoes(Context context, List<ParseUser> friends) {
        data = friends;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the ParseUser; code that needs the user has to
        // index the list passed to the constructor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // A recycled row arrives as convertview and keeps whatever visibility, image and listener
        // its previous bind left, so the steps below set them again.
        view = convertview;
        if (convertview == null) {
            view = inflater.inflate(R.layout.list_default_friend_select, null);
        }

        final View mainView = view;
        TextView title = (TextView) mainView.findViewById(R.id.title);
        final TextView subtitle = (TextView) mainView.findViewById(R.id.subtitle);
        final ProgressBar pb = (ProgressBar) mainView.findViewById(R.id.progressWaitImage);
        final TextView follow = (TextView) mainView.findViewById(R.id.seguir);
        final TextView followed = (TextView) mainView.findViewById(R.id.seguindo);
        final TextView solicted = (TextView) mainView.findViewById(R.id.solicitado);
        final ImageView thumb = (ImageView) mainView.findViewById(R.id.list_image);
        // The subtitle is hidden in every row of this list.
        subtitle.setVisibility(View.INVISIBLE);

        final ParseUser user = data.get(position);
        String nome = "";
        // A user without "nome" gets an empty title rather than a null one.
        if (user.getString("nome") != null) {
            nome = user.getString("nome");
        }
        ParseFile f = null;
        // A failure reading the file field is logged and the row is treated as having no photo.
        try {
            f = user.getParseFile("foto_perfil");
        } catch (Exception e) {
            Log.e("Parse File", e.getMessage());
        }

        title.setText(nome);

        // With a photo, the spinner stays up until Picasso reports a result; on error, the
        // icon_hide_person drawable is loaded with the same rounded transform.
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
                            pb.setVisibility(View.GONE);
                            Picasso.with(mainView.getContext())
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

        // Only a logged-in user gets follow controls; otherwise the three labels are all hidden in
        // the else branch below.
        if (HomeActivity.userDTO.isLogged()) {
            boolean existsSolicitation = false;
            for (ParseObject obj : HomeActivity.myRequests) {
                if (obj.getParseUser("amigo").getObjectId().equals(user.getObjectId())) {
                    existsSolicitation = true;
                }
            }
            if (existsSolicitation) {
                follow.setVisibility(View.GONE);
                followed.setVisibility(View.GONE);
                solicted.setVisibility(View.VISIBLE);
                // Returns early, so no click listener is attached to "seguir", which is hidden in
                // this branch anyway.
                return mainView;
            } else {
                solicted.setVisibility(View.GONE);
                follow.setVisibility(View.VISIBLE);
                followed.setVisibility(View.GONE);

                // The listener is set again on every bind, so the user it captures is always the
                // one currently shown in this row.
                follow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        builder.setTitle(br.com.zalranor.acarioca.R.string.solicitacao_de_amizade);
                        builder.setMessage(br.com.zalranor.acarioca.R.string.voce_deseja_realizar_o_pedido);

                        // The button labelled lb_sim performs the request, even though it sits in
                        // the negative slot.
                        builder.setNegativeButton(br.com.zalranor.acarioca.R.string.lb_sim, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Creates an "Atividade" of type "amizade" with content "pedido",
                                // from the current user to this user. It is saved in the
                                // background, and the push is sent without waiting for the save.
                                // A failed save changes the row back.
                                final ParseObject p = new ParseObject("Atividade");
                                p.put("tipo", "amizade");
                                p.put("conteudo", "pedido");
                                p.put("usuario", ParseUser.getCurrentUser());
                                p.put("amigo", user);
                                p.put("conteudo", "pedido");
                                // The save is asynchronous, so the lines after this call run
                                // before the callback and update the row immediately.
                                p.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            HomeActivity.myRequests.remove(p);
                                            solicted.setVisibility(View.GONE);
                                            follow.setVisibility(View.VISIBLE);
                                            Crouton.makeText(TabActivity.cacheActivity, "Problemas ao enviar o pedido!", Style.ALERT).show();
                                        }
                                    }
                                });
                                qpb.sendPushFollowRequest(ParseUser.getCurrentUser(), user, view.getContext());
                                // After this add, any later getView for this user finds the
                                // request in the loop above and shows "solicitado".
                                HomeActivity.myRequests.add(p);
                                TextView follow = (TextView) mainView.findViewById(br.com.zalranor.acarioca.R.id.seguir);
                                follow.setVisibility(View.GONE);
                                solicted.setVisibility(View.VISIBLE);
                            }
                        });
                        // The lb_nao button has an empty handler, so tapping it only closes the
                        // dialog.
                        builder.setPositiveButton(br.com.zalranor.acarioca.R.string.lb_nao, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.create().show();

                    }
                });
            }
        } else {
            followed.setVisibility(View.GONE);
            follow.setVisibility(View.GONE);
            solicted.setVisibility(View.GONE);
        }

        return mainView;
    }

    /**
     * Starts TabActivity with FLAG_ACTIVITY_CLEAR_TOP: if the task already has an instance of it,
     * the activities above that instance are finished and the instance comes to the front.
     */
    public void resetScreen(final Context c) {
        Intent i = new Intent(c, TabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(i);
    }

    public void setOnclickInFollowString() {

    }
}

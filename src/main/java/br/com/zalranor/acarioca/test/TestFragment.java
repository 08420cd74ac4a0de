/*
 * One tab of the friends screen. The tab is picked by the string passed to newInstance, stored in
 * mContent by onCreate, and tested in onCreateView for "1", then "0", then "2". Each branch
 * inflates a list layout and runs a background Parse query on "Atividade" rows of type "amizade".
 * The callback then swaps the spinner for the list or for the no-results view. Tab "1" lists rows
 * where the current user is "usuario", tab "0" rows where the user is "amigo", and tab "2" pending
 * requests to the user. These can be accepted or refused, after which the request count in
 * VpiAbsTestActivity is refreshed.
 */
package br.com.zalranor.acarioca.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.PerfilActivity;
import br.com.zalranor.acarioca.adapter.FriendAdapter;
import br.com.zalranor.acarioca.adapter.FriendRequestAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class TestFragment extends SherlockFragment {


    /**
     * The view and adapter fields are overwritten by whichever branch runs and read later inside
     * that branch's callbacks.
     */
    FriendAdapter friendAdapter;
    FriendRequestAdapter friendAdapter2;
    ListView list;
    LinearLayout aguarde;
    View mainView;
    LinearLayout noHaveResults;

    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String KEY_TAB_NUM = "key.tab.num";

    /**
     * Placeholder when there are no arguments. It contains none of the tab digits, so onCreateView
     * then returns the bare base layout without querying.
     */
    private String mContent = "???";

    /**
     * Passes the tab through setArguments rather than a constructor, so onCreate can read it back,
     * including when the system re-creates the fragment.
     */
    public static TestFragment newInstance(String content) {

        TestFragment fragment = new TestFragment();

        Bundle args = new Bundle();

        args.putString(KEY_TAB_NUM, content);

        fragment.setArguments(args);

        return fragment;

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Base layout used by tab "1"; tabs "0" and "2" replace this view with their own layout.
        View view = inflater.inflate(R.layout.fragment_tab_1, null);
        String s = "lero"+mContent;
        // Every tab sets the same title, Up arrow and blank icon on the host activity's action
        // bar.
        getActivity().getActionBar().setTitle("Amigos");
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setIcon(android.R.color.transparent);
        // Order decides the tab when several digits appear: "10" or "21" both take this first
        // branch.
        if(mContent.contains("1")){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Atividade");
            query.whereEqualTo("tipo", "amizade");
            query.include("amigo");
            query.include("usuario");
            // Excludes only pending requests, so any row whose "conteudo" is not "pedido" counts
            // as a friendship here.
            query.whereNotEqualTo("conteudo","pedido");
            mainView = view;
            list = (ListView) mainView.findViewById(R.id.list);
            aguarde = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
            noHaveResults = (LinearLayout) mainView.findViewById(R.id.nohaveresult);
            // Current user on the "usuario" side, the reverse of tab "0".
            query.whereEqualTo("usuario",ParseUser.getCurrentUser());
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> results, ParseException arg1) {

                    // On error only the spinner is hidden; neither the list nor the no-results
                    // view becomes visible.
                    if(arg1!=null){
                        aguarde.setVisibility(View.GONE);
                        return;
                    }

                    if(results.size() >0){
                        friendAdapter = new FriendAdapter(mainView.getContext(),results,false,new ParseGeoPoint());
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg01, View arg1, int position, long arg3) {
                                // The position indexes results directly, so the adapter must keep
                                // the query order.
                                ParseUser p = (ParseUser)results.get(position).get("amigo");
                                ParseFile f = (ParseFile)p.get("foto_perfil");
                                Intent intent = new Intent(arg1.getContext(), PerfilActivity.class);
                                intent.putExtra("isMe", false);
                                intent.putExtra("nome",p.getString("nome"));
                                // A missing profile photo is sent as the literal string "null".
                                intent.putExtra("urlPhoto",f != null ? f.getUrl() : "null");
                                intent.putExtra("sobre", p.getString("sobre"));
                                intent.putExtra("id",p.getObjectId());
                                startActivity(intent);

                            }
                        });

                        list.setAdapter(friendAdapter);
                        aguarde.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                    }else{
                        aguarde.setVisibility(View.GONE);
                        noHaveResults.setVisibility(View.VISIBLE);
                    }



                }
            });
        }else if(mContent.contains("0")){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Atividade");
            query.whereEqualTo("tipo", "amizade");
            query.include("amigo");
            query.include("usuario");
            query.whereNotEqualTo("conteudo","pedido");

            // Inflated with the container but not attached, leaving attachment to the fragment
            // manager; the base view from onCreateView's first line is dropped.
            view = mainView = inflater.inflate(R.layout.fragment_tab_2, container, false);
            list = (ListView) mainView.findViewById(R.id.list);
            aguarde = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
            noHaveResults = (LinearLayout) mainView.findViewById(R.id.nohaveresult);
            // Same filters as tab "1", but matching the current user as "amigo". No click listener
            // is set, so rows here do not open profiles.
            query.whereEqualTo("amigo",ParseUser.getCurrentUser());
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> results, ParseException arg1) {

                    if(arg1!=null){
                        aguarde.setVisibility(View.GONE);
                        return;
                    }

                    if(results.size() >0){
                        friendAdapter = new FriendAdapter(mainView.getContext(), results, true,new ParseGeoPoint());
                        list.setAdapter(friendAdapter);
                        aguarde.setVisibility(View.GONE);
                        noHaveResults.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);


                    }else{
                        aguarde.setVisibility(View.GONE);
                        noHaveResults.setVisibility(View.VISIBLE);

                    }

                }
            });
        }else if(mContent.contains("2")){
            // Request tab: shows rows still marked "pedido" that were sent to the current user.
            view = mainView = inflater.inflate(R.layout.fragment_tab_3, container, false);
            list = (ListView) mainView.findViewById(R.id.list);
            aguarde = (LinearLayout) mainView.findViewById(R.id.progressAguarde);
            noHaveResults = (LinearLayout) mainView.findViewById(R.id.nohaveresult);
            ParseQuery<ParseObject> q = ParseQuery.getQuery("Atividade");
            q.whereEqualTo("tipo","amizade");
            q.whereEqualTo("amigo",ParseUser.getCurrentUser());
            q.whereEqualTo("conteudo","pedido");
            q.include("amigo");
            q.include("usuario");
            q.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> results, ParseException e) {

                    if(e!=null){
                        e.printStackTrace();
                        aguarde.setVisibility(View.GONE);
                        return;
                    }

                    if(results.size() >0){
                        // The dialog handlers below remove entries from results and then notify
                        // this adapter before setting it again, so the list shrinks by one row.
                        friendAdapter2 = new FriendRequestAdapter(mainView.getContext(), results, true,null);
                        list.setAdapter(friendAdapter2);
                        aguarde.setVisibility(View.GONE);
                        noHaveResults.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                // The handler on the lb_sim label accepts and the one on lb_nao
                                // refuses, whichever positive or negative slot each button sits
                                // in.
                                AlertDialog.Builder a = new AlertDialog.Builder(mainView.getContext());
                                a.setTitle(R.string.solicitacao_de_amizade);
                                a.setMessage(R.string.voce_deseja_realizar_o_pedido);
                                a.setNegativeButton(R.string.lb_sim, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // position was captured when the row was tapped and is
                                        // read when the button is pressed, before this row is
                                        // removed.
                                        ParseObject p = results.get(position);
                                        // Clearing "conteudo" turns the request into an accepted
                                        // friendship. It then matches tab "0"/"1"'s not-"pedido"
                                        // filter and the help page's empty-"conteudo" filter.
                                        p.put("conteudo","");
                                        // The save is not awaited: the row is removed locally and
                                        // the toast shows whether or not the server write later
                                        // succeeds.
                                        p.saveInBackground();

                                        Toast.makeText(mainView.getContext(), "Pedido Aceito", Toast.LENGTH_LONG).show();
                                        results.remove(position);
                                        friendAdapter2.notifyDataSetChanged();
                                        list.setAdapter(friendAdapter2);

                                            // Publishes the remaining pending count as text for
                                            // the host's tabs, empty at zero; for example,
                                            // accepting one of 3 leaves "2". resetAdapter then
                                            // rebinds the host's pager and indicator.
                                            VpiAbsTestActivity.m = results.size()>0?""+results.size():"";
                                            VpiAbsTestActivity.resetAdapter();


                                    }
                                });
                                a.setPositiveButton(R.string.lb_nao, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ParseObject p = results.get(position);
                                        // Refusing deletes the request row; deleteEventually
                                        // queues the delete to run when the Parse client can reach
                                        // the server.
                                        p.deleteEventually();
                                        Toast.makeText(mainView.getContext(), "Pedido Recusado", Toast.LENGTH_LONG).show();
                                        results.remove(position);
                                        friendAdapter2.notifyDataSetChanged();
                                        list.setAdapter(friendAdapter2);
                                        VpiAbsTestActivity.m = results.size()>0?""+results.size():"";
                                        VpiAbsTestActivity.resetAdapter();

                                    }
                                });
                                AlertDialog aa = a.create();
                                aa.show();

                            }
                        });

                    }else{
                        aguarde.setVisibility(View.GONE);
                        noHaveResults.setVisibility(View.VISIBLE);

                    }
                }
            });
        }

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read once per fragment creation; onCreateView relies on mContent already being set here.
        mContent = getArguments() != null ? getArguments().getString(KEY_TAB_NUM) : "???";

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the whole host activity rather than just this tab.
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

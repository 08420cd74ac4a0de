/*
 * Lets the logged-in user change the account password on a portrait-only screen. onCreateView
 * inflates the form, initializes Parse and wires the button. The button's handler checks that all
 * three fields are filled and that the new password matches its confirmation, and shows a
 * UtilManager dialog otherwise. On valid input it shows a progress dialog and logs in again with
 * the current password. Only after that login succeeds does it set and save the new password, and
 * a success dialog then finishes the activity.
 */
package br.com.zalranor.acarioca.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class ChangePassFragment extends Fragment implements StringsManager {

    /**
     * Kept as a field so the asynchronous callbacks can still reach a context after onCreateView
     * has returned.
     */
    private View mainView;
    Button btChangePass;
    EditText tvPass, tvNewPass, tvCheckNewPass;
    ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before inflating, and it applies to the whole host activity, not just this
        // fragment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainView = inflater.inflate(R.layout.activity_change_pass, container, false);

        // Runs each time the view is created, before any ParseUser call in the click handler.
        Parse.initialize(mainView.getContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        tvPass = (EditText) mainView.findViewById(R.id.tvPass);
        tvNewPass = (EditText) mainView.findViewById(R.id.tvNewPass);
        tvCheckNewPass = (EditText) mainView.findViewById(R.id.tvCheckNewPass);

        btChangePass = (Button) mainView.findViewById(R.id.btChangePass);
        btChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure. An empty current, new or
                // confirmation field shows the same all-fields message.
                if (tvPass.getText() != null && !tvPass.getText().toString().isEmpty()) {
                    if (tvNewPass.getText() != null && !tvNewPass.getText().toString().isEmpty()) {
                        if (tvCheckNewPass.getText() != null && !tvCheckNewPass.getText().toString().isEmpty()) {
                            // The comparison is exact, with no trimming. "abc" and "abc" pass,
                            // while "abc" and "abc " show the mismatch message.
                            if (tvNewPass.getText().toString().equals(tvCheckNewPass.getText().toString())) {

                                // Created per valid click and dismissed on every outcome below, so
                                // it stays on screen until the network calls finish. Reaching here
                                // needs a current ParseUser, since its email is read next.
                                final ProgressDialog pd = new ProgressDialog(mainView.getContext());
                                pd.setMessage(mainView.getContext().getString(R.string.trocando_senha));
                                pd.show();

                                // re-authenticate with the current password before changing it
                                ParseUser.logInInBackground(ParseUser.getCurrentUser().getEmail(), tvPass.getText().toString(), new LogInCallback() {
                                    @Override
                                    public void done(ParseUser parseUser, ParseException e) {

                                        if (e == null) {
                                            // The new password is applied to the current user
                                            // object and takes effect only through the save that
                                            // follows.
                                            ParseUser.getCurrentUser().setPassword(tvNewPass.getText().toString());
                                            ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    // Dismissed before either branch, so neither a
                                                    // failed nor a successful save leaves the spinner
                                                    // showing.
                                                    pd.dismiss();
                                                    if (e != null) {
                                                        UtilManager.dialog(mainView.getContext(), getResources().getString(R.string.title_change_pass_activity), "Não foi possível salvar a nova senha.");
                                                        e.printStackTrace();
                                                        return;
                                                    }

                                                    // getResources and getActivity run here only when
                                                    // the save finishes, so the fragment must still be
                                                    // attached to its activity at that point.
                                                    new AlertDialog.Builder(mainView.getContext())
                                                            .setTitle(getResources().getString(R.string.title_change_pass_activity))
                                                            .setMessage(mainView.getContext().getString(R.string.salvo_com_sucesso))
                                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Finishing the host activity closes the whole
                                                                    // screen, not only this fragment.
                                                                    getActivity().finish();
                                                                }
                                                            }).show();

                                                }
                                            });
                                        } else {
                                            // The login with the entered current password failed,
                                            // so no new password was set. The user is told the
                                            // current password is wrong.
                                            pd.dismiss();
                                            UtilManager.dialog(mainView.getContext(), getResources().getString(R.string.title_change_pass_activity), mainView.getContext().getString(R.string.senha_atual_incorreta));
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } else {
                                UtilManager.dialog(mainView.getContext(), getResources().getString(R.string.title_change_pass_activity), getResources().getString(R.string.senhas_nao_correspondem));
                            }
                        } else {
                            UtilManager.dialog(mainView.getContext(), getResources().getString(R.string.title_change_pass_activity), getResources().getString(R.string.todos_os_campos_devem_ser_preenchidos));
                        }

                    } else {
                        UtilManager.dialog(mainView.getContext(), getResources().getString(R.string.title_change_pass_activity), getResources().getString(R.string.todos_os_campos_devem_ser_preenchidos));
                    }
                } else {
                    UtilManager.dialog(mainView.getContext(), getResources().getString(R.string.title_change_pass_activity), getResources().getString(R.string.todos_os_campos_devem_ser_preenchidos));
                }
            }
        });


        return mainView;
    }

}

/*
 * Login screen offering three routes: Facebook sign-in through ParseFacebookUtils, Twitter through
 * a separate activity, and email/password through ParseUser.logInInBackground, which the
 * keyboard's Done action on the password field starts. onCreateView does all the work: it inflates
 * the layout, initializes Parse and Twitter, finds the views and wires every listener. On success,
 * the login callbacks fill the shared static HomeActivity.userDTO, link the user to the current
 * installation and start HomeActivity with CLEAR_TOP. The Facebook path shows and dismisses
 * LoginActivity.pd, a dialog held statically by the host activity, while the email path creates
 * its own dialog.
 */
package br.com.zalranor.acarioca.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.ConnectActivity;
import br.com.zalranor.acarioca.activity.EsqueceuSenhaActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.LoginActivity;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;
import br.com.zalranor.acarioca.twitter.TwitterActivity;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.GetDataCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import java.util.Arrays;

/**
 * Silences the lint warning about looking up one id twice, since R.id.tvPass is fetched into both
 * tvSenha and etPass.
 */
@SuppressLint("CutPasteId")
public class LoginConnectFragment extends Fragment implements StringsManager {

	ListView list;
	private View mainView;
	TextView tvEntre;
	ImageView facebookButton, twitterButton;
	EditText tvEmail, tvSenha;
	QueryParseBuilder qpb;

	EasyTracker easyTracker;

	boolean logged;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Runs on every view creation, so the host activity stays in portrait whenever this
		// fragment is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Done before any listener can fire, so the Twitter credentials are set before
		// TwitterActivity is opened from the button below.
		ParseTwitterUtils.initialize("YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		mainView = inflater.inflate(R.layout.login_connect, container, false);

		easyTracker = EasyTracker.getInstance(mainView.getContext());

		// Parse must be initialized before the ParseUser and ParseFacebookUtils calls made later
		// from the click and editor callbacks.
		Parse.initialize(mainView.getContext(),
				"YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		list = (ListView) mainView.findViewById(R.id.list);

		// Without this flag onCreateOptionsMenu below would not be called for this fragment.
		this.setHasOptionsMenu(true);

		tvEntre = (TextView) mainView.findViewById(R.id.tvEntre);
		tvEntre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mainView.getContext(),
						ConnectActivity.class);
				startActivity(i);
			}
		});

		tvEmail = (EditText) mainView.findViewById(R.id.tvEmail);
		tvSenha = (EditText) mainView.findViewById(R.id.tvPass);
		facebookButton = (ImageView) mainView.findViewById(R.id.facebook_button);
		
		// The view with id tvTermos serves here as the forgot-password link.
		TextView esqSenha = (TextView) mainView.findViewById(R.id.tvTermos);
		esqSenha.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent i = new Intent(mainView.getContext(), EsqueceuSenhaActivity.class);				
				startActivity(i);
				
			}
		});
		
		twitterButton = (ImageView) mainView.findViewById(R.id.twitter_button);
		twitterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mainView.getContext(),
						TwitterActivity.class);
				startActivity(i);
			}
		});

		logged = false;
		
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on LoginActivity having created its static dialog before this button can
				// be pressed; the same dialog is dismissed in the login callback.
				LoginActivity.pd.setMessage(getResources()
						.getString(R.string.loading));
				LoginActivity.pd.show();

				// Closing an open session and logging out the Parse user first makes every press
				// start a fresh Facebook login, for example when switching accounts.
				if (ParseFacebookUtils.getSession() != null
						&& ParseFacebookUtils.getSession().isOpened()) {
					ParseFacebookUtils.getSession()
							.closeAndClearTokenInformation();
					ParseUser.logOut();
				}
				// Requests the email, user_about_me and friends_about_me permissions; the callback
				// receives either a user or an exception, both possibly null on cancel.
				ParseFacebookUtils.logIn(Arrays.asList("email",
						"user_about_me", "friends_about_me"), getActivity(),
						new LogInCallback() {
							@Override
							public void done(ParseUser user, ParseException arg1) {
								// A null user means the login was cancelled or failed, and then
								// only the stack trace is printed and the dialog closed. Both new and returning users
								// link the installation and store the language. Only a new sign-up
								// sends the Perfil/Cadastro/Facebook analytics event.
								if (user != null) {
									if (user.isNew()) {
										new QueryParseBuilder()
												.setUserToCurrentInstallation();

										new QueryParseBuilder()
										.setLanguageToCurrentUser(UtilManager.retrieveLanguageFromUser(mainView.getContext()));

										easyTracker
												.send(MapBuilder
														.createEvent(
																"Perfil",
																"Cadastro",
																"Facebook",
																null).build());

									} else {
										new QueryParseBuilder()
												.setUserToCurrentInstallation();
										new QueryParseBuilder()
										.setLanguageToCurrentUser(UtilManager.retrieveLanguageFromUser(mainView.getContext()));
									}
								}
								if (arg1 != null) 
									arg1.printStackTrace();

								// Called whether or not the login produced a user, before the
								// dialog is dismissed.
								UtilManager.updateProfilePhoto();
								LoginActivity.pd.dismiss();
								if (user != null) {
									HomeActivity.userDTO.setLogged(true);
									HomeActivity.userDTO.setName(user.getString("nome"));
									HomeActivity.userDTO.setAbout(user.getString("sobre"));
									// HomeActivity then asks Facebook for the user's data (makeMeRequest).
									Intent i = new Intent(mainView.getContext(), HomeActivity.class);
									i.putExtra("facebook", true);
									// If HomeActivity is already in the task, the activities above
									// it are cleared and it is brought to the front.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							}
						});
			}
		});

		// Kept as a field so the email-login callback below can reuse it to link the installation.
		qpb = new QueryParseBuilder();

		final EditText etPass = (EditText) mainView.findViewById(R.id.tvPass);
		// Only IME_ACTION_DONE starts a login; other editor actions just fall through to the
		// return.
		etPass.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String email = tvEmail.getText().toString();
					String senha = etPass.getText().toString();
					// Only an empty string is rejected, so a field holding just spaces counts as
					// filled and is sent to Parse.
					if (!email.isEmpty() && !senha.isEmpty()) {
						final ProgressDialog pd = new ProgressDialog(mainView
								.getContext());
						pd.setMessage("Realizando login...");
						pd.show();
						ParseUser.logInInBackground(email, senha,
								new LogInCallback() {
									@Override
									public void done(ParseUser user,
											ParseException e) {
										if (user != null) {
											// After a successful login getCurrentUser refers to
											// the same user, so the fields below come from it
											// rather than from the callback parameter.
											UtilManager.updateProfilePhoto();

											HomeActivity.userDTO
													.setName(ParseUser
															.getCurrentUser()
															.getString("nome"));

											HomeActivity.userDTO
													.setLogged(true);
											HomeActivity.userDTO
													.setAbout(ParseUser
															.getCurrentUser()
															.getString("sobre"));

											ParseFile f = ParseUser
													.getCurrentUser()
													.getParseFile("foto_perfil");
											// The progress dialog stays up until the photo bytes
											// arrive; only then is HomeActivity started with
											// CLEAR_TOP.
											f.getDataInBackground(new GetDataCallback() {
												@Override
												public void done(byte[] data,
														ParseException pe) {
													HomeActivity.userDTO.photo = UtilManager
															.getPhotoByByteArray(data);
													pd.dismiss();
													Intent i = new Intent(
															mainView.getContext(),
															HomeActivity.class);
													i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(i);
												}
											});

											// Runs right after the photo fetch starts, without
											// waiting for it, so the installation is linked before
											// the screen changes.
											qpb.setUserToCurrentInstallation();
										} else {
											pd.dismiss();
											// On this branch the exception is expected to be set,
											// since logInInBackground reports failure through it.
											e.printStackTrace();
											UtilManager
													.dialog(mainView
															.getContext(),
															"Login",
															"Problemas ao realizar o login");
										}
									}
								});

					} else {
						UtilManager
								.dialog(mainView.getContext(), "Login",
										"Email e senha devem ser preenchidos");
					}
				}
				// Returning false marks the action as not consumed, so the system's default
				// handling of Done still runs.
				return false;
			}
		});

		return mainView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the items of R.menu.close to this fragment's options menu.
		inflater.inflate(R.menu.close, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}

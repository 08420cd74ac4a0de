/*
 * Shows one establishment loaded from Parse and lets the user post a check-in about it to Facebook
 * and/or Twitter, then records the check-in as a Parse "Atividade" object. onCreateView inflates
 * the screen, starts the asynchronous load that fills estab and pre-fills the comment, and sets
 * the network toggles from the user's linked accounts. The invite click runs handleInviteClick,
 * which may first request Facebook publish permission, then doCheckin. doCheckin starts one
 * AsyncTask per chosen network, waits for each, and then saves the check-in; the save callback
 * closes the activity after two seconds. The tasks share estab, comentario, the static placeID and
 * the static main activity with the fragment.
 */
package br.com.zalranor.acarioca.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.app.aCariocaApp;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphPlace;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.xml.sax.SAXException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class CheckinSocialFragment extends Fragment implements StringsManager {

	private static final int CHECKIN_TIMEOUT = 30;
	/**
	 * Set in onCreateView and used by callbacks and background tasks to show Croutons and finish
	 * the screen; being static, it is shared by every instance of the fragment.
	 */
	private static Activity main;
	private static final String PERMISSION = "publish_actions";
	private UiLifecycleHelper uiHelper;
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private ImageView ivFacebook, ivTwitter;
	private TextView tvTitle, tvEndereco;
	private EditText comentario;
	private ParseObject estab;
	private View mainView;
	/**
	 * Written by the places search callback, either as the first place's id or as the string
	 * "false" when nothing matched; postPhoto reads it to decide whether to tag a place.
	 */
	private static String placeID;
	ProgressDialog pd;
	/**
	 * The two flags start true only for already-linked accounts, are flipped by the icon clicks,
	 * and decide which tasks doCheckin starts and which tracker label it sends.
	 */
	private boolean checkinFacebook = false;
	private boolean checkinTwitter = false;
	private static final String TAG = "CheckinSocialFragment";

	private boolean isDoneCheckinFacebook = true;
	private boolean isDoneCheckinTwitter = true;

	/**
	 * Receives session changes from the UiLifecycleHelper and passes them to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall,
				Exception error, Bundle data) {
			Log.d("CheckinSocialFragment",
					String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall,
				Bundle data) {
			Log.d("CheckinSocialFragment", "Success!");
		}
	};

	/**
	 * The Facebook helper needs each of these lifecycle events to keep its session state; uiHelper
	 * is created in onCreateView, so these forwarders expect the view to have been created first.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of the publish-permission request, sent with REAUTH_ACTIVITY_CODE, arrive here
		// and are handed to the helper, which then runs the request's status callback.
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		// Only a refreshed token is handled: it is stored on the current Parse user so that Parse
		// keeps the newest Facebook session.
		if (state == SessionState.OPENED_TOKEN_UPDATED) {
			// Salva nova sessão na Parse
			ParseFacebookUtils.saveLatestSessionData(ParseUser.getCurrentUser());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		main = getActivity();

		// A Parse user must already be logged in, because getObjectId is called on it directly
		// here.
		Log.d("PARSE USER", "Before User" + ParseUser.getCurrentUser().getObjectId());

		uiHelper = new UiLifecycleHelper(main, callback);
		// The helper must receive onCreate with the saved state before any of the forwarded
		// lifecycle calls.
		uiHelper.onCreate(savedInstanceState);
		
		main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mainView = inflater.inflate(R.layout.checkin_social, container, false);

		// Inicializa objetos de tela
		pd = new ProgressDialog(mainView.getContext());
		tvTitle = (TextView) mainView.findViewById(R.id.title);
		tvEndereco = (TextView) mainView.findViewById(R.id.endereco);
		// The labels stay empty until the asynchronous load in loadStablishment fills them.
		tvTitle.setText("");
		tvEndereco.setText("");
		comentario = (EditText) mainView.findViewById(R.id.tvCommentPost);
		ivFacebook = (ImageView) mainView.findViewById(R.id.ivFacebook);
		ivTwitter = (ImageView) mainView.findViewById(R.id.ivTwitter);
		TextView invite = (TextView) mainView.findViewById(R.id.invite);

		loadStablishment(inflater, container);

		// The icons start in the "on" state only for networks already linked to the Parse user.
		if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
			ivFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook_on2));
			checkinFacebook = true;
		}

		if (ParseTwitterUtils.isLinked(ParseUser.getCurrentUser())) {
			ivTwitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_on));
			checkinTwitter = true;
		}

		ivFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Linking is started only for an unlinked user; the toggle below flips either way,
				// whether or not linking has finished.
				if (!ParseFacebookUtils
						.isLinked(ParseUser.getCurrentUser())) {
					ParseFacebookUtils.link(ParseUser.getCurrentUser(),
							main);
				}

				if (checkinFacebook) {
					checkinFacebook = false;
					ivFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook_off));
				} else {
					checkinFacebook = true;
					ivFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook_on2));
				}
			}
		});

		ivTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Linkando o usuário com Twitter
				if (!ParseTwitterUtils.isLinked(ParseUser.getCurrentUser())) {
					// Parse's Twitter support is initialized with the consumer key and secret
					// right before linking, so linking works even if it was not initialized
					// elsewhere.
					ParseTwitterUtils.initialize("YOUR_TWITTER_CONSUMER_KEY",
							"YOUR_TWITTER_CONSUMER_SECRET");

					ParseTwitterUtils.link(ParseUser.getCurrentUser(), main);
				}

				if (checkinTwitter) {
					checkinTwitter = false;
					ivTwitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_off));
				} else {
					checkinTwitter = true;
					ivTwitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_on));
				}

			}
		});
		invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleInviteClick(v);

			}
		});
		return mainView;

	}

	/**
	 * Fetches the establishment whose id is in the activity's "idEstabelecimento" extra, keeps the
	 * progress dialog up until the callback, and stores the result in estab for the check-in and
	 * the posts.
	 */
	private void loadStablishment(LayoutInflater inflater, ViewGroup container) {

		pd.setMessage(main.getString(R.string.lb_aguarde));
		pd.show();

		// MONTANDO QUERY PARA PARSE
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Estabelecimento");

		// Including the address pointer means get("endereco") in the callback returns a fetched
		// object whose "logradouro" can be read.
		query.include("endereco");

		// BUSCANDO POR FILTRO
		query.getInBackground(main.getIntent().getExtras().getString("idEstabelecimento").toString(),
				new GetCallback<ParseObject>() {
					@Override
					public void done(ParseObject result, ParseException e) {

						if (result != null) {
							estab = result;
							tvTitle.setText(estab.getString("nome"));
							ParseObject p = (ParseObject) estab.get("endereco");
							tvEndereco.setText(p.getString("logradouro"));
							// The comment is the checkin_estou_em string, then the name, then the
							// checkin_via_gnt_a_carioca string, with no separators added; for a
							// name "Bar X" the name sits directly between the two resource
							// strings.
							comentario
									.setText((new StringBuilder(
											main.getResources().getString(
													R.string.checkin_estou_em)))
											.append(estab
													.getString("nome"))
											.append(main.getResources()
													.getString(
															R.string.checkin_via_gnt_a_carioca))
											.toString());
							// hide, not dismiss, so that the same dialog can be shown again by
							// handleInviteClick and doCheckin.
							pd.hide();
						} else {
							// Without the place there is nothing to check in to: the screen closes
							// after the message, as after a failed save.
							pd.dismiss();
							Crouton.makeText(main, R.string.checkin_erro, Style.ALERT).show();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									main.finish();
								}
							}, 2000);
						}
					}
				});
		
	}
	
	/**
	 * Entry point of the invite click: shows the progress dialog and starts doCheckin, first
	 * asking for Facebook publish permission when Facebook is chosen and the session lacks it.
	 */
	public void handleInviteClick(View v) {

		Log.d(TAG, "handleInviteClickView");

		pd.setMessage(main.getString(R.string.lb_aguarde));
		pd.setIndeterminate(true);
		pd.show();
		
		Session session = ParseFacebookUtils.getSession();

		// Se perm..checkin no Facebook.
		// Se faltar perm., abrir dialog para solic. mais perm.

		if (checkinFacebook && !hasPermissions(session)) {
			Log.d(TAG, "No perms");
			// doCheckin runs from this callback whatever state it reports, so the check-in goes
			// ahead even when permission is denied.
			requestExtraPermissions(session, new Session.StatusCallback() {
				public void call(Session session, SessionState state,
						Exception exception) {
					doCheckin();
				}
			});
		} else {
			doCheckin();
		}
	}

	/**
	 * Runs the chosen network posts, waits for each one, then saves the check-in in Parse and
	 * reports through the save callback.
	 */
	private void doCheckin() {

		pd.setMessage(getString(R.string.lb_aguarde));
		pd.setIndeterminate(true);
		pd.show();

		// Aguarda execução das postagens nas mais redes sociais (se marcadas) e
		// efetua checkin interno
		ArrayList<AsyncTask> tasks = new ArrayList<AsyncTask>();
		if (checkinFacebook) {
			Log.d(TAG, "Checkin on facebook with permissions, add task to executor");
			tasks.add(new FacebookCheckin().execute());
		}
		if (checkinTwitter) {
			tasks.add(new TwitterCheckin().execute());
		}
		for (AsyncTask task : tasks) {
			try {
				// get blocks the calling thread until the task's doInBackground returns; a failure
				// only shows an alert, and the loop and the Parse save still go on.
				task.get();
			} catch (InterruptedException e) {
				Crouton.makeText(main, R.string.checkin_erro, Style.ALERT)
						.show();
				e.printStackTrace();
			} catch (ExecutionException e) {
				Crouton.makeText(main, R.string.checkin_erro, Style.ALERT)
						.show();
				e.printStackTrace();
			}
		}

		final Tracker tracker = ((aCariocaApp) main.getApplication())
				.getTracker(aCariocaApp.TrackerName.APP_TRACKER);
		// Example: both flags true gives "facebook e twitter", only Twitter gives "twitter", and
		// neither gives an empty label.
		final String trackerLabel = (checkinFacebook && checkinTwitter) ? "facebook e twitter"
				: checkinFacebook ? "facebook"
						: checkinTwitter ? "twitter" : "";

		// The Parse save happens after the posts, whatever their outcome.
		saveCheckin(new SaveCallback() {

			@Override
			public void done(ParseException e) {

				if (e == null) {
					if (main != null) {
						try {
							if (pd != null) {
								pd.dismiss();
							}

						} catch (Exception e2) {
							Log.e("CHECKIN", e2.getMessage());
						}

						// TRACKER
						if (trackerLabel != "") {
							tracker.send(new HitBuilders.EventBuilder()
									.setCategory("_trackEvent")
									.setAction("checkin").setLabel(trackerLabel)
									.build());
						}

						if (main != null) {
							Crouton.makeText(main, R.string.checkin_realizado,
									Style.INFO).show();

							// The two-second delay gives the Crouton time to be seen before the
							// activity closes.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									main.finish();
								}
							}, 2000);
						}
					}

				} else {
					// Erro ao salvar atividade de checkin no Parse.

					e.printStackTrace();
					// A failed save also dismisses the dialog, shows a Crouton and closes the
					// screen after two seconds, as on success.
					try {
						if (pd != null) {
							pd.dismiss();
						}

					} catch (Exception e2) {
						Log.e("CHECKIN", e2.getMessage());
					}
					Crouton.makeText(main, R.string.checkin_realizado,
							Style.INFO).show();

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							main.finish();
						}
					}, 2000);

				}
			}
		});

	}

	/**
	 * Facebook post chain, all on the task's background thread: doInBackground takes the Parse
	 * session, sendFacebook makes sure it is open, getPlaceID searches for a nearby place, and its
	 * callback calls postPhoto, which uploads the establishment's image with the comment.
	 */
	private class FacebookCheckin extends AsyncTask<Object, Integer, String[]> {

		public void sendFacebook(Session session) {

			Log.d(TAG, "sendFacebook");
			// With an open session the place search starts at once; otherwise the old token is
			// cleared and a Parse Facebook login runs, whose callback starts the search without
			// checking the login error.
			if ((session != null) && session.isOpened()) {

				try {
					getPlaceID((ParseGeoPoint) estab.get("geoPoint"), estab);
				} catch (SAXException e) {
					e.printStackTrace();
				}

			} else {
				if (session != null) {
					session.closeAndClearTokenInformation();
				}
				ParseFacebookUtils.logIn(main, new LogInCallback() {
					@Override
					public void done(ParseUser u, ParseException e) {
						try {
							getPlaceID((ParseGeoPoint) estab.get("geoPoint"),
									estab);
						} catch (SAXException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		}

		/**
		 * A latitude or longitude of exactly 0 counts as no location, and nothing is searched or
		 * posted; an exception from the request is returned as its message.
		 */
		private String getPlaceID(final ParseGeoPoint location,
				final ParseObject estabelecimento) throws SAXException {

			Bundle params = new Bundle();
			if ((location.getLatitude() == 0) || (location.getLongitude() == 0)) {
				return null;
			} else {

				params.putString("method", "fql.query");
				params.putString(
						"query",
						"SELECT name,description,geometry,latitude,longitude,checkin_count,display_subtext FROM place WHERE latitude='"
								+ location.getLatitude() + "'"
								+ " AND longitude='" + location.getLongitude()
								+ "'");

				// The instance initializer copies the geopoint into an android Location, which is
				// the centre the places search needs.
				Location lc = new Location("") {
					{
						setLatitude(location.getLatitude());
						setLongitude(location.getLongitude());
					};
				};

				try {
					// Searches within 500 metres for at most one place matching the
					// establishment's name; the callback stores the result in placeID and goes on
					// to postPhoto.
					Request request = Request.newPlacesSearchRequest(
							Session.getActiveSession(), lc, 500, 1,
							estabelecimento.getString("nome"),
							new Request.GraphPlaceListCallback() {

								@Override
								public void onCompleted(List<GraphPlace> places,
										Response response) {

									// No match leaves the string "false" in placeID, which
									// postPhoto checks for.
									if ((places == null)
											|| (places.size() == 0)) {
										placeID = "false";

									} else {
										placeID = places.get(0).getId();
									}

									postPhoto((ParseGeoPoint) estab
											.get("geoPoint"), estab);

								}
							});

					request.executeAndWait();
				} catch (Exception e) {
					return e.getMessage();
				}
			}
			return null;
		}

		private void postPhoto(ParseGeoPoint location,
				ParseObject estabelecimento) {
			Log.d(TAG, "postPhoto");

			// The photo is downloaded from the URL in the "image_tab" field; when that yields
			// null, nothing is posted.
			byte[] image = UtilManager.getImageFromURL(estabelecimento.get(
					"image_tab").toString(), 100);
			if (image != null) {

				Bitmap imageBM = BitmapFactory.decodeByteArray(image, 0,
						image.length);
				Request request = Request.newUploadPhotoRequest(
						ParseFacebookUtils.getSession(), imageBM,
						new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								// An error is logged and shown as an alert, but the code goes on
								// to show checkin_enviado and finish the activity in every case.
								if (response.getError() != null) {
									Log.d(TAG, response.getError()
											.getErrorMessage());
									Crouton.makeText(main,
											R.string.checkin_erro, Style.ALERT)
											.show();
								}
								Log.d(TAG, response.toString());
								Crouton.makeText(main,
										R.string.checkin_enviado,
										Style.CONFIRM).show();
								main.finish();
							}

						});

				Bundle params = request.getParameters();

				Log.d(TAG, "ENDERECO ENCONTRADO PLACE ID :" + placeID);

				// A real place id is attached as "place"; with the "false" value only the comment
				// text is sent as the message.
				if (!placeID.contains("false")) {
					params.putString("message", comentario.getText().toString());
					params.putString("place", placeID);
				} else {
					params.putString("message", comentario.getText().toString());
				}

				request.setParameters(params);
				request.executeAndWait();
			}
		}

		@Override
		protected String[] doInBackground(Object... datas) {

			Session session = ParseFacebookUtils.getSession();
			sendFacebook(session);

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground has returned.
			isDoneCheckinFacebook = true;
		}

	};

	/**
	 * Builds a twitter4j client from the app's consumer key and secret plus the user's access
	 * token and secret held by Parse's Twitter utils, and posts the comment text as a status.
	 */
	private class TwitterCheckin extends AsyncTask<Object, Integer, String[]> {

		@Override
		protected String[] doInBackground(Object... datas) {
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setDebugEnabled(true)
					.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
					.setOAuthConsumerSecret(
							"YOUR_TWITTER_CONSUMER_SECRET")
					.setOAuthAccessToken(
							ParseTwitterUtils.getTwitter().getAuthToken())
					.setOAuthAccessTokenSecret(
							ParseTwitterUtils.getTwitter()
									.getAuthTokenSecret());
			TwitterFactory tf = new TwitterFactory(cb.build());
			final Twitter twitter = tf.getInstance();
			StatusUpdate status;
			try {
				status = new StatusUpdate(comentario.getText().toString());
				twitter.updateStatus(status);
				Log.d(TAG, "Twitter post ok");
			} catch (TwitterException | IllegalStateException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			super.onPostExecute(result);
			isDoneCheckinTwitter = true;

		}
	};

	/**
	 * Asks Facebook for the publish permission under REAUTH_ACTIVITY_CODE; with a null session
	 * nothing is requested and the callback is not called.
	 */
	private void requestExtraPermissions(Session session,
			Session.StatusCallback statusCallback) {

		Log.d(TAG, "requestExtraPerms");

		if (session != null) {
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					main, PERMISSION)
					.setRequestCode(REAUTH_ACTIVITY_CODE)
					.setCallback(statusCallback));
		}

	}

	/**
	 * True only for a non-null session whose granted permissions include publish_actions.
	 */
	private boolean hasPermissions(Session session) {
		return ((session != null) && session.getPermissions().contains(
				PERMISSION));
	}

	/**
	 * Creates an "Atividade" of type "checkin" linking the current user and estab, and saves it in
	 * the background, passing the result to the given callback.
	 */
	private void saveCheckin(SaveCallback callback) {

		Log.d(TAG, "Save checkin");
		Log.d("PARSE USER", "After User" + ParseUser.getCurrentUser().getObjectId());
		ParseObject checkin = new ParseObject("Atividade");
		checkin.put("usuario", ParseUser.getCurrentUser());
		checkin.put("tipo", "checkin");
		checkin.put("estabelecimento", estab);
		checkin.saveInBackground(callback);
	}

}

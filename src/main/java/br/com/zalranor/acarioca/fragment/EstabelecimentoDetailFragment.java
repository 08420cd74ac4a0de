/*
 * Shows one establishment's detail screen, filled from a Parse object that a list screen has
 * already loaded and that is picked by id from the intent extras. onCreateView binds every view
 * and chooses the source list from the isPopular, isNear or isList flag. It then sets a custom
 * action bar whose arrows relaunch the detail activity at the neighbouring index, and fills text,
 * contacts, address, branches and favourite state. It also starts background queries for friends'
 * favourites, photos and the user's check-in count. Login state from HomeActivity.userDTO decides
 * which controls show, and the fields result and estabelecimento, once set, are read by listeners
 * and callbacks long after onCreateView returns.
 */
package br.com.zalranor.acarioca.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.CheckinSocialActivity;
import br.com.zalranor.acarioca.activity.EstabelecimentoDetailActivity;
import br.com.zalranor.acarioca.activity.GalleryUrlActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.InviteActivity;
import br.com.zalranor.acarioca.activity.LoginActivity;
import br.com.zalranor.acarioca.activity.MapaEstabelecimentoActivity;
import br.com.zalranor.acarioca.adapter.EventoAdapter;
import br.com.zalranor.acarioca.app.aCariocaApp;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.util.QueryParseBuilder;
import br.com.zalranor.acarioca.util.RoundedTransformation;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads all its input from the hosting activity's intent extras and from static lists held by
 * HomeFragment and ListEstabelecimentosFragment.
 */
public class EstabelecimentoDetailFragment extends Fragment implements StringsManager {

	private ImageView buttonFavorite;

	/**
	 * Null until a matching entry is found, then the same object as result; onStart skips tracking
	 * while it is null, and the share, invite, check-in and gallery handlers read it at click
	 * time.
	 */
	private ParseObject estabelecimento;

	private TextView descTable;
	private TextView titleTable;
	private TextView sublocation;
	private TextView kitchenEsp;
	private TextView hours;
	private RelativeLayout pbImage;
	private TextView text1;
	private TextView methodPay;
	private TextView phone;
	private TextView site;
	private TextView email;
	private TextView conecte;
	private LinearLayout l;
	private TextView tvTitleAmigos;
	private TextView tvFacebook;

	/**
	 * Entry from the chosen list whose objectId contains the idEstabelecimento extra; while it
	 * stays null the screen keeps showing the waiting view, because content is only filled and
	 * shown once it is set.
	 */
	private ParseObject result;
	/**
	 * Activity row of type favorito that links the user to this establishment; set by the lookup
	 * callback or just before a new favourite is saved, and deleted when a click finds the button
	 * tagged true.
	 */
	ParseObject estabFavorited = null; 

	/**
	 * Kept GONE until the content is filled, while aguardeLinear shows a waiting view in its
	 * place.
	 */
	ScrollView fullView;
	LinearLayout aguardeLinear;

	private ImageView facebook;
	private ImageView twitter;
	private ImageView shareButton;

	/**
	 * Records which arrow was pressed last: true after back, false after next.
	 */
	boolean leftClicked;
	/**
	 * Exclusive upper bound for the index that the next arrow may move to; set per source list in
	 * onCreateView.
	 */
	int limit = 0;
	
	/**
	 * Refreshes the check-in count on every resume for a logged-in user once an establishment was
	 * found, so a count that changed while the screen was hidden shows on return.
	 */
	public void onResume() {

		if (HomeActivity.userDTO.isLogged() && result != null) {
			atualizarCheckinCounter();
		}

		super.onResume();
	};

	/**
	 * Sends a screen view whose path ends in the establishment name; fragments create their view
	 * before starting, so on the first start estabelecimento has already been assigned if a match
	 * existed.
	 */
	public void onStart() {
		
		if(estabelecimento != null){
			// Get tracker.
		    Tracker tracker = ((aCariocaApp) getActivity().getApplication()).getTracker(aCariocaApp.TrackerName.APP_TRACKER);
		    // Set screen name.
		    tracker.setScreenName("/app/as-cariocas/android/"+estabelecimento.getString("nome"));
		    // Send a screen view.
		    tracker.send(new HitBuilders.AppViewBuilder().build());

		}
		
		super.onStart();
	}
	
	/*
	 * Compartilhar estabelecimento
	 */
	public void shareEstab(final String msg, ImageView view) {

		// The click handler builds the whole share text at click time from estabelecimento, so the
		// handler can be bound before that field is set; msg is not read.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				//Recupera os contatos
				List<String> tipos = Arrays.asList(new String[] {"site", "telefone", "facebook", "email"});
				String site = "";
				String telefone = "";
				String email = "";
				String facebook = "";

				for (ParseObject contato : (List<ParseObject>) estabelecimento.get("contatos")) {
					switch (tipos.indexOf(contato.getString("tipo"))) {
					case 0:
						site = contato.getString("conteudo");
						break;
					case 1:
						telefone = contato.getString("conteudo");
						break;
					case 2:
						facebook = contato.getString("conteudo");
						break;
					case 3:
						email = contato.getString("conteudo");
						break;
					default:
						break;
					}
				}

				//Prepara os contatos com HTML
				StringBuffer contatos = new StringBuffer();

				if (!email.isEmpty()) {
					contatos.append("<h6><b>" + getResources().getString(R.string.lb_email) + "</b></h6>");
					contatos.append("<a href=\""+email+"\">" + email + "</a><br/><br/>");
				}

				if (!telefone.isEmpty()) {
					contatos.append("<h6><b>" + getResources().getString(R.string.lb_telefone) + "</b></h6>");
					contatos.append("<a href=\""+telefone+"\">" + telefone + "</a><br/><br/>");
				}

				if (!site.isEmpty()) {
					contatos.append("<h6><b>" + "Site" + "</b></h6>");
					contatos.append("<a href=\"" + site + "\">" + site + "</a><br/><br/>");
				}

				if (!facebook.isEmpty()) {
					contatos.append("<h6><b>" + "Facebook" + "</b></h6>");
					contatos.append("<a href=\"" + facebook + "\">" + facebook + "</a><br/><br/>");
				}

				//Prepara o horario
				String horarioFuncionamento = "";
				// Hours enter the text only when both start and end are non-null and non-empty;
				// otherwise horarioFuncionamento stays empty.
				if (estabelecimento.getString("horario_inicio") != null && !estabelecimento.getString("horario_inicio").isEmpty() &&
					estabelecimento.getString("horario_fim") != null && !estabelecimento.getString("horario_fim").isEmpty()) {
					
					// The regex tries a single m at each position first and 00m only where no m
					// starts, so every m is removed and a run such as 00m goes with it; an input
					// like 18h00m becomes 18h.
					horarioFuncionamento += getResources().getString(R.string.horario_funcionamento) + 
							estabelecimento.getString("horario_inicio").replaceAll("m|00m", "") + mainView.getContext().getString(R.string.as_crase) +
							estabelecimento.getString("horario_fim").replaceAll("m|00m", "");
				}

				// default_message_email is a format string filled with six arguments in order:
				// name, description and speciality in the user's language, street, the contact
				// HTML and the hours text.
				String message = getResources().getString(R.string.default_message_email);
				message = String.format(message, 
										estabelecimento.getString("nome"),
										estabelecimento.getString("descricao_" + UtilManager.retrieveLanguageFromUser(mainView.getContext())),
										estabelecimento.getString("especialidade_" + UtilManager.retrieveLanguageFromUser(mainView.getContext())),
										((ParseObject) estabelecimento.get("endereco")).getString("logradouro"),
										contatos.toString(),
										horarioFuncionamento);

				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, estabelecimento.getString("nome"));
				share.putExtra(Intent.EXTRA_TITLE, estabelecimento.getString("nome"));
				// Html.fromHtml turns the markup into styled text, so the receiving app gets
				// headings and links as spans instead of raw tags.
				share.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));

				// Uri.fromFile only builds a file URI from the path on external storage, so the
				// stream extra is attached whether or not that file exists.
				File file = new File(Environment.getExternalStorageDirectory() + "/ACariocaTemp", "ic_launcher.png");
				share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
				
				// Logs a Compartilhar event for this establishment before the chooser opens.
				easyTracker.send(MapBuilder.createEvent("Estabelecimento", estabelecimento.getString("nome"), "Compartilhar", null).build());
				
				startActivity(Intent.createChooser(share, "Compartilhar Estabelecimento"));
			}
		});

	}

	/*
	 * Efetua a chamada
	 */
	public void callToNumber(final String number, TextView phoneText) {

		// A click places the call through ACTION_CALL, which dials at once instead of opening the
		// dialer and so depends on the call permission being granted.
		phoneText.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + number));

				startActivity(callIntent);

			}
		});

	}

	/**
	 * Event-based analytics tracker, assigned in onCreateView and used by the share, invite and
	 * check-in handlers.
	 */
	EasyTracker easyTracker;
	
	private RadioButton buttonCheckin;
	private TextView checkinText1;
	private TextView checkinText2;
	private TextView checkinCounter;
	private TextView lerMais;
	private TextView conviteAmigos;
	private ImageView convidar;

	ListView list;
	EventoAdapter adapter;
	
	/**
	 * Pixel value of 5 dp, used as margin and inner padding of each photo thumbnail.
	 */
	int padding;
	/**
	 * Pixel value of 100 dp, used as the side of each square photo thumbnail; at density 2.0 this
	 * is 200 px.
	 */
	int thumbSize;

	/**
	 * Any menu item, including the action bar home button, simply closes the hosting activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		getActivity().finish();

		return true;

	}

	/**
	 * Root of the inflated layout; listeners, async callbacks and toggleCheckin look views up
	 * through it, so it must be set before any of them run.
	 */
	private View mainView;

	/**
	 * Views and listeners are bound first, then the source list is chosen and scanned; content is
	 * filled only after an entry matches, and the queries started here keep updating views after
	 * this method has returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Locks the hosting activity to portrait while this screen is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// applyDimension converts dp to pixels for this display and the int cast truncates, so 5
		// dp at density 1.5 gives 7.5 and becomes 7 px.
		padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		thumbSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

		// Parse has to be initialized before any ParseQuery or ParseUser call below.
		Parse.initialize(getActivity().getApplicationContext(), "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		mainView = inflater.inflate(R.layout.estabelecimento_detail_screen,
				container, false);

		// Two analytics paths run side by side: EasyTracker sends the event hits, while the app
		// Tracker sends screen views and the favourite events.
		easyTracker = EasyTracker.getInstance(mainView.getContext());
		
		// Get tracker.
		final Tracker tracker = ((aCariocaApp) getActivity().getApplication()).getTracker(aCariocaApp.TrackerName.APP_TRACKER);
		
		// The waiting view shows and the scroll content stays hidden until an establishment is
		// found and filled near the end of this method.
		aguardeLinear = (LinearLayout) mainView.findViewById(R.id.progressAguardeMain);
		aguardeLinear.setVisibility(View.VISIBLE);

		//TextView que ao clicar, expande a descrição
		lerMais = (TextView) mainView.findViewById(R.id.tvcontinuarlendo);		

		fullView = (ScrollView) mainView.findViewById(R.id.svMainScreen);
		fullView.setVisibility(View.GONE);
		
		list = (ListView) mainView.findViewById(R.id.list);

		final ImageView imageTabx = (ImageView) mainView.findViewById(R.id.ivImagemEstabelecimento);

		// Image spinner stays visible until the header image load succeeds or fails.
		pbImage = (RelativeLayout) mainView.findViewById(R.id.progressAguarde);
		pbImage.setVisibility(View.VISIBLE);

		checkinText1 = (TextView) mainView.findViewById(R.id.tvCheckinText1);
		checkinCounter = (TextView) mainView.findViewById(R.id.tvCheckinCounter);
		checkinText2 = (TextView) mainView.findViewById(R.id.tvCheckinText2);
		conviteAmigos = (TextView) mainView.findViewById(R.id.tvConviteAmigos);

		buttonCheckin = (RadioButton) mainView.findViewById(R.id.ivEstabelecimentoCheckin);
		buttonFavorite = (ImageView) mainView.findViewById(R.id.ivEstabelecimentoFavorito);
		
		titleTable = (TextView) mainView.findViewById(R.id.tvEstabelecimentoNome);
		sublocation = (TextView) mainView.findViewById(R.id.tvEstabelecimentoEndereco);
		descTable = (TextView) mainView.findViewById(R.id.tvEstabelecimentDescricao);
		methodPay = (TextView) mainView.findViewById(R.id.tvFormaPagamento);
		kitchenEsp = (TextView) mainView.findViewById(R.id.tvCozinhaInfo);
		hours = (TextView) mainView.findViewById(R.id.tvHorarioFuncionamento);

		phone = (TextView) mainView.findViewById(R.id.tvTelefone);
		site = (TextView) mainView.findViewById(R.id.tvSite);
		tvFacebook = (TextView) mainView.findViewById(R.id.tvFacebook);
		
		email = (TextView) mainView.findViewById(R.id.tvEmail);
		
		//Botões do facebook e twitter
		twitter = (ImageView) mainView.findViewById(R.id.twitter_button);
		facebook = (ImageView) mainView.findViewById(R.id.facebook_button);
		
		conecte = (TextView) mainView.findViewById(R.id.tvEntre);
		loginAmigo = (LinearLayout) mainView.findViewById(R.id.amigosLogin);
		text1 = (TextView) mainView.findViewById(R.id.tvCheckin);
		l = (LinearLayout) mainView.findViewById(R.id.hope);


		tvTitleAmigos = (TextView) mainView.findViewById(R.id.tvTitleAmigos);
		convidar = (ImageView) mainView.findViewById(R.id.lu);
		
		// The twitter, facebook and conecte prompts all open LoginActivity; they are only made
		// visible for a logged-out user.
		twitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent i = new Intent(mainView.getContext(),
						LoginActivity.class);

				getActivity().startActivity(i);


			}
		});
		
		facebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mainView.getContext(),
						LoginActivity.class);

				getActivity().startActivity(i);

			}
		});
		
		conecte.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mainView.getContext(),
						LoginActivity.class);

				getActivity().startActivity(i);

			}
		});
		
		// Logged-out users see login prompts and no favourite, check-in or invite controls, while
		// logged-in users see the reverse; INVISIBLE keeps the favourite and check-in buttons'
		// space in the layout, where GONE would collapse it.
		if(!HomeActivity.userDTO.isLogged()){
			
			conviteAmigos.setVisibility(View.GONE);
			buttonFavorite.setVisibility(View.INVISIBLE);
			buttonCheckin.setVisibility(View.INVISIBLE);
			facebook.setVisibility(View.VISIBLE);
			twitter.setVisibility(View.VISIBLE);
			conecte.setVisibility(View.VISIBLE);
			loginAmigo.setVisibility(View.GONE);
			l.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
			conviteAmigos.setVisibility(View.VISIBLE);
			tvTitleAmigos.setVisibility(View.VISIBLE);
			convidar.setVisibility(View.GONE);
			
			
			
		}else {
			
			buttonFavorite.setVisibility(View.VISIBLE);
			buttonCheckin.setVisibility(View.VISIBLE);
			facebook.setVisibility(View.GONE);
			twitter.setVisibility(View.GONE);
			conecte.setVisibility(View.GONE);
			loginAmigo.setVisibility(View.VISIBLE);
			l.setVisibility(View.GONE);
			text1.setVisibility(View.VISIBLE);
			conviteAmigos.setVisibility(View.GONE);
			tvTitleAmigos.setVisibility(View.GONE);
			convidar.setVisibility(View.VISIBLE);
			// Both the invite icon and the idt text open InviteActivity with the establishment
			// name; only the icon also logs a Convidar amigo event.
			convidar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					easyTracker.send(MapBuilder.createEvent("Estabelecimento", estabelecimento.getString("nome"), "Convidar amigo", null).build());

					
					Intent i = new Intent(mainView.getContext(),
							InviteActivity.class);
					i.putExtra("nomeEstab", estabelecimento.getString("nome"));
					getActivity().startActivity(i);
					
				}
			});
			
			TextView t = (TextView) mainView.findViewById(R.id.idt);
			
			t.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					
					Intent i = new Intent(mainView.getContext(),
							InviteActivity.class);
					i.putExtra("nomeEstab", estabelecimento.getString("nome"));
					getActivity().startActivity(i);
					
				}
			});
			
			
		}

		shareButton = (ImageView) mainView
				.findViewById(R.id.ivShareEstabelecimento);

		// Binding works this early because the share handler reads estabelecimento only when
		// clicked.
		shareEstab("", shareButton);

		//Recupera o estabelecimento com base no contexto da Activity que o iniciou.
		final boolean POPULAR = getActivity().getIntent().getExtras()
				.getBoolean("isPopular");
		final boolean NEAR = getActivity().getIntent().getExtras()
				.getBoolean("isNear");
		final boolean LIST = getActivity().getIntent().getExtras()
				.getBoolean("isList");

		List<ParseObject> listIds = null;

		if (POPULAR) {
			listIds = HomeFragment.listEstabsPopular;
		}

		if (NEAR) {
			listIds = HomeFragment.listEstabs;
		}

		if (LIST) {
			listIds = ListEstabelecimentosFragment.listObjects;
		}

		// Each pass compares one entry with the idEstabelecimento extra through contains, so the
		// extra only has to occur inside the objectId and the last match wins. The rest of the
		// body runs on every pass too, rebuilding the action bar and, once result is set, filling
		// the screen again.
		for (ParseObject estab : listIds) {

			if (estab.getObjectId().contains(
					getActivity().getIntent().getStringExtra(
							"idEstabelecimento"))) {

				result = estab;
			}

			ParseQuery<ParseObject> query = ParseQuery
					.getQuery("Estabelecimento");

			query.include("endereco");
			query.include("contatos");
			query.include("filiais");
		
			// Replaces the action bar icon with a transparent colour and shows the custom_bar
			// view, which holds the two arrows and the position title.
			getActivity().getActionBar().setIcon(android.R.color.transparent);
			getActivity().getActionBar().setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.custom_bar, null);

			ImageView back = (ImageView) v
					.findViewById(R.id.ivSetaLeft);
			ImageView next = (ImageView) v
					.findViewById(R.id.ivSetaRight);

			// With a known source list the title reads position of total using the zero-based
			// contatolocalhome2 extra plus one; index 2 in a list of 10 shows 3 de 10.
			if (POPULAR || NEAR || LIST) {

				TextView tv = (TextView) v
						.findViewById(R.id.tvTitleActionBar);

				int size = 0;

				if (POPULAR) {

					size = HomeFragment.listEstabsPopular.size();
				}

				if (NEAR) {

					size = HomeFragment.listEstabs.size();
				}

				if (LIST) {

					size = ListEstabelecimentosFragment.listObjects.size();

				}

				tv.setText(""
						+ (getActivity().getIntent().getExtras()
								.getInt("contatolocalhome2") + 1) + " de "
								+ size);

				// Back moves to index contatolocalhome2 minus 1 while that index is above 0: it
				// starts a new detail activity with the previous entry's id, the same source flag
				// and the new index, then finishes this one. At index 0 it only shows a toast.
				back.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {

						if (getActivity().getIntent().getExtras()
								.getInt("contatolocalhome2") > 0) {

							List<ParseObject> lista = null;

							String tag = "";

							if (POPULAR) {
								lista = HomeFragment.listEstabsPopular;
								tag = "isPopular";
							}

							if (NEAR) {
								lista = HomeFragment.listEstabs;
								tag = "isNear";
							}

							if (LIST) {
								lista = ListEstabelecimentosFragment.listObjects;
								tag = "isList";
							}

							Intent i = new Intent(mainView.getContext(),
									EstabelecimentoDetailActivity.class);
							i.putExtra("idEstabelecimento", lista
									.get(getActivity().getIntent().getExtras()
											.getInt("contatolocalhome2") - 1)
											.getObjectId());
							i.putExtra(tag, true);
							i.putExtra("contatolocalhome2", getActivity()
									.getIntent().getExtras()
									.getInt("contatolocalhome2") - 1);

							getActivity().startActivity(i);
							getActivity().overridePendingTransition(
									R.anim.slide_left, R.anim.slide_right);
							getActivity().overridePendingTransition(
									R.anim.slide_enter, R.anim.slide_out);
							getActivity().finish();

						} else {
							Toast.makeText(mainView.getContext(),
									"Não existem mais estabelecimentos",
									Toast.LENGTH_LONG).show();
						}

						leftClicked = true;

					}
				});

				// Each source sets limit to its list size, except the popular list, which is
				// capped as the comment below explains.
				if (NEAR) {

					limit = HomeFragment.listEstabs.size();
				}

				// The popular list is capped at five entries, or its size when shorter. On the last
				// index the check index + 1 < limit fails, so next shows the toast instead.
				if (POPULAR) {

					limit = Math.min(5, HomeFragment.listEstabsPopular.size());
				}

				if (LIST) {

					limit = ListEstabelecimentosFragment.listObjects.size();
				}

				// Next works like back in the other direction and also relaunches and finishes;
				// with 8 nearby entries and index 7, 7 + 1 < 8 fails and only the toast shows.
				next.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {

						if (getActivity().getIntent().getExtras()
								.getInt("contatolocalhome2") + 1 < limit) {

							List<ParseObject> lista = null;

							String tag = "";

							if (POPULAR) {
								lista = HomeFragment.listEstabsPopular;
								tag = "isPopular";
							}

							if (NEAR) {
								lista = HomeFragment.listEstabs;
								tag = "isNear";
							}

							if (LIST) {
								lista = ListEstabelecimentosFragment.listObjects;
								tag = "isList";
							}

							Intent i = new Intent(mainView.getContext(),
									EstabelecimentoDetailActivity.class);
							i.putExtra("idEstabelecimento", lista
									.get(getActivity().getIntent().getExtras()
											.getInt("contatolocalhome2") + 1)
											.getObjectId());
							i.putExtra(tag, true);
							i.putExtra("contatolocalhome2", getActivity()
									.getIntent().getExtras()
									.getInt("contatolocalhome2") + 1);

							getActivity().startActivity(i);
							getActivity().overridePendingTransition(
									R.anim.slide_back_left,
									R.anim.slide_back_right);

							getActivity().finish();
						} else {

							Toast.makeText(mainView.getContext(),
									"Não existem mais estabelecimentos",
									Toast.LENGTH_LONG).show();

						}

						leftClicked = false;

					}
				});

			} else {

				// Without a source flag the title uses the contatolocalhome extra as given, with
				// no one added, against the size of HomeFragment.listEstabs.
				TextView tv = (TextView) v

				.findViewById(R.id.tvTitleActionBar);
				tv.setText(getActivity().getIntent().getExtras().getInt(
						"contatolocalhome")

						+ " de " + HomeFragment.listEstabs.size());

			}

			getActivity().getActionBar().setCustomView(v);

			// All content filling below runs only after an entry has matched.
			if (result != null) {

				// A logged-in user gets the count query, which also toggles the check-in row; a
				// logged-out user gets the row shown or hidden by coordinates and a prompt text
				// that opens login.
				if (HomeActivity.userDTO.isLogged()) {

					atualizarCheckinCounter();

				} else {

					toggleCheckin(hasValidLatLng(result));
					checkinText1.setText(R.string.entre_e_faca_checkin_rio_de_janeiro);
					checkinText1.setVisibility(View.VISIBLE);
					checkinText1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Intent i = new Intent(mainView.getContext(),
									LoginActivity.class);

							getActivity().startActivity(i);

						}
					});

				}

				// From here on estabelecimento and result refer to the same object.
				estabelecimento = result;

				if (HomeActivity.userDTO.isLogged()) {
					
					// A logged-in check-in logs an event and a checkin screen view, then opens
					// CheckinSocialActivity with this activity's extras, which carry the
					// establishment id and source flag.
					buttonCheckin.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
								
							easyTracker.send(MapBuilder.createEvent("Estabelecimento", estabelecimento.getString("nome"), "Chekin", null).build());
							
							Tracker tracker = ((aCariocaApp) getActivity().getApplication()).getTracker(aCariocaApp.TrackerName.APP_TRACKER);
							
							// Set screen name.
						    tracker.setScreenName("/app/as-cariocas/android/"+estabelecimento.getString("nome")+"/checkin");				
						    // Send a screen view.
						    tracker.send(new HitBuilders.AppViewBuilder().build());
	
							Intent i = new Intent(mainView.getContext(),
									CheckinSocialActivity.class);
							
							i.putExtras(getActivity().getIntent().getExtras());
	
							startActivity(i);
	
						}
					});
					
				} else {
					
					// Logged-out users are sent to login instead of checking in.
					buttonCheckin.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							Intent i = new Intent(mainView.getContext(),
									LoginActivity.class);

							getActivity().startActivity(i);
							
						}
					});
					
				}

				if (HomeActivity.userDTO.isLogged()) {
					
					/*
					 * Favoritar estabelecimento
					 */
					ParseQuery<ParseObject> favQuery = new QueryParseBuilder().getEstabsFavoriteById(ParseUser.getCurrentUser(), estabelecimento);
					
					favQuery.findInBackground(new FindCallback<ParseObject>() {
						
						@Override
						public void done(List<ParseObject> result, ParseException pex) {
							
							// The favourite icon and tag are set only when the lookup succeeds
							// with at least one row while the screen is still open. Otherwise the
							// button keeps its layout default and a click adds a new favourite.
							if(pex == null && result.size() > 0 && getActivity() != null){
								
								buttonFavorite.setImageDrawable(getResources().getDrawable(R.drawable.favoritos_p2));
								buttonFavorite.setTag("true");
								estabFavorited = result.get(0);
								
							}
							
						}
					});

					// The tag, not the icon, decides the action: the string true deletes
					// estabFavorited, while null or false saves a new favourite. On success each
					// branch dismisses the dialog, swaps icon and tag, and sends an event labelled
					// with the field result's name.
					buttonFavorite.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							
							
							final android.app.ProgressDialog pd = new ProgressDialog(v.getContext());
							pd.setMessage(EstabelecimentoDetailFragment.this.getString(R.string.lb_aguarde));
							pd.show();
							
							ImageView localButtonFavorite = (ImageView) v;
							
							if(localButtonFavorite.getTag() != null && localButtonFavorite.getTag().equals("true")){
								
								estabFavorited.deleteInBackground(new DeleteCallback() {
									
									@Override
									public void done(ParseException e) {
										
										if(e == null){
											
											pd.dismiss();
											Toast.makeText(mainView.getContext(), R.string.removido_dos_favorito, Toast.LENGTH_LONG).show();
											buttonFavorite.setImageDrawable(getResources().getDrawable(R.drawable.favorito_grey));
											buttonFavorite.setTag("false");
											
											
											tracker.send(new HitBuilders.EventBuilder()
											.setCategory("_trackEvent")
											.setAction("desmarcado")
											.setLabel("favoritos/"+
												result.getString("nome"))
											.build()
											);
		
											
										}else{
											
											e.printStackTrace();
											
										}
										
									}
								});
								
							} else{
								
								// New favourite row links establishment, type favorito and the
								// current user.
								ParseObject favorito = new ParseObject("Atividade");
	
								favorito.put("estabelecimento",
										result);
	
								favorito.put("tipo", "favorito");
								favorito.put("usuario", ParseUser.getCurrentUser());
								// Stored before the save completes, so a later click that finds
								// the tag true deletes this same object.
								estabFavorited = favorito;
								
								favorito.saveInBackground(new SaveCallback() {
									
									@Override
									public void done(ParseException e) {
										
										if(e == null){
											
											pd.dismiss();
											Toast.makeText(mainView.getContext(), R.string.adicionado_como_favorito, Toast.LENGTH_LONG).show();
											
											buttonFavorite.setImageDrawable(getResources().getDrawable(R.drawable.favoritos_p2));
											buttonFavorite.setTag("true");
											
											tracker.send(new HitBuilders.EventBuilder()
											.setCategory("_trackEvent")
											.setAction("marcado")
											.setLabel("favoritos/"+
												result.getString("nome"))
											.build()
											);
											
										}else{
											
											e.printStackTrace();
											
										}
										
									}
								});
								
							}
							
						}
					});

				}

				// Name and description come from result; the description field is suffixed with
				// the user's language code from UtilManager.
				titleTable.setText(result.getString("nome"));

				descTable.setText(result.getString("descricao_" + UtilManager.retrieveLanguageFromUser(mainView.getContext())));

				// Descriptions of 200 or more characters are cut to their first 200 and given an
				// ellipsis, leaving lerMais visible to restore the full text; shorter ones hide
				// lerMais. Exactly 200 characters still gets cut and gains the ellipsis.
				if (descTable.getText().length() >= 200) {
					
					String auxdesc = "";
					
					for (int i = 0; i < 200; i++) {
						auxdesc += descTable.getText().toString().charAt(i);
					}
					
					descTable.setText(auxdesc + "...");
					
				} else {
					lerMais.setVisibility(View.GONE);
				}

				// Restores the full description in the user's language and hides itself, so it can
				// act only once.
				lerMais.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						
						descTable.setText(result.getString("descricao_" + UtilManager.retrieveLanguageFromUser(mainView.getContext())));
						lerMais.setVisibility(View.GONE);
						
					}
				});

				//Esconde botao caso nao tenha horario de funcionamento
				if(result.getString("horario_inicio") != null && result.getString("horario_fim") != null){

					// Same m stripping as in the share text; the row and separator are shown when
					// both values are non-null, even if one is an empty string.
					hours.setText(result.getString("horario_inicio").replaceAll("m|00m", "")
							+ getString(R.string.as_crase) + 
							result.getString("horario_fim").replaceAll("m|00m", ""));
					
					RelativeLayout rl = (RelativeLayout) mainView.findViewById(R.id.rlHorario);
					rl.setVisibility(View.VISIBLE);
					
					ImageView i = (ImageView) mainView.findViewById(R.id.ivSeparatorHorario);
					i.setVisibility(View.VISIBLE);
				}
				

				
				// Price and payment method are joined with a newline when both exist; the row and
				// its separator show only if at least one is non-empty.
				StringBuffer formaPagamento = new StringBuffer();
				
				if (result.getString("preco") != null&& !result.getString("preco").isEmpty()) {

					formaPagamento.append(result.getString("preco") + "\n");

				} 
				
				if (result.getString("forma_pagamento") != null && !result.getString("forma_pagamento").isEmpty()) {

					formaPagamento.append(result.getString("forma_pagamento"));
					
				} 
				
				if(!formaPagamento.toString().isEmpty()){
					
					methodPay.setText(formaPagamento);
					
					RelativeLayout rlw = (RelativeLayout) mainView.findViewById(R.id.rlFormaPagamento);
					
					ImageView iv = (ImageView) mainView.findViewById(R.id.ivSeparatorFormaPagamento);
					iv.setVisibility(View.VISIBLE);
					
					rlw.setVisibility(View.VISIBLE);
					
				} else {
					
					RelativeLayout rlw = (RelativeLayout) mainView.findViewById(R.id.rlFormaPagamento);
					
					ImageView iv = (ImageView) mainView.findViewById(R.id.ivSeparatorFormaPagamento);
					iv.setVisibility(View.GONE);
					
					rlw.setVisibility(View.GONE);
					
				} 
				
				//Aceita Animais
				if(result.getString("aceitaAnim") != null){

					// Only the string 1 shows the row; any other non-null value hides it, and a
					// null value leaves the layout's default visibility untouched.
					if (result.getString("aceitaAnim").equals("1")) {
						
						RelativeLayout rlw = (RelativeLayout) mainView.findViewById(R.id.rlAceitaAnimais);
						
						ImageView iv = (ImageView) mainView.findViewById(R.id.ivSeparatorAceitaAnimais);
						iv.setVisibility(View.VISIBLE);
						
						rlw.setVisibility(View.VISIBLE);
						
					} else {

						RelativeLayout rlw = (RelativeLayout) mainView.findViewById(R.id.rlAceitaAnimais);
						
						ImageView iv = (ImageView) mainView.findViewById(R.id.ivSeparatorAceitaAnimais);
						iv.setVisibility(View.GONE);
						
						rlw.setVisibility(View.GONE);
						
					}
					
				}
				
				//Entrega a domicilio
				if(result.getString("entregaDom") != null){

					// Same rule as the pets flag: 1 shows the delivery row, other values hide it,
					// null leaves it as laid out.
					if (result.getString("entregaDom").equals("1")) {

						RelativeLayout rlw = (RelativeLayout) mainView.findViewById(R.id.rlEntregaDomicilio);
						
						ImageView iv = (ImageView) mainView.findViewById(R.id.ivSeparatorEntregaDomicilio);
						iv.setVisibility(View.VISIBLE);
						
						rlw.setVisibility(View.VISIBLE);
						
					} else {
						
						RelativeLayout rlw = (RelativeLayout) mainView.findViewById(R.id.rlEntregaDomicilio);
						ImageView iv = (ImageView) mainView.findViewById(R.id.ivSeparatorEntregaDomicilio);
						iv.setVisibility(View.GONE);
						rlw.setVisibility(View.GONE);
						
					}
				
				}
				
				// Speciality is read from the field suffixed with the user's language; when
				// missing or empty the text is set to nao_possui, though the row is hidden anyway.
				if (result.getString("especialidade_" + UtilManager.retrieveLanguageFromUser(mainView.getContext())) != null && !result.getString("especialidade_" + UtilManager.retrieveLanguageFromUser(mainView.getContext())).isEmpty()) {

					kitchenEsp.setText(result.getString("especialidade_" + UtilManager.retrieveLanguageFromUser(mainView.getContext())));
					
					RelativeLayout rlw = (RelativeLayout) mainView.findViewById(R.id.rlCozinha);
					
					ImageView iv = (ImageView) mainView.findViewById(R.id.ivSeparatorEspecialidadeCozinhaInfo);
					iv.setVisibility(View.VISIBLE);
					
					rlw.setVisibility(View.VISIBLE);
									
				} else {
					kitchenEsp.setText(R.string.nao_possui);
					
					RelativeLayout rlw = (RelativeLayout) mainView.findViewById(R.id.rlCozinha);
					
					ImageView iv = (ImageView) mainView.findViewById(R.id.ivSeparatorEspecialidadeCozinhaInfo);
					iv.setVisibility(View.GONE);
					
					rlw.setVisibility(View.GONE);
										
				}
				
				//Insere os contatos do estabelecimento
				List<String> tipos = Arrays.asList(new String[] {"site", "telefone", "facebook", "email"});
				// Contacts come from the included list pointer; a missing list becomes empty so
				// the loop simply does nothing.
				List<ParseObject> contatos = (List<ParseObject>) estabelecimento.get("contatos");
				
				if (contatos == null) {
					contatos = new ArrayList<ParseObject>();
				}
				for (ParseObject contato : contatos) {
					String conteudo = contato.getString("conteudo");
					
					switch (tipos.indexOf(contato.getString("tipo"))) {
					case 0:
						// Insere prefixo http caso o site não o possua
						if (!conteudo.startsWith("http://") && !conteudo.startsWith("https://")) {
							conteudo = "http://" + conteudo;
						}
					
						// The visible text is the URL passed through truncaTexto with 32 and an
						// ellipsis, while the href keeps the full URL; LinkMovementMethod makes
						// the link tappable.
						site.setText(Html.fromHtml("<a href=\"" + conteudo + "\">"+UtilManager.truncaTexto(conteudo, 32, "...") + "</a>"));

						RelativeLayout rlwSite = (RelativeLayout) mainView
						.findViewById(R.id.rlSite);
						rlwSite.setVisibility(View.VISIBLE);
						
						ImageView ivSite = (ImageView) mainView
						.findViewById(R.id.ivSeparatorEmail);
						ivSite.setVisibility(View.VISIBLE);
						
						site.setMovementMethod(LinkMovementMethod.getInstance());
						break;
					case 1:
						// The phone text also becomes the call button through callToNumber.
						phone.setText(conteudo);
						callToNumber(phone.getText().toString(), phone);
						
						RelativeLayout rlwTel = (RelativeLayout) mainView
						.findViewById(R.id.rlTelefone);
						rlwTel.setVisibility(View.VISIBLE);
						
						ImageView ivTel = (ImageView) mainView
						.findViewById(R.id.ivSeparatorTelefone);
						ivTel.setVisibility(View.VISIBLE);
						break;
					case 2:
						// Removes every colon-space pair from the Facebook content before it is
						// used as link and text.
						conteudo = conteudo.replace(": ", "");
						
						tvFacebook.setText(Html.fromHtml("<a href=\"" + conteudo + "\">" + UtilManager.truncaTexto(conteudo, 32, "...") + "</a>"));

						RelativeLayout rlwFb = (RelativeLayout) mainView
						.findViewById(R.id.rlFacebook);
						rlwFb.setVisibility(View.VISIBLE);
						
						ImageView ivFb = (ImageView) mainView
						.findViewById(R.id.ivSeparatorFacebook);
						ivFb.setVisibility(View.VISIBLE);
						
						tvFacebook.setMovementMethod(LinkMovementMethod.getInstance());
						break;
					case 3:
						// A mailto: href makes a tap open a mail app for the address.
						email.setText(Html.fromHtml("<a href=\"mailto:" + conteudo + "\">" + UtilManager.truncaTexto(conteudo, 32, "...") + "</a>"));
						
						RelativeLayout rlw = (RelativeLayout) mainView
								.findViewById(R.id.rlEnderecoEmail);
						rlw.setVisibility(View.VISIBLE);
						
						ImageView iv = (ImageView) mainView
						.findViewById(R.id.ivSeparatorEnderecoEmail);
						iv.setVisibility(View.VISIBLE);
						
						email.setMovementMethod(LinkMovementMethod.getInstance());
						break;
					default:
						break;
					}
					
				}

				// Loads the header from the image_tab URL; both outcomes hide the spinner, success
				// shows the image, and failure hides the ivAboutAcariocaSideBar view.
				Picasso.with(mainView.getContext())
				.load(result.getString("image_tab")).into(imageTabx, new Callback() {
					
					@Override
					public void onSuccess() {

						pbImage.setVisibility(View.GONE);
						imageTabx.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onError() {

						pbImage.setVisibility(View.GONE);
						
						ImageView image = (ImageView) mainView
								.findViewById(R.id.ivAboutAcariocaSideBar);
						image.setVisibility(View.GONE);
					}
				});

				// Friends section: only logged-in users query favourites of this establishment by
				// people they follow.
				if (HomeActivity.userDTO.isLogged()) {
					
					//Setando amigos
					ParseQuery<ParseObject> friendsFavorites = new QueryParseBuilder()
					.getFavoriteByMyFollowers(ParseUser.getCurrentUser(), estabelecimento);

					friendsFavorites
					.findInBackground(new FindCallback<ParseObject>() {

						@Override
						public void done(List<ParseObject> result,
								ParseException arg1) {

							// Returns on a query error or once the fragment has left its activity,
							// since getActivity is needed to build the child views.
							if (arg1 != null || getActivity() == null) {
								return;
							}

							LinearLayout linearc = (LinearLayout) mainView
									.findViewById(R.id.amigosfavorito);
							// Clears earlier children so a repeated run does not stack entries;
							// the 20 left padding is in pixels.
							linearc.removeAllViews();
							
							linearc.setOrientation(LinearLayout.HORIZONTAL);
							linearc.setPadding(20, 0, 0, 0);

							// With no rows a single nenhum_amigo text is shown instead of faces.
							if (result.size() == 0) {
								
								if(getActivity() != null){
									
									TextView nohave = new TextView(getActivity());
									
									LinearLayout.LayoutParams lp1 = new LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									
									lp1.setMargins(20, 10, 5, 5);
									nohave.setText(getResources().getString(R.string.nenhum_amigo));
									nohave.setLayoutParams(lp1);
									linearc.addView(nohave);
									
								}
								
							} else {

								

								// Each row's usuario user gets a vertical column with a 120 px
								// photo passed through RoundedTransformation, or the placeholder
								// icon when foto_perfil is missing, and the name under it; rows
								// without a user are skipped.
								for (ParseObject parseObject : result) {

									ufriend = parseObject.getParseUser("usuario");

									if (ufriend != null) {

										// A final copy is needed because the click listener
										// captures it, while ufriend is reassigned on each pass.
										final ParseUser friend = ufriend;
										
										LinearLayout linear = new LinearLayout(getActivity());

										linear.setOrientation(LinearLayout.VERTICAL);

										ImageView imageFriend = new ImageView(getActivity());

										LayoutParams lp = new LayoutParams(
												120, 120);

										lp.setMargins(50, 5, 5, 5);
										imageFriend.setLayoutParams(lp);
																				
										if (ufriend.getParseFile("foto_perfil") != null) {

											Picasso.with(mainView.getContext())
											.load(ufriend.getParseFile("foto_perfil").getUrl())
											.transform(new RoundedTransformation(500, 0)).into(imageFriend);
											
										} else {
											
											Picasso.with(mainView.getContext())
											.load(R.drawable.icon_hide_person)
											.transform(new RoundedTransformation(500, 0)).into(imageFriend);
											
										}

										final TextView nameFriend = new TextView(getActivity());
										nameFriend.setText(ufriend.getString("nome"));
										nameFriend.setTextSize(11);
										
										lp.setMargins(5, 10, 5, 5);
					
										lp.gravity = Gravity.CENTER_HORIZONTAL;
										nameFriend.setLayoutParams(lp);
					
										nameFriend.setGravity(Gravity.CENTER_HORIZONTAL);

										linear.addView(imageFriend);
										linear.addView(nameFriend);

										linearc.addView(linear);

										imageFriend
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												
												
												// Clicking a face first runs isMyFriend for that
												// user, then opens TabPerfilActivity; isMyFriend is
												// added only when rows come back, and urlPhoto only
												// when the user has a photo.
												ParseQuery<ParseObject> query = new QueryParseBuilder()
												.isMyFriend(friend);

												query.findInBackground(new FindCallback<ParseObject>() {

													@Override
													public void done(List<ParseObject> results,
															ParseException arg1) {
														
														if (arg1 != null || getActivity() == null) {
															return;
														}
														
														Intent i = new Intent(
																getActivity(),
																TabPerfilActivity.class);

														if(results.size() > 0){
															i.putExtra("isMyFriend", true);
														}
														i.putExtra("isMe", false);
														i.putExtra("fromEstab", true);
														
														if (friend.getParseFile("foto_perfil") != null) {
															i.putExtra("urlPhoto", friend.getParseFile("foto_perfil").getUrl());
														}
														i.putExtra("nome", nameFriend.getText().toString());
														i.putExtra("id", friend.getObjectId());
														startActivity(i);

														// Also stored statically once the profile activity
														// has been started.
														HomeActivity.friendRequested = friend;
														
													}
												});

												

											}
										});

									}
								}
							}
						}
					});
					
				}

				// Main address from the included endereco object; its row also opens the map when
				// coordinates are valid.
				ParseObject o = result.getParseObject(
						"endereco");
				
				RelativeLayout rlPrincipalAddress = (RelativeLayout) mainView.findViewById(R.id.rlAddress);
					
				if (o != null) {
					
						// getInt yields 0 for a missing number and a missing street or district
						// concatenates as the word null, which hides the row. For street Rua A, no
						// number and district Centro the text is Rua A 0 Centro, the replace gives
						// Rua A Centro, then truncation to 64 characters.
						String textoLocalizacao = o.getString("logradouro") + " " + o.getInt("numero") + " " + o.getString("bairro");
						
						if(textoLocalizacao.contains("null")){
							
							rlPrincipalAddress.setVisibility(View.GONE);
							
						} else {
							
							sublocation.setText(UtilManager.truncaTexto(textoLocalizacao.replaceAll(" 0 ", " "), 64, "..."));	
							
						}	
				} else {

					// Without an address object the row stays and shows nao_informado.
					sublocation.setText(R.string.nao_informado);

				}
				
					// Map and route actions are bound only when geoPoint exists with both
					// coordinates non-zero; the route action passes the same extras plus
					// traceRoute.
					if(isValidGeoPoint(result.getParseGeoPoint("geoPoint"))){
						
						//Abrir lugar no mapa
						rlPrincipalAddress.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {

								Intent i = new Intent(mainView.getContext(),
										MapaEstabelecimentoActivity.class);
								
								i.putExtras(getActivity().getIntent().getExtras());
		
								startActivity(i);
								
							}
						});
						
						//Traçar rota
						RelativeLayout rlTraceRoute = (RelativeLayout) mainView.findViewById(R.id.rlTraceRoute);
						rlTraceRoute.setVisibility(View.VISIBLE);
						rlTraceRoute.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								Intent i = new Intent(mainView.getContext(),
										MapaEstabelecimentoActivity.class);
								
								i.putExtras(getActivity().getIntent().getExtras());
								i.putExtra("traceRoute", true);
								startActivity(i);
							}
						});
						
					}

					
				//Filiais
				List<ParseObject> listaFiliais = (List<ParseObject>) result.get("filiais");
				if (listaFiliais == null) {
					listaFiliais = new ArrayList<ParseObject>();
				}
				if (listaFiliais.size() > 0) {
					
					final LinearLayout lnOutrasFiliais = (LinearLayout) mainView
							.findViewById(R.id.lnOutrasFiliais);
					
					lnOutrasFiliais.removeAllViews();
					
					// Each branch inflates the filial layout, takes its rlAddress child, fills its
					// address with the same null, zero and 64-character rules, and adds it to
					// lnOutrasFiliais.
					for ( final ParseObject filial : listaFiliais) {
						
						LayoutInflater filiaisInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = filiaisInflater.inflate(R.layout.filial, null);
						
						RelativeLayout rlAddress = (RelativeLayout) view.findViewById(R.id.rlAddress);
						
						rlAddress.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {

								// Static hand-off set before the map activity starts, alongside
								// the idFilial extra.
								MapaEstabelecimentoFragment.filial = filial;
								
								Intent i = new Intent(mainView.getContext(), MapaEstabelecimentoActivity.class);
								
								i.putExtras(getActivity().getIntent().getExtras());
								i.putExtra("idFilial", filial.getObjectId());
								
								startActivity(i);
								
							}
						});
						
						TextView tvEstabelecimentoEndereco = (TextView) rlAddress.findViewById(R.id.tvEstabelecimentoEndereco); 
						String textoLocalizacao = filial.getString("logradouro") + " " + filial.getInt("numero") + " " + filial.getString("bairro");
						
						tvEstabelecimentoEndereco.setText(UtilManager.truncaTexto(textoLocalizacao.replaceAll(" 0 ", " "), 64, "..."));
						
						lnOutrasFiliais.addView(rlAddress);
					
					}
					
					lnOutrasFiliais.setVisibility(View.VISIBLE);
					
				}
					
					
				// Content becomes visible now, before the photo query answers.
				aguardeLinear.setVisibility(View.GONE);
				fullView.setVisibility(View.VISIBLE);

				//Setando as fotos
				ParseQuery<ParseObject> q = ParseQuery.getQuery("Foto");
				// Photos come from the local cache when it holds an answer younger than one day,
				// otherwise from the network.
				q.setMaxCacheAge(TimeUnit.DAYS.toMillis(1)); // expiring ttl
				q.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
				q.whereEqualTo("estabelecimento", estabelecimento);
				q.include("filiais");

				q.findInBackground(new FindCallback<ParseObject>() {

					@Override
					public void done(List<ParseObject> result, ParseException e) {

						if (e == null) {
							
							if(result.size() > 0){
							
								final StringBuffer urls = new StringBuffer();
								
								RelativeLayout rlFotos = (RelativeLayout) mainView.findViewById(R.id.rlFotos);
								rlFotos.setVisibility(View.VISIBLE);
								
								LinearLayout llUpper = (LinearLayout) mainView.findViewById(R.id.llUpper);
								llUpper.removeAllViews();
								
								LinearLayout llLower = (LinearLayout) mainView.findViewById(R.id.llLower);
								llLower.removeAllViews();
								
								// The lower row appears only when there are more than three
								// photos.
								if (result.size() > 3) {
									
									llLower.setVisibility(View.VISIBLE);
									
								}
								
								int i = 0;
								
								//Adiciona as imagens ao layout
								for(ParseObject row : result){
									
									// Stops after six photos: indices 0 to 2 go in the upper row,
									// 3 to 5 in the lower.
									if(i > 5)
										break;
									
									// MATCH_PARENT and WRAP_CONTENT are immediately replaced by the square
									// thumbnail size.
									LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									// MATCH_PARENT and WRAP_CONTENT are only placeholders here,
									// replaced at once by the square thumbnail size.
									localLayoutParams.width = localLayoutParams.height = thumbSize;
									localLayoutParams.leftMargin = localLayoutParams.rightMargin = padding;
									
									FrameLayout localFrame = new FrameLayout(mainView.getContext());
									localFrame.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.item_black_bg_selector));
									
									localFrame.setLayoutParams(localLayoutParams);
									
									// Width and height of MATCH_PARENT make the image fill its frame.
									LinearLayout.LayoutParams localImageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									localImageParams.width = localImageParams.height = LayoutParams.MATCH_PARENT;
									
									ImageView localImage = new ImageView(mainView.getContext());
									localImage.setBackgroundColor(Color.WHITE);
									
									localImage.setPadding(padding, padding, padding, padding);
									localImage.setScaleType(ScaleType.FIT_XY);
									localImage.setLayoutParams(localImageParams);
									
									// A comma follows every added URL, since i stays below
									// result.size() inside the loop; split drops the trailing
									// empty piece, so photos a, b, c give a,b,c, and a three-entry
									// array for the gallery.
									urls.append(((ParseFile) row.get("arquivo")).getUrl());
									
									if(i != result.size()){
										urls.append(",");
									}
									
									Picasso.with(mainView.getContext())
									.load(((ParseFile) row.get("arquivo")).getUrl())
									.into(localImage);
									
									localFrame.addView(localImage);
									
									if (i < 3) {
										
										llUpper.addView(localFrame);
										
									} else {
										
										llLower.addView(localFrame);
										
									}
									
									i++;
									
								}

								// Tapping the photo block opens GalleryUrlActivity with the URL
								// array and the establishment name.
								rlFotos.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										Intent i = new Intent(mainView.getContext(), GalleryUrlActivity.class);
										i.putExtra("urlsImagens", urls.toString().split(","));
										i.putExtra("nomeEstab", estabelecimento.getString("nome"));
										
										startActivity(i);
										
									}
									
								});
								
								
							}
							
						} else {

							// Query errors only print a stack trace; the photo block stays hidden.
							e.printStackTrace();

						}

					}
				});

			}
		}

		return mainView;

	}

	/*
	 * Recupera os checkins que o usuário executou no estabelecimento
	 * Caso o estabelecimento não tenha coordenadas válidas, a opção de checkin não está disponível
	 */
	public void atualizarCheckinCounter() {
		
		// Needs result and mainView set. Shows or hides the check-in controls by coordinates and,
		// when valid, counts the user's checkin rows for this place: above zero checks the button
		// and shows the number with its labels, zero shows voce_nao_fez_checkin, and an error
		// leaves the views unchanged.
		boolean isValid = hasValidLatLng(result);
		toggleCheckin(isValid);
		
		// Contador de check-in
		if (isValid) {

			ParseQuery<ParseObject> queryCheckin = ParseQuery.getQuery("Atividade");
			queryCheckin.whereEqualTo("usuario", ParseUser.getCurrentUser());
			queryCheckin.whereEqualTo("tipo", "checkin");
			queryCheckin.whereEqualTo("estabelecimento", result);
			queryCheckin.countInBackground(new CountCallback() {

				@Override
				public void done(int c, ParseException arg1) {

					if (arg1 != null) {
						return;
					}

					if (c>0) {
						
						buttonCheckin.setChecked(true);
						checkinCounter.setText(String.valueOf(c));
						
						checkinText1.setVisibility(View.GONE);
						checkinCounter.setVisibility(View.VISIBLE);
						checkinText2.setVisibility(View.VISIBLE);
						
					} else {
						
						checkinText1.setText(R.string.voce_nao_fez_checkin);
						checkinText1.setVisibility(View.VISIBLE);
						
						checkinCounter.setVisibility(View.GONE);
						checkinText2.setVisibility(View.GONE);
						
					}

				}
			});

			// The whole check-in row also opens CheckinSocialActivity, logging the same Chekin
			// event as the button.
			LinearLayout lnCheckin = (LinearLayout) mainView.findViewById(R.id.lnCheckin);

			lnCheckin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
					easyTracker.send(MapBuilder.createEvent("Estabelecimento", estabelecimento.getString("nome"), "Chekin", null).build());

					
					Intent i = new Intent(mainView.getContext(), CheckinSocialActivity.class);
					i.putExtras(getActivity().getIntent().getExtras());

					startActivity(i);
				}
			});
		}

	}
	
	/**
	 * Applies one visibility to the check-in label, row and button: VISIBLE for true, GONE for
	 * false.
	 */
	private void toggleCheckin(boolean toggle) {
		
		int i;
		if (toggle) {
			i = View.VISIBLE;
		} else {
			i = View.GONE;
		}
		
		((TextView) mainView.findViewById(R.id.tvCheckin)).setVisibility(i);
		((LinearLayout) mainView.findViewById(R.id.lnCheckin)).setVisibility(i);
		
		buttonCheckin.setVisibility(i);
		
	}

	/**
	 * Reused across passes of the friends loop; each row copies it into a final local before
	 * capturing it.
	 */
	private ParseUser ufriend;

	/**
	 * Bound to amigosLogin; shown for logged-in users and GONE otherwise.
	 */
	private LinearLayout loginAmigo;

	/**
	 * True only when geoPoint exists and both coordinates are non-zero, so a point lying exactly
	 * on the equator or the prime meridian counts as missing.
	 */
	private boolean hasValidLatLng(ParseObject estabelecimento) {
		return
			estabelecimento.getParseGeoPoint("geoPoint") != null &&
			estabelecimento.getParseGeoPoint("geoPoint").getLatitude() != 0 &&
			estabelecimento.getParseGeoPoint("geoPoint").getLongitude() != 0;
	}
	
	/**
	 * Same test as hasValidLatLng but on a point already fetched; null gives false.
	 */
	private boolean isValidGeoPoint(ParseGeoPoint point) {
		return
			point != null && point.getLatitude() != 0 && point.getLongitude() != 0;
	}
	
}

/*
 * Shows a user profile screen, either the signed-in user's own or another user's, chosen by the
 * "isMe" intent extra. Intent extras such as "id", "nome", "urlPhoto", "sobre", "private" and
 * "isMyFriend" steer what is loaded and shown. A tab pager of three fragments, or a privacy
 * fragment in their place, sits below a small pager holding the photo, the follower counts and an
 * optional "about" page. Parse queries run in the background and fill in the follower counts, the
 * follow-request button and a banner for accepting or rejecting a pending friend request. The
 * loading dialog opened first is dismissed by whichever follower count arrives first.
 */
package br.com.zalranor.acarioca.perfil;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.ConfigActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.amizades.TabActivity;
import br.com.zalranor.acarioca.managers.ActivityConfigureManager;
import br.com.zalranor.acarioca.managers.UtilManager;
import br.com.zalranor.acarioca.util.QueryParseBuilder;
import br.com.zalranor.acarioca.util.RoundedTransformation;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.List;

public class TabPerfilActivity extends SherlockFragmentActivity {

	/**
	 * Tab titles, kept in index order with ICONS and served through getPageTitle, so the pager
	 * shows exactly as many tabs as this array has entries.
	 */
	private static String[] CONTENT = new String[] { "Favoritos", "Checkins",
			"Amizade" };
	private static final int[] ICONS = new int[] { R.drawable.star_icon,
			R.drawable.pin_or, R.drawable.friends_icon };
	/**
	 * Application context kept in a static field, set near the end of onCreate.
	 */
	static Context ctx;

	private static final int ONE_SEC_IN_MILIS = 1000;

	ViewPager mCirclePager;
	CirclePageIndicator mCirclePageIndicator;

	public static PageIndicator mIndicator;
	public static ViewPager mPager;
	/**
	 * Index of the tab last reported by onPageSelected.
	 */
	static int page = 0;
	public static ImageView iconFace, iconTwitter;
	TestFragmentAdapter mAdapter;
	PerfilAdapter perfilAdapter;
	ProgressDialog pd;
	TextView textSolicitacao;
	QueryParseBuilder qpb = new QueryParseBuilder();

	/**
	 * Running string of digits: each selected page index and, when the profile is not blocked,
	 * each scroll state is appended, so the listener can spot a digit pattern in it.
	 */
	static String pageshow = "";
	static String select = "";

	/**
	 * Most recently inflated page of PerfilAdapter; getMyFollowers and getFollowedByMe look up
	 * their views in it, so they only work while it holds the photo page.
	 */
	View view;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog stays up until one of the two follower-count callbacks dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading));
		pd.show();

		// The invitation banner is only checked when the user is signed in, is viewing someone
		// else's profile and has at least one pending invitation cached in
		// HomeActivity.myInvitation.
		if (HomeActivity.userDTO.isLogged()
				&& !getIntent().getBooleanExtra("isMe", false)
				&& HomeActivity.myInvitation.size() > 0) {
			ParseQuery<ParseObject> query = qpb
					.getMyInvitations(ParseUser.getCurrentUser());
			query.whereEqualTo("usuario", HomeActivity.friendRequested);

			// The callback looks up banner views, so it relies on setContentView below having run
			// before the query returns.
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> result, ParseException e) {
					if (e == null && result.size() != 0) {
						final ParseObject atividade = result.get(0);

						final RelativeLayout rlTopBarSolicitacao = (RelativeLayout) findViewById(R.id.rlTopBarSolicitacao);
						TextView tvTopBarSolicitacao = (TextView) findViewById(R.id.tvTopBarSolicitacao);
						// The requester's name, cut by truncaTexto with limit 15, is put in front
						// of the label text already in the layout.
						tvTopBarSolicitacao.setText(UtilManager.truncaTexto(
								HomeActivity.friendRequested
										.getString("nome"), 15, "")
								+ tvTopBarSolicitacao.getText());

						final RelativeLayout rlTopBarSolicitacaoExterno = (RelativeLayout) findViewById(R.id.rlTopBarSolicitacaoExterno);

						ImageView ivAcept = (ImageView) findViewById(R.id.ivAcept);
						ImageView ivCancel = (ImageView) findViewById(R.id.ivCancel);

						ivAcept.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Accepting clears the "conteudo" field of the invitation record
								// instead of deleting it; elsewhere a value of "pedido" marks a
								// request as still pending.
								atividade.put("conteudo", "");
								atividade.saveInBackground();

								collapse(rlTopBarSolicitacao);

								rlTopBarSolicitacaoExterno
										.setVisibility(View.GONE);

								// The invitation index comes from the "atPosition" extra; without
								// that extra the cached list and the badge are left alone.
								if (getIntent().hasExtra("atPosition")) {
									HomeActivity.myInvitation
											.remove(getIntent().getIntExtra(
													"atPosition", 0));
									// The badge sits at a fixed place in the notification tab's
									// custom view: the first child of the view's second child, so
									// a change to that layout breaks these casts.
									RelativeLayout rl = (RelativeLayout) TabActivity.tabNotificationController
											.getCustomView();
									RelativeLayout rl2 = (RelativeLayout) rl
											.getChildAt(1);
									BadgeView badge = (BadgeView) rl2
											.getChildAt(0);
									int c = HomeActivity.myInvitation.size();
									badge.setText("" + c);
									if (c == 0) {
										badge.setVisibility(View.GONE);
									}
								}

								Crouton.makeText(TabPerfilActivity.this,
										"Pedido Aceito!", Style.CONFIRM)
										.show();

							}
						});

						ivCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Rejecting deletes the invitation record outright, unlike accept,
								// which keeps it with an empty "conteudo".
								atividade.deleteInBackground();

								collapse(rlTopBarSolicitacao);

								rlTopBarSolicitacaoExterno
										.setVisibility(View.GONE);

								if (getIntent().hasExtra("atPosition")) {
									HomeActivity.myInvitation
											.remove(getIntent().getIntExtra(
													"atPosition", 0));
									RelativeLayout rl = (RelativeLayout) TabActivity.tabNotificationController
											.getCustomView();
									RelativeLayout rl2 = (RelativeLayout) rl
											.getChildAt(1);
									BadgeView badge = (BadgeView) rl2
											.getChildAt(0);
									int c = HomeActivity.myInvitation.size();
									badge.setText("" + c);
									if (c == 0) {
										badge.setVisibility(View.GONE);
									}
								}

								Crouton.makeText(TabPerfilActivity.this,
										"Pedido Negado!", Style.ALERT).show();
							}
						});

						// The outer container is made visible before the inner bar is animated
						// open from zero height.
						rlTopBarSolicitacaoExterno.setVisibility(View.VISIBLE);
						expand(rlTopBarSolicitacao);

					}

				}
			});
		}

		if (!getIntent().getBooleanExtra("isMe", false)) {
			CONTENT = new String[] { "Favoritos", "Checkins", "Amizade" };
		} else {
			CONTENT = new String[] { "Favoritos", "Checkins", "Amizade" };

		}

		setContentView(R.layout.simple_tabs);
		textSolicitacao = (TextView) findViewById(R.id.solicitacao);

		// The fragment adapter reads the intent and CONTENT when it is built, so it is created
		// after the title array is assigned.
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(0);
		mPager.setAdapter(mAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mPager.setOffscreenPageLimit(0);

		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {

						// page tracks the current tab; pageshow gets the index appended as one
						// more digit.
						page = position;
						pageshow += position;
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// The first two branches are empty on purpose: a private profile seen
						// while signed out, or seen by a non-friend, never records scroll states
						// and so never opens the friendship screen. A missing "private" extra
						// counts as public here.
						if (!HomeActivity.userDTO.isLogged()
								&& getIntent().getBooleanExtra("private", false)) {
						} else if (!getIntent().getBooleanExtra("isMe", false)
								&& !getIntent().getBooleanExtra("isMyFriend",
										false)
								&& getIntent().getBooleanExtra("private", false)) {
						} else {
							// pageshow collects selected pages and scroll states;
							// the sequence "220" opens the friendship screen
							pageshow += state;

							select = pageshow;

							// For example, page index 2 followed by ViewPager scroll states 2
							// (settling) and 0 (idle) gives the digits "220"; the buffer is then
							// cleared so the same digits do not fire twice.
							if (select.contains("220")) {
								pageshow = "";
								select = "";
								Intent i = new Intent(getApplicationContext(),
										TabActivity.class);
								if (!getIntent().getBooleanExtra("isMe", false)) {
									i.putExtra("isMe", false);

									String id = getIntent().getExtras()
											.getString("id");

									// The user is fetched in the background and stored in
									// HomeActivity.friendRequested when it arrives; startActivity
									// below does not wait for it.
									final ParseQuery<ParseUser> query = ParseUser
											.getQuery();
									query.getInBackground(
											id,
											new GetCallback<ParseUser>() {
												public void done(
														ParseUser u,
														ParseException e) {
													HomeActivity.friendRequested = u;
												}
											});

								} else {
									i.putExtra("isMe", true);
								}
								startActivity(i);

							}

						}

					}
				});

		// Second pager for the photo and about pages; its page count depends on the "about" text
		// (see PerfilAdapter.getCount).
		perfilAdapter = new PerfilAdapter();
		mCirclePager = (ViewPager) findViewById(R.id.pagerCircle);
		mCirclePager.setAdapter(perfilAdapter);

		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorCircle);
		mCirclePageIndicator.setViewPager(mCirclePager);

		mCirclePageIndicator.setCurrentItem(0);

		getIntent().getExtras().getString("urlPhoto");
		if (getIntent().getBooleanExtra("isMe", false)) {
			getActionBar()
					.setTitle(
							ActivityConfigureManager.getCustomText(
									getApplicationContext(), ""
											+ ParseUser.getCurrentUser()
													.getString("nome")));
			// On the user's own profile the follow button is removed entirely.
			textSolicitacao.setVisibility(View.GONE);
		} else {
			getActionBar()
					.setTitle(
							ActivityConfigureManager.getCustomText(
									getApplicationContext(),
									"a carioca  "
											+ getIntent().getExtras().getString(
													"nome")));
			textSolicitacao
					.setBackgroundColor(getResources().getColor(R.color.seguir));
			// INVISIBLE rather than GONE keeps its space in the layout until the friendship query
			// decides what the button shows.
			textSolicitacao.setVisibility(View.INVISIBLE);

			// Looks for a friendship record from the signed-in user to the viewed user; if one
			// exists, the button only shows its state and no click handler is set.
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(
					"Atividade");
			query.whereEqualTo("amigo", HomeActivity.friendRequested);
			query.whereEqualTo("usuario", ParseUser.getCurrentUser());
			query.whereEqualTo("tipo", "amizade");
			query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> result, ParseException e) {
					// On a query error the button stays invisible, because the visibility step at
					// the end of this callback is skipped.
					if (e != null) {
						return;
					}
					if (result.size() > 0) {

						ParseObject atividade = result.get(0);
						// "pedido" means the request is still pending; any other content is
						// treated as an accepted follow.
						if (atividade.getString("conteudo") != null
								&& atividade.getString("conteudo").equals(
										"pedido")) {
							textSolicitacao
									.setBackgroundColor(getResources()
											.getColor(R.color.seguindo));
							textSolicitacao
									.setText(R.string.lb_solicitado);
						} else {
							textSolicitacao
									.setBackgroundColor(getResources()
											.getColor(R.color.seguindo));
							textSolicitacao
									.setText(R.string.lb_seguindo);
						}

					} else {
						// With no record yet, a tap fetches the viewed user by the "id" extra,
						// saves a new pending "amizade" record and sends a follow-request push.
						textSolicitacao.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								String id = getIntent().getExtras().getString(
										"id");

								final ParseQuery<ParseUser> query = ParseUser
										.getQuery();
								query.getInBackground(
										id,
										new GetCallback<ParseUser>() {
											public void done(ParseUser u,
													ParseException e) {
												if (e != null) {
													return;
												}
												final ParseObject solicitacao = new ParseObject(
														"Atividade");
												solicitacao.put("tipo",
														"amizade");
												solicitacao.put("conteudo",
														"pedido");
												solicitacao
														.put("usuario",
																ParseUser
																		.getCurrentUser());
												solicitacao.put("amigo", u);

												solicitacao.saveInBackground();
												textSolicitacao
														.setText(R.string.lb_solicitado);
												textSolicitacao
														.setBackgroundColor(getResources()
																.getColor(
																		R.color.seguindo));

												qpb.sendPushFollowRequest(
														ParseUser
																.getCurrentUser(),
														u, TabPerfilActivity.this);

											}
										});
							}
						});

					}
					
					// Visibility is decided last: hidden when signed out or when the viewed user
					// is the signed-in user, shown otherwise.
					if (!HomeActivity.userDTO.isLogged()) {
						textSolicitacao.setVisibility(View.GONE);
					} else {
						if (HomeActivity.friendRequested != null && HomeActivity.friendRequested.getObjectId().equals(
								ParseUser.getCurrentUser().getObjectId())) {
							textSolicitacao.setVisibility(View.GONE);
						} else {
							textSolicitacao.setVisibility(View.VISIBLE);
						}
					}
				}
			});

		}
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_action_bar));
		getActionBar().setIcon(android.R.color.transparent);

		ctx = getApplicationContext();

		// Social icons change to their linked drawables only on the user's own profile; for other
		// users the whole block holding them is hidden.
		if (getIntent().getBooleanExtra("isMe", false)) {
			iconFace = (ImageView) findViewById(R.id.face_icon_perfil);
			iconTwitter = (ImageView) findViewById(R.id.twitter_icon_perfil);

			if (ParseTwitterUtils.isLinked(ParseUser.getCurrentUser())) {
				iconTwitter.setImageDrawable(getResources().getDrawable(
						R.drawable.twitter_icon_config));
			}
			if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
				iconFace.setImageDrawable(getResources().getDrawable(
						R.drawable.face_icon_config));
			}
		} else {
			((RelativeLayout) findViewById(R.id.linearChildTopMiddleTop))
					.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu, which holds the settings action, is only inflated on the user's own profile.
		if (getIntent().getBooleanExtra("isMe", false)) {
			getSupportMenuInflater().inflate(R.menu.perfil2, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any item other than settings, including the home/up button, leaves the screen: back to a
		// cleared HomeActivity when the user came from sign-up, otherwise finish.
		if (item.getItemId() == R.id.action_settings) {
			Intent i = new Intent(getApplicationContext(), ConfigActivity.class);
			startActivity(i);
		} else if (getIntent().getBooleanExtra("fromCadastro", false)) {
			Intent i = new Intent(getApplicationContext(), HomeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the three tab fragments and serves titles from CONTENT and icons from ICONS for the
	 * tab indicator.
	 */
	class TestFragmentAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		/**
		 * Read once when the adapter is built, so later changes to CONTENT do not change the
		 * count.
		 */
		private int mCount = CONTENT.length;

		public TestFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SherlockFragment f;

			switch (position) {
			case 0:
				// Every position goes through the same gate: PrivadoFragment when signed out and
				// private, or when the profile is someone else's, private and not a friend. Here a
				// missing "private" extra counts as private, the opposite of the scroll listener's
				// default.
				if (!HomeActivity.userDTO.isLogged()
						&& getIntent().getBooleanExtra("private", true)) {
					f = new PrivadoFragment();
				} else if (!getIntent().getBooleanExtra("isMe", false)
						&& getIntent().getBooleanExtra("private", true)
						&& !getIntent().getBooleanExtra("isMyFriend", false)) {
					f = new PrivadoFragment();
				} else {
					f = new TabFragment1();
				}
				break;

			case 1:
				if (!HomeActivity.userDTO.isLogged()
						&& getIntent().getBooleanExtra("private", true)) {
					f = new PrivadoFragment();
				} else if (!getIntent().getBooleanExtra("isMe", false)
						&& getIntent().getBooleanExtra("private", true)
						&& !getIntent().getBooleanExtra("isMyFriend", false)) {
					f = new PrivadoFragment();
				} else {
					f = new TabFragment2();
				}
				break;

			case 2:
				if (!HomeActivity.userDTO.isLogged()
						&& getIntent().getBooleanExtra("private", true)) {
					f = new PrivadoFragment();
				} else if (!getIntent().getBooleanExtra("isMe", false)
						&& getIntent().getBooleanExtra("private", true)
						&& !getIntent().getBooleanExtra("isMyFriend", false)) {
					f = new PrivadoFragment();
				} else {
					// The third tab is given the pager's current item at the moment the fragment
					// is created.
					f = new TabFragment3(mPager.getCurrentItem());
				}
				break;

			// Positions beyond 2 cannot occur while CONTENT has three entries, but fall back to
			// the first tab's fragment.
			default:
				if (!HomeActivity.userDTO.isLogged()
						&& getIntent().getBooleanExtra("private", true)) {
					f = new PrivadoFragment();
				} else if (!getIntent().getBooleanExtra("isMe", false)
						&& getIntent().getBooleanExtra("private", true)
						&& !getIntent().getBooleanExtra("isMyFriend", false)) {
					f = new PrivadoFragment();
				} else {
					f = new TabFragment1();
				}
				break;
			}

			return f;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}
	}

	/**
	 * Pager of one or two plain views: the profile photo with follower counts at position 0 and
	 * the "about" text at position 1.
	 */
	class PerfilAdapter extends PagerAdapter {
		TextView followers, follow;
		ProgressBar followwaiting, followwaiting2;
		ImageView imageView1;

		ParseUser queryUseActive;

		@Override
		public int getCount() {

			// The about text comes from the cached user data for the user's own profile and from
			// the "sobre" extra for others.
			String sobre;
			if (getIntent().getBooleanExtra("isMe", false)) {
				sobre = HomeActivity.userDTO.about;
			} else {
				sobre = getIntent().getStringExtra("sobre");
			}

			// The about page only appears for text longer than five characters: "Oi" gives 1 page,
			// "Carioca!" (8 characters) gives 2.
			if (sobre != null && sobre.length() > 5) {
				return 2;
			} else {
				return 1;
			}
		}

		@Override
		public Object instantiateItem(final View collection, final int position) {

			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resId = 0;
			switch (position) {

			case 0:
				resId = R.layout.perfil_foto;
				break;
			case 1:
				resId = R.layout.perfil_about;
				break;

			}
			// The inflated view is also stored in the activity's view field, which the
			// follower-count methods read.
			view = inflater.inflate(resId, null);

			if (position == 0) {
				// Local image file used for the user's own photo right after sign-up, and as a
				// fallback when no "foto_perfil" file is stored on the user.
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/ACariocaTemp/profile.jpg");
				final ImageView foto = (ImageView) view
						.findViewById(R.id.photo_perfil);

				if (getIntent().getBooleanExtra("isMe", false)) {
					if (getIntent().getBooleanExtra("fromCadastro", false)) {
						Picasso.with(view.getContext()).load(f)
								.transform(new RoundedTransformation(300, 0))
								.fit().into(foto);
					} else {

						if (ParseUser.getCurrentUser().getParseFile(
								"foto_perfil") != null) {

							Picasso.with(view.getContext())
									.load(((ParseFile) ParseUser
											.getCurrentUser().get(
													"foto_perfil")).getUrl())
									.fit()
									.transform(
											new RoundedTransformation(300, 0))
									.into(foto);
						} else {
							Picasso.with(view.getContext()).load(f).fit()
									.transform(new RoundedTransformation(300, 0))
									.into(foto);
						}

					}
				} else {

					// For other users a URL containing the text "null" is treated like a missing
					// one and replaced by the placeholder drawable.
					if (getIntent().getExtras().getString("urlPhoto") != null) {
						if (!getIntent().getExtras().getString("urlPhoto")
								.contains("null")) {
							Picasso.with(view.getContext())
									.load(getIntent().getExtras().getString(
											"urlPhoto"))
									.fit()
									.transform(
											new RoundedTransformation(300, 0))
									.into(foto);
						} else {
							Picasso.with(view.getContext())
									.load(R.drawable.icon_hide_person).fit()
									.transform(new RoundedTransformation(300, 0))
									.into(foto);
						}
					} else {
						Picasso.with(view.getContext())
								.load(R.drawable.icon_hide_person).fit()
								.transform(new RoundedTransformation(300, 0))
								.into(foto);
					}

				}

				// Both counts are requested right after the photo page is inflated, while the view
				// field still points at it.
				getMyFollowers();
				getFollowedByMe();
			}

			if (position == 1) {
				if (getIntent().getBooleanExtra("isMe", false)) {
					TextView vi = (TextView) view.findViewById(R.id.textmiddle);
					vi.setText(HomeActivity.userDTO.about);

				} else {

					TextView vi = (TextView) view.findViewById(R.id.textmiddle);
					vi.setText(getIntent().getExtras().getString("sobre"));

				}

			}

			((ViewPager) collection).addView(view, 0);
			// Returning the view itself as the key is what isViewFromObject relies on.
			return view;

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public Parcelable saveState() {
			// No page state is saved, so the pages are rebuilt from the intent after a restore.
			return null;
		}

	}

	/**
	 * Fetches the user named by the "id" extra, then counts that user's followers, or the
	 * signed-in user's followers when "isMe" is set. The count replaces the spinner and closes the
	 * loading dialog.
	 */
	public void getMyFollowers() {
		final TextView followers = (TextView) view.findViewById(R.id.follow);
		final ProgressBar b = (ProgressBar) view
				.findViewById(R.id.followwaiting);

		final QueryParseBuilder builder = new QueryParseBuilder();

		// The "id" extra is looked up even for the user's own profile, though the result is then
		// ignored in favor of the current user.
		String id = getIntent().getExtras().getString("id");

		final ParseQuery<ParseUser> q = ParseUser.getQuery();
		q.getInBackground(id, new GetCallback<ParseUser>() {
			public void done(ParseUser u, ParseException e) {
				ParseQuery<ParseObject> qc;
				if (getIntent().getBooleanExtra("isMe", false)) {
					qc = builder.getMyFollowers(ParseUser.getCurrentUser());
				} else {
					qc = builder.getMyFollowers(u);
				}
				qc.countInBackground(new CountCallback() {

					@Override
					public void done(int c, ParseException e) {
						followers.setVisibility(View.VISIBLE);
						followers.setText(c + "");
						b.setVisibility(View.GONE);
						pd.dismiss();
					}
				});
			}
		});

	}

	/**
	 * Same two-step flow as getMyFollowers but counts the users the chosen user follows; either
	 * method finishing first dismisses the shared dialog.
	 */
	public void getFollowedByMe() {
		final TextView followers = (TextView) view
				.findViewById(R.id.followers);
		final ProgressBar b = (ProgressBar) view
				.findViewById(R.id.followwaiting2);

		final QueryParseBuilder builder = new QueryParseBuilder();
		String id = getIntent().getExtras().getString("id");

		final ParseQuery<ParseUser> q = ParseUser.getQuery();
		q.getInBackground(id, new GetCallback<ParseUser>() {
			public void done(ParseUser u, ParseException e) {
				ParseQuery<ParseObject> qc = builder.getFollowedByMe(getIntent().getBooleanExtra("isMe", false) ? ParseUser.getCurrentUser() : u);
				qc.countInBackground(new CountCallback() {

					@Override
					public void done(int c, ParseException e) {
						followers.setVisibility(View.VISIBLE);
						followers.setText("" + c);
						b.setVisibility(View.GONE);
						pd.dismiss();
					}
				});

			}
		});
	}

	/**
	 * Grows v from zero to its measured height over one second; for a measured height of 120px,
	 * the height is 60px at time 0.5. At time 1 the height becomes WRAP_CONTENT so later content
	 * changes can resize it.
	 */
	public static void expand(final View v) {
		v.measure(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		final int targtetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
						: (int) (targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(1 * ONE_SEC_IN_MILIS);
		v.startAnimation(a);
	}

	/**
	 * Shrinks v from its last measured height to zero over one second, e.g. 120px becomes 120 - 30
	 * = 90px at time 0.25; at time 1 the view is set GONE instead of height 0.
	 */
	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(1 * ONE_SEC_IN_MILIS);
		v.startAnimation(a);

	}

	@Override
	public void onBackPressed() {
		// Back always goes to HomeActivity with CLEAR_TOP, so activities above it in the task are
		// removed, rather than to whatever screen opened this profile.
		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		super.onBackPressed();
	}

}

/*
 * Runs the third sign-up screen, where the user adds sex, birth date and phone number. Each one is
 * written at once to the current Parse user with a background save, so step 2's sign-up must
 * already have made that user current. Entering the phone, tapping "next" in the custom action
 * bar, or using the menu action all open TabPerfilActivity with the user's profile data as extras.
 * Only "next" also links the user to this install and sets its language.
 */
package br.com.zalranor.acarioca.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class ConnectFragmentStep3 extends Fragment implements StringsManager {

	private View mainView;
	EditText tvTelefone;
	ListView list;
	/**
	 * Used only by the "next" button, to link the current user to this installation and store the
	 * app language.
	 */
	QueryParseBuilder qpb = new QueryParseBuilder();
	TextView tvDataNascimento;
	Spinner sex;
	String idUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Parse.initialize(getActivity().getApplicationContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		setHasOptionsMenu(true);
		mainView = inflater.inflate(
				br.com.zalranor.acarioca.R.layout.activity_connect_step3,
				container, false);

		list = (ListView) mainView.findViewById(R.id.list);
		addCustomMenu();

		tvTelefone = (EditText) mainView.findViewById(R.id.tvTelefone);
		tvDataNascimento = (TextView) mainView
				.findViewById(R.id.tvDataNascimento);
		sex = (Spinner) mainView.findViewById(R.id.spSex);
		tvTelefone.setSingleLine();
		tvTelefone.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Spinner position 0 saves "Masculino" and any other position saves "Feminino". A spinner
		// also reports its first selection when laid out, so opening the screen already saves
		// position 0's value.
		sex.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adView, View arg1,int position,
					long arg3) {
				if(position==0){
					ParseUser.getCurrentUser().put("sexo", "Masculino");
					ParseUser.getCurrentUser().saveInBackground();
				}
				else{
					ParseUser.getCurrentUser().put("sexo", "Feminino");
					ParseUser.getCurrentUser().saveInBackground();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		// For example, picking 5 April 2013 gives monthOfYear 3 and builds "5/4/2013".
		// SimpleDateFormat accepts single-digit day and month, and the user then stores a Date.
		DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// the picker's month is zero-based
				String s = new StringBuilder()
						.append(dayOfMonth).append("/")
						.append(monthOfYear + 1).append("/")
						.append(year).toString();
				tvDataNascimento.setText(s);
				try {
					SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
					ParseUser.getCurrentUser().put("nascimento",format.parse(s));
					ParseUser.getCurrentUser().saveInBackground();
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};
		tvDataNascimento.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog dialog = new DatePickerDialog(
						getActivity(), datePickerListener, 2013, 3, 5);
				dialog.show();

			}
		});

		tvTelefone
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// This saves the phone whenever an editor action fires, including the Done
						// key, then opens the profile with the current user's data. Returning
						// false lets the default handling continue.
						ParseUser.getCurrentUser().put("telefone",v.getText().toString());
						ParseUser.getCurrentUser().saveInBackground();
						Intent i = new Intent(getActivity()
								.getApplicationContext(),
								TabPerfilActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("isMe", true);
						i.putExtra("nome",ParseUser.getCurrentUser()
								.getString("nome"));
						if(ParseUser.getCurrentUser().get("foto_perfil")!=null){
						i.putExtra("urlPhoto",((ParseFile)ParseUser.getCurrentUser()
										.get("foto_perfil")).getUrl());
						}
						else i.putExtra("urlPhoto","null");
						
						i.putExtra("sobre",ParseUser.getCurrentUser()
								.getString("sobre"));
						i.putExtra("id",
								ParseUser.getCurrentUser().getObjectId());
						startActivity(i);

						return false;
					}
				});

		return mainView;
	}

	/**
	 * This swaps the action bar for a custom view. The arrow and the "back" label both close this
	 * step, while "next" finishes sign-up without saving anything typed here.
	 */
	private void addCustomMenu() {
		final LayoutInflater inflator = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflator.inflate(R.layout.ab_custom, null);
		TextView back = (TextView) v.findViewById(R.id.ab_back);
		TextView next = (TextView) v.findViewById(R.id.ab_next);
		ImageView left = (ImageView) v.findViewById(R.id.left);
		back.setText(R.string.bt_voltar);
		next.setText(R.string.lb_proximo);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ParseUser.getCurrentUser();
				qpb.setUserToCurrentInstallation();
				qpb.setLanguageToCurrentUser(UtilManager
						.retrieveLanguageFromUser(mainView.getContext()));
				Intent i = new Intent(mainView.getContext(),
						TabPerfilActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("isMe", true);
				i.putExtra("nome", ParseUser.getCurrentUser().getString("nome"));
				if(ParseUser.getCurrentUser().get("foto_perfil")!=null){
					i.putExtra("urlPhoto", ((ParseFile) ParseUser.getCurrentUser()
							.get("foto_perfil")).getUrl());
				}else i.putExtra("urlPhoto","null");
				
				i.putExtra("sobre", ParseUser.getCurrentUser().getString("sobre"));
				i.putExtra("id", ParseUser.getCurrentUser().getObjectId());
				startActivity(i);
			}

		});
		getActivity().getActionBar().setDisplayShowCustomEnabled(true);
		getActivity().getActionBar().setCustomView(v);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		case R.id.action_settings:
			Intent i = new Intent(mainView.getContext(),
					TabPerfilActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("isMe", true);
			i.putExtra("nome", ParseUser.getCurrentUser().getString("nome"));
			i.putExtra("private", ParseUser.getCurrentUser().getBoolean("privado"));
			// Unlike the other two exits, this one passes the local temp photo path rather than
			// the uploaded file's URL. It also marks the profile as coming from sign-up and closes
			// this step.
			i.putExtra(
					"urlPhoto",
					Environment.getExternalStorageDirectory()
							+ "/ACariocaTemp/profile.jpg");
			i.putExtra("fromCadastro", true);
			i.putExtra("sobre", ParseUser.getCurrentUser().getString("sobre"));
			i.putExtra("id", ParseUser.getCurrentUser().getObjectId());
			getActivity().startActivity(i);
			getActivity().finish();
			
			break;

		default:
			break;
		}
		// Every item reports as handled, including ones not listed above.
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.perfil, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}
}

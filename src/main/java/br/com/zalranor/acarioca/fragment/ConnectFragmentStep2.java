/*
 * Runs the second sign-up screen, where the user adds a profile photo, a short "about" text and a
 * city, then creates the Parse account. A photo from the camera or the gallery always ends up in
 * the same temp file on external storage. saveUser later reads that file, so a photo must be set
 * before the menu action is used. The sign-up callback fills the shared HomeActivity.userDTO,
 * uploads the photo, sends an analytics event and opens step 3. The email, password and name come
 * from the intent extras, so the screen depends on the previous step.
 */
package br.com.zalranor.acarioca.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.ConnectActivityStep3;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.managers.StringsManager;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;

public class ConnectFragmentStep2 extends Fragment implements StringsManager {

	/**
	 * Built from the photo bytes in saveUser. It is uploaded and stored as "foto_perfil" only
	 * after the sign-up succeeds.
	 */
	ParseFile file = null;
	/**
	 * Set in onCreateView to the temp photo path that the camera capture, writeToFile and
	 * getProfilePhoto also use.
	 */
	String pathPhoto;
	private View mainView;
	ParseUser user;
	Intent i;
	EasyTracker easyTracker;
	ListView list;
	ParseFile photoParse;
	ImageView im;
	EditText tvAbout;
	EditText edittext;
	boolean IS_GALLERY;
	Uri imageUri;
	TextView textCounter;
	/**
	 * Static, so it is shared by every instance. Only takePhoto2 sets it, to true, when the camera
	 * is launched.
	 */
	public static boolean takePhoto;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			result=true;
			break;
		case R.id.action_settings:
			saveUser();
			result=true;
			break;
			
		default: result=super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void saveUser() {
		
		try {
			user = new ParseUser();
			if (user.isAuthenticated())
				ParseUser.logOut();
			((TextView) mainView.findViewById(R.id.waitingphoto))
					.setVisibility(View.VISIBLE)
					;
			String email = "";
			if (getActivity().getIntent().getExtras()
					.containsKey("email")) {
				email = getActivity().getIntent().getExtras()
						.getString("email").toString();
			}
			user.setUsername(email);
			user.setEmail(email);
			if (getActivity().getIntent().getExtras()
					.containsKey("senha")) {
				user.setPassword(getActivity().getIntent().getExtras()
						.getString("senha").toString());
			}
			if (getActivity().getIntent().getExtras()
					.containsKey("nome")) {
				user.put("nome", getActivity().getIntent().getExtras()
						.getString("nome").toString());
			}
			user.put("sobre", tvAbout.getText().toString());
			user.put("cidade", edittext.getText().toString());
			
			// If no photo was ever taken or picked, reading the file throws FileNotFoundException.
			// The catch turns that into the "photo required" alert before any network call is
			// made.
			File foto = new File(pathPhoto);
			byte[] dataft = FileUtils.readFileToByteArray(foto);
			file = new ParseFile("profile.jpg", dataft);
			ParseUser.logOut();
			user.signUpInBackground(new SignUpCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {

						// Step 3 gets the new object id, and by now the signed-up user is the
						// current Parse user that step 3 writes to.
						i = new Intent(mainView.getContext(),
								ConnectActivityStep3.class);
						i.putExtra("idUser", user.getObjectId());

						HomeActivity.userDTO.id = user.getObjectId();
						// The photo is decoded again from the file on disk, so the in-memory
						// profile matches what is uploaded.
						HomeActivity.userDTO.photo = getProfilePhoto(1);
						HomeActivity.userDTO.setLogged(true);
						HomeActivity.userDTO
								.setAbout(tvAbout.getText().toString());
						HomeActivity.userDTO
								.setName((String) user.get("nome"));
						// The file save and the user save both run in the background with no
						// callback, so step 3 may open before either finishes.
						file.saveInBackground();
						user.put("foto_perfil", file);
						user.saveInBackground();
						easyTracker
								.send(MapBuilder.createEvent("Perfil",
										"Cadastro", "Comum", null).build());
						startActivity(i);
					} else {

						// A server message containing "already" is shown as an email-in-use alert.
						// Every failure hides the waiting label so the user can try again.
						boolean email = (e.getMessage()).contains("already");
						if (email) {
							Crouton.makeText(getActivity(),
									"Problemas ao criar usuário: email já utilizado.", Style.ALERT).show();
						}
						((TextView) mainView
								.findViewById(R.id.waitingphoto))
								.setVisibility(View.GONE);

						e.printStackTrace();
					}
				}
			});
		} catch (Exception e1) {

			// A missing photo file lands here, and so does any other failure thrown before the
			// background sign-up starts.
			if (e1 instanceof FileNotFoundException) {
				Crouton.makeText(getActivity(),
						"Foto é obrigatória", Style.ALERT).show();
			}
			boolean email = (e1.getMessage()).contains("already");
			if (email) {
				Crouton.makeText(getActivity(),
						"Problemas ao criar usuário:", Style.ALERT).show();
			}
			((TextView) mainView.findViewById(R.id.waitingphoto))
					.setVisibility(View.GONE);

			e1.printStackTrace();
			ParseUser.logOut();

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This is the single path the whole sign-up flow shares for the profile photo.
		pathPhoto = Environment.getExternalStorageDirectory()
				+ "/ACariocaTemp/profile.jpg";
		mainView = inflater.inflate(
				br.com.zalranor.acarioca.R.layout.activity_connect_step2,
				container, false);
		Parse.initialize(mainView.getContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		easyTracker = EasyTracker.getInstance(mainView.getContext());
		list = (ListView) mainView.findViewById(R.id.list);
		edittext = (EditText) mainView.findViewById(R.id.tvCity);
		
		tvAbout = (EditText) mainView.findViewById(R.id.tvAbout);
		textCounter = (TextView) mainView.findViewById(R.id.textCounter);
		
		tvAbout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// This fires when the counter reads exactly "0", meaning 106 characters are used.
				// A touch on the full about field then moves focus to the city field. A counter of
				// "10" fails the length check.
				if(textCounter.getText().length()==1 && textCounter.getText().toString().contains("0")){
					edittext.requestFocus();
				}
				return false;
			}
		});
		// keeps the about text within 106 characters and shows how many are left
		TextWatcher txwatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The counter shows 106 minus the length. For example, 100 characters show
					// "6".
					textCounter.setText(""+(106 - s.length()));
					if(106 - s.length()==0)
						edittext.requestFocus();
					else if(106 - s.length()<0){
						edittext.requestFocus();
						// Each setText fires onTextChanged again, so pasting text that reaches 109
						// characters trims one character per call (108, 107, 106). It stops once
						// the 0 branch is reached.
						tvAbout.setText(tvAbout.getText().toString().substring(0,tvAbout.getText().toString().length()-1));
					}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		};
		tvAbout.addTextChangedListener(txwatcher);
		
		im = (ImageView) mainView
				.findViewById(R.id.navmenuprofile_photo);
		// Tapping the photo opens the camera or gallery chooser.
		im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();

			}

		});

		// Until a photo is chosen, the placeholder person icon is shown, cut to the same rounded
		// shape.
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_hide_person);
		Drawable photo = UtilManager.getRoundedShape(largeIcon);
		im.setBackgroundDrawable(photo);

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);

		return mainView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.perfil, menu);
		
		MenuItem menuItem = menu.findItem(R.id.action_settings);
	    CharSequence menuTitle = menuItem.getTitle();
	    // The span covers the whole title, so the entire action_settings label is drawn in the
	    // light grey.
	    SpannableString styledMenuTitle = new SpannableString(menuTitle);
	    styledMenuTitle.setSpan(new ForegroundColorSpan(Color.
	                parseColor("#ededed")), 0, menuTitle.length(), 0);
	    menuItem.setTitle(styledMenuTitle);

		super.onCreateOptionsMenu(menu, inflater);
	}

	private void takePhoto() {

		final CharSequence[] items = { getString(R.string.take_photo),
				getString(R.string.choose_from_library), "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(
				mainView.getContext());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// The choice is matched by label text, so the labels must stay distinct.
				if (items[item].equals(getString(R.string.take_photo))) {

					takePhoto2();

				} else if (items[item].equals(getString(R.string.choose_from_library))) {
					// This is launched from the fragment with request code 1, so the result comes
					// back through onActivityResult's gallery branch.
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							1);

				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	public void takePhoto2() {
		takePhoto = true;
		// The camera writes straight into the shared temp file. The folder is created before
		// launch, because the camera cannot write into a missing directory.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = new File(Environment.getExternalStorageDirectory(),
				"/ACariocaTemp/profile.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
		File folder = new File(Environment.getExternalStorageDirectory()
				+ "/ACariocaTemp");
		if (!folder.exists()) {
			folder.mkdir();
		}
		imageUri = Uri.fromFile(photo);
		// This is started on the activity with code 100, which onActivityResult treats as the
		// camera result.
		getActivity().startActivityForResult(intent, 100);

	}

	public String getPath(Uri uri, Activity activity) {
		// This looks up the file-system path of a media-store URI by reading the DATA column of
		// the first row. The activity manages the cursor's lifecycle.
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = activity
				.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or camera leaves the photo as it was. Any other result that is not
		// code 100 and carries data is treated as a gallery pick. Code 100, or a null intent,
		// falls through to reading the camera file on disk.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode != 100 && data != null) {

			IS_GALLERY = true;

			Uri selectedImageUri = data.getData();
			String tempPath = getPath(selectedImageUri, getActivity());
			BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

			Bitmap bm = BitmapFactory.decodeFile(tempPath,
					btmapOptions);
			// A picked file that is not an image leaves the photo as it was.
			if (bm == null) {
				return;
			}
			// The image is forced to 200x200 whatever its aspect ratio, so a 400x300 picture is
			// stretched vertically.
			bm = Bitmap.createScaledBitmap(bm, 200, 200, true);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The bitmap goes through PNG encoding and is decoded back before the rounded shape is
			// cut.
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bm = BitmapFactory.decodeByteArray(bos.toByteArray(), 0,
					bos.toByteArray().length);
			Drawable photo = UtilManager.getRoundedShape(bm);
			im.setBackgroundDrawable(photo);
			File p = new File(Environment.getExternalStorageDirectory(),
					"/ACariocaTemp/profile.jpg");
			// The old file is removed before the new image is written in its place; the folder is
			// created if no photo was taken before.
			if (p.exists()) {
				p.delete();

			}
			p.getParentFile().mkdirs();

			// Copying the gallery image into the temp file lets saveUser upload the gallery pick
			// and the camera shot the same way.
			writeToFile(bm);

			HomeActivity.userDTO.photo = UtilManager
					.getRoundedShape(bm);

		} else {
			
			IS_GALLERY = false;
			// The camera file is decoded, oriented and rounded. The rounded bitmap is then written
			// back over the same file, so the uploaded photo is the reduced, rounded version.
			Drawable photo = getProfilePhoto(2);
			im.setBackgroundDrawable(photo);
			HomeActivity.userDTO.photo = photo;
			Bitmap bitmap = ((BitmapDrawable) photo).getBitmap();
			writeToFile(bitmap);

		}

	}

	private void writeToFile(Bitmap bmp) {

		FileOutputStream out;
		try {
			out = new FileOutputStream(
					Environment.getExternalStorageDirectory()
							+ "/ACariocaTemp/profile.jpg");

			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public Drawable getProfilePhoto(int type) {
		// This reads the shared temp file at one-third sampling to save memory, sends the bitmap
		// and its path through UtilManager.fixOrientation, and returns the rounded drawable.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inSampleSize = 3;
		options.inPreferQualityOverSpeed = false;
		Bitmap largeIcon = BitmapFactory.decodeFile(
				Environment.getExternalStorageDirectory()
						+ "/ACariocaTemp/profile.jpg", options);
		return UtilManager.getRoundedShape(UtilManager.fixOrientation(
				largeIcon, Environment.getExternalStorageDirectory()
						+ "/ACariocaTemp/profile.jpg"));
	}
}

/*
 * Drives sign-in, sign-up, password reset and the Facebook and Twitter entries under Robolectric,
 * against a backend reset before each test. Tests start from a guest home and open the login from
 * the drawer's connect row. Each screen leads to the next by building, with start, the activity
 * its intent names, then typing into fields and clicking. The checks cover dialogs, toasts,
 * Crouton messages, saved user fields and the user linked to the installation. ProfileTest imports
 * the drawer, start, type and dialogMessage helpers from here. Camera and gallery results are
 * simulated by writing files to external storage and registering a content cursor.
 */
package br.com.zalranor.acarioca.account;

import static br.com.zalranor.acarioca.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.zalranor.acarioca.Backend;
import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.ChangePassActivity;
import br.com.zalranor.acarioca.activity.ConnectActivity;
import br.com.zalranor.acarioca.activity.ConnectActivityStep2;
import br.com.zalranor.acarioca.activity.ConnectActivityStep3;
import br.com.zalranor.acarioca.activity.EsqueceuSenhaActivity;
import br.com.zalranor.acarioca.activity.HomeActivity;
import br.com.zalranor.acarioca.activity.LoginActivity;
import br.com.zalranor.acarioca.drawer.NavDrawerItem;
import br.com.zalranor.acarioca.drawer.NavMenuProfile;
import br.com.zalranor.acarioca.dto.UserDTO;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;
import br.com.zalranor.acarioca.twitter.TwitterActivity;

import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Sign-in, sign-up, password reset, Facebook and Twitter sign-in, the signed-in drawer. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Decoded image bytes, used as the saved profile photo and as the file the simulated camera or
	 * gallery leaves behind.
	 */
	static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

	@Before
	public void setUp() {
		Backend.reset();
	}

	/** The drawer once the categories have loaded. */
	static ListView drawer(HomeActivity home) {
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		// Row 1 reads "Início" only once the drawer's rows have loaded. The type check comes first
		// so the cast cannot throw.
		Backend.waitFor(() -> drawer.getAdapter().getCount() > 1 && drawer.getAdapter().getItem(1) instanceof NavDrawerItem
				&& "Início".equals(((NavDrawerItem) drawer.getAdapter().getItem(1)).getLabel()));
		return drawer;
	}

	static NavDrawerItem row(ListView drawer, int position) {
		// A negative position counts from the end: with 5 rows, -1 gives 5 + (-1) = 4, the last
		// row.
		return (NavDrawerItem) drawer.getAdapter().getItem(position < 0 ? drawer.getAdapter().getCount() + position : position);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertNotNull(intent);
		// Checks that the intent targets the expected class before building it, so a wrong
		// navigation fails here with a clear message.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create through resume, so the returned activity is ready for clicks.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Home as a guest, then the drawer's connect row. */
	static LoginActivity openLogin() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView drawer = drawer(home);
		// Row 0 is inflated with getView to reach its label, which handles the click.
		View connect = drawer.getAdapter().getView(0, null, drawer);
		connect.findViewById(R.id.navmenuiprofile_label).performClick();
		return start(LoginActivity.class, shadowOf(home).getNextStartedActivity());
	}

	static ParseUser user(String nome, String sobre) throws Exception {
		ParseUser user = Backend.signUp(nome);
		ParseFile foto = new ParseFile("profile.jpg", PNG);
		// The file is saved before it is put on the user, so the user save refers to a stored
		// file.
		foto.save();
		user.put("foto_perfil", foto);
		user.put("sobre", sobre);
		user.save();
		return user;
	}

	static String installationUser() throws Exception {
		String id = ParseInstallation.getCurrentInstallation().getInstallationId();
		// Queries the installations over REST by the current installation id, with the where JSON
		// URL-encoded. Tests look for a user's objectId in the raw reply.
		return Backend.request("GET", "installations?where=" + java.net.URLEncoder.encode("{\"installationId\":\"" + id + "\"}", "UTF-8"), null);
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown. Otherwise it returns the latest
		// dialog's message, even if that dialog was shown by an earlier step.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void emailSignInLinksTheInstallationAndShowsTheSignedInDrawer() throws Exception {
		ParseUser ana = user("Ana Lima", "Gosta de praia");
		ParseUser.logOut();
		LoginActivity login = openLogin();

		type(login, R.id.tvEmail, ana.getEmail());
		// Sign-in is triggered by the keyboard's done action on the password field, on the next
		// line.
		type(login, R.id.tvPass, "errada");
		((EditText) login.findViewById(R.id.tvPass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Backend.waitFor(() -> "Problemas ao realizar o login".equals(dialogMessage()));
		// A failed sign-in must not start any activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.tvPass, "secret");
		((EditText) login.findViewById(R.id.tvPass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent home = next(login);
		// The home intent must carry FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing home
		// are cleared.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Signing in links the installation to the user, so the raw installation reply must come
		// to hold the user's id.
		Backend.waitFor(() -> installationUser().contains(ana.getObjectId()));

		ListView drawer = drawer(start(HomeActivity.class, home));
		// In a signed-in drawer, row 0 is the profile header with name, about and photo, and the
		// last row is the sign-out row.
		NavMenuProfile profile = (NavMenuProfile) row(drawer, 0);
		assertEquals("Ana Lima", profile.getLabel());
		assertEquals("Gosta de praia", profile.getAbout());
		assertNotNull(profile.getPhoto());
		assertEquals("Sair", row(drawer, -1).getLabel());
	}

	@Test
	public void signUpSavesTheThreeStepsAndOpensTheProfile() throws Exception {
		LoginActivity login = openLogin();
		// tvEntre starts the first sign-up step.
		login.findViewById(R.id.tvEntre).performClick();
		ConnectActivity step1 = start(ConnectActivity.class, shadowOf(login).getNextStartedActivity());
		// A unique address keeps reruns from hitting an email that is already registered.
		String email = Backend.unique("bia") + "@example.com";
		type(step1, R.id.tvNome, "Bia Souza");
		type(step1, R.id.tvEmail, email);
		type(step1, R.id.tvSenha, "secret");
		step1.findViewById(R.id.btProximo).performClick();
		ConnectActivityStep2 step2 = start(ConnectActivityStep2.class, shadowOf(step1).getNextStartedActivity());

		type(step2, R.id.tvAbout, "Carioca da gema");
		// The typed about text has 15 characters, and the counter is expected to read 91.
		assertEquals("91", ((TextView) step2.findViewById(R.id.textCounter)).getText().toString());
		type(step2, R.id.tvCity, "Niterói");
		Crouton.cancelAllCroutons(); // earlier tests' messages would hold its queue
		// The settings menu item acts as the step's next action. Without a photo it starts nothing
		// and shows the required-photo message.
		shadowOf(step2).clickMenuItem(R.id.action_settings);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no photo, no sign-up", shadowOf(step2).getNextStartedActivity());
		Backend.waitFor(() -> findText(step2.getWindow().getDecorView(), "Foto é obrigatória"));

		step2.findViewById(R.id.navmenuprofile_photo).performClick();
		// Item 0 of the photo dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(step2).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The test writes the photo where the step expects the camera to save it, then reports
		// RESULT_OK with no data.
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "ACariocaTemp/profile.jpg"));
		out.write(PNG);
		out.close();
		shadowOf(step2).receiveResult(camera, Activity.RESULT_OK, null);
		// With a photo, the same next action saves the user and moves to step 3. The profile
		// fields and the uploaded photo are then checked on the server.
		shadowOf(step2).clickMenuItem(R.id.action_settings);
		Intent toStep3 = next(step2);
		assertEquals("Carioca da gema", HomeActivity.userDTO.getAbout());
		ParseUser saved = ParseUser.getCurrentUser();
		Backend.waitFor(() -> ParseUser.getQuery().get(saved.getObjectId()).getParseFile("foto_perfil") != null);
		ParseUser bia = ParseUser.getQuery().get(saved.getObjectId());
		assertEquals("Bia Souza", bia.getString("nome"));
		assertEquals("Carioca da gema", bia.getString("sobre"));
		assertEquals("Niterói", bia.getString("cidade"));

		// Index 1 of the sex spinner below is expected to be saved as "Feminino".
		ConnectActivityStep3 step3 = start(ConnectActivityStep3.class, toStep3);
		((Spinner) step3.findViewById(R.id.spSex)).setSelection(1);
		step3.findViewById(R.id.tvDataNascimento).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is the fifth month.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The done action on the phone field finishes sign-up and opens the own profile with isMe
		// set.
		type(step3, R.id.tvTelefone, "21999990000");
		((EditText) step3.findViewById(R.id.tvTelefone)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent profile = next(step3);
		assertEquals(TabPerfilActivity.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getBooleanExtra("isMe", false));
		Backend.waitFor(() -> {
			ParseUser u = ParseUser.getQuery().get(saved.getObjectId());
			return "Feminino".equals(u.getString("sexo")) && u.getDate("nascimento") != null && "21999990000".equals(u.getString("telefone"));
		});
		// The action bar's next button also leads to the own profile.
		step3.getActionBar().getCustomView().findViewById(R.id.ab_next).performClick();
		assertEquals(TabPerfilActivity.class.getName(), next(step3).getComponent().getClassName());
		Backend.waitFor(() -> installationUser().contains(saved.getObjectId()));

		Crouton.cancelAllCroutons(); // its queue would hold the next message until the shown ones time out
		// Submitting step 2 again reuses the email that was just registered, so it must now be
		// refused as already used.
		shadowOf(step2).clickMenuItem(R.id.action_settings);
		Backend.waitFor(() -> findText(step2.getWindow().getDecorView(), "email já utilizado."));
	}

	static boolean findText(View view, String text) {
		// Searches the view tree depth-first for any TextView whose text contains the given text.
		// Crouton messages are found this way inside the decor view.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (findText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void passwordResetIsMailedAndAnEmptyEmailIsRefused() throws Exception {
		ParseUser caio = Backend.signUp("Caio");
		ParseUser.logOut();
		LoginActivity login = openLogin();
		// tvTermos opens the password reset screen.
		login.findViewById(R.id.tvTermos).performClick();
		EsqueceuSenhaActivity reset = start(EsqueceuSenhaActivity.class, shadowOf(login).getNextStartedActivity());

		reset.findViewById(R.id.btEnviar).performClick();
		// An empty email is refused before any request is sent.
		assertEquals("Informe o seu e-mail.", dialogMessage());
		type(reset, R.id.tvEmail, caio.getEmail());
		reset.findViewById(R.id.btEnviar).performClick();
		Backend.waitFor(() -> "Enviamos um e-mail para você criar uma nova senha.".equals(dialogMessage()));
		// Once the reset is sent, the mails record must name the user's email.
		assertTrue(Backend.stub("mails").contains(caio.getEmail()));
	}

	@Test
	public void facebookSignInEndsOnTheSignedInHomeWhenTheGraphIsUnreachable() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.facebook_button).performClick();
		// The Facebook button signs in and starts home, and the progress dialog must be dismissed
		// by then.
		Intent home = next(login);
		assertFalse(LoginActivity.pd.isShowing());
		ParseUser user = ParseUser.getCurrentUser();
		assertTrue(user.isLinked("facebook"));
		Backend.waitFor(() -> installationUser().contains(user.getObjectId()));

		HomeActivity signedIn = start(HomeActivity.class, home);
		// Home then fails to reach the Graph API and shows a toast, while the drawer still ends
		// with the signed-in sign-out row.
		Backend.waitFor(() -> "Ops! Ocorreu um erro na API do Facebook!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sair", row(drawer(signedIn), -1).getLabel());
	}

	@Test
	public void twitterSignInEndsInItsCancelBranchWhenTwitterIsUnreachable() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.twitter_button).performClick();
		TwitterActivity twitter = start(TwitterActivity.class, shadowOf(login).getNextStartedActivity());
		// The Twitter screen finishes through its cancel branch, leaving no signed-in user and
		// starting nothing.
		Backend.waitFor(twitter::isFinishing);
		assertNull(ParseUser.getCurrentUser());
		assertNull(shadowOf(twitter).getNextStartedActivity());
	}

	@Test
	public void sairSignsOutAndShowsTheGuestDrawer() {
		Backend.signUp("Dora");
		HomeActivity.userDTO = new UserDTO(true, "Dora", null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView drawer = drawer(home);
		// The sign-out row is the last one, so its index is the count minus one.
		int sair = drawer.getAdapter().getCount() - 1;
		assertEquals("Sair", row(drawer, sair).getLabel());

		// Clicking it logs out and starts a new home. That home shows the guest connect row and no
		// sign-out row.
		drawer.performItemClick(drawer.getAdapter().getView(sair, null, drawer), sair, sair);
		assertNull(ParseUser.getCurrentUser());
		drawer = drawer(start(HomeActivity.class, shadowOf(home).getNextStartedActivity()));
		assertEquals("Conecte-se", row(drawer, 0).getLabel());
		assertEquals(NavMenuProfile.PROFILE_TYPE_NOT_LOGGED, row(drawer, 0).getType());
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			assertFalse("Sair".equals(row(drawer, i).getLabel()));
	}

	/** What the gallery answers for a pick: a document Uri whose DATA column names the picked file. */
	static Intent picked(Activity activity, String name, byte[] content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		// %3A is the encoded colon of a media document id. The cursor below answers this Uri with
		// the file's path in the DATA column.
		Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + name);
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
		cursor.setResults(new Object[][] { { file.getPath() } });
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		return new Intent().setData(uri);
	}

	static ConnectActivityStep2 step2() {
		// The user is signed out, and step 2 is built directly with the extras step 1 would pass.
		HomeActivity.userDTO = new UserDTO(false, null, null);
		return Robolectric.buildActivity(ConnectActivityStep2.class, new Intent(RuntimeEnvironment.getApplication(), ConnectActivityStep2.class)
				.putExtra("email", Backend.unique("gil") + "@example.com").putExtra("senha", "secret")).setup().get();
	}

	/** Taps the photo and picks the dialog's item (0 camera, 1 gallery); the intent it starts. */
	static Intent photo(ConnectActivityStep2 step2, int item) {
		step2.findViewById(R.id.navmenuprofile_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(step2).getNextStartedActivity();
	}

	@Test
	public void step2CameraOrGalleryCancelledBeforeAnyPhotoLeavesNoPhoto() {
		ConnectActivityStep2 step2 = step2();
		// Camera and gallery are both cancelled, so no temp photo file may be left.
		shadowOf(step2).receiveResult(photo(step2, 0), Activity.RESULT_CANCELED, null);
		shadowOf(step2).receiveResult(photo(step2, 1), Activity.RESULT_CANCELED, null);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ACariocaTemp/profile.jpg").exists());
	}

	@Test
	public void step2SavesAGalleryPhotoWhenNoPhotoWasEverTaken() throws Exception {
		ConnectActivityStep2 step2 = step2();
		// The temp directory does not exist yet, so saving the gallery photo must create it.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ACariocaTemp").exists());
		shadowOf(step2).receiveResult(photo(step2, 1), Activity.RESULT_OK, picked(step2, "praia.png", PNG));
		// The picked file ends up at the temp profile path, and next then reaches step 3.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ACariocaTemp/profile.jpg").exists());
		shadowOf(step2).clickMenuItem(R.id.action_settings);
		assertEquals(ConnectActivityStep3.class.getName(), next(step2).getComponent().getClassName());
	}

	@Test
	public void aNewPasswordTheServerDoesNotSaveIsNotReportedAsSaved() throws Exception {
		Backend.signUp("Caio");
		ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		type(change, R.id.tvPass, "secret");
		type(change, R.id.tvNewPass, "nova-1");
		type(change, R.id.tvCheckNewPass, "nova-1");
		change.findViewById(R.id.btChangePass).performClick();
		// Runs what is already queued. The loop below then exits as soon as the main looper has
		// work queued again, or after 10 seconds.
		shadowOf(Looper.getMainLooper()).idle();
		// the sign-in with the current password has answered; the network goes before its callback saves
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		Backend.offline();
		// The failed save must show its own error dialog, not the success one.
		Backend.waitFor(() -> "Não foi possível salvar a nova senha.".equals(dialogMessage()));
	}
}

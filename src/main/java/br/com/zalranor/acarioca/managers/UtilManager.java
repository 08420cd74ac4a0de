/*
 * Static helpers with no instance state. The language choice is kept in the "Carioca" preferences
 * and applied to the context's resources; there are also text truncation, an OK dialog, and photo
 * helpers. The profile photo goes from the current ParseUser's foto_perfil file to a fixed
 * external-storage path through updateProfilePhoto, and comes back through getProfilePhoto, which
 * decodes the file, turns it upright from its EXIF data and cuts it to a circle.
 * updateProfilePhoto writes in the background, so a read made before that write ends finds the
 * earlier file or none.
 */
package br.com.zalranor.acarioca.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;

import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Helpers shared by the screens: the chosen language, text cuts, dialogs and the profile photo.
 */
public class UtilManager {

	private static final String PREFS = "Carioca";
	private static final String LANGUAGE = "language";

	/**
	 * Built on every call from the external-storage root, so reads and writes always meet at the
	 * same file.
	 */
	private static String profilePhotoPath() {
		return Environment.getExternalStorageDirectory() + "/ACariocaTemp/profile.jpg";
	}

	/** The language the user chose, "pt" or "en"; null before any choice. */
	public static String retrieveLanguageFromUser(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LANGUAGE, null);
	}

	/** Keeps the choice and shows the app's texts in that language. */
	public static void setLanguageChoose(Context context, String language) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).commit();
		Resources res = context.getResources();
		// Works on a copy so the live configuration object is not changed before
		// updateConfiguration applies the new locale to these resources.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = new Locale(language);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static String truncaTexto(String texto, int tamanho, String sufixo) {
		// Example: truncaTexto("Copacabana", 4, "...") gives "Copa...". A text exactly tamanho
		// long comes back unchanged, and texto must not be null.
		if (texto.length() > tamanho) {
			return texto.substring(0, tamanho) + sufixo;
		}
		return texto;
	}

	public static void dialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static Drawable getRoundedShape(Bitmap source) {
		if (source == null) {
			return null;
		}
		// The square's side is the shorter dimension. The shader draws the source from its
		// top-left corner, so a 200x300 bitmap gives a 200x200 circle cut from its top 200 rows.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(target).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return new BitmapDrawable(Resources.getSystem(), target);
	}

	/** Turns the bitmap upright as the photo's EXIF orientation says. */
	public static Bitmap fixOrientation(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return null;
		}
		// Stays 0 for the normal orientation and for any EXIF value other than the three
		// rotations, and the bitmap then comes back as it is.
		int degrees = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			// An unreadable file or EXIF block leaves the photo unrotated instead of failing.
			return bitmap;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Returns a new bitmap. For 90 or 270 degrees the width and height swap, for example
		// 4000x3000 becomes 3000x4000.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The signed-in user's photo, as updateProfilePhoto saved it, rounded. */
	public static Drawable getProfilePhoto() {
		// decodeFile gives null when no photo has been saved yet. fixOrientation and
		// getRoundedShape both pass null through, so the result is then null.
		Bitmap photo = BitmapFactory.decodeFile(profilePhotoPath());
		return getRoundedShape(fixOrientation(photo, profilePhotoPath()));
	}

	/** Saves the signed-in user's foto_perfil where getProfilePhoto reads it. */
	public static void updateProfilePhoto() {
		ParseUser user = ParseUser.getCurrentUser();
		// Without a current user or a foto_perfil file nothing happens, and any photo saved
		// earlier stays on disk.
		if (user == null || user.getParseFile("foto_perfil") == null) {
			return;
		}
		ParseFile foto = user.getParseFile("foto_perfil");
		foto.getDataInBackground(new GetDataCallback() {
			@Override
			public void done(byte[] data, ParseException e) {
				if (e != null) {
					e.printStackTrace();
					return;
				}
				File file = new File(profilePhotoPath());
				// Creates the ACariocaTemp folder on the first save. Each later save overwrites
				// profile.jpg.
				file.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/** Downloads an image and returns it as JPEG bytes of the given quality; null on failure. */
	public static byte[] getImageFromURL(String url, int quality) {
		try {
			// A blocking network read, so this method must run off the main thread, where Android
			// rejects network calls.
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null when the bytes are not an image it can read.
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// quality runs from 0 to 100, and lower values give smaller, coarser JPEG bytes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Drawable getPhotoByByteArray(byte[] data) {
		if (data == null) {
			return null;
		}
		// Bytes that do not decode give a null bitmap, and therefore a null drawable.
		return getRoundedShape(BitmapFactory.decodeByteArray(data, 0, data.length));
	}
}

package br.com.zalranor.acarioca.activity;

import android.os.Bundle;

import br.com.zalranor.acarioca.fragment.PerfilFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * The older profile screen, host of PerfilFragment. friendUser is the user of the "id" extra, read
 * by the fragment's queries when isMe is false. Its pager holds SherlockFragments (test/TestFragment).
 */
public class PerfilActivity extends SherlockFragmentActivity {

	public static ParseUser friendUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("id");
		friendUser = id != null ? ParseObject.createWithoutData(ParseUser.class, id) : null;
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PerfilFragment()).commit();
		}
	}
}

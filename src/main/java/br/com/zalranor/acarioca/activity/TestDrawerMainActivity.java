/*
 * Loads one ParseUser by a fixed object id. Once it arrives, builds a query for "Atividade" rows
 * of type "amizade" whose "conteudo" is not "pedido" and whose "amigo" is that user. The two
 * asynchronous steps run in order, because the activity query is built only inside the user
 * callback. The final find callback receives the matching rows and does nothing with them.
 */
package br.com.zalranor.acarioca.activity;

import android.app.Activity;
import android.os.Bundle;

import br.com.zalranor.acarioca.managers.StringsManager;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class TestDrawerMainActivity extends Activity implements StringsManager {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Parse has to be initialized before any query below runs.
		Parse.initialize(this.getApplicationContext(), "YOUR_PARSE_APPLICATION_ID",
				"YOUR_PARSE_CLIENT_KEY");

		ParseQuery<ParseUser> queryUser = ParseUser.getQuery();

		queryUser.getInBackground("8OMwRulg8a",
				new GetCallback<ParseUser>() {

					public void done(final ParseUser user, ParseException e) {
						ParseQuery<ParseObject> queryFind = ParseQuery
								.getQuery("Atividade");
						queryFind.whereEqualTo(
								"amigo", user);
						queryFind
								.whereEqualTo("tipo", "amizade");
						queryFind.whereNotEqualTo("conteudo", "pedido");
						queryFind.include("usuario");

						ParseQuery<ParseObject> queryOther = ParseQuery
								.getQuery("Atividade");
						queryOther
								.whereEqualTo("usuario", user);
						queryOther
								.whereEqualTo("tipo", "amizade");
						queryOther.whereNotEqualTo("conteudo", "pedido");
						queryOther.include("amigo");
						// Drops rows whose "usuario" also appears as "amigo" in the user's own
						// matching activities, so only one-sided friendship records remain.
						queryFind.whereDoesNotMatchKeyInQuery(
								"usuario", "amigo", queryOther);
						queryFind
								.findInBackground(new FindCallback<ParseObject>() {

									public void done(List<ParseObject> friends,
											ParseException e) {
									}
								});
					}
				});

	}

}

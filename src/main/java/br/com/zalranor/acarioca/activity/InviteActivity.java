package br.com.zalranor.acarioca.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.adapter.FriendAdapterSelectInvite;
import br.com.zalranor.acarioca.util.QueryParseBuilder;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * Invites friends to the place of the nomeEstab extra: lists the user's friends (those the user
 * follows, request accepted), who can be ticked.
 */
public class InviteActivity extends Activity {

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);

		setTitle(getIntent().getStringExtra("nomeEstab"));

		list = (ListView) findViewById(R.id.list);

		ParseQuery<ParseObject> query = new QueryParseBuilder().getFollowedByMe(ParseUser.getCurrentUser());
		query.whereEqualTo("conteudo", "");
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> friends, ParseException e) {
				if (e == null) {
					list.setAdapter(new FriendAdapterSelectInvite(InviteActivity.this, friends));
				} else {
					e.printStackTrace();
				}
			}
		});
	}
}

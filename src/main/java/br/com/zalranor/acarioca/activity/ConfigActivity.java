package br.com.zalranor.acarioca.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.fragment.LanguageOptionFragment;
import br.com.zalranor.acarioca.twitter.TwitterLinkActivity;

/**
 * Settings, opened from the own profile's menu: change password, language and link Twitter.
 */
public class ConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		setTitle(R.string.lb_configuracoes);

		findViewById(R.id.tvAlterarSenha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConfigActivity.this, ChangePassActivity.class));
			}
		});
		findViewById(R.id.tvIdioma).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConfigActivity.this, LanguageOptionFragment.class));
			}
		});
		findViewById(R.id.tvTwitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConfigActivity.this, TwitterLinkActivity.class));
			}
		});
	}
}

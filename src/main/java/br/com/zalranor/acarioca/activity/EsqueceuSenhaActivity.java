package br.com.zalranor.acarioca.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.managers.UtilManager;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

/**
 * Asks the backend to mail a password reset link to the given email.
 */
public class EsqueceuSenhaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_esqueceu_senha);
		setTitle(R.string.title_esqueceu_senha);

		final EditText tvEmail = (EditText) findViewById(R.id.tvEmail);
		findViewById(R.id.btEnviar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = tvEmail.getText().toString();
				if (email.isEmpty()) {
					UtilManager.dialog(EsqueceuSenhaActivity.this, getString(R.string.title_esqueceu_senha),
							getString(R.string.informe_email));
					return;
				}
				ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							UtilManager.dialog(EsqueceuSenhaActivity.this, getString(R.string.title_esqueceu_senha),
									getString(R.string.email_redefinicao_enviado));
						} else {
							e.printStackTrace();
							UtilManager.dialog(EsqueceuSenhaActivity.this, getString(R.string.title_esqueceu_senha),
									getString(R.string.email_redefinicao_erro));
						}
					}
				});
			}
		});
	}
}

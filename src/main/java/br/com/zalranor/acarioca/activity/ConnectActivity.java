package br.com.zalranor.acarioca.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.zalranor.acarioca.R;

/**
 * Sign-up step 1: name, email and password, handed to step 2 as the extras nome, email and senha.
 */
public class ConnectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);

		final EditText tvNome = (EditText) findViewById(R.id.tvNome);
		final EditText tvEmail = (EditText) findViewById(R.id.tvEmail);
		final EditText tvSenha = (EditText) findViewById(R.id.tvSenha);

		findViewById(R.id.btProximo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConnectActivity.this, ConnectActivityStep2.class);
				i.putExtra("nome", tvNome.getText().toString());
				i.putExtra("email", tvEmail.getText().toString());
				i.putExtra("senha", tvSenha.getText().toString());
				startActivity(i);
			}
		});
	}
}

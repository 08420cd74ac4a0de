package br.com.zalranor.acarioca.activity;

import android.app.Activity;
import android.os.Bundle;

import br.com.zalranor.acarioca.R;

/**
 * The about text.
 */
public class SobreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);
	}
}

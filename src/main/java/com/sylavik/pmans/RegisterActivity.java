/*
 * Collects a name and a phone number from the form and passes both as extras to MainActivity, then
 * closes itself.
 */
package com.sylavik.pmans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
	}

	// Click on the button: MainActivity keeps the registration and sends it to the server
	public void Registra(View v) {
		String nom = ((EditText) findViewById(R.id.nom)).getText().toString().trim();
		String telefon = ((EditText) findViewById(R.id.telefon)).getText().toString().trim();
		// Both values were trimmed, so a field holding only blanks counts as empty. In that case
		// the form stays open, a toast is shown and nothing is sent.
		if (nom.isEmpty() || telefon.isEmpty()) {
			Toast.makeText(this, R.string.falten_dades, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("nom", nom);
		intent.putExtra("telefon", telefon);
		startActivity(intent);
		// Finishing removes the form from the back stack.
		finish();
	}
}

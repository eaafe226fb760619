/*
 * Shows one notice from the extras of the intent that opened it and loads its attached image in
 * the background. It keeps two id lists in the default shared preferences as Gson JSON arrays.
 * Opening the screen adds the notice to arr_vistos, and the star toggles it in arr_fav. The
 * favourite state starts from the KEY_FAV extra, and each toggle is written back at once.
 */
package com.sylavik.pmans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SingleMenuItemActivity extends AppCompatActivity {
	/**
	 * Id of this notice, which is the entry added to or taken out of the stored lists.
	 */
	private String com_PK;
	private boolean favorit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item);

		Intent in = getIntent();
		com_PK = in.getStringExtra(AndroidXMLParsingActivity.KEY_PK);
		((TextView) findViewById(R.id.data)).setText(in.getStringExtra(AndroidXMLParsingActivity.KEY_DATA));
		((TextView) findViewById(R.id.desc)).setText(HtmlCompat.fromHtml(in.getStringExtra(AndroidXMLParsingActivity.KEY_DESC), HtmlCompat.FROM_HTML_MODE_COMPACT));
		((TextView) findViewById(R.id.remitent)).setText(in.getStringExtra(AndroidXMLParsingActivity.KEY_REMITENT));
		((TextView) findViewById(R.id.resposta)).setText(in.getStringExtra(AndroidXMLParsingActivity.KEY_RESPOSTA));
		mostraImatge((ImageView) findViewById(R.id.img), in.getStringExtra(AndroidXMLParsingActivity.KEY_URLIMG));

		// opening it marks it seen
		canviaLlista("arr_vistos", true);
		// Only the exact string "1" counts as a favourite; a null or any other value starts the
		// star off.
		favorit = "1".equals(in.getStringExtra(AndroidXMLParsingActivity.KEY_FAV));
		mostraFavorit();
	}

	public void canviaFavorit(View v) {
		favorit = !favorit;
		canviaLlista("arr_fav", favorit);
		mostraFavorit();
	}

	private void mostraFavorit() {
		((ImageView) findViewById(R.id.fav)).setImageResource(favorit ? R.drawable.fav_ok : R.drawable.ico_miss);
	}

	// Adds or takes out this notice's id in the Gson list that AndroidXMLParsingActivity.getArrayList reads
	private void canviaLlista(String key, boolean afegeix) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Gson gson = new Gson();
		ArrayList<String> llista = gson.fromJson(prefs.getString(key, "[]"), new TypeToken<ArrayList<String>>() {}.getType());
		// The id is removed before it is added, so adding an id that is already listed does not
		// duplicate it. A missing key reads as an empty list.
		llista.remove(com_PK);
		if (afegeix) {
			llista.add(com_PK);
		}
		prefs.edit().putString(key, gson.toJson(llista)).apply();
	}

	// Shows the attached image, when there is one
	static void mostraImatge(final ImageView img, String url) {
		// With no url, the image view is left untouched.
		if (url == null || url.isEmpty()) {
			return;
		}
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... url) {
				try (InputStream in = new URL(url[0]).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download or undecodable data gives null, and the view then keeps its
				// earlier state.
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
					img.setVisibility(View.VISIBLE);
				}
			}
		}.execute(url);
	}
}

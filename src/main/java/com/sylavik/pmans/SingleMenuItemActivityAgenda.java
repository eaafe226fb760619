/*
 * Shows one agenda event from the extras it was opened with: its start date, end date and
 * description. It reads them with AndroidXMLParsingActivityAgenda's keys.
 */
package com.sylavik.pmans;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SingleMenuItemActivityAgenda extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item_agenda);

		Intent in = getIntent();
		((TextView) findViewById(R.id.data)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DATA));
		((TextView) findViewById(R.id.datafi)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DATAFI));
		((TextView) findViewById(R.id.desc)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DESC));
		// Reuses the notices screen's image loader, so an event without an image url leaves the
		// image view as it is.
		SingleMenuItemActivity.mostraImatge((ImageView) findViewById(R.id.img), in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_URLIMG));
	}
}

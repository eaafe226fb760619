/*
 * Shows agenda entries: a background task fetches XML using the search text and a stored
 * registration id. It turns each <agenda> element into a map of start date, end date, description
 * and an optional image link, then binds the maps with a SimpleAdapter into list_item2 rows of the
 * framework list view. Search runs from the Done key or from Buscador. Tapping a row copies its
 * text views into extras for SingleMenuItemActivityAgenda.
 */
package com.sylavik.pmans;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivityAgenda extends AppCompatActivity {
    // All static variables
	static final String KEY_ITEM = "agenda"; // parent node
	/**
	 * Keys are both the XML child tag names and the map keys bound to row views; KEY_URLTXT only
	 * holds a label.
	 */
	static final String KEY_DATA = "data";
	static final String KEY_DATAFI = "datafi";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	static final String KEY_URLTXT = "txt_imatgeadjunta";
	
	/**
	 * Already carries a query parameter, so loadmore appends the others with "&".
	 */
	static final String URL = "http://www.schoolapp.example/app_pmans/xml_agenda.php?usu_pk=666";

	public 		ListView lv;
	private 	String txt_search;
	EditText txtSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);

		// First load uses an empty search, which lists everything the endpoint returns for it.
		new loadmore().execute("");
		
		ListView lv = findViewById(android.R.id.list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {

				// Values come from the row views bound by the SimpleAdapter, which shows an empty
				// string for a key missing from the map, so url_img is empty for entries without
				// an image.
				String desc = ((TextView) myView.findViewById(R.id.descripcio)).getText().toString();
				String data = ((TextView) myView.findViewById(R.id.data)).getText().toString();
				String datafi = ((TextView) myView.findViewById(R.id.datafi)).getText().toString();
				String urlimg = ((TextView) myView.findViewById(R.id.url_img)).getText().toString();

				
				// Starting single item activity
				Intent in = new Intent(getApplicationContext(),SingleMenuItemActivityAgenda.class);
				in.putExtra(KEY_DATA, data);
				in.putExtra(KEY_DATAFI, datafi);
				in.putExtra(KEY_DESC, desc);
				in.putExtra(KEY_URLIMG, urlimg);

				
				startActivity(in);
				
			}
		});


        txtSearch = findViewById(R.id.txtSearch);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action runs a search; other actions return false for default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String txt_search = txtSearch.getText().toString();
                    new loadmore().execute(txt_search);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
	}

	//Getter
	public String gettxtSearch(){
		return txt_search;
	}

	//Click ok to fascer el buscador MENU
	public void Buscador(View v) {
		txtSearch = findViewById(R.id.txtSearch);
		String txt_search = txtSearch.getText().toString();
		Log.i("txt_search", txt_search);
		new loadmore().execute(txt_search);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

	}

	private class loadmore extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
		private String parameter;

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... msg) {
			String txt_search_encoded = null;
			// Must be non-null because URLEncoder.encode throws on null; every caller passes "" or
			// the field's text.
			parameter = msg[0];
			Log.i("AQUIIII", parameter);


			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
            // Stored registration_id, appended to the query as stored; empty when unset.
            String device_id = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("registration_id", "");
            try {
                // ISO-8859-1 percent-encoding, e.g. "é" becomes "%E9" and a space becomes "+".
                txt_search_encoded = URLEncoder.encode(parameter, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
			String xml = parser.getXmlFromUrl(URL + "&reg_id=" + device_id + "&txt_search=" + txt_search_encoded); // getting XML from URL

            Log.i("CRIDA", URL + "&reg_id=" + device_id + "&txt_search=" + txt_search_encoded);

            try {
                // Maps each char back to one ISO-8859-1 byte and decodes with the platform default
                // charset, e.g. "Ã©" gives bytes C3 A9, which decode to "é".
                xml = new String(xml.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


			Document doc = parser.getDomElement(xml); // getting DOM element

			// recollim la info del XML parsejat
			NodeList nl = doc.getElementsByTagName(KEY_ITEM);
			// looping through all item nodes <agenda>
			for (int i = 0; i < nl.getLength(); i++) {

				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
				map.put(KEY_DATAFI, parser.getValue(e, KEY_DATAFI));
				map.put(KEY_DESC, parser.getValue(e, KEY_DESC));

				// only when there is an attached image
				if (parser.getValue(e, KEY_URLIMG).length() > 0) {
					map.put(KEY_URLTXT, "(imagen adjunta)");
					map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG)); // url imatge
				}

				Log.i("DADES",parser.getValue(e, KEY_DATA)  + " " + parser.getValue(e, KEY_DATAFI)  + " " + parser.getValue(e, KEY_DESC) + " " + parser.getValue(e, KEY_URLIMG));
				// adding HashList to ArrayList
				menuItems.add(map);
			}
			return menuItems;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems) {
			super.onPostExecute(menuItems);
			// LLISTAT
			try {
				// fem un adapter, passant el propi objecte XMLParsingActivity en
				// la posicio 1
				SimpleAdapter adapter = new SimpleAdapter(
						AndroidXMLParsingActivityAgenda.this,
						menuItems,
						R.layout.list_item2,
						new String[] { KEY_DESC, KEY_DATA, KEY_DATAFI, KEY_URLIMG, KEY_URLTXT },
						new int[] {
								R.id.descripcio,
								R.id.data,
								R.id.datafi,
								R.id.url_img,
								R.id.txt_imatgeadjunta

						});
				// Obté l'objecte ListView que ja existeix al layout
				ListView  system_listview = findViewById(android.R.id.list);
			
				// Establiex el nou adapter
				system_listview.setAdapter(adapter);
			} catch (NullPointerException e) {
				// A NullPointerException while building or attaching the adapter is only logged,
				// and the previous list stays shown.
				e.printStackTrace();
			}
		}
	}

}

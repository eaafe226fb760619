/*
 * Fetches the message list for the stored phone number from the school server in a background
 * task. It turns each <missatge> element into a map of its date, sender and description, then
 * binds the list to the screen's ListView on the main thread. The number is read from the default
 * shared preferences under the key telefon.
 */
package com.sylavik.pmans;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivityMessages extends AppCompatActivity {
	// All static variables
	static final String KEY_ITEM = "missatge"; // parent node
	static final String KEY_DATA = "data";
	static final String KEY_REMITENT = "remitent";
	static final String KEY_DESC = "desc";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missatges);

		new loadmore().execute("");
	}

	/**
	 * Runs the network fetch and the XML parsing off the main thread. Its result reaches
	 * onPostExecute, which is the only method here that touches the views.
	 */
	private class loadmore extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... msg) {
			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
			// Uri.encode escapes the stored number for the query string. When no number is saved,
			// the tel parameter is sent empty.
			String telefon = Uri.encode(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("telefon", ""));
			String xml = parser.getXmlFromUrl("http://www.schoolapp.example/app_pmans/xml_missatges.php?usu_pk=666&tel=" + telefon); // getting XML from URL
			try {
				// getXmlFromUrl decodes the bytes as ISO-8859-1, which maps each byte to exactly
				// one char. getBytes with that charset therefore gives back the server's bytes
				// unchanged, and this line decodes them again with the platform default charset,
				// UTF-8 on Android.
				xml = new String(xml.getBytes("ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// looping through all item nodes <missatge>
			NodeList nl = parser.getDomElement(xml).getElementsByTagName(KEY_ITEM);
			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
				map.put(KEY_REMITENT, parser.getValue(e, KEY_REMITENT));
				map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
				menuItems.add(map);
			}
			return menuItems;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems) {
			super.onPostExecute(menuItems);
			SimpleAdapter adapter = new SimpleAdapter(
					AndroidXMLParsingActivityMessages.this,
					menuItems,
					R.layout.list_item_missatge,
					new String[] { KEY_DATA, KEY_REMITENT, KEY_DESC },
					new int[] { R.id.data, R.id.remitent, R.id.descripcio });
			((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
		}
	}
}

/*
 * Loads the notification list from a remote XML feed on a background AsyncTask and shows it in a
 * RecyclerView. Each <comunicat> element becomes a string map, is marked seen or favourite using
 * JSON id lists kept in the default SharedPreferences, and is kept or dropped by the spinner's
 * filter. Search text, a spinner change, pull-to-refresh and onResume each start a new load.
 * Before a reload the layout manager state is saved, and it is restored after the new adapter is
 * attached. Tapping a row copies its text views into extras for SingleMenuItemActivity.
 */
package com.sylavik.pmans;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements the adapter's click listener so that actualitzaLlistat can register this activity and
 * row taps reach onItemClick.
 */
public class AndroidXMLParsingActivity extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener{
    
	// All static variables
	static final String KEY_ITEM = "comunicat"; // parent node
	/**
	 * Most keys serve as the XML child tag read by parser.getValue, the row map key and the Intent
	 * extra name; KEY_VIST and KEY_FAV are computed here rather than read, and KEY_URLTXT only
	 * holds a label.
	 */
	static final String KEY_PK = "id";
	static final String KEY_DATA = "data";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	static final String KEY_URLTXT = "txt_imatgeadjunta";
    static final String KEY_LLEGIT = "llegit";
    static final String KEY_VIST = "vist";
    static final String KEY_REMITENT = "remitent";
    static final String KEY_DEMANARESPOSTA = "demanaresposta";
    static final String KEY_RESPOSTA = "resposta";
    static final String KEY_FAV = "favorit";
    MyRecyclerViewAdapter adapter;
	/**
	 * Last submitted search text; null until a search and set back to null by pull-to-refresh, and
	 * onResume replays it.
	 */
	private String txt_search;
    /**
     * Spinner position read by loadmore on its background thread: 1 keeps seen items, 2 unseen, 3
     * favourites, any other value keeps all.
     */
    private Integer int_filtre = 0;
    private Spinner spinFilter;
	EditText txtSearch;
    SwipeRefreshLayout refreshLayout;
    /**
     * Layout manager state taken before a reload and handed back in actualitzaLlistat; null until
     * the first save.
     */
    private Parcelable recyclerViewState;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
        
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	
        // onPostExecute runs on the main thread only after onCreate returns, so refreshLayout is
        // assigned by the time the task finishes; onResume then starts a second load on first
        // start.
        new loadmore().execute("");

        txtSearch = findViewById(R.id.txtSearch);

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action runs a search; returning false leaves other editor actions
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    txt_search = txtSearch.getText().toString();
                    new loadmore().execute(txt_search);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        spinFilter = findViewById(R.id.spinFilter);
        spinFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A filter change reloads with an empty search so the filter applies to the whole
                // list.
                int_filtre = position;
                ((EditText)findViewById(R.id.txtSearch)).setText("");
                new loadmore().execute("");
                Toast.makeText(getApplicationContext(), R.string.cargando, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Lookup the swipe container view
        refreshLayout= findViewById(R.id.swipeLayout);
        // Shows the spinner until the first load's onPostExecute turns it off.
        refreshLayout.setRefreshing(true);
        // Setup refresh listener which triggers new data loading
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the field makes later onResume calls load the unfiltered list.
                txt_search = null;
                ((EditText)findViewById(R.id.txtSearch)).setText("");
                new loadmore().execute("");
                Toast.makeText(getApplicationContext(), "Carregant...", Toast.LENGTH_SHORT).show();

                RecyclerView rv = findViewById(R.id.rvNumbers);
                // Saved here so that actualitzaLlistat can restore the scroll position once the
                // new adapter replaces the old one.
                recyclerViewState = rv.getLayoutManager().onSaveInstanceState();

            }
        });
	}

    // Getter
    public String gettxtSearch(){
        return txt_search;
    }

    // Click ok to fascer el buscador MENU
    public void Buscador(View v) {
        // Takes the search text from the field, starts a load and hides the keyboard, like the
        // Done action.
        txtSearch = findViewById(R.id.txtSearch);
        txt_search = txtSearch.getText().toString();
        Log.i("txt_search: ", txt_search);
        new loadmore().execute(txt_search);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

        RecyclerView recyclerView = findViewById(R.id.rvNumbers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Save RecyclerView state
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onItemClick(View view, int position) {

        Log.i("TAG", "You clicked number " + adapter.getItem(position) + ", which is at cell position " + position);


        RecyclerView rv = findViewById(R.id.rvNumbers);
        recyclerViewState = rv.getLayoutManager().onSaveInstanceState();
        // Row values come from the row's bound text views, not from the adapter's map; newlines
        // become <br> so the detail screen gets HTML line breaks.
        String desc = ((TextView) view.findViewById(R.id.desc)).getText().toString().replaceAll("\n", "<br>");
        String data = ((TextView) view.findViewById(R.id.datainici)).getText().toString();
        String urlimg = ((TextView) view.findViewById(R.id.url_img)).getText().toString();
        String com_PK = ((TextView) view.findViewById(R.id.com_PK)).getText().toString();
        String llegit = ((TextView) view.findViewById(R.id.llegit)).getText().toString();
        String vist = ((TextView) view.findViewById(R.id.vist)).getText().toString();
        String remitent = ((TextView) view.findViewById(R.id.remitent)).getText().toString();
        String demanaresposta = ((TextView) view.findViewById(R.id.demanaresposta)).getText().toString();
        String resposta = ((TextView) view.findViewById(R.id.resposta)).getText().toString();
        String favorit = ((TextView) view.findViewById(R.id.favorit)).getText().toString();



        // Starting single item activity
        Intent in = new Intent(getApplicationContext(),SingleMenuItemActivity.class);
        // Extras use the same KEY_ constants, so the receiving activity must read them under these
        // names.
        in.putExtra(KEY_DATA, data);
        in.putExtra(KEY_DESC, desc);
        in.putExtra(KEY_PK, com_PK);
        in.putExtra(KEY_URLIMG, urlimg);
        in.putExtra(KEY_LLEGIT,llegit);
        in.putExtra(KEY_VIST,vist);
        in.putExtra(KEY_REMITENT,remitent);
        in.putExtra(KEY_DEMANARESPOSTA,demanaresposta);
        in.putExtra(KEY_RESPOSTA,resposta);
        in.putExtra(KEY_FAV,favorit);


        startActivity(in);
    }

    /**
     * Background load: msg[0] is the search text and must be non-null, since URLEncoder.encode
     * throws on null; every caller passes "" or a string.
     */
    private class loadmore extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {
		private String parameter;
		
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... msg) {
			 
			String txt_search_encoded = null;
			parameter = msg[0];
            Log.i("Text al buscador: ", parameter);

			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Value stored under telefon, URI-encoded for the query string; empty when unset.
            String device_id	= Uri.encode(prefs.getString("telefon",""));
            prefs.getString("usu_PK", null);
			String usu_pk = "666";
						
			try {
				// Percent-encodes in ISO-8859-1, e.g. "é" becomes "%E9" and a space becomes "+".
				txt_search_encoded = URLEncoder.encode(parameter, "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
            String xml = parser.getXmlFromUrl("http://www.schoolapp.example/app_escoles/xml_notificacionsHTML.php?usu_pk=" + usu_pk + "&tel=" + device_id + "&txt_search=" + txt_search_encoded); // getting XML from URL
            Log.i("XML", "http://www.schoolapp.example/app_escoles/xml_notificacionsHTML.php?usu_pk=" + usu_pk + "&tel=" + device_id + "&txt_search=" + txt_search_encoded);
            try {
                // Turns each char back into one ISO-8859-1 byte and decodes the bytes with the
                // platform default charset (UTF-8 on Android), e.g. "Ã©" gives bytes C3 A9, which
                // decode to "é".
                xml = new String(xml.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

			Document doc = parser.getDomElement(xml); // getting DOM element

			// recollim la info del XML parsejat
			NodeList nl = doc.getElementsByTagName(KEY_ITEM);
			// looping through all item nodes <comunicat>
			for (int i = 0; i < nl.getLength(); i++) {
				
				// creating new HashMap
				HashMap<String, String> map = new HashMap<String, String>();
				
				Element e = (Element) nl.item(i);
				// adding each child node to HashMap key => value
				map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
				map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
                map.put(KEY_LLEGIT, parser.getValue(e, KEY_LLEGIT));
                // Seen and favourite start as "0" and are only raised to "1" by the checks below.
                map.put(KEY_VIST, "0");
                map.put(KEY_REMITENT, parser.getValue(e, KEY_REMITENT));
                map.put(KEY_PK,parser.getValue(e, KEY_PK));
                map.put(KEY_DEMANARESPOSTA,parser.getValue(e, KEY_DEMANARESPOSTA));
                map.put(KEY_RESPOSTA,parser.getValue(e, KEY_RESPOSTA));
                map.put(KEY_FAV, "0");

				// only when there is an attached image
				if (parser.getValue(e, KEY_URLIMG).length() > 0) {
					map.put(KEY_URLTXT, "(imatge adjunta)");
					map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG)); // url imatge
				}
                // The stored list is parsed again from JSON for each element; with no list stored,
                // the id threshold alone decides, e.g. id 3558834 becomes "1" and 3558835 stays
                // "0".
                ArrayList<String> arr_vistos = getArrayList("arr_vistos");
                if (arr_vistos == null && parser.getValue(e, KEY_PK) != null) {
                    int number = Integer.parseInt(parser.getValue(e, KEY_PK));
                    // older items count as seen
                    if (number < 3558835) {
                        map.put(KEY_VIST, "1");
                    }
                }
				// With a stored list, an id is seen if it is in the list or below the threshold,
				// and the loop stops at the first match; an empty stored list runs no iterations,
				// so every item stays "0".
				if (getArrayList("arr_vistos") != null && parser.getValue(e, KEY_PK) != null) {
					for (String x : getArrayList("arr_vistos")) {
						if (x.equals(parser.getValue(e, KEY_PK)) || Integer.parseInt(parser.getValue(e, KEY_PK)) < 3558835) {
                            map.put(KEY_VIST, "1");
							break;
						}
					}
				}
				// Favs?
                if (getArrayList("arr_fav") != null && parser.getValue(e, KEY_PK) != null) {
                    for (String x : getArrayList("arr_fav")) {
                        Log.i("ARR_FAV","Demana KEY_PK:" + parser.getValue(e, KEY_PK) + " X:" + x);

                        if (x.equals(parser.getValue(e, KEY_PK))) {
                            map.put(KEY_FAV, "1");
                            break;
                        }
                    }
                }


                Log.i("DADES","Demana resposta:" + parser.getValue(e, KEY_DEMANARESPOSTA) + " " + parser.getValue(e, KEY_DATA) + " " + parser.getValue(e, KEY_DESC) + " " + parser.getValue(e, KEY_URLIMG));
				
				// adding HashList to ArrayList
                if (int_filtre == 1) { // filtre de VISTOS
                    if (Integer.parseInt(map.get(KEY_VIST)) == 1) {
                        menuItems.add(map);
                    }
                } else if (int_filtre == 2) { // filtre de NO VISTOS
                    if (Integer.parseInt(map.get(KEY_VIST)) == 0) {
                        menuItems.add(map);
                    }
                } else if (int_filtre == 3) { // filtre de FAVS
                    if (Integer.parseInt(map.get(KEY_FAV)) == 1) {
                        menuItems.add(map);
                    }
                } else { // no filtre
                    menuItems.add(map);
                }
				
			}
			return menuItems;
		}

		@Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems) {
            super.onPostExecute(menuItems);
            // Runs on the main thread, so building the adapter and touching views is allowed here.
            actualitzaLlistat(menuItems);

            // Each finished load clears the launcher badge and the messaging service's counter.
            ShortcutBadger.removeCount(getApplicationContext());
            MyFirebaseMessagingService.numMessages = 0;
            refreshLayout.setRefreshing(false);
        }
	}

	// ADAPTA EL LLISTAT
    public void actualitzaLlistat(ArrayList<HashMap<String, String>> menuItems) {
		// set up the RecyclerView
		RecyclerView recyclerView = findViewById(R.id.rvNumbers);
		// A new layout manager and adapter are built on every load, so the saved state must be
		// restored afterwards to keep the scroll position.
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new MyRecyclerViewAdapter(this, menuItems);
		adapter.setClickListener(this);
		adapter.notifyDataSetChanged();
		recyclerView.setAdapter(adapter);

        // Restored after setAdapter, so the new rows exist when the saved position is applied.
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);

	}

    /**
     * Reads a JSON string array from the default preferences, e.g. ["3558900","3559001"]; Gson
     * returns null when the key is absent, which the callers check for.
     */
    public ArrayList<String> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    //Tornem
    @Override
    public void onResume(){
        super.onResume();
        // Coming back to the screen repeats the last search, or loads everything when none is set.
        if (txt_search != null) {
            new loadmore().execute(txt_search);
        } else {
            new loadmore().execute("");
        }
    }
}

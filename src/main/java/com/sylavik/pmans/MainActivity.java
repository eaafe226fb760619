/*
 * Decides at launch whether the device is registered. It takes a name and phone from the launching
 * intent, or falls back to the ones saved in default shared preferences. With a complete pair it
 * sends them, with the push registration id, to the server and opens MenuInici; otherwise it opens
 * RegisterActivity. Sending runs in GuardaRegistreServidor, whose background thread calls
 * registroServidor. That method stores the id and then calls post for a form-encoded HTTP POST.
 * When checkPlayServices fails, nothing else happens and this activity stays on screen.
 */
package com.sylavik.pmans;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MainActivity extends AppCompatActivity {
	static final String TAG = "PROVADemo GCM";

	/**
	 * Filled from the launching intent extras "nom" and "telefon"; codi is read here but not
	 * assigned in this class.
	 */
	public static String nom;
	public static String telefon;
	public static String codi;

	/**
	 * Name and phone last saved in preferences, loaded in onCreate.
	 */
	public static String nom_prefs;
	public static String tel_prefs;
	public static String codi_prefs;
	/**
	 * Registration id loaded from preferences; it is null until some token has been stored.
	 */
	private String regid;
    private Context context;

	/**
	 * "registration_id" is also the key the messaging service writes new tokens to, and MenuInici
	 * reads "telefon" by the literal string.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";

	private static final String PROPERTY_USER = "nom";
	private static final String PROPERTY_TELEFON = "telefon";
	private static final String PROPERTY_CODI = "codi";

	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Request code handed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		Intent i = getIntent();
		nom =  i.getStringExtra("nom");
		telefon =  i.getStringExtra("telefon");

		// Without Play services no preference or server work is done and the activity is left
		// open.
		if (checkPlayServices()) {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			regid = prefs.getString(PROPERTY_REG_ID, null);

			nom_prefs = prefs.getString(PROPERTY_USER, null);
			tel_prefs = prefs.getString(PROPERTY_TELEFON, null);

			Log.i("REGID", "REGID: "+ regid);

			// Either complete pair is enough to reach the menu: stored name and phone with no
			// extras still go to the menu, while a phone without a name, both stored and in the
			// intent, leads to registration.
			if ( (nom_prefs != null && tel_prefs !=null) || (telefon != null && nom != null)){

				// Fresh intent values win over stored ones; they are sent even when regid is null,
				// then saved so later launches take the stored branch.
				if (telefon != null && nom != null){

					new GuardaRegistreServidor().execute(nom,telefon,codi,regid);

			        SharedPreferences.Editor editor = prefs.edit();
				    editor.putString(PROPERTY_TELEFON, telefon);
				    editor.putString(PROPERTY_USER, nom);
				    editor.commit();


				} else if((tel_prefs != null) && (regid != null)){

					// With no extras, a resend happens only once a registration id is stored;
					// otherwise the menu opens without contacting the server.
					new GuardaRegistreServidor().execute(nom_prefs, tel_prefs, codi, regid);

				}

				Intent intent = new Intent(this, MenuInici.class);
				startActivity(intent);
				// finish removes this activity so Back from the next screen does not return here.
				finish();
				
			}else{
				Intent intent = new Intent(this, RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			Log.i(TAG, "No se ha encontrado Google Play Services.");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks again on every resume so the resolution dialog reappears after the user comes
		// back, for example from updating Play services.
		checkPlayServices();
	}


	/**
	 * Returns true only for ConnectionResult.SUCCESS; a user-fixable error also shows the dialog
	 * but still returns false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}



	/**
	 * The four parameters are name, phone, code and registration id in that order; the boolean
	 * from registroServidor is dropped.
	 */
	private class GuardaRegistreServidor extends AsyncTask<String, Integer, String> {
		 @Override
		 protected String doInBackground(String... s) {

		              registroServidor(s[0], s[1], s[2], s[3]);

			          Log.d(TAG, "Guardem dades POST: registration_id=" + regid);

			 return "";
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	/**
	 * Saves regId to preferences before posting, so it is stored even when the request fails;
	 * returns false only on IOException, which covers network errors and non-200 replies.
	 */
	private boolean registroServidor(String nom, String telefon, String codi, String regId){
        // parametros de entrada y su contenido
       Map<String, String> parametros = new HashMap<>();
       parametros.put("regId", regId);
       parametros.put("telefon", telefon);
       parametros.put("nom", nom);
       parametros.put("codi", codi);
	   parametros.put("usu_pk", "666");

	 
       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    
       Log.d(TAG, "Guardem regId2:"+regId);
       
	  // Editor de las preferencias
	   SharedPreferences.Editor editor = prefs.edit();
	  // Guardar el registro Id regId
	    editor.putString(PROPERTY_REG_ID, regId);
	// Confirmar los datos guardados
	    editor.commit();
	    
	    try {              
          post("https://www.schoolportal.example/app_escoles/register.php", parametros);
      } catch (IOException e) {
          e.printStackTrace();
          return false;
      }
	    
	    return true;
  }
    
    /**
     * Joins key=value pairs with '&' in HashMap iteration order, which is unspecified. Only values
     * are URL-encoded, and a null value becomes the text "null" through String.valueOf. For
     * example {nom=Ana Ruiz, codi=null} gives nom=Ana+Ruiz&codi=null in some order.
     */
    private static void post(String endpoint, Map<String, String> params) throws IOException {
    	URL url;
        try {
        url = new URL(endpoint);
        } catch (MalformedURLException e) {
        // A malformed endpoint surfaces as an unchecked exception, so a caller catching only
        // IOException does not handle it.
        throw new IllegalArgumentException("invalid url: " + endpoint);
        }
      StringBuilder bodyBuilder = new StringBuilder();
      Iterator<Entry<String, String>> iterator = params.entrySet().iterator();

      while (iterator.hasNext()) {
          Entry<String, String> param = iterator.next();
          bodyBuilder.append(param.getKey()).append('=')
                  .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
          if (iterator.hasNext()) {
              bodyBuilder.append('&');
          }
      }
      String body = bodyBuilder.toString();
      Log.v(TAG, "Posting '" + body + "' to " + url);
      // getBytes uses the platform default charset, UTF-8 on Android, matching the declared
      // content type.
      byte[] bytes = body.getBytes();
      HttpURLConnection conn = null;
      try {
          Log.e("URL", "> " + url);
          conn = (HttpURLConnection) url.openConnection();
          conn.setDoOutput(true);
          conn.setUseCaches(false);
          // The length must be set before the output stream is opened and must equal bytes.length
          // exactly.
          conn.setFixedLengthStreamingMode(bytes.length);
          conn.setRequestMethod("POST");
          conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
          // post the request
          OutputStream out = conn.getOutputStream();
          out.write(bytes);
          out.close();
          // handle the response
          int status = conn.getResponseCode();
          // Any status other than 200, including other 2xx codes, becomes an IOException.
          if (status != 200) {
            throw new IOException("Post failed with error code " + status);
          }
      } finally {
          // conn is null only if openConnection threw; otherwise disconnect runs on success and
          // failure alike.
          if (conn != null) {
            conn.disconnect();
          }
      }
   }
}

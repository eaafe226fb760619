/*
 * Main menu screen. Each public method taking a View opens one section. It starts an in-app list
 * screen, WebViewDialogActivity or GeoWebViewActivity with a URL in the "URL" extra, or an
 * external ACTION_VIEW. Sections tied to the user read the phone saved under "telefon" in default
 * shared preferences and add it to the query string. Most encode it with Base64; MostraAlumnes
 * uses Uri.encode instead. On Android 13 and later it asks for the notification permission at
 * creation, and Back must be pressed twice within three seconds to leave.
 */
package com.sylavik.pmans;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MenuInici extends AppCompatActivity {
    /**
     * Set by the first Back press and cleared by a delayed task three seconds later; a second
     * press while it is true finishes the activity.
     */
    private Boolean exit = false;

    /**
     * Request code that matches the permission result to this request in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getNotificationsPermission();

        setContentView(R.layout.menu);
    }
	
	 public void MostraComunicats(View view) {
		 Intent intent = new Intent(this, AndroidXMLParsingActivity.class);
		 startActivity(intent);
	 }

    public void MostraAgenda(View view) {
	    Intent intent = new Intent(this, AndroidXMLParsingActivityAgenda.class);
	    startActivity(intent);
    }

    public void MostraTutor(View view) {
	    Intent intent = new Intent(this, AndroidXMLParsingActivityMessages.class);
	    startActivity(intent);
    }

    /**
     * This page, MostraInfo and MostraMenjador open the same page with different id values.
     */
    public void MostraWeb(View view) {
       Intent intent = new Intent(this, WebViewDialogActivity.class);
       intent.putExtra("URL", "http://www.schoolportal.example/app_school/infocaps_android.php?id=11075");
       startActivity(intent);
    }

    public void MostraDocuments(View view) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tel_prefs = prefs.getString("telefon", null);
	    // Base64.DEFAULT output ends with a newline and may hold '+', '/' or '=', and it is
	    // appended as produced, so phone "600" becomes "NjAw\n" in the query. getBytes is called
	    // on the stored value directly, so a phone must already be saved.
	    final String tel_prefs_crd = Base64.encodeToString(tel_prefs.getBytes(), Base64.DEFAULT);

        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.schoolportal.example/app_school/documents.php?tel="+tel_prefs_crd);
        startActivity(intent);
    }

    public void MostraAutoritzacions(View view) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tel_prefs = prefs.getString("telefon", null);
	    // Same Base64 encoding and stored-phone requirement as MostraDocuments.
	    final String tel_prefs_crd = Base64.encodeToString(tel_prefs.getBytes(), Base64.DEFAULT);

        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.schoolportal.example/app_school/documents_autoritzacions.php?tel="+tel_prefs_crd);
        startActivity(intent);
    }

    public void MostraHoraris(View view) {

    }

    public void MostraControlHorari(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tel_prefs = prefs.getString("telefon", null);
        final String tel_prefs_crd = Base64.encodeToString(tel_prefs.getBytes(), Base64.DEFAULT);

        // Uses GeoWebViewActivity instead of the dialog web view used by the other phone-based
        // sections.
        Intent intent = new Intent(this, GeoWebViewActivity.class);
        intent.putExtra("URL", "https://www.schoolportal.example/app_school/control_horari.php?tel="+tel_prefs_crd);
        startActivity(intent);
    }

    public void MostraContacta(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tel_prefs = prefs.getString("telefon", null);
        final String tel_prefs_crd = Base64.encodeToString(tel_prefs.getBytes(), Base64.DEFAULT);

        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.schoolportal.example/app_school/contacta.php?tel="+tel_prefs_crd);
        startActivity(intent);
    }

    public void MostraAlumnes(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tel_prefs = prefs.getString("telefon", null);

        Intent intent = new Intent(this, WebViewDialogActivity.class);
        // Here the phone is percent-encoded rather than Base64-encoded, so "+34 600" becomes
        // "%2B34%20600".
        intent.putExtra("URL", "https://www.schoolportal.example/app_school/alumnes.php?tel="+Uri.encode(tel_prefs));
        startActivity(intent);
    }

    public void MostraInfo(View view) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.schoolportal.example/app_school/infocaps_android.php?id=11077");
        startActivity(intent);
    }

    public void MostraMenjador(View view) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.schoolportal.example/app_school/infocaps_android.php?id=11076");
        startActivity(intent);
    }

    public void MostraProfessorat(View view) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    String tel_prefs = prefs.getString("telefon", null);
	    final String tel_prefs_crd = Base64.encodeToString(tel_prefs.getBytes(), Base64.DEFAULT);

        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.schoolportal.example/app_school/acces_professorat.php?tel="+tel_prefs_crd);
        startActivity(intent);
    }

    public void MostraPagaments(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tel_prefs = prefs.getString("telefon", null);
	    final String tel_prefs_crd = Base64.encodeToString(tel_prefs.getBytes(), Base64.DEFAULT);

        Intent intent = new Intent(this, WebViewDialogActivity.class);
        // The encoded phone goes in parameter s rather than tel.
        intent.putExtra("URL", "https://www.schoolportal.example/app_school/payment_menu.php?s="+tel_prefs_crd);
        startActivity(intent);
    }

    public void MostraFacebook(View v) {
	    // ACTION_VIEW lets the system choose an app that handles the link, such as a browser.
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/exampleschool/")));
    }

    public void MostraAlexia(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.schoolportal.example/app_school/alexia.php")));
    }

    private boolean isAppInstalled(String packageName) {
            PackageManager pm = getPackageManager();
            boolean installed;
            try {
                   pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                   installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                  installed = false;
            }
        return installed;
    }

   @Override
   protected void onDestroy() {
          super.onDestroy();
   }


   @Override
   public void onBackPressed() {
        // A press at 0 s shows the toast and sets exit; a press at 2 s finishes; a press at 4 s
        // finds exit cleared and shows the toast again.
        if (exit) {
            finish();
        } else {
            Toast.makeText(this, R.string.exit,
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Handler() binds to this thread's looper, the main one here, so the reset runs on the
            // UI thread alongside the reads of exit.
            new Handler().postDelayed(new Runnable() {
                @Override
       	        public void run() {
                    exit = false;
                }
	        }, 3 * 1000);
        }
   }

    /**
     * Asks only when the permission is not yet held, so calls after a grant do nothing.
     */
    private void getNotificationsPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant this call finds the permission held and returns without asking
                    // again; denials simply return.
                    getNotificationsPermission();
                }
                return;
            }
            default:
                // Other request codes go to the superclass so its own handling still receives
                // them.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

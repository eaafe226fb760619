/*
 * Exercises the main menu. Every button must reach its own screen or page, the time clock portal
 * page must allow location, and back must warn once before leaving.
 */
package com.sylavik.pmans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 8: the menu's buttons, the portal pages and leaving the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Both portal screens extend WebViewDialogActivity, so its webView field gives the page that
     * was loaded.
     */
    private static WebView webView(Phone phone) {
        return ((WebViewDialogActivity) phone.top()).webView;
    }

    @Test
    public void everyButtonOpensItsScreenAndTheMenuAsksToNotify() throws Exception {
        Phone phone = new Phone().registered();
        // The first intent sent elsewhere is the permission request made when the menu opens.
        // Clearing the list leaves only what the buttons start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", phone.opened.get(0).getAction());
        phone.opened.clear();

        // The buttons are found as the parent of the screen's first touchable view, so all of them
        // must sit in that one LinearLayout.
        LinearLayout buttons = (LinearLayout) phone.top().findViewById(android.R.id.content).getTouchables().get(0).getParent();
        List<String> reached = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            phone.settle();
            // If the menu stays on top, the button handed an intent to another app, so that
            // intent's address is recorded. Otherwise the new screen's loaded page or class name
            // is recorded, and back returns to the menu.
            if (phone.top() instanceof MenuInici) {
                reached.add(phone.opened.get(phone.opened.size() - 1).getDataString());
            } else {
                reached.add(phone.top() instanceof WebViewDialogActivity ? shadowOf(webView(phone)).getLastLoadedUrl() : phone.top().getClass().getSimpleName());
                phone.back();
            }
        }
        // There are fifteen buttons, and the distinct count below checks that each reaches a
        // different target.
        assertEquals(15, reached.size());
        assertEquals("AndroidXMLParsingActivity", reached.get(0));
        assertEquals("AndroidXMLParsingActivityMessages", reached.get(2));
        assertEquals("https://www.schoolportal.example/app_school/documents.php?tel=NjAwMTExMjIy\n", reached.get(4));
        assertEquals("https://www.schoolportal.example/app_school/alumnes.php?tel=600111222", reached.get(8));
        assertEquals("http://www.schoolportal.example/app_school/alexia.php", reached.get(14));
        assertEquals(15, reached.stream().distinct().count());
    }

    @Test
    public void theTimeClockPageMayAskForTheLocation() throws Exception {
        Phone phone = new Phone().registered();
        phone.tap("Control horari");

        assertTrue(phone.top() instanceof GeoWebViewActivity);
        WebView web = webView(phone);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.schoolportal.example/app_school/control_horari.php?tel=NjAwMTExMjIy"));
        assertTrue(((RoboWebSettings) web.getSettings()).getGeolocationEnabled());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The prompt is answered through a callback lambda that records the allow flag.
        boolean[] granted = new boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.schoolportal.example",
                (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
    }

    @Test
    public void backOnceWarnsAndTwiceLeaves() throws Exception {
        Phone phone = new Phone().registered();
        // The first back only shows a toast and the menu stays open; the second back finishes it.
        phone.back();
        assertEquals("Torna a prémer enrere per sortir", ShadowToast.getTextOfLatestToast());
        assertFalse(phone.top().isFinishing());

        phone.back();
        assertTrue(phone.top().isFinishing());
    }
}

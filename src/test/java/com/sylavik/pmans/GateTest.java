/*
 * Checks where the app starts and what registering does. A fresh install opens the form, and a
 * filled form posts to the server and saves the name. A half-filled form posts nothing.
 */
package com.sylavik.pmans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Jobs 1 and 2: the start gate and the registration. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

    @Test
    public void freshInstallLandsOnTheForm() throws Exception {
        // With no saved data, the launcher intent lands on RegisterActivity.
        assertTrue(new Phone().launch() instanceof RegisterActivity);
    }

    @Test
    public void registeringPostsToTheServerAndTheNextStartGoesToTheMenu() throws Exception {
        Phone phone = new Phone().registered();

        assertTrue(phone.top() instanceof MenuInici);
        // Exactly one registration reaches the server. It carries the typed name and number, the
        // fixed usu_pk and a regId field.
        assertEquals(1, SchoolServer.registres.size());
        Map<String, String> form = SchoolServer.registres.get(0);
        assertEquals("Anna Puig", form.get("nom"));
        assertEquals("600111222", form.get("telefon"));
        assertEquals("666", form.get("usu_pk"));
        assertTrue(form.containsKey("regId"));
        assertEquals("Anna Puig", PreferenceManager.getDefaultSharedPreferences(phone.app).getString("nom", null));

        // A second launch skips the form because the registration was kept.
        assertTrue(phone.launch() instanceof MenuInici);
    }

    @Test
    public void anEmptyPhoneKeepsTheFormAndPostsNothing() throws Exception {
        Phone phone = new Phone();
        phone.launch();
        phone.set("nom", "Anna Puig");
        // Only the name is filled in, so the blank phone field makes the form refuse.
        phone.tap("Registra'm");

        assertTrue(phone.top() instanceof RegisterActivity);
        assertFalse(phone.top().isFinishing());
        assertEquals("Cal el nom i el telèfon", ShadowToast.getTextOfLatestToast());
        assertTrue(SchoolServer.registres.isEmpty());
    }
}

/*
 * Drives a registered phone through the agenda and the tutor messages. It checks row counts, a
 * search and the event detail against what the test server returns.
 */
package com.sylavik.pmans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 and 7: the agenda with its search and detail, and the tutor's messages. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Test
    public void theAgendaListsSearchesAndShowsAnEvent() throws Exception {
        Phone phone = new Phone().registered();
        phone.tap("Agenda");
        assertEquals(3, phone.rows());

        phone.set("txtSearch", "nadal");
        phone.tap("Cerca");
        // The search narrows the three events to the two that match the word.
        assertEquals(2, phone.rows());

        // Row 1 is the second match, and its detail must show both dates and the description.
        phone.tapRow(1);
        assertTrue(phone.top() instanceof SingleMenuItemActivityAgenda);
        List<String> texts = phone.texts();
        assertTrue(texts.contains("22/12/2026"));
        assertTrue(texts.contains("07/01/2027"));
        assertTrue(texts.contains("Vacances de Nadal"));
    }

    @Test
    public void theMessagesAreThoseOfThisPhone() throws Exception {
        Phone phone = new Phone().registered();
        phone.tap("Tutor");

        List<String> texts = phone.texts();
        // Only the two messages for the registered number appear, so a message for another number
        // must be absent.
        assertEquals(2, phone.rows());
        assertTrue(texts.contains("La Júlia ha fet molt bona feina aquest trimestre."));
        assertFalse(texts.contains("En Marc ha d'entregar el treball de ciències."));
    }
}

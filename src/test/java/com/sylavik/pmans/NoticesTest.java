/*
 * Checks the notices list against what the test server returns. It covers the rows, the filter
 * drop-down, search by button and by the keyboard's done action, the detail screen and the
 * favourite star. Each test starts from a registered phone that is already on the list.
 */
package com.sylavik.pmans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: the notices list, its search and filters, and a notice's detail. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    private static final String EXCURSIO = "Excursió al Montseny dijous.\nPorteu esmorzar i aigua.";
    private Phone phone;

    /**
     * Runs before each test, so every test opens the list fresh after registering.
     */
    @Before
    public void openTheNotices() throws Exception {
        phone = new Phone().registered();
        phone.tap("Comunicats");
    }

    @Test
    public void theListShowsTheServersNoticesAndCountsOldOnesAsSeen() {
        List<String> texts = phone.texts();
        assertEquals(4, phone.rows());
        assertTrue(texts.contains(EXCURSIO));
        assertTrue(texts.contains("(imatge adjunta)"));
        // (ico_doblecheck) is how Phone.texts names an image view that shows that drawable
        // resource.
        assertTrue(texts.contains("(ico_doblecheck)"));

        // Drop-down position 1 leaves one notice, and position 2 leaves three of the four.
        phone.set("spinFilter", "1");
        assertEquals(1, phone.rows());
        assertTrue(phone.texts().contains("Calendari escolar del curs 2026-2027."));
        phone.set("spinFilter", "2");
        assertEquals(3, phone.rows());
    }

    @Test
    public void aSearchShowsOnlyTheMatches() {
        phone.set("txtSearch", "famílies");
        phone.tap("Cerca");
        assertEquals(1, phone.rows());
        assertTrue(phone.texts().contains("Reunió de famílies dimarts a les 17 h. Confirmeu l'assistència."));

        EditText search = phone.view("txtSearch");
        search.setText("cap coincidència");
        // The keyboard's done action runs the search just as the button does. A phrase that
        // matches nothing empties the list.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        phone.settle();
        assertEquals(0, phone.rows());
    }

    @Test
    public void theDetailShowsTheNoticeAndMarksItSeen() {
        phone.tapRow(0);
        assertTrue(phone.top() instanceof SingleMenuItemActivity);
        List<String> texts = phone.texts();
        assertTrue(texts.contains("11/12/2026"));
        assertTrue(texts.contains(EXCURSIO));
        assertTrue(texts.contains("(imatge)"));
        phone.back();
        phone.tapRow(2);
        assertTrue(phone.texts().contains("Tutora de 3r"));
        assertTrue(phone.texts().contains("Gràcies, demà la recollim."));
        phone.back();

        // Opening rows 0 and 2 marked them seen. Position 2 now keeps only one row, and it is not
        // the first notice.
        phone.set("spinFilter", "2");
        assertEquals(1, phone.rows());
        assertFalse(phone.texts().contains(EXCURSIO));
    }

    @Test
    public void aFavouriteIsAddedAndTakenOut() {
        phone.tapRow(1);
        phone.tap("fav");
        phone.back();
        // Position 3 lists only the notice just starred, which shows the fav_ok icon.
        phone.set("spinFilter", "3");
        assertEquals(1, phone.rows());
        assertTrue(phone.texts().contains("(fav_ok)"));

        phone.tapRow(0);
        assertTrue(phone.texts().contains("(fav_ok)"));
        phone.tap("fav");
        phone.back();
        // Unstarring it from its detail screen empties the favourites list.
        assertEquals(0, phone.rows());
    }
}

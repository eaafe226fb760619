package com.sylavik.pmans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import schoolserver.SchoolServer;

/** Drives the app under Robolectric as a person would: starts it from the launcher, follows the
 *  screens it opens, types, taps and goes back, running the app's background work to its end. */
public class Phone {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds AsyncTask work until runAll, so the test decides when background work runs.
     */
    final PausedExecutorService tasks = new PausedExecutorService();
    /**
     * The open screens, top first.
     */
    final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** What the app asked of other apps: an ACTION_VIEW's address, a permission request. */
    final List<Intent> opened = new ArrayList<>();

    Phone() throws Exception {
        SchoolServer.start();
        // registres is static, so each Phone starts from an empty list.
        SchoolServer.registres.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    Activity launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return top();
    }

    /** A phone registered through the form, on the menu. */
    Phone registered() {
        launch();
        set("nom", "Anna Puig");
        set("telefon", "600111222");
        tap("Registra'm");
        return this;
    }

    Activity top() {
        return screens.peek().get();
    }

    void open(Intent intent) {
        // An intent with no component is meant for another app, so it is recorded rather than
        // started.
        if (intent.getComponent() == null) {
            opened.add(intent);
        } else {
            try {
                ActivityController<? extends Activity> previous = screens.peek();
                if (previous != null) {
                    // The old screen is paused before the new one is created and stopped once the
                    // new one is visible, following Android's order.
                    previous.pause();
                }
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
                tasks.runAll(); // as on a phone, the work that onCreate starts runs before the screen is laid out
                screens.push(screen.start().postCreate(null).resume().visible());
                if (previous != null) {
                    previous.stop();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    /** Runs what the app has pending, opens what it started and closes what it finished. */
    void settle() {
        int ran;
        do {
            // Repeat while tasks ran, because a task's result delivered on the looper can queue
            // another task.
            ran = tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (ran > 0);
        // Only one started activity is taken per pass. open settles again, so chains of screens
        // are followed.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            open(next);
        }
        // Iterates over a copy because screens is changed inside the loop.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            // The last screen is never removed, so top() always has a screen and tests can read
            // its isFinishing.
            if (screen.get().isFinishing() && screens.size() > 1) {
                boolean wasTop = screen == screens.peek();
                screens.remove(screen);
                if (wasTop) {
                    // Only the top screen was resumed, so only it needs pausing and stopping
                    // before destroy.
                    screen.pause().stop();
                }
                screen.destroy();
                if (wasTop) {
                    // The screen below comes back to the front. Settle again for what its resume
                    // starts, and return because the copy is now stale.
                    screens.peek().start().resume();
                    settle();
                    return;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    <V extends View> V view(String id) {
        // Looks the id up by its resource name, as tests and steps write it.
        return (V) top().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /** Types into a text field, or picks the entry at that position in a drop-down. */
    void set(String id, String value) {
        View v = view(id);
        // For a Spinner the value is the entry's position, parsed as an int.
        if (v instanceof Spinner) {
            ((Spinner) v).setSelection(Integer.parseInt(value));
        } else {
            ((EditText) v).setText(value);
        }
        settle();
    }

    /** Taps the view of this id, or else the one that shows this word. */
    void tap(String word) {
        ArrayList<View> found = new ArrayList<>();
        // The id match goes in first, so it wins over views matched by text.
        found.add(view(word));
        top().getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // view(word) is null when no id has that name.
        found.remove(null);
        // Throws IndexOutOfBoundsException when neither an id nor a text matches.
        found.get(0).performClick();
        settle();
    }

    /** Taps the list's row at this position, from 0. */
    void tapRow(int position) {
        View list = top().findViewById(android.R.id.list);
        if (list instanceof ListView) {
            ListView lv = (ListView) list;
            // getChildAt counts laid-out rows, so the position matches the adapter only while the
            // first row is on screen.
            lv.performItemClick(lv.getChildAt(position), position, position);
        } else {
            // A screen without a ListView is taken to use the RecyclerView rvNumbers.
            RecyclerView rv = view("rvNumbers");
            rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        settle();
    }

    /** How many rows the screen's list has. */
    int rows() {
        View list = top().findViewById(android.R.id.list);
        return list instanceof ListView ? ((ListView) list).getCount() : ((RecyclerView) view("rvNumbers")).getAdapter().getItemCount();
    }

    void back() {
        top().onBackPressed();
        settle();
    }

    /** What the screen shows: each visible text, in order, and the page a WebView loads. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Hidden views, and everything inside them, are skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field with a hint shows as "[hint]". Empty text without a hint is left out.
            CharSequence text = t.length() > 0 || t.getHint() == null ? t.getText() : "[" + t.getHint() + "]";
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            // A resource drawable shows as "(entry name)" and a downloaded bitmap as "(imatge)".
            // Other drawables are left out.
            if (id > 0 || ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
                texts.add("(" + (id > 0 ? v.getResources().getResourceEntryName(id) : "imatge") + ")");
            }
        } else if (v instanceof WebView) {
            texts.add("WebView " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}

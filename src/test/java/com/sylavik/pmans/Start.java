package com.sylavik.pmans;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The app's start (see the README): launches it as the phone's launcher would, against the school
 *  server stand-in, then takes the steps given in -Dsteps, separated by ';': `id=text` types into a
 *  field (or picks a drop-down's entry), `row N` taps a list's row, `back` goes back, and any other
 *  word taps the button that shows it. It prints each screen and saves the last one as target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        phone.launch();
        show(phone, "start");
        // Without -Dsteps there are no steps, and only the start screen is shown.
        for (String step : System.getProperty("steps", "").split(";")) {
            // Blank entries, such as one left by a trailing ';', are skipped.
            if (step.isBlank()) {
                continue;
            }
            step = step.trim();
            // Order matters: "back" is matched exactly, then "row ", then any '='. So a button
            // word containing '=' cannot be tapped.
            if (step.equals("back")) {
                phone.back();
            } else if (step.startsWith("row ")) {
                phone.tapRow(Integer.parseInt(step.substring(4).trim()));
            } else if (step.contains("=")) {
                // Splits at the first '=', so the value may itself contain '='.
                phone.set(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else {
                phone.tap(step);
            }
            show(phone, step);
        }
        Activity top = phone.top();
        View screen = top.getWindow().getDecorView();
        // Needs the decor view to be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void show(Phone phone, String step) {
        System.out.println("[" + step + "] screen: " + phone.top().getClass().getSimpleName() + (phone.top().isFinishing() ? " (closed)" : ""));
        for (String text : phone.texts()) {
            System.out.println("  | " + text.replace("\n", "\n  | "));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so each toast prints only once.
            ShadowToast.reset();
        }
        phone.opened.forEach(intent -> System.out.println("  asks another app: " + intent.getAction() + " " + intent.getDataString()));
        // Cleared so that each step prints only its own requests and posts.
        phone.opened.clear();
        SchoolServer.registres.forEach(form -> System.out.println("  register.php received: " + form));
        SchoolServer.registres.clear();
    }
}

/*
 * Walks the app by intents: run starts the first screen, waits for the next activity it starts,
 * prints it with show, runs its recorded services, then builds the next screen from that intent,
 * printing at most ten screens.
 */
package com.dorlabex.sd.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: Robolectric plays Android, starts a screen (-Dscreen, default activities.Begin),
 * follows each screen it opens for up to -Dseconds each, and prints every screen it reaches with its visible texts.
 */
public class Start extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                "com.dorlabex.sd.passenger." + System.getProperty("screen", "activities.Begin"));
        Activity activity = start(screen);
        // With the default of 6, each screen gets up to 6000 ms of wall time, in turns that move
        // the looper clock 100 ms and sleep 50 ms.
        long seconds = Long.getLong("seconds", 6);
        for (int step = 0; step < 10; step++) {
            long end = System.currentTimeMillis() + seconds * 1000;
            Intent next = null;
            while (next == null && System.currentTimeMillis() < end) {
                later(100);
                sleep(50);
                // getNextStartedActivity removes the intent it returns, so each one is followed
                // only once.
                next = shadowOf(activity).getNextStartedActivity();
            }
            show(activity);
            runServices(activity);
            // A screen that starts nothing within its time, or an intent without a component, ends
            // the run.
            if (next == null || next.getComponent() == null) break;
            System.out.println("  -> opens " + next.getComponent().getClassName());
            // The next screen gets the exact intent, extras included, that the previous one
            // started.
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                    next.getComponent().getClassName()), next).setup().get();
        }
    }

    /** Android runs the services a screen starts; Robolectric only records them. */
    @SuppressWarnings("unchecked")
    private static void runServices(Activity activity) throws Exception {
        // Drains every recorded service; startCommand(0, 1) passes no flags and start id 1.
        for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
            System.out.println("  runs service " + service.getComponent().getClassName());
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
                    .create().startCommand(0, 1);
        }
    }

    private static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("  texts: " + texts(activity.getWindow().getDecorView()));
        // Only the latest alert dialog is printed, and only while it is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + (message == null ? "" : message.getText())
                    + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
    }
}

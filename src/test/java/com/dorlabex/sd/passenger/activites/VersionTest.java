/*
 * Covers the Version screen's three paths. Update opens the Play Store page for this package, skip
 * starts MainActivity, and with the key preference set to "1" the skip button is GONE, so only
 * updating is offered.
 */
package com.dorlabex.sd.passenger.activites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.MainActivity;

import org.junit.Test;

public class VersionTest extends AppTest {

    @Test
    public void updateSkipAndForcedUpdate() {
        Version version = start(Version.class);
        version.findViewById(R.id.update).performClick();
        Intent store = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.dorlabex.sd.passenger"));

        Version again = start(Version.class);
        again.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(again));

        pref("key", "1");
        assertEquals(View.GONE, start(Version.class).findViewById(R.id.skip).getVisibility());
    }
}

/*
 * Runs FetchAddressIntentService with a geocoder whose answer the test sets, then checks the log
 * line the service writes under a tag. A location with a found address gives the address lines,
 * while an intent with no location, or a lookup with no address, gives an error line. Results are
 * read from ShadowLog, so each run waits for the first entry under its tag.
 */
package com.dorlabex.sd.passenger.assisstent;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.dorlabex.sd.passenger.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;

@Config(shadows = FetchAddressIntentServiceTest.Addresses.class)
public class FetchAddressIntentServiceTest extends AppTest {
    /** The geocoder's answer (Robolectric's own is per Geocoder, and the service makes its own). */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * Static so that one answer serves every Geocoder the service makes; because it outlives a
         * test, each test sets it before running.
         */
        static List<Address> found = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return found;
        }
    }

    /** Android starts the service with the intent; the service leaves a log line under the tag. */
    static String run(Intent intent, String tag) {
        // startCommand delivers the intent as Android would, and the log entry is then awaited
        // rather than read at once.
        Robolectric.buildService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
        waitFor(tag, () -> !ShadowLog.getLogsForTag(tag).isEmpty());
        return ShadowLog.getLogsForTag(tag).get(0).msg;
    }

    static Intent located() {
        Location l = new Location("gps");
        // The shadow ignores the coordinates and returns found, so any fixed values do.
        l.setLatitude(15.60);
        l.setLongitude(32.53);
        return new Intent(context(), FetchAddressIntentService.class)
                .putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", l);
    }

    @Test
    public void looksTheLocationUpAndLogsTheAddressLines() {
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, "Nile Street");
        a.setAddressLine(1, "Khartoum");
        Addresses.found = List.of(a);
        // The expected line is a row of dots followed by the address lines printed as a list.
        assertEquals("..................[Nile Street, Khartoum]", run(located(), "addressFragments"));
    }

    @Test
    public void noLocationOrNoAddressLogsTheError() {
        // This intent has no location extra. Clearing the log afterwards means the second run's
        // wait needs a new errorMessage entry, not this one.
        run(new Intent(context(), FetchAddressIntentService.class), "errorMessage");
        ShadowLog.clear();
        Addresses.found = List.of();
        run(located(), "errorMessage");
    }
}

/*
 * Opens car details from OrderData's taxi image for a signed-in passenger. It checks the whole
 * pipe-joined screen text, including the Economy fares with their exact spacing. It also checks
 * that Cancel starts OrderData and finishes the details screen.
 */
package com.dorlabex.sd.passenger.activities;

import static com.dorlabex.sd.passenger.activities.OrderDataTest.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetialsCarTest extends AppTest {

    @Test
    public void carDetailsShowTheRatesOfTheChosenTaxi() throws Exception {
        OrderDataTest.signedIn("931200001");
        OrderData order = start(OrderData.class);
        order.findViewById(R.id.TaxiImage).performClick();
        // DetialsCar is built from the intent OrderData started, so it receives that intent's
        // extras.
        DetialsCar car = Robolectric.buildActivity(DetialsCar.class, shadowOf(order).getNextStartedActivity()).setup().get();
        assertEquals("Car details|Economy|Minimum fare|From  50 SDG |Per kilometre|From  20 SDG ", screenText(car));
        car.findViewById(R.id.Cancel).performClick();
        assertEquals(OrderData.class.getName(), startedBy(car));
        assertTrue(car.isFinishing());
    }
}

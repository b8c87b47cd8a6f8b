/*
 * Drives the promo-check screen, opened from the home drawer or directly, and checks where its
 * cancel and back actions return. The return target follows the Class preference.
 */
package com.dorlabex.sd.passenger.activities;

import static com.dorlabex.sd.passenger.activities.ListOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PromoTest extends AppTest {

    @Test
    public void drawerPromoCheckShowsTheErrorOnlyForACodeAndCancelReturns() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.promo).performClick();
        Promo promo = Robolectric.buildActivity(Promo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View error = promo.findViewById(R.id.Error);
        // With the field empty, checking shows neither the error view nor a dialog.
        promo.findViewById(R.id.checkPromo).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertNull(ShadowAlertDialog.getLatestDialog());
        ((EditText) promo.findViewById(R.id.promo)).setText("SAFARI10");
        promo.findViewById(R.id.checkPromo).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        promo.findViewById(R.id.Cancel).performClick();
        assertEquals(MainActivity.class.getName(), next(promo));
    }

    @Test
    public void cancelAndBackReturnToTheScreenUnderClass() {
        // Class holds the simple name of the screen Cancel and back return to; each start reads
        // the value set just before it.
        pref("Class", "OrderData");
        Promo promo = start(Promo.class);
        promo.findViewById(R.id.Cancel).performClick();
        assertEquals(OrderData.class.getName(), next(promo));
        pref("Class", "MainActivity");
        promo = start(Promo.class);
        promo.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(promo));
    }
}

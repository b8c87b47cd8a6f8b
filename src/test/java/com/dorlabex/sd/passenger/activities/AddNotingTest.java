/*
 * Follows a driver note through OrderData and AddNoting. Each hop is built from the intent the
 * previous screen started, and screenText from OrderDataTest joins the visible texts for the
 * checks.
 */
package com.dorlabex.sd.passenger.activities;

import static com.dorlabex.sd.passenger.activities.OrderDataTest.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddNotingTest extends AppTest {

    @Test
    public void noteSavedShowsOnTheOrder() throws Exception {
        OrderDataTest.signedIn("931100001");
        OrderData order = start(OrderData.class);
        order.findViewById(R.id.Linears).performClick();
        AddNoting note = Robolectric.buildActivity(AddNoting.class, shadowOf(order).getNextStartedActivity()).setup().get();
        ((EditText) note.findViewById(R.id.message)).setText("Blue gate, second floor");
        note.findViewById(R.id.AddNote).performClick();
        // Saving finishes AddNoting and starts OrderData, where the note appears right before
        // "Promo code" and replaces the placeholder.
        assertTrue(note.isFinishing());
        OrderData back = Robolectric.buildActivity(OrderData.class, shadowOf(note).getNextStartedActivity()).setup().get();
        assertTrue(screenText(back), screenText(back).contains("|Blue gate, second floor|Promo code"));
        assertFalse(screenText(back).contains("Add a note for the driver"));

        back.findViewById(R.id.Noting).performClick();
        AddNoting again = Robolectric.buildActivity(AddNoting.class, shadowOf(back).getNextStartedActivity()).setup().get();
        // Reopening the editor from the note row shows the saved text.
        assertEquals("Blue gate, second floor", ((EditText) again.findViewById(R.id.message)).getText().toString());
        ((EditText) again.findViewById(R.id.message)).setText("");
        // Clearing the text and pressing back also starts OrderData, and the empty note brings the
        // placeholder back.
        again.onBackPressed();
        OrderData none = Robolectric.buildActivity(OrderData.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertTrue(screenText(none).contains("Add a note for the driver"));
    }
}

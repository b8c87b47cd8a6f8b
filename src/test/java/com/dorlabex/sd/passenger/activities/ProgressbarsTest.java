/*
 * Checks only that the wait screen inflates its layout, by finding the wait title among the texts
 * under mRelativeLayout.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertTrue;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;

public class ProgressbarsTest extends AppTest {

    @Test
    public void opensWithItsLayout() {
        Progressbars screen = start(Progressbars.class);
        assertTrue(texts(screen.findViewById(R.id.mRelativeLayout)).contains(screen.getString(R.string.label_wait_title)));
    }
}

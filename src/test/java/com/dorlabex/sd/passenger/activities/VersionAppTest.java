/*
 * Opens VersionApp with the UpDateCustomer pref set to 1 or to 0 and checks the two layouts. With
 * 1, the switch row is hidden and the second button reads as exit and only closes the screen. With
 * 0, the row shows and the same button goes on to SignUp.
 */
package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;

import org.junit.Test;

public class VersionAppTest extends AppTest {

    @Test
    public void forcedUpdateOnlyCloses() {
        pref("UpDateCustomer", "1");
        VersionApp version = start(VersionApp.class);
        assertEquals(View.GONE, version.findViewById(R.id.LinearSwitch).getVisibility());
        Button second = version.findViewById(R.id.NoUpDate);
        assertEquals(version.getString(R.string.VersionAppExit), second.getText().toString());
        // The title string must appear somewhere under the content view.
        assertTrue(texts(version.findViewById(android.R.id.content)).contains(version.getString(R.string.VersionAppTextTitel)));
        second.performClick();
        // Finishing with no activity started is the only outcome of the exit button.
        assertTrue(version.isFinishing());
        assertNull(startedBy(version));
    }

    @Test
    public void optionalUpdateLetsThePassengerGoOn() {
        pref("UpDateCustomer", "0");
        VersionApp version = start(VersionApp.class);
        assertEquals(View.VISIBLE, version.findViewById(R.id.LinearSwitch).getVisibility());
        version.findViewById(R.id.NoUpDate).performClick();
        assertEquals(SignUp.class.getName(), startedBy(version));
        assertTrue(version.isFinishing());
    }
}

/*
 * Checks TutorialActivity's four-page pager, its pictures and page indicator, and where it routes.
 * The sign-up button on the last page stores walkThrow as true and opens Language. With a registry
 * pref of VerificationCode, a new start goes straight to VerificationCode and finishes.
 */
package com.dorlabex.sd.passenger.walkthrow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.SignUpPassenger.VerificationCode;
import com.dorlabex.sd.passenger.activites.Language;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;

public class TutorialActivityTest extends AppTest {

    @Test
    public void fourPagesWithIndicatorThenRoutes() {
        TutorialActivity tutorial = start(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The page views and their pictures are awaited rather than read at once.
        waitFor("the four pages", () -> pager.getChildCount() == 4);
        for (int i = 0; i < 4; i++) {
            ImageView page = pager.getChildAt(i).findViewById(R.id.tutorial_screen_image);
            waitFor("picture " + i, () -> page.getDrawable() != null);
        }
        // A width above zero shows that the indicator was laid out.
        assertTrue(((CirclePageIndicator) tutorial.findViewById(R.id.circle_indicator)).getWidth() > 0);
        pager.setCurrentItem(3);
        tutorial.findViewById(R.id.sign_up_btn).performClick();
        assertEquals("true", pref("walkThrow"));
        assertEquals(Language.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // walkThrow is still true from above, so this start has both prefs set.
        pref("registry", "VerificationCode");
        TutorialActivity again = start(TutorialActivity.class);
        assertEquals(VerificationCode.class.getName(), startedBy(again));
        assertTrue(again.isFinishing());
    }
}

/*
 * Steps through ViewPagerDemo's four pages with the next button. It checks that exactly the
 * current page's dot uses the selected drawable, and that next and skip give way to finish on the
 * last page. Finish and skip both set walkThrow to true but route differently: finish stores
 * className as Splash and opens Language, while skip opens the screen named by the registry pref.
 * A start with walkThrow already true routes on at once and finishes.
 */
package com.dorlabex.sd.passenger.walkthrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.SignUpPassenger.Register;
import com.dorlabex.sd.passenger.activites.Language;

import org.junit.Test;

public class ViewPagerDemoTest extends AppTest {

    @Test
    public void pagesDotsAndFinishOrSkipRoute() {
        ViewPagerDemo demo = start(ViewPagerDemo.class);
        ViewPager pager = demo.findViewById(R.id.pager_introduction);
        LinearLayout dots = demo.findViewById(R.id.viewPagerCountDots);
        assertEquals(4, pager.getAdapter().getCount());
        // Finish stays hidden until the last page.
        assertEquals(View.GONE, demo.findViewById(R.id.finish).getVisibility());
        for (int page = 1; page < 4; page++) {
            demo.findViewById(R.id.next).performClick();
            assertEquals(page, pager.getCurrentItem());
            for (int dot = 0; dot < 4; dot++) {
                // Each dot's drawable is compared by the resource it was made from; on page 2, for
                // example, dot 2 must be selected and dots 0, 1 and 3 unselected.
                assertEquals(dot == page ? R.drawable.selecteditem_dot : R.drawable.nonselecteditem_dot,
                        shadowOf(((ImageView) dots.getChildAt(dot)).getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(View.GONE, demo.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.skip).getVisibility());
        demo.findViewById(R.id.finish).performClick();
        assertEquals("true", pref("walkThrow"));
        assertEquals("Splash", pref("className"));
        assertEquals(Language.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());

        // walkThrow is cleared so that the second start shows the pages instead of routing on at
        // once, as the next test shows it would.
        pref("walkThrow", "");
        pref("registry", "Register");
        ViewPagerDemo skipped = start(ViewPagerDemo.class);
        skipped.findViewById(R.id.skip).performClick();
        assertEquals("true", pref("walkThrow"));
        assertEquals(Register.class.getName(), startedBy(skipped));
    }

    @Test
    public void aFinishedWalkthroughRoutesOnAtOnce() {
        pref("walkThrow", "true");
        pref("registry", "Register");
        ViewPagerDemo again = start(ViewPagerDemo.class);
        assertEquals(Register.class.getName(), startedBy(again));
        assertTrue(again.isFinishing());
    }
}

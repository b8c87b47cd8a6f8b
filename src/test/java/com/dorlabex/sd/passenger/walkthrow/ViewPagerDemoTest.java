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

    private static int dot(LinearLayout dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nextPagesThroughFourImagesWithTheirDotsAndFinishOpensLanguage() {
        ViewPagerDemo demo = start(ViewPagerDemo.class);
        ViewPager pager = demo.findViewById(R.id.pager_introduction);
        LinearLayout dots = demo.findViewById(R.id.viewPagerCountDots);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.skip).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.finish).getVisibility());
        for (int page = 1; page < 4; page++) {
            demo.findViewById(R.id.next).performClick();
            waitFor("page " + page, () -> true);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(R.drawable.selecteditem_dot, dot(dots, page));
            assertEquals(R.drawable.nonselecteditem_dot, dot(dots, page - 1));
        }
        assertEquals(View.GONE, demo.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.skip).getVisibility());
        demo.findViewById(R.id.finish).performClick();
        assertEquals("true", pref("walkThrow"));
        assertEquals("Splash", pref("className"));
        assertEquals(Language.class.getName(), startedBy(demo));
        assertTrue(demo.isFinishing());
    }

    @Test
    public void skipStoresTheWalkthroughAndRoutesByRegistry() {
        pref("registry", "Register");
        ViewPagerDemo demo = start(ViewPagerDemo.class);
        demo.findViewById(R.id.skip).performClick();
        assertEquals("true", pref("walkThrow"));
        assertEquals(Register.class.getName(), startedBy(demo));
    }
}

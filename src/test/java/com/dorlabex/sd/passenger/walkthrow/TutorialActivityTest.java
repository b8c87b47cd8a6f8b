package com.dorlabex.sd.passenger.walkthrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void showsFourPagesWithItsIndicatorAndItsButtonOpensLanguage() {
        TutorialActivity tutorial = start(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        CirclePageIndicator indicator = tutorial.findViewById(R.id.circle_indicator);
        assertEquals(4, pager.getAdapter().getCount());
        waitFor("the four pages", () -> pager.getChildCount() == 4);
        waitFor("the pictures", () -> {
            for (int i = 0; i < 4; i++) if (((ImageView) pager.getChildAt(i).findViewById(R.id.tutorial_screen_image)).getDrawable() == null) return false;
            return true;
        });
        assertTrue(indicator.getWidth() > 0);
        pager.setCurrentItem(3);
        tutorial.findViewById(R.id.sign_up_btn).performClick();
        assertEquals("true", pref("walkThrow"));
        assertEquals(Language.class.getName(), startedBy(tutorial));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aFinishedWalkthroughRoutesAtOnce() {
        pref("walkThrow", "true");
        pref("registry", "VerificationCode");
        TutorialActivity tutorial = start(TutorialActivity.class);
        assertEquals(VerificationCode.class.getName(), startedBy(tutorial));
        assertTrue(tutorial.isFinishing());
    }
}

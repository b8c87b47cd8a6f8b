/*
 * Feeds the walkthrough pager one TutorialScreenFragment per drawable, in fixed order. Off-screen
 * fragments may be destroyed and later rebuilt from their arguments.
 */
package com.dorlabex.sd.passenger.walkthrow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorlabex.sd.passenger.R;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter{

    private static final int COUNT = 4;
    private static final int[] IMAGE_RES_IDS = {
            R.drawable.wolk_throw_1,
            R.drawable.wolk_throw_2,
            R.drawable.wolk_throw_3,
            R.drawable.wolk_throw_4
    };

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to COUNT - 1, so COUNT must not exceed the length of IMAGE_RES_IDS.
        return TutorialScreenFragment.newInstance(IMAGE_RES_IDS[position]);
    }

    @Override
    public int getCount() {
        return COUNT;
    }
}

/*
 * Feeds a ViewPager six help pages, creating a new fragment for each of positions 0 to 5 through
 * that page class's newInstance factory.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calsano.applock.HelpFive;
import com.calsano.applock.HelpFour;
import com.calsano.applock.HelpOne;
import com.calsano.applock.HelpThree;
import com.calsano.applock.HelpTwo;
import com.calsano.applock.HelpZero;

public final class HelpPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the number of cases in getItem. It is a mutable static, so every adapter shares
     * it.
     */
    private static int PAGE_COUNT = 6;

    public HelpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public final Fragment getItem(int position) {
        // Positions outside 0 to 5 return null.
        switch (position) {
            case 0:
                return HelpZero.newInstance();
            case 1:
                return HelpOne.newInstance();
            case 2:
                return HelpTwo.newInstance();
            case 3:
                return HelpThree.newInstance();
            case 4:
                return HelpFour.newInstance();
            case 5:
                return HelpFive.newInstance();
            default:
                return null;
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Titles are zero-based: position 2 gives "Page 2".
        return "Page " + position;
    }
}

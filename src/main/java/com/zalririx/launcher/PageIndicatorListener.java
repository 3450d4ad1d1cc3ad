/*
 * Drives a two-dot page indicator for a pager: when a page is selected, its dot gets the current
 * image and the other dot gets the default one.
 */
package com.zalririx.launcher;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

final class PageIndicatorListener implements ViewPager.OnPageChangeListener
{
    final Launcher launcher;
    private final ImageView firstDot;
    private final ImageView secondDot;

    PageIndicatorListener(Launcher launcher, ImageView firstDot, ImageView secondDot)
    {
        this.launcher = launcher;
        this.firstDot = firstDot;
        this.secondDot = secondDot;
    }

    /**
     * Scroll state and scroll offsets are ignored; the dots change only once a page is selected.
     */
    public final void onPageScrollStateChanged(int state)
    {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    public final void onPageSelected(int position)
    {
        // Positions other than 0 and 1 leave both dots as they were, so only the first two pages
        // of a pager are shown.
        switch(position)
        {
        case 0: 
            firstDot.setImageResource(R.drawable.ic_pageindicator_current);
            secondDot.setImageResource(R.drawable.ic_pageindicator_default);
            return;

        case 1: 
            firstDot.setImageResource(R.drawable.ic_pageindicator_default);
            secondDot.setImageResource(R.drawable.ic_pageindicator_current);
            break;
        }
    }
}

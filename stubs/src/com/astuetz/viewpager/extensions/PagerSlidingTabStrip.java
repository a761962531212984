// Stand-in for the tab strip's older package name (com.astuetz.viewpager.extensions), which no registry serves:
// the served com.astuetz:pagerslidingtabstrip 1.0.1 has the same class as com.astuetz.PagerSlidingTabStrip.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

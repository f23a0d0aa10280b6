package com.fentara.oneweekgame002.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host shadow: the framework's own TabHost code runs (Robolectric's only records tabs). */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}

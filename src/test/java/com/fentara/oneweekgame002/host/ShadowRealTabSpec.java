package com.fentara.oneweekgame002.host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Host shadow: the framework's own TabSpec code runs. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}

package com.fentara.oneweekgame002.host;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Host shadow: lets the framework's TabActivity start its tab activities. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup {
}

package com.fentara.oneweekgame002.host;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Host shadow: lets the framework's ActivityGroup embed its children through LocalActivityManager. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowEmbeddingActivity {
}

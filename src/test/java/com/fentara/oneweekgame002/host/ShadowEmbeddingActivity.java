/*
 * Replaces Robolectric's Activity.getParent. When the shadow knows no parent, it returns the
 * framework's own mParent field. The ActivityGroup and TabActivity shadows extend this class, so
 * their embedded children find their host.
 */
package com.fentara.oneweekgame002.host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host shadow: an embedded activity's getParent() falls back to the framework's own mParent field. */
@Implements(Activity.class)
public class ShadowEmbeddingActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    public Activity getParent() {
        Activity parent = super.getParent();
        // ReflectionHelpers reads the private field directly.
        return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }
}

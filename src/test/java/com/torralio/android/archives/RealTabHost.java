package com.torralio.android.archives;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: lets TabHost and its TabSpec run their own code, as Android does. Robolectric's
 * default TabHost shadow keeps tabs aside and looks the TabWidget up among the Activity's views,
 * where a FragmentTabHost inside a fragment's view is not yet (HighlightFragment). Used with
 * {@code @Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}

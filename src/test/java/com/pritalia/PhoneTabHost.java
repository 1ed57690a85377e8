package com.pritalia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part (robolectric.properties): lets TabHost run its own code, as on a phone. Robolectric's
 * ShadowTabHost keeps tabs in a list of its own, so TabHost.getCurrentTabView() stays null and a
 * tab indicator never reaches the TabWidget.
 */
@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {

    /** TabSpec's own code too: Robolectric's ShadowTabSpec never sets the indicator TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

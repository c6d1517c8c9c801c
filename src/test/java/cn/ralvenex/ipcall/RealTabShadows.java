package cn.ralvenex.ipcall;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in ShadowTabActivity/ShadowTabHost/ShadowTabSpec replace getTabHost()/addTab()/
 * setIndicator()/setContent()/setCurrentTab() with bookkeeping, so tab content Intents are never started.
 * Listing these in @Config(shadows = ...) overrides them with empty shadows, so the real framework code
 * (TabHost -> LocalActivityManager -> ActivityThread.startActivityNow) runs.
 */
public final class RealTabShadows {
    private RealTabShadows() { }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup { }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup { }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec { }

    /**
     * ActivityThread.performLaunchActivity (API 35) asks this with ActivityThread.mSystemContext, which is
     * null under Robolectric (NPE), and the PackageManager call behind it is unsupported by Robolectric.
     */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}

/*
 * Checks the app's launch activity against its privacy notice, driving it through Robolectric: on
 * first start it shows the notice with a working policy link; agreeing stores 1 under "DobilFTDPV"
 * in the "base" preferences and hands over to UnityPlayerActivity; a stored 1 skips the notice;
 * rejecting kills the process and stores nothing.
 */
package std.dobil.fruittd.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import std.dobil.fruittd.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest
{
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; these are the same preferences the activity writes, so the tests can
     * seed and read consent.
     */
    private final SharedPreferences base = app.getSharedPreferences("base", 0);

    // Starts the app as the launcher does, by its package's launch intent.
    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry rather than being named, so the tests
        // follow whichever activity is declared there.
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views exist and any handover decision is
        // already made.
        return Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
    }

    private void assertHandedToUnity(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so each launch needs a fresh
        // activity.
        assertEquals("com.unity3d.player.UnityPlayerActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsNoticeWithWorkingLink() throws Exception {
        Activity activity = launch();
        assertFalse(activity.isFinishing());
        TextView text = activity.findViewById(R.id.texPrivacy);
        assertTrue(text.getText().toString().startsWith("隐私政策"));
        assertTrue(activity.findViewById(R.id.agreeBtn).isShown());
        assertTrue(activity.findViewById(R.id.rejectBtn).isShown());

        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan link = text.getUrls()[0];
        String url = activity.getString(R.string.privacyUrl);
        assertEquals(url, link.getURL());
        // Clicking the span starts a view intent whose data is the URL.
        link.onClick(text);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void agreeStoresConsentAndHandsOver() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.agreeBtn).performClick();
        assertEquals(1, base.getInt("DobilFTDPV", 0));
        assertHandedToUnity(activity);
    }

    @Test
    public void launchHandsOverOnlyAfterConsent() throws Exception {
        // A value of 2 must still show the notice: only 1 counts as consent.
        base.edit().putInt("DobilFTDPV", 2).commit();
        assertFalse(launch().isFinishing());
        base.edit().putInt("DobilFTDPV", 1).commit();
        assertHandedToUnity(launch());
    }

    @Test
    public void rejectEndsProcessAndStoresNothing() throws Exception {
        launch().findViewById(R.id.rejectBtn).performClick();
        // ShadowProcess only records the kill, so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(base.contains("DobilFTDPV"));
        // Since nothing was stored, the next launch shows the notice again.
        assertFalse(launch().isFinishing());
    }
}

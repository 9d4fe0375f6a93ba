/*
 * Robolectric tests that drive the app as a user would. Each test launches ComicViewer through the
 * package's launch intent with Start.launch, then taps, flings or picks menu items and checks the
 * drawable on view with Start.shown. Activities the viewer starts are taken from the shadow's
 * started intents and built with start, which first checks that the intent resolves to the
 * expected class. The expected numbers assume 62 screens, screen000 to screen061, with a raw video
 * for screen050 and none for screen000 or screen051.
 */
package net.jalsaria.acv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.preference.*;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.jalsaria.android.ghostboy.e1.*;
import stubs.NewsletterServer;

/**
 * The app's jobs, each from the viewer that the launch intent starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicViewerTest
{
    /** A tap (dx 0) or a fling dx pixels to the side. */
    private static void touch(Activity viewer, float dx)
    {
        // All three events share one down time. The finger moves halfway, then lifts at dx after
        // 40 ms, so 300 px reads as a fling and dx 0 reads as a single tap.
        long time = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // A negative dx moves the finger left, which is forward in left-to-right reading.
        viewer.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
    }

    private static void menu(Activity viewer, int... items)
    {
        for (int item : items)
        {
            // clickMenuItem goes through the activity's onOptionsItemSelected, just as a real menu
            // pick does.
            shadowOf(viewer).clickMenuItem(item);
        }
    }

    /** Checks that the intent resolves to the app's activity of the given class. */
    private static <T extends Activity> T start(Intent intent, Class<T> type)
    {
        // Resolving through the package manager proves the manifest routes the intent to this
        // class. The copied intent is then built and driven through create, start and resume.
        assertEquals(type.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
    }

    @Test
    public void pagesByTapFlingAndMenuAndStopsAtBothEnds() throws Exception
    {
        ComicViewer viewer = Start.launch().get();
        // Traced: the tap goes 0 to 1, the leftward fling 1 to 2, and the rightward fling back to
        // 1.
        touch(viewer, 0);
        assertEquals(R.drawable.screen001, Start.shown(viewer));
        touch(viewer, -300);
        assertEquals(R.drawable.screen002, Start.shown(viewer));
        touch(viewer, 300);
        assertEquals(R.drawable.screen001, Start.shown(viewer));
        // First then previous stays on 0, and last then next stays on 61, because show ignores
        // both overruns.
        menu(viewer, R.id.item_first, R.id.item_previous);
        assertEquals(R.drawable.screen000, Start.shown(viewer));
        menu(viewer, R.id.item_last, R.id.item_next);
        assertEquals(R.drawable.screen061, Start.shown(viewer));
    }

    @Test
    public void opensOnTheFirstScreenAndShowsTheVideoOnItsScreenAlone() throws Exception
    {
        ComicViewer viewer = Start.launch().get();
        assertEquals(R.drawable.screen000, Start.shown(viewer));
        VideoView video = viewer.findViewById(R.id.video_view);
        assertEquals(View.GONE, video.getVisibility());
        // Fifty next presses from index 0 reach index 50, which is screen050.
        for (int i = 0; i < 50; i++)
        {
            menu(viewer, R.id.item_next);
        }
        assertEquals(View.VISIBLE, video.getVisibility());
        // Matches the URI that show builds from the app's package name and the raw id.
        assertEquals("android.resource://net.jalsaria.android.ghostboy.e1/" + R.raw.screen050,
                shadowOf(video).getVideoURIString());
        // Index 51 has no raw video, so the view is hidden again.
        menu(viewer, R.id.item_next);
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void browsesToThePickedScreen() throws Exception
    {
        ActivityController<ComicViewer> controller = Start.launch();
        ComicViewer viewer = controller.get();
        // Next then browse hands index 1 to the browser, which the gallery's selection confirms.
        menu(viewer, R.id.item_next, R.id.item_browse);
        Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        ScreenBrowser browser = start(intent, ScreenBrowser.class);
        Gallery gallery = browser.findViewById(R.id.gallery);
        assertEquals(62, gallery.getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
        // Clicking position 10 makes the browser return 10 and finish.
        gallery.performItemClick(null, 10, 10);
        assertTrue(browser.isFinishing());
        // The pause, result and resume calls copy a real return from the browser: onActivityResult
        // stores 10, then onResume shows screen010.
        controller.pause();
        shadowOf(viewer).receiveResult(intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        controller.resume();
        assertEquals(R.drawable.screen010, Start.shown(viewer));
    }

    @Test
    public void appliesTheSettingsWhenBackInFront() throws Exception
    {
        ActivityController<ComicViewer> controller = Start.launch();
        ComicViewer viewer = controller.get();
        menu(viewer, R.id.item_settings);
        Settings settings = start(shadowOf(viewer).getNextStartedActivity(), Settings.class);
        ((ListPreference) settings.findPreference("direction")).setValue("rtl");
        ((ListPreference) settings.findPreference("scale_mode")).setValue("CENTER_CROP");
        ((CheckBoxPreference) settings.findPreference("show_number")).setChecked(true);
        // Pausing and resuming reruns onResume, which reads the new values. current is still 0, so
        // the toast reads "1/62".
        controller.pause().resume();
        assertEquals("1/62", ShadowToast.getTextOfLatestToast());
        ImageSwitcher switcher = viewer.findViewById(R.id.switcher);
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) switcher.getCurrentView()).getScaleType());
        // With right-to-left reading, a rightward fling pages forward to screen001, and the toast
        // reads "2/62".
        touch(viewer, 300);
        assertEquals(R.drawable.screen001, Start.shown(viewer));
        assertEquals("2/62", ShadowToast.getTextOfLatestToast());
    }

    /** Submits an address and returns the title of the dialog that answers it. */
    private static String submit(Subscribe subscribe, String email) throws InterruptedException
    {
        // The dialog on view before the click, used to detect the one that answers this submit.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) subscribe.findViewById(R.id.txt_subscribe_email)).setText(email);
        subscribe.findViewById(R.id.btn_subcribe_submit).performClick();
        // Polls up to 200 × 50 ms, about 10 s, so the post thread can finish. Idling the main
        // looper runs the runOnUiThread callback that shows the dialog. An invalid address alerts
        // at once, so the loop then exits immediately.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == before; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void subscribesAGoodAddressOnlyWhileTheServiceAnswers() throws Exception
    {
        // Port 0 lets the system choose a free port, which port() then reports.
        NewsletterServer server = new NewsletterServer(0);
        ComicViewer viewer = Start.launch().get();
        // commit writes synchronously, so the subscribe activity reads this URL on its first
        // submit.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit()
                .putString("subscribe_url", "http://127.0.0.1:" + server.port() + "/subscribe").commit();
        menu(viewer, R.id.item_subscribe);
        Subscribe subscribe = start(shadowOf(viewer).getNextStartedActivity(), Subscribe.class);
        // "a@" fails the address pattern, so nothing is posted.
        assertEquals(subscribe.getString(R.string.dialog_email_error_title), submit(subscribe, "a@"));
        assertEquals(subscribe.getString(R.string.dialog_subscribe_success_title), submit(subscribe, " a@b.org "));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        // Once the server has stopped, the connection fails, and the same address now gets the
        // error dialog.
        server.stop();
        assertEquals(List.of("a@b.org"), server.emails);
        assertEquals(subscribe.getString(R.string.dialog_subscribe_error_title), submit(subscribe, "a@b.org"));
        // Confirming the earlier success dialog is what finishes the subscribe activity.
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(subscribe.isFinishing());
    }
}

/*
 * Test helpers shared with ComicViewerTest, plus a runnable test that prints the viewer's title,
 * the 1-based number of the screen it opens on, and its options menu tree. launch resolves the
 * package's launch intent, loads the named activity class by reflection and drives it up to
 * resumed. shown reads the drawable id from the ImageView the switcher displays.
 */
package net.jalsaria.acv;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import net.jalsaria.android.ghostboy.e1.ComicViewer;

/**
 * Starts the app as Android does, by the package's launch intent, and prints what the viewer
 * shows. Run it with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    /** Launches the activity of the package's launch intent, up to resumed. */
    @SuppressWarnings("unchecked")
    static ActivityController<ComicViewer> launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so the test follows whatever the
        // manifest declares as launcher.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume; the unchecked cast expects the launch activity to
        // be a ComicViewer.
        return (ActivityController<ComicViewer>) Robolectric.buildActivity(type, intent).setup();
    }

    /** The id of the drawable that the viewer shows. */
    static int shown(Activity viewer)
    {
        // Reads the private mResource field of the displayed ImageView, which setImageResource
        // fills with the drawable id.
        return ReflectionHelpers.getField(((ImageSwitcher) viewer.findViewById(R.id.switcher)).getCurrentView(), "mResource");
    }

    private static void print(Menu menu, String indent)
    {
        // Recurses into submenus and indents each level by four more spaces.
        for (int i = 0; i < menu.size(); i++)
        {
            System.out.println(indent + menu.getItem(i).getTitle());
            if (menu.getItem(i).hasSubMenu())
            {
                print(menu.getItem(i).getSubMenu(), indent + "    ");
            }
        }
    }

    @Test
    public void start() throws Exception
    {
        ComicViewer viewer = launch().get();
        List<Integer> screens = AbstractComicViewer.findScreens(viewer, "screen");
        // indexOf plus one gives the 1-based number, so screen000 prints "screen 1/62"; an id not
        // in the list would print 0.
        System.out.println(viewer.getTitle() + ": screen " + (screens.indexOf(shown(viewer)) + 1) + "/" + screens.size());
        viewer.openOptionsMenu();
        // Idling the main looper lets anything openOptionsMenu queued run before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Menu:");
        print(shadowOf(viewer).getOptionsMenu(), "    ");
    }
}

/*
 * Pages through the app's numbered screen drawables, one at a time, in a two-child ImageSwitcher;
 * the list is found once in onCreate. A raw video plays when it has the same resource name as the
 * drawable on view. Taps, horizontal flings and menu items all go through show, which ignores
 * indexes past either end and records current. onResume rereads direction, scale mode and the
 * number toast from the default shared preferences and redraws current. So changed settings, and a
 * screen picked in the browser (stored by onActivityResult, which runs before onResume), take
 * effect only then.
 */
package net.jalsaria.acv;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Shows the app's comic one screen at a time: the drawables screen000, screen001, ...
 * Tap or fling to page, or use the menu to navigate, browse, subscribe and change settings.
 */
public abstract class AbstractComicViewer extends Activity
{
    /** Extra that hands a screen's index to the browser and back. */
    public static final String EXTRA_SCREEN = "net.jalsaria.acv.SCREEN";

    /**
     * Request code that lets onActivityResult pick out the browser's answer from any other result.
     */
    private static final int REQUEST_BROWSE = 1;

    private List<Integer> screens;
    /**
     * Index into screens of the screen on view; it starts at 0, show sets it only after its range
     * check, and onActivityResult sets it directly for onResume to show.
     */
    private int current;
    private ImageSwitcher switcher;
    private VideoView video;
    private GestureDetector gestures;
    /**
     * Flips which horizontal fling direction pages forward; read from preferences in onResume.
     */
    private boolean rightToLeft;
    private boolean showNumber;
    private ImageView.ScaleType scaleType;

    /** Finds the app's drawables prefix000, prefix001, ... until a number is missing. */
    static List<Integer> findScreens(Context context, String prefix)
    {
        // The number in each name is the list's current size, so the loop asks for prefix000, then
        // prefix001 once one id is in, and stops at the first name getIdentifier answers with 0
        // (not found). With screen000 to screen061 present it returns 62 ids, and a gap hides
        // every later drawable. If prefix000 is missing, the list is empty.
        List<Integer> ids = new ArrayList<Integer>();
        int id;
        while ((id = context.getResources().getIdentifier(String.format("%s%03d", prefix, ids.size()),
                "drawable", context.getPackageName())) != 0)
        {
            ids.add(id);
        }
        return ids;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        screens = findScreens(this, "screen");
        video = (VideoView) findViewById(R.id.video_view);
        switcher = (ImageSwitcher) findViewById(R.id.switcher);
        // The factory gives the switcher its two ImageViews, which show addresses as children 0
        // and 1.
        switcher.setFactory(() -> new ImageView(this));
        gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // A tap always pages forward, whatever the reading direction.
                show(current + 1);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // A mostly vertical fling is not consumed and pages nowhere.
                if (Math.abs(velocityX) < Math.abs(velocityY))
                {
                    return false;
                }
                // A negative velocityX is a leftward fling, and the XOR with rightToLeft picks the
                // direction: left-to-right reading makes a leftward fling go to the next screen
                // and a rightward one to the previous, and right-to-left reading swaps them.
                show((velocityX < 0) != rightToLeft ? current + 1 : current - 1);
                return true;
            }
        });
    }

    /** Applies the preferences and shows the current screen again. */
    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Any stored value other than "rtl" means left-to-right.
        rightToLeft = "rtl".equals(preferences.getString("direction", "ltr"));
        // The stored string must name a ScaleType constant exactly, such as "CENTER_CROP";
        // otherwise valueOf throws IllegalArgumentException.
        scaleType = ImageView.ScaleType.valueOf(preferences.getString("scale_mode", "FIT_CENTER"));
        showNumber = preferences.getBoolean("show_number", false);
        // Redraws current so that a new scale type, direction or toast setting, or a screen picked
        // in the browser, shows at once.
        show(current);
    }

    /** Shows a screen, with its video where it has one; does nothing past either end. */
    private void show(int index)
    {
        // Out-of-range indexes are ignored, so previous on screen 0 or next on the last screen
        // leaves current as it was, and an empty list never reaches screens.get.
        if (index < 0 || index >= screens.size())
        {
            return;
        }
        current = index;
        // The child not on view gets the new image. For example, if child 0 is displayed, next is
        // 1, so the switch always moves between the two children.
        int next = 1 - switcher.getDisplayedChild();
        ImageView image = (ImageView) switcher.getChildAt(next);
        image.setScaleType(scaleType);
        image.setImageResource(screens.get(index));
        switcher.setDisplayedChild(next);
        // Looks for a raw resource with the drawable's entry name, for example raw screen050 for
        // drawable screen050; 0 means there is none.
        int raw = getResources().getIdentifier(getResources().getResourceEntryName(screens.get(index)),
                "raw", getPackageName());
        if (raw != 0)
        {
            video.setVisibility(View.VISIBLE);
            // The android.resource URI names the package and the numeric raw id.
            video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + raw));
            video.start();
        }
        else
        {
            // Leaving a video screen stops playback and takes the view out of the layout.
            video.stopPlayback();
            video.setVisibility(View.GONE);
        }
        if (showNumber)
        {
            // The number is 1-based, so index 0 of 62 screens shows "1/62".
            Toast.makeText(this, (index + 1) + "/" + screens.size(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch goes to the gesture detector, and its answer tells whether the touch was
        // consumed.
        return gestures.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.item_first:
                show(0);
                return true;
            case R.id.item_previous:
                show(current - 1);
                return true;
            case R.id.item_next:
                show(current + 1);
                return true;
            case R.id.item_last:
                // With an empty list this asks for -1, which show ignores.
                show(screens.size() - 1);
                return true;
            case R.id.item_browse:
                // Passes current so the browser opens with that screen selected.
                startActivityForResult(action("BROWSE").putExtra(EXTRA_SCREEN, current), REQUEST_BROWSE);
                return true;
            case R.id.item_subscribe:
                startActivity(action("SUBSCRIBE"));
                return true;
            case R.id.item_settings:
                startActivity(action("SETTINGS"));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** An intent for the app's own activity that declares this action. */
    private Intent action(String name)
    {
        // The action is, for example, "net.jalsaria.acv.BROWSE"; setPackage limits resolution to
        // this app's own activities.
        return new Intent("net.jalsaria.acv." + name).setPackage(getPackageName());
    }

    /** Takes the screen picked in the browser; onResume shows it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled browser leaves current unchanged, and a missing extra keeps it. Nothing is
        // shown here because onResume follows and calls show.
        if (requestCode == REQUEST_BROWSE && resultCode == RESULT_OK)
        {
            current = data.getIntExtra(EXTRA_SCREEN, current);
        }
    }
}

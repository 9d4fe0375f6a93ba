/*
 * Lists the thumbnail drawables tn_screen000, tn_screen001, ... in a Gallery that opens on the
 * index the viewer passes in. The tapped position goes back to the viewer as the EXTRA_SCREEN
 * result, and then the activity finishes. Positions are thumbnail indexes, which the viewer uses
 * directly as screen indexes.
 */
package net.jalsaria.acv;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Shows a thumbnail (drawable tn_screenNNN) of each screen; tapping one returns its index.
 */
public abstract class AbstractScreenBrowser extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_screen);
        final List<Integer> thumbnails = AbstractComicViewer.findScreens(this, "tn_screen");
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new BaseAdapter()
        {
            public int getCount()
            {
                return thumbnails.size();
            }

            public Object getItem(int position)
            {
                return thumbnails.get(position);
            }

            public long getItemId(int position)
            {
                // The item id is just the position.
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Reuses a recycled view when the Gallery offers one and only swaps its image.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(AbstractScreenBrowser.this);
                view.setImageResource(thumbnails.get(position));
                return view;
            }
        });
        // Opens on thumbnail 0 when the starting intent carries no index.
        gallery.setSelection(getIntent().getIntExtra(AbstractComicViewer.EXTRA_SCREEN, 0));
        gallery.setOnItemClickListener((parent, view, position, id) ->
        {
            // RESULT_OK is what makes the viewer's onActivityResult accept the position.
            setResult(RESULT_OK, new Intent().putExtra(AbstractComicViewer.EXTRA_SCREEN, position));
            finish();
        });
    }
}

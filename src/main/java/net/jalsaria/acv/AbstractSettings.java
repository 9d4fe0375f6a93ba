/*
 * Builds the settings screen from xml/preferences; the values go to the default shared
 * preferences, which the viewer rereads in onResume.
 */
package net.jalsaria.acv;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences screen (xml/preferences): reading direction, scale mode, show screen number.
 */
public abstract class AbstractSettings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

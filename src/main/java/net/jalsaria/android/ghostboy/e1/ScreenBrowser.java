package net.jalsaria.android.ghostboy.e1;

import net.jalsaria.acv.AbstractScreenBrowser;

/**
 * Browse an indexed list of screens.
 * Tap thumbnail to go to page in comic.
 * 
 */
public class ScreenBrowser extends AbstractScreenBrowser
{
}

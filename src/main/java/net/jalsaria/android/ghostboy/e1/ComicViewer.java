package net.jalsaria.android.ghostboy.e1;

import net.jalsaria.acv.AbstractComicViewer;

/**
 * Very simple comic viewer
 * Launch this activity to view the included comic
 * 
 */
public class ComicViewer extends AbstractComicViewer
{
}

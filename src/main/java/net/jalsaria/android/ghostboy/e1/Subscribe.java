package net.jalsaria.android.ghostboy.e1;

import net.jalsaria.acv.AbstractSubscribeActivity;

/**
 * Provide user with background image and text/buttons for newsletter signup
 * Launch this activity using "Subscribe" from menu
 * 
 */
public class Subscribe extends AbstractSubscribeActivity
{
}

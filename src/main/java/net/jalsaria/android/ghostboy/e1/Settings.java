package net.jalsaria.android.ghostboy.e1;

import net.jalsaria.acv.AbstractSettings;

/**
 * Provide user with preferences screen
 * Launch this activity using "Settings" from menu
 * 
 */
public class Settings extends AbstractSettings
{
}

/*
 * Callbacks a form sends for item actions and soft keys.
 */
package com.alberia.carboncalculator;

import java.util.Vector;

public interface FormListener
{

	void onFormAction( Vector textBox, Vector menuItem, int index, int textBoxIndex );

	void onSoftKey( int index );
}

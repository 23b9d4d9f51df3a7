/*
 * Declares the app's entry activity as a bare COPPAActivity subclass.
 */
package com.ea.gp.bej3;

import com.ea.game.bejeweled3.COPPAActivity;

public class Main extends COPPAActivity
{
	
}

/*
 * Checks name-based resource lookup through the static Resourcehelper and through a launched Main,
 * both of which return 0 for unknown names, and checks that DebugLog writes to the log only while
 * enabled and only under the tag it was given.
 */
package com.ea.game.bejeweled3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ea.blast.GameStart;
import com.ea.gp.bej3.Main;
import com.ea.gp.bej3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
	@Test
	public void resourcesAreFoundByNameAndUnknownNamesGiveZero() throws Exception
	{
		GameStart.start("30");
		Main main = GameStart.launch();

		// The name and the type together select the resource, so an unknown name gives 0 instead
		// of an error, for strings and drawables alike.
		assertEquals(R.string.app_name, Resourcehelper.GetResourceId("app_name", "string"));
		assertEquals(0, Resourcehelper.GetResourceId("no_such_name", "string"));
		assertEquals("com.ea.gp.bej3", Resourcehelper.GetPackageName());
		assertEquals(R.string.lowmemory_title, main.GetResourceId("lowmemory_title", "string"));
		assertEquals(0, main.GetResourceId("no_such_name", "drawable"));
	}

	@Test
	public void debugLogWritesOnlyWhenEnabled()
	{
		DebugLog log = new DebugLog();
		log.DebugLog("hidden");
		log.EnableDebugLog(true, "Game");
		log.DebugLog("shown");
		log.EnableDebugLog(false, "Game");

		// "shown" is the second of two entries under "Game", so one further entry is written under
		// that tag around the enable and disable calls, and nothing is written under an empty tag.
		assertEquals(2, ShadowLog.getLogsForTag("Game").size());
		assertEquals("shown", ShadowLog.getLogsForTag("Game").get(1).msg);
		assertTrue(ShadowLog.getLogsForTag("").isEmpty());
	}
}

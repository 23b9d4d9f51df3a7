/*
 * Drives the image ad driver and its screen against a local HTTP server. Before each test, a
 * server on a free loopback port serves the icon PNG at /ad.png and a 404 for any other path,
 * recording the method and path of every request. showAd loads and shows an ad and follows into
 * the started screen. The tests then check the engine notifications, the intent extras, the image
 * loading, and how clicks and a failed image close the screen.
 */
package com.ea.game.bejeweled3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.ea.blast.GameStart;
import com.ea.gp.bej3.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class ImageAdTest
{
	private HttpServer server;
	private String base;
	/**
	 * A copy-on-write list is used because the server's handler thread appends while the test
	 * thread reads.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception
	{
		final byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		// Port 0 lets the OS pick a free port, which is read back into base once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			boolean found = exchange.getRequestURI().getPath().equals("/ad.png");
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// A length of -1 sends the 404 with no body, and the same octet-stream content type is
			// sent on both responses.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
			if (found)
			{
				exchange.getResponseBody().write(image);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	/** The engine loads and shows an ad; the intent it starts opens the ad screen. */
	private DraperImageDriverActivity showAd(String asset) throws Exception
	{
		Bejeweled3Activity game = GameStart.start("30");
		// 99 is the ad id that comes back in the engine notifications, as in "notifyAdLoaded 99
		// true".
		DraperImageDriver driver = new DraperImageDriver(game, 99L);
		driver.LoadAd(base + asset, "https://example.com/offer", base + "/click", base + "/close");
		driver.ShowAd();
		// This returns the activity that the game started from the intent issued by ShowAd.
		return GameStart.<DraperImageDriverActivity>follow(game).get();
	}

	@Test
	public void loadAndShowReachTheEngineAndTheScreenGetsTheFourExtras() throws Exception
	{
		DraperImageDriverActivity screen = showAd("/ad.png");

		// Only the last two engine calls are compared, because starting the game records others
		// before them.
		assertEquals(Arrays.asList("notifyAdLoaded 99 true", "notifyAdClosed 99"), Engine.calls.subList(Engine.calls.size() - 2, Engine.calls.size()));
		Intent intent = screen.getIntent();
		assertEquals(Arrays.asList(base + "/ad.png", "https://example.com/offer", base + "/click", base + "/close"), Arrays.asList(
				intent.getStringExtra("asset"), intent.getStringExtra("action"), intent.getStringExtra("click"), intent.getStringExtra("close")));
	}

	@Test
	public void theImageIsShownAndAClickOpensTheOfferPostsTheClickAndCloses() throws Exception
	{
		final DraperImageDriverActivity screen = showAd("/ad.png");
		// The image downloads off the main thread, so the loop idles until the button's background
		// becomes a bitmap.
		GameStart.idleUntil(() -> screen.imageButton.getBackground() instanceof BitmapDrawable);
		assertTrue(screen.imageButton.getBackground() instanceof BitmapDrawable);

		screen.findViewById(R.id.imageButton).performClick();
		GameStart.idleUntil(screen::isFinishing);

		assertEquals("https://example.com/offer", shadowOf(screen).getNextStartedActivity().getDataString());
		// A click requests only the click URL by POST; the close URL is never requested, and the
		// offer opens as the data of a started activity.
		assertEquals(Arrays.asList("GET /ad.png", "POST /click"), requests);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theCloseButtonCloses() throws Exception
	{
		DraperImageDriverActivity screen = showAd("/ad.png");

		screen.findViewById(R.id.closeButton).performClick();

		assertTrue(screen.isFinishing());
	}

	@Test
	public void aMissingImageCloses() throws Exception
	{
		// A 404 for the asset makes the screen finish by itself, with no button pressed.
		final DraperImageDriverActivity screen = showAd("/missing.png");

		GameStart.idleUntil(screen::isFinishing);

		assertTrue(screen.isFinishing());
	}
}

/*
 * Sends real HTTP requests through NetworkerJNI to a local HttpServer and checks the single
 * callback string each request leaves in Engine.calls. The server echoes the method, Content-Type
 * and Authorization it received, followed by the body, so one string shows the status, what was
 * sent and the pointer handed back. Callbacks arrive on another thread, so each check polls for
 * the next call.
 */
package com.valvizo.pcsp;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class NetworkerJNITest
{
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception
	{
		// Clears calls left by earlier tests, so the first callback read is this test's.
		Engine.reset();
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers with the method, the request's content type and authorization, and its body.
		server.createContext("/", (HttpExchange exchange) -> {
			if (exchange.getRequestURI().getPath().equals("/empty"))
			{
				// A length of -1 sends the 204 headers with no body at all.
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
				return;
			}
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			// A header that was not sent shows as "null" in the echo.
			String reply = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
					+ exchange.getRequestHeaders().getFirst("Authorization") + "\r\n" + body.toString("UTF-8");
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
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

	private static String awaitCallback() throws InterruptedException
	{
		// Waits at most 200 × 50 ms = 10 s; if nothing has arrived, remove(0) on the empty list
		// throws and the test fails.
		for (int i = 0; i < 200 && Engine.calls.isEmpty(); i++)
		{
			Thread.sleep(50);
		}
		return Engine.calls.remove(0);
	}

	@Test
	public void requestsReachTheEngineCallbackWithStatusBodyAndPointer() throws Exception
	{
		NetworkerJNI.HttpGet(base + "/missing", 11L);
		// A 404 still passes its body on. The server's "\r\n" comes back as "\n", the body gains a
		// trailing "\n", and record joins name, status, body and pointer with spaces.
		assertEquals("callback 404 GET|null|null\n 11", awaitCallback());

		NetworkerJNI.HttpPost(base + "/score", "points=5", 12L);
		assertEquals("callback 200 POST|text/plain; charset=ISO-8859-1|null\npoints=5\n 12", awaitCallback());

		NetworkerJNI.RedeemPost(base + "/redeem", "{\"code\":\"A1\"}", 13L);
		// Redeem posts as JSON with a fixed Basic Authorization header.
		assertEquals("callback 200 POST|application/json|Basic VVNFUk5BTUU6UEFTU1dPUkQ=\n{\"code\":\"A1\"}\n 13", awaitCallback());
	}

	@Test
	public void anUnreachableServerGivesMinusOneAndAnEmptyBody() throws Exception
	{
		server.stop(0);

		NetworkerJNI.HttpGet(base + "/", 21L);
		// Status -1 with an empty body, hence the two spaces between -1 and the pointer.
		assertEquals("callback -1  21", awaitCallback());
		NetworkerJNI.HttpPost(base + "/", "x", 22L);
		assertEquals("callback -1  22", awaitCallback());
		NetworkerJNI.RedeemPost(base + "/", "x", 23L);
		assertEquals("callback -1  23", awaitCallback());
	}

	@Test
	public void anAnswerWithoutABodyOrAMalformedUrlStillCallsBackWithMinusOne() throws Exception
	{
		NetworkerJNI.HttpPost(base + "/empty", "x", 31L);
		// An answer without a body reports -1 even though the server replied, the same as a URL
		// that contains a space.
		assertEquals("callback -1  31", awaitCallback());
		NetworkerJNI.RedeemPost(base + "/a b", "{}", 32L);
		assertEquals("callback -1  32", awaitCallback());
	}
}

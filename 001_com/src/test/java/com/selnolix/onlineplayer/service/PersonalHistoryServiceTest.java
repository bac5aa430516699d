/*
 * Checks that the history service posts the form text from its intent and then stops itself. A
 * loopback HttpServer on a free port records each request's method and body in a queue and answers
 * with a fixed XML reply. Its URL is published through a system property before the service is
 * created. The test starts the service with a history extra, reads the recorded request, and then
 * pumps the main looper until Robolectric reports that the service stopped itself.
 */
package com.selnolix.onlineplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PersonalHistoryServiceTest {
	private HttpServer mServer;

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void postsTheHistoryFormAndStopsAfterTheAnswer() throws Exception {
		// Hands request text from the server's handler thread to the test thread; add throws once
		// four entries are queued.
		final BlockingQueue<String> posts = new ArrayBlockingQueue<String>(4);
		// Port 0 lets the system pick a free port, which is read back through getAddress() when
		// the URL is built.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			posts.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = "<?xml version=\"1.0\"?><response><cmd>addwatchhistory</cmd><errorno>0</errorno></response>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		mServer.start();
		System.setProperty("wkd.online.history.url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/addwatchhistory?");

		ServiceController<PersonalHistoryService> controller = Robolectric.buildService(PersonalHistoryService.class).create();
		// Calls onStartCommand directly with flags 0 and start id 1.
		int mode = controller.get().onStartCommand(new Intent().putExtra("history", "userid=u1&videoid=v1&episodenum=2"), 0, 1);
		assertEquals(Service.START_REDELIVER_INTENT, mode);

		// poll returns null after ten seconds instead of blocking forever, so a missing request
		// fails the assertion.
		assertEquals("POST userid=u1&videoid=v1&episodenum=2", posts.poll(10, TimeUnit.SECONDS));
		// Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, for
		// the service to stop after the reply.
		for (int i = 0; i < 500 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}
}

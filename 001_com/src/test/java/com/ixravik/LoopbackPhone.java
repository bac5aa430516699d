package com.ixravik;

import static org.junit.Assert.assertTrue;

import com.ixravik.packethandle.MultipleMsgHandler;
import com.ixravik.packethandle.MultipleMsgHandlerThread;
import com.obdano.multiscreen.tv.WkdApplication;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import obdano.manager.TcpClientListener;
import obdano.module.multiple.MultipleClient;
import obdano.module.multiple.MultipleModule;

import org.robolectric.shadows.ShadowLooper;

/**
 * A phone on 127.0.0.1 connected to the TV's multiple server, which runs with this test's
 * application and fresh handler singletons (they outlive a test in Robolectric's sandbox).
 */
public class LoopbackPhone implements TcpClientListener {
	public final List<Object> got = new CopyOnWriteArrayList<Object>();
	public MultipleClient client;

	public static void reset(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, f.getType() == boolean.class ? (Object) false : null);
	}

	/** Waits, moving the main looper's clock on as time passes. */
	public static void await(Callable<Boolean> cond) throws Exception {
		await(cond, 20000);
	}

	/** Whether a live thread runs code of a class whose name starts with prefix. */
	public static boolean threadIn(String prefix) {
		return Thread.getAllStackTraces().values().stream()
				.anyMatch(st -> Arrays.stream(st).anyMatch(f -> f.getClassName().startsWith(prefix)));
	}

	public static void await(Callable<Boolean> cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	public static LoopbackPhone connect() throws Exception {
		reset("com.ixravik.packethandle.MultipleMsgHandler", "mMultipleMsgHandler");
		reset("com.ixravik.packethandle.MultipleMsgHandlerThread", "mMultipleHandlerThread");
		reset("com.ixravik.sendpacket.MultipleSendThread", "sMultipleSendThread");
		reset("com.ixravik.ui.DownloadWindow", "sInstallWindow");
		reset("com.ixravik.ui.WkdToast", "sWkdToast");
		WkdApplication app = WkdApplication.sWkdContext;
		MultipleModule multiple = app.getSvrMgr().getMultiple();
		// another process may take the scanned port before the bind: scan again
		for (int i = 0; ; i++) {
			reset("obdano.module.multiple.MultipleModule", "isHadMultipleSvr");
			multiple.startMultipleSvr("127.0.0.1", MultipleMsgHandler.getInstance(app));
			try {
				await(() -> multiple.querySvrState(), 5000);
				break;
			} catch (AssertionError e) {
				if (i == 2) {
					throw e;
				}
			}
		}
		await(() -> MultipleMsgHandlerThread.getInstance(app).getHandler() != null);
		LoopbackPhone phone = new LoopbackPhone();
		phone.client = new MultipleClient("127.0.0.1", Integer.parseInt(multiple.querySvrInfo()), phone);
		phone.client.start();
		await(() -> phone.client.isConnect());
		return phone;
	}

	/** Waits for the next reply of this command and takes it. */
	@SuppressWarnings("unchecked")
	public <T> T reply(int cmd) throws Exception {
		Object[] found = new Object[1];
		await(() -> {
			for (Object o : got) {
				if (cmd == (int) o.getClass().getMethod("getCmd").invoke(o)) {
					found[0] = o;
					got.remove(o);
					return true;
				}
			}
			return false;
		});
		return (T) found[0];
	}

	public void connected(String destIp, int destPort) {
	}

	public void disconnected(String destIp, int destPort, String reason) {
	}

	public void received(Object object) {
		got.add(object);
	}
}

/*
 * Posts HTTP requests with AsyncHttpClient, logs each reply, and feeds queued remote-key events to
 * a background sender. The first sendIrEvent call creates the event queue, its lock and a polling
 * thread; later calls only append to the queue. The thread takes one entry at a time under the
 * same lock and passes it to sendHttpRequest, so events go out in the order they were queued.
 * XiaoMiChangeIr turns IR key codes into short key-name strings.
 */
package network.crack.http;

import android.os.Looper;

import com.obdano.multiscreen.tv.MainApp;
import com.obdano.remoteframework.GeneralField;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class PostSampleCracker extends SampleParentHttpClient {
	private static final String LOG_TAG = "PostSampleCracker";
	private Queue<URLData> eventQue = null;
	private Object eventQueLock = null;
	private EventListenThread eventListenThread = null;

	@Override
	public RequestHandle executeSample(AsyncHttpClient client, String URL,
			Header[] Headers, HttpEntity entity,
			ResponseHandlerInterface responseHandler) {
		// Passes null for the content type and uses the application context as the request's
		// context.
		return client.post(MainApp.mAppContext, URL, Headers, entity, null,
				responseHandler);
	}

	@Override
	public boolean isRequestBodyAllowed() {
		return true;
	}

	@Override
	public boolean isRequestHeadersAllowed() {
		return true;
	}

	@Override
	public ResponseHandlerInterface getResponseHandler() {
		// Builds a fresh handler on every call; reply bytes are decoded with the platform default
		// charset only for logging.
		return new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				debugHeaders(LOG_TAG, headers);
				debugStatusCode(LOG_TAG, statusCode);
				debugResponse(LOG_TAG, new String(response));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				debugHeaders(LOG_TAG, headers);
				debugStatusCode(LOG_TAG, statusCode);
				debugThrowable(LOG_TAG, e);
				// Failure replies can arrive without a body, so the decode is guarded here, unlike
				// in onSuccess.
				if (errorResponse != null)
					debugResponse(LOG_TAG, new String(errorResponse));
			}
		};
	}

	private class URLData {
		public String Url;
		public String head;
		public String body;

		public URLData(String _Url, String _head, String _bod) {
			this.Url = _Url;
			this.head = _head;
			this.body = _bod;
		}
	}

	/**
	 * The true result means only that the event was queued, not that it was sent; the null checks
	 * make the setup run on first use.
	 */
	public boolean sendIrEvent(String Url, String head, String body) {
		if (this.eventQue == null || this.eventQueLock == null
				|| this.eventListenThread == null) {
			this.eventQue = new LinkedList<URLData>();
			this.eventQueLock = new Object();
			this.eventListenThread = new EventListenThread();
			this.eventListenThread.start();
		}
		this.InEventQueue(new URLData(Url, head, body));
		return true;
	}

	private void InEventQueue(URLData EventValue) {
		try {
			if (EventValue != null) {
				// Adds under eventQueLock, the lock the polling thread holds while taking an
				// entry; null events are dropped without notice.
				synchronized (eventQueLock) {
					this.eventQue.add(EventValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class EventListenThread extends Thread {
		@Override
		public void run() {
			try {
				// Gives the thread its own Looper; the Looper.loop call below is reached only once
				// the polling loop ends through an exception.
				Looper.prepare();
				while (true) {
					// The emptiness test runs outside the lock, so poll can still return null and
					// is checked. sendHttpRequest runs while the lock is held, so callers adding
					// events wait until it returns.
					if (!eventQue.isEmpty()) {
						try {
							synchronized (eventQueLock) {

								URLData td = eventQue.poll();
								if (td != null) {
									sendHttpRequest(td.Url, td.head, td.body);
								}
							}
						} catch (NoSuchElementException ex) {
							ex.printStackTrace();
							// continue skips the 20 ms sleep, so after a failed send the queue is
							// polled again at once.
							continue;
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
					}
					Thread.sleep(20);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {

			}
			Looper.loop();
		}
	}

	/**
	 * Codes with no case return an empty string, and both home codes map to "home". A null initVal
	 * throws NullPointerException when it is unboxed for the switch.
	 */
	public String XiaoMiChangeIr(Short initVal) {
		String key = "";
		switch (initVal) {
		  case GeneralField.IR_HOME_102:
		  case GeneralField.IR_HOME_8294://home
			key = "home";
		    break;
		  case GeneralField.IR_MENU://menu
			key = "menu";
		    break;
		  case GeneralField.IR_BACK:///< KEYCODE_BACK
			key = "back";
		    break;
		  case GeneralField.IR_UP:///< KEYCODE_DPAD_UP
			key = "up";
		    break;
		  case GeneralField.IR_DOWN:///< KEYCODE_DPAD_DOWN
			key = "down";
		    break;
		  case GeneralField.IR_LEFT:///< KEYCODE_DPAD_LEFT
			key = "left";
		    break;
		  case GeneralField.IR_RIGHT:///< KEYCODE_DPAD_RIGHT
			key = "right";
		    break;
		  case GeneralField.IR_OK:///< KEYCODE_ENTER
			key = "enter";
		    break;
		  case GeneralField.IR_VOL_UP:///< KEYCODE_VOLUME_UP
			key = "volumeup";
		    break;
		  case GeneralField.IR_VOL_DOWN:///< KEYCODE_VOLUME_DOWN
			key = "volumedown";
		    break;
		}
		System.out.println("XiaoMiChangeIr initVal: " + initVal + " key: " + key);
		return key;
	}
}

package com.obdano.parse;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.obdano.crackadb.AdbInitialize;
import com.obdano.crackadb.DevDispatch;
import com.obdano.crackadb.client.HimediaClient;
import com.obdano.crackhttp.BaofengClient;
import com.obdano.crackhttp.HisenseHttpClient;
import com.obdano.crackhttp.HuaweiClient;
import com.obdano.crackhttp.WeijingClient;
import com.obdano.cracktcp.AliBoxClient;
import com.obdano.cracktcp.CHiQClient;
import com.obdano.cracktcp.FunTVClient;
import com.obdano.cracktcp.LenovoClient;
import com.obdano.cracktcp.OldSelnolixClient;
import com.obdano.cracktcp.SelnolixClient;
import com.obdano.crackudp.HisenseClient;
import com.obdano.crackudp.SkyworthClient;
import com.obdano.ime.InputMethodClient;
import com.obdano.remoteframework.IRemoteClient;
import com.obdano.remoteframework.InputDevWirter;
import com.obdano.tools.ProtocolVerify;
import com.obdano.tools.RemoteNetwork;

/**
 * Picks, once, the client that drives this TV's own remote-control daemon and hands it keys, mouse
 * moves and text through InputDevWirter. Remote ways: 1 a vendor daemon over TCP, UDP or HTTP;
 * 2 no daemon but adb is open (keys go through our input method, which adb can switch to);
 * 3 a vendor box driven through adb; 4 nothing (keys go through our input method, which the user
 * has to set).
 */
public class RemoteClient {
	private static final String TAG = "wkd_remote";
	private static volatile RemoteClient sRemoteClient;
	private Context mContext;
	private IRemoteClient mRemoteClient;
	private int mCurRemoteWay = 4;

	public static RemoteClient getInstance() {
		if (sRemoteClient == null) {
			synchronized (RemoteClient.class) {
				if (sRemoteClient == null) {
					sRemoteClient = new RemoteClient();
				}
			}
		}
		return sRemoteClient;
	}

	public static RemoteClient create(Context context) {
		getInstance().init(context);
		return sRemoteClient;
	}

	/**
	 * The brand checks come first (Hisense, Himedia and Letv boxes), then the port of each TCP and
	 * HTTP daemon in use on this device, then the Skyworth UDP probe; port 8001 is the current
	 * Selnolix daemon on a Selnolix model and the old one elsewhere.
	 */
	public synchronized void init(Context context) {
		if (mContext != null || context == null) {
			return;
		}
		mContext = context;
		RemoteNetwork net = RemoteNetwork.getInstance();
		String brand = Build.BRAND.toLowerCase();
		boolean adb = net.checkPortIsUsing(context, 5555);
		IRemoteClient client = null;
		if (brand.contains("hisense")) {
			client = net.checkPortIsUsing(context, 7778) ? HisenseHttpClient.create(context) : HisenseClient.create(context);
		} else if (brand.contains("himedia") && adb) {
			client = HimediaClient.create(context);
		} else if (brand.contains("letv")) {
			client = adb ? com.obdano.crackadb.client.LetvClient.create(context) : com.obdano.crackudp.LetvClient.create(context);
		} else if (net.checkPortIsUsing(context, 13510)) {
			client = AliBoxClient.create(context);
		} else if (net.checkPortIsUsing(context, 8801)) {
			client = CHiQClient.create(context);
		} else if (net.checkPortIsUsing(context, 8888)) {
			client = FunTVClient.create(context);
		} else if (net.checkPortIsUsing(context, 30001)) {
			client = LenovoClient.create(context);
		} else if (net.checkPortIsUsing(context, 8001)) {
			client = Build.MODEL.toLowerCase().contains("selnolix") ? SelnolixClient.create(context) : OldSelnolixClient.create(context);
		} else if (net.checkPortIsUsing(context, 21367)) {
			client = BaofengClient.create(context);
		} else if (net.checkPortIsUsing(context, 12321)) {
			client = WeijingClient.create(context);
		} else if (net.checkPortIsUsing(context, 8080) || net.checkPortIsUsing(context, 7766)) {
			client = HuaweiClient.create(context);
		} else if (ProtocolVerify.getInstance().skyworthRequest()) {
			client = SkyworthClient.create(context);
		}
		if (client instanceof HimediaClient || client instanceof com.obdano.crackadb.client.LetvClient) {
			mCurRemoteWay = 3;
		} else if (client != null) {
			mCurRemoteWay = 1;
		} else {
			mCurRemoteWay = adb ? 2 : 4;
			client = InputMethodClient.getInstance(context);
		}
		mRemoteClient = client;
		Log.d(TAG, "RemoteClient way:" + mCurRemoteWay + "  client:" + client);
	}

	public int getCurRemoteWay() {
		return mCurRemoteWay;
	}

	public IRemoteClient getRemoteClient() {
		return mRemoteClient;
	}

	public void executeIrRemote(Short key) {
		InputDevWirter writer = InputDevWirter.create(mContext);
		if (writer != null) {
			writer.appendIrData(key);
		}
	}

	public void executeMouseRemote(int... mouse) {
		InputDevWirter writer = InputDevWirter.create(mContext);
		if (writer != null) {
			writer.appendMouseData(mouse);
		}
	}

	public void executeInputRemote(int id, String text) {
		InputDevWirter writer = InputDevWirter.create(mContext);
		if (writer != null) {
			writer.appendKeyboardData(id, text);
		}
	}

	/**
	 * Installs through the box's adb daemon; false when it can't be reached or pm reports no
	 * Success, and the caller then falls back to the system installer.
	 */
	public boolean executeSilentInstall(String path) {
		return mContext != null && AdbInitialize.create(mContext) != null && DevDispatch.getInstance().installApkByPm(path);
	}

	public boolean executeSilentUninstall(String packageName) {
		return mContext != null && AdbInitialize.create(mContext) != null && DevDispatch.getInstance().uninstallByPm(packageName);
	}
}

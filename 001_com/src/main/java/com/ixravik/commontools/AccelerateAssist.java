/*
 * Answers a mobile client's memory and cleanup requests on the TV: it reports current memory use,
 * and on request kills background app processes and reports what was freed. Each outgoing packet
 * is a JSON string sent through MultipleSendThread with a connection id and a command code. A
 * cleanup runs in a fixed order. First comes the start acknowledgment 0xE211 on the calling
 * thread. Then, on a new thread, one 0x623D packet for each killed package, a 0x6212 summary with
 * the bytes freed, and a delayed toast message. Memory figures come from ToolsFunction, whose
 * getAvailMem returns used bytes.
 */
package com.ixravik.commontools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.obdano.multiscreen.tv.R;
import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.sendpacket.MultipleSendThread;
import com.tencent.stat.StatService;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccelerateAssist {
	private int mConnectId = -1;
	/**
	 * Packages matched case-insensitively and never killed during a cleanup; this app's own
	 * package name is among them, so the cleanup never targets it.
	 */
	private String[] mWhiteListFilter = { "com.selnolix.livelauncher",
			"com.selnolix.ios7launcher", "com.selnolix.metrolauncher",
			"com.android.bluetooth", "com.android.defcontainer",
			"com.obdano.multiscreen.tv",
			"com.obdano.multiscreen.tv:wkdGuarder" };

	/**
	 * Sends command 0xE210 with the used-memory percentage, used bytes, total bytes and a fixed
	 * storage value of "0"; on a JSONException it only logs and sends nothing.
	 */
	public void sendTvMemoryInfo(int connectId) {
		mConnectId = connectId;
		JSONObject jsonInfo = new JSONObject();
		try {
			jsonInfo.put("return", 0);
			jsonInfo.put("mem_info", ToolsFunction.getUsedMenPencent());
			jsonInfo.put("storage_info", "0");
			// mem_used_size carries used bytes, since getAvailMem returns total minus available.
			jsonInfo.put("mem_used_size", ToolsFunction.getAvailMem());
			jsonInfo.put("mem_total_size", ToolsFunction.getTotalMem());
			Log.d("wkd_commontool", "sendTvMemoryInfo = " + jsonInfo.toString());
			MultipleSendThread.getInstance().sendAccelerateInfoToMobile(
					connectId, 0xE210,
					jsonInfo.toString());
		} catch (JSONException jse) {
			Log.e("wkd_commontool",
					"sendTvMemoryInfo JSONException: " + jse.getMessage());
		}
	}

	/**
	 * Acknowledges with 0xE211 before any process is killed, then kills on a new thread so the
	 * caller returns at once.
	 */
	public void beginOneAccelerate(int connectId) {
		sendResultPacket(connectId, 0xE211);
		new Thread(new Runnable() {
			@Override
			public void run() {
				long saveMen = killProgress(connectId);
				try {
					// Holds the summary packet at least 500 ms after the last per-package packet;
					// an interrupt only cuts the wait short and the summary is still sent.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendOneAccelerateFinish(connectId, saveMen);

			}
		}).start();
	}

	/**
	 * Tells the client one package was just killed (command 0x623D) and records one analytics
	 * event for it, so killing n packages yields n packets and n events.
	 */
	private void sendOneAccelerateMsg(int connectId, String packageName) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("package_name", packageName);
			jsonObject.put("return", 0);
			MultipleSendThread.getInstance().sendAccelerateInfoToMobile(
					connectId, 0x623D, jsonObject.toString());

		} catch (JSONException jse) {
			Log.e("wkd_commontool",
					"sendResultPacket JSONException: " + jse.getMessage());
		}
		StatService.trackCustomEvent(WkdApplication.sWkdContext, "accelerate",
				"accelerate");
	}

	/**
	 * Sends the summary 0x6212 with the freed bytes, then queues a message (what = 1, text under
	 * key "info") on the application's toast handler, shown 1.5 s later.
	 */
	private void sendOneAccelerateFinish(int connectId, long saveMen) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mem_size", saveMen);
			jsonObject.put("storage_size", "0");
			jsonObject.put("return", 0);
			MultipleSendThread.getInstance().sendAccelerateInfoToMobile(
					connectId, 0x6212, jsonObject.toString());
			Log.d("wkd_commontool", "sendOneAccelerateFinish");
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			String info = WkdApplication.sWkdContext
					.getString(R.string.accelerate_top);
			// Zero freed bytes keep the default accelerate_top text; otherwise the text is
			// accelerate_end, a newline, accelerate_size and the formatted size, e.g. 3,500,000
			// bytes ends in "3MB".
			if (saveMen != 0) {
				info = WkdApplication.sWkdContext
						.getString(R.string.accelerate_end)
						+ "\n"
						+ WkdApplication.sWkdContext
								.getString(R.string.accelerate_size)
						+ formatSaveMenSize(saveMen);
			}
			bundle.putString("info", info);
			msg.setData(bundle);
			WkdApplication.sWkdContext.mToastHandler.sendMessageDelayed(msg,
					1500);
		} catch (JSONException jse) {
			Log.e("wkd_commontool",
					"sendOneAccelerateFinish JSONException: "
							+ jse.getMessage());
		}
	}

	/**
	 * Sends a bare {"return":0} body under the given command; used as the acknowledgment that
	 * opens a cleanup.
	 */
	private void sendResultPacket(int connectId, int cmd) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("return", 0);
			MultipleSendThread.getInstance().sendAccelerateInfoToMobile(
					connectId, cmd, jsonObject.toString());
		} catch (JSONException jse) {
			Log.e("wkd_commontool",
					"sendResultPacket JSONException: " + jse.getMessage());
		}
	}

	/**
	 * Kills each non-whitelisted package of every background process and returns how far used
	 * memory dropped across the loop.
	 */
	private long killProgress(int connectId) {

		ActivityManager am = (ActivityManager) WkdApplication.sWkdContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取当前正在运行的任务
		List<RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
		// Used-memory snapshot taken before any kill, compared with the one taken after the loop.
		long beforeMem = ToolsFunction.getAvailMem();

		// 杀死后台进程的方法需要一个权限：android.permission.KILL_BACKGROUND_PROCESSES
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); ++i) {
				RunningAppProcessInfo appProcessInfo = infoList.get(i);
				// Larger importance values mean less important, so only processes ranked below
				// visible pass this test.
				if (appProcessInfo.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					// 帅选后台进程
					String[] pkgList = appProcessInfo.pkgList;
					// A process can host several packages, and a package listed in several
					// processes is killed and reported once per process.
					for (int j = 0; j < pkgList.length; ++j) {
						boolean bWhite = false;
						for (String apps : mWhiteListFilter) {
							if (pkgList[j].equalsIgnoreCase(apps)) {
								bWhite = true;
								break;
							}
						}
						if (!bWhite) {
							am.killBackgroundProcesses(pkgList[j]);
							Log.d("wkd_commontool", "killBackgroundProcesses:====" + pkgList[j]);
							sendOneAccelerateMsg(connectId, pkgList[j]);
						}
					}
				}
			}
		}
		// 将杀死的进程大小返回给客户端
		long afterMem = ToolsFunction.getAvailMem();
		// Other apps may allocate memory meanwhile, so used memory can rise; a negative difference
		// is clamped to 0, which later selects the default toast text.
		long saveMen = beforeMem - afterMem;
		if (saveMen < 0)
			saveMen = 0;
		return saveMen;
	}

	/**
	 * Picks the unit by powers of 1024 and rounds to a whole number with DecimalFormat's default
	 * half-even rounding, e.g. 1536 bytes is 1.5 KB and shows as "2KB".
	 */
	private String formatSaveMenSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
}

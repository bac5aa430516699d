package com.ixravik.commontools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ixravik.LoopbackPhone;
import com.obdano.multiscreen.tv.R;
import com.obdano.multiscreen.tv.WkdApplication;

import java.util.Arrays;

import obdano.network.protocol.CommonTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccelerateAssistTest {

	private static RunningAppProcessInfo process(String pkg, int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, 1, new String[] { pkg });
		info.importance = importance;
		return info;
	}

	private static CommonTool tool(int cmd) {
		CommonTool tool = new CommonTool();
		tool.setCmd(cmd);
		return tool;
	}

	@Test
	public void usedMemoryIsTotalLessAvailable() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 1024;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(info);
		assertEquals(ToolsFunction.getTotalMem() - 1024, ToolsFunction.getUsedMen());
	}

	@Test
	public void memoryInfoAndOneKeySpeedUpSparingTheWhiteList() throws Exception {
		WkdApplication app = (WkdApplication) RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.bg", 400),
				process(app.getPackageName(), 400), process("com.example.shown", 100)));
		LoopbackPhone phone = LoopbackPhone.connect();

		phone.client.sendCommonToolPacket(tool(0x6210));
		JSONObject mem = new JSONObject(phone.<CommonTool>reply(0xE210).getToolInfo());
		assertEquals(0, mem.getInt("return"));
		assertTrue(mem.getLong("mem_total_size") > 0);

		phone.client.sendCommonToolPacket(tool(0x6211));
		phone.reply(0xE211);
		assertEquals("com.example.bg", new JSONObject(phone.<CommonTool>reply(0x623D).getToolInfo())
				.getString("package_name"));
		assertTrue(new JSONObject(phone.<CommonTool>reply(0x6212).getToolInfo()).has("mem_size"));
		LoopbackPhone.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.accelerate_top), ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.text_toast)).getText().toString());
		assertEquals("com.example.bg", shadowOf(am).getBackgroundPackage());
		// without the permission Android refuses the kill
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
				.requestedPermissions).contains(Manifest.permission.KILL_BACKGROUND_PROCESSES));
		assertTrue(phone.got.isEmpty());
		phone.client.stop();
	}
}

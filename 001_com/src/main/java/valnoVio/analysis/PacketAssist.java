/*
 * Builds byte arrays to send to the mobile side: a business-flag string, a fixed platform name and
 * a small player-state JSON. Each sender works the same way: it creates a packet object from the
 * content length, sets the content, allocates sizeOf() bytes and lets format fill them.
 */
package valnoVio.analysis;

import android.content.Context;
import android.util.Log;

import com.dallator.tvbutlerfortv.protocol.SendPlatformInfoPacket;
import com.tencent.stat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

import com.dallator.tvbutlerfortv.protocol.SendBusinessFlagInfoPacket;

import valnoVio.protocol.SendNewPlayerStatePacket;

public class PacketAssist {

	// 每一位表示一项业务的启用状态，1为启用，0为未启用
	private int[] initStus = {1,1,1,1,0,0,0,0,0,0,0,1,0,0,0,1};
	
	
	
	
	/**
	 * description:向移动端反馈业务信息
	 * 
	 * @return 格式化后的业务信息数据包
	 */
	public byte[] sendBusinessFlagToMobile(){
		String flag = getBussinessPlatformInfo();
		// The flag holds only single-digit characters, so its char count equals its byte count.
		SendBusinessFlagInfoPacket sendFlag = new SendBusinessFlagInfoPacket(flag.length());
		sendFlag.setBusinessInfo(flag);
		byte[] buf = new byte[sendFlag.sizeOf()];
		sendFlag.format(buf);
		return buf;
	}

	
	
	/**
	 * 发送电视信息
	 * @return
	 */
	public byte[] sendPlatformInfoToMobile(){
		String platform = "comm_mutiscreen";
		// The length comes from getBytes in the platform default charset, which for this ASCII
		// name equals the character count.
		SendPlatformInfoPacket sendData = new SendPlatformInfoPacket(platform.getBytes().length);
		sendData.setPlatformInfo(platform);
		byte[] buf = new byte[sendData.sizeOf()];
		System.out.println("buf.length============= "+buf.length);
		sendData.format(buf);
		return buf;
	}
	
	/**
	 * 获取电视业务状态信息
	 * 将各业务状态位依次拼接为字符串，如"1111000000010001"
	 * @return
	 */
	public String getBussinessPlatformInfo(){
		String str = "";
		String []sstr = new String[initStus.length];
		for (int i = 0; i < initStus.length; i++) {
			sstr[i] = String.valueOf(initStus[i]);
			str = str + sstr[i];
		}
		Log.d("smartxin", "bussiness code = " + str);
		
		
		return str;
	}
	
	
	
	public byte[] sendNewPlayerStateToMobile(Context context){
		String json = getPlayerJson(context).toString();
		Log.d("supersky", "json = " + json);
		// The length passed is the JSON's char count, which matches its byte count only while all
		// the JSON text is ASCII.
		SendNewPlayerStatePacket sendFlag = new SendNewPlayerStatePacket(json.length());
		sendFlag.setBusinessInfo(json);
		byte[] buf = new byte[sendFlag.sizeOf()];
		sendFlag.format(buf);
		return buf;
	}


  private JSONObject getPlayerJson(Context context){
  	// Returns null after reporting to StatService if any put throws JSONException.
  	JSONObject json = null;
		try {
			int i = 1; // 1 启动，0: 退出
			json = new JSONObject();
			json.put("player", i);
			json.put("modules", "mircoeyeshot");
			json.put("version", "v1.0");
		} catch (JSONException e) {
			e.printStackTrace();
			StatService.reportException(context, e);
			json = null;
		}
		return json;
	
	}

}

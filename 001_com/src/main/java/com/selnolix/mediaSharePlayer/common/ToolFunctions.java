package com.selnolix.mediaSharePlayer.common;

public class ToolFunctions {
	
	/**
	 * 判断秒数是否超过1个小时
	 * @param sec 秒数
	 * @return true,是 false,否
	 */
	public static boolean isLongerHour(int sec){
		return (sec >= 3600 ? true:false);
	}
	
	/**
	 * 将秒数转换成时间格式 XX:XX 或 XX:XX:XX
	 * @param sec 秒数 hasHour 是否有小时
	 * @return 时间格式
	 */
	public static String formatTime(int sec,boolean hasHour){
		String time = "00:00";
		// hasHour forces the three-field format even under an hour; for example 75 seconds gives
		// "01:15", or "00:01:15" with hasHour.
		if(sec < 3600 && !hasHour){
			time = String.format("%02d:%02d", sec/60,sec%60);
		}else{
			time = String.format("%02d:%02d:%02d", sec/3600,sec%3600/60,sec%60);
		}
		return time;
	}

}

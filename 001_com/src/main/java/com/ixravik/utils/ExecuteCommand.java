/*
 * Runs commands by writing them, one per line, to the stdin of a single "sh" process, then
 * collects its stdout lines as the result. stderr is collected separately and only logged, as is
 * the exit status. A null or empty command array returns null; otherwise a list comes back,
 * possibly empty if the shell fails.
 */
package com.ixravik.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ExecuteCommand {
	private final static String TAG = "wkd_execucommand";
	
	public static List<String> execute(String cmd){
		Log.d(TAG,"execute : " + cmd);
		return execute(new String[]{cmd});
	}

	
	public static List<String> execute(String[] cmds){
		List<String> cmdReturn = new ArrayList<String>();
		if(cmds == null || cmds.length == 0){
			// Null rather than an empty list, so callers can tell missing input from a command
			// with no output.
			return null;
		}
		
		Log.d(TAG,"execute command start : " + cmds);
		int status=-1;  
		Process process = null;  
		BufferedReader successResult = null;  
		BufferedReader errorResult = null;  
		StringBuilder errorMsg = null;  
		DataOutputStream os = null;  
		try {
			// All commands share one shell, so a cd or variable set by one is seen by the later
			// ones.
			process = Runtime.getRuntime().exec("sh");
			os = new DataOutputStream(process.getOutputStream());
			for(String cmd : cmds){
				// Null entries in the array are skipped.
				if(cmd != null){
					os.write(cmd.getBytes());
					os.writeBytes("\n");
					os.flush(); 
				}
			}
			// "exit" makes the shell end, which closes stdout so the readLine loop below reaches
			// its end.
			os.writeBytes("exit\n"); 
			os.flush();
			errorMsg = new StringBuilder(); 
			successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));  
			// 获取错误信息: stderr is read on its own thread while stdout is read here, so neither
			// pipe fills and blocks the command before it ends.
			final BufferedReader errReader = errorResult;
			final StringBuilder errText = errorMsg;
			Thread errThread = new Thread() {
				public void run() {
					String line;
					try {
						while ((line = errReader.readLine()) != null) {
							errText.append(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			errThread.start();
			String lineStr; 
			while ((lineStr = successResult.readLine()) != null) {
				cmdReturn.add(lineStr);
				Log.d(TAG,"command line item : " + lineStr);
			}
			// Joining before the log makes sure errorMsg holds all of stderr.
			errThread.join();
			status = process.waitFor(); 
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if (os != null) {  
					os.close();  
				}  
				if (successResult != null) {  
					successResult.close();
				}  
				if (errorResult != null) {  
					errorResult.close();  
				}  
			} catch (IOException e) {  
				e.printStackTrace();
			}  
			if(process != null){
				process.destroy();  
			}
		}
		Log.d(TAG,"execute command end,errorMsg:" + errorMsg + "    ,and status: " + status);
		
		// The exit status is not returned; the list only holds stdout lines.
		return cmdReturn;
	}

}

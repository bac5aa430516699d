/*
 * Runs shell command lines through one sh process and returns what they print to standard output,
 * one list entry per line. The single-string form wraps its argument in a one-element array, so
 * both forms take the same path. The commands are written to the shell's input and exit is sent.
 * Stdout is then drained on the calling thread while stderr is drained on a helper thread, and
 * finally the exit status is awaited. Standard error text and the status are only logged, never
 * returned.
 */
package com.obdano.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ExecuteCommand {
	private static final String TAG = "wkd_execucommand"; 
	/**
	 * A null command gives the array {null}, which is not empty, so a shell is still started; the
	 * null entry is skipped and an empty list comes back.
	 */
	public static List<String> execute(String command){
		Log.d(TAG, "execute : " + command);
		return execute(new String[]{command});
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty array. Every line goes to the same
	 * shell, so a directory change or variable set by one command holds for the commands after it.
	 */
	public static List<String>  execute(String[] commands) {
		List<String> result = new ArrayList<String>();
		if  (null  == commands || 0  == commands.length)
			return  null ;
		Log.d(TAG, "execute command start : " + commands);
		Process process = null ;
		DataOutputStream os = null ;
		BufferedReader inBr = null ;
		BufferedReader errBr = null;
		StringBuilder errorMsg = null;
		int status = -1;
		try  {
			process = Runtime.getRuntime().exec( "sh" );
			os = new  DataOutputStream(process.getOutputStream());
			for  (String command : commands) {
				if  (command == null )  continue ;
				os.write(command.getBytes());
				os.writeBytes( "\n" );
				os.flush();
			}
			// Without exit the shell would keep waiting for more input, stdout would never reach
			// end of stream and the read loop below would block.
			os.writeBytes( "exit\n" );
			os.flush();
			errorMsg = new StringBuilder();
			inBr = new BufferedReader( new  InputStreamReader(process.getInputStream()));
			errBr = new BufferedReader( new  InputStreamReader(process.getErrorStream()));
			// stderr is read on its own thread while stdout is read here, so neither pipe fills
			// and blocks the command before it ends.
			final BufferedReader errReader = errBr;
			final StringBuilder errText = errorMsg;
			Thread errThread = new Thread() {
				public void run() {
					String line;
					try  {
						while  ((line = errReader.readLine()) !=  null)
							errText.append(line);
					}  catch  (IOException e) {
						e.printStackTrace();
					}
				}
			};
			errThread.start();
			String lineStr;
			while  ((lineStr = inBr.readLine()) !=  null ) {
				result.add(lineStr);
				Log.d(TAG, "command line item : " + lineStr);
			}
			// The stderr thread is joined before waitFor so all error text is in errorMsg for the
			// final log; an exception anywhere in the try still returns the lines read so far.
			errThread.join();
			status = process.waitFor();
		}  catch  (IOException e) {
			e.printStackTrace();
		}  catch  (Exception e) {
			e.printStackTrace();
		}  finally  {
			try  {
				if  (os !=  null )
					os.close();
				if  (inBr !=  null )
					inBr.close();
				if  (errBr != null)
					errBr.close();
			}  catch  (IOException e) {
				e.printStackTrace();
			}
			if  (process !=  null )
				process.destroy();
		}
		Log.d(TAG, "execute command end"
				+ ",errorMsg:" + errorMsg + "    "
				+ ",and status: " + status);
		return result;
	}
}

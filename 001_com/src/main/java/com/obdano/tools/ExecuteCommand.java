package com.obdano.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs shell commands through one "sh" process and returns its stdout lines; stderr is only
 * logged.
 */
public class ExecuteCommand {
	private static final String TAG = "wkd_execucommand"; 
	public static List<String> execute(String command){
		Log.d(TAG, "execute : " + command);
		return execute(new String[]{command});
	}
	
	public static List<String>  execute(String[] commands) {
		List<String> result = new ArrayList<String>();
		// A null or empty array returns null rather than an empty list, so callers must check for
		// both.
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
				// Null entries are skipped; each other command is written as its own line, so it
				// runs as a separate shell command.
				if  (command == null )  continue ;
				os.write(command.getBytes());
				os.writeBytes( "\n" );
				os.flush();
			}
			// Without "exit" the shell keeps reading stdin and waitFor below would never return.
			os.writeBytes( "exit\n" );
			os.flush();
			// Output is read only after the process ends, so a command that writes more than the
			// pipe buffer holds can block and stall waitFor.
			status = process.waitFor();
			errorMsg = new StringBuilder();
			inBr = new BufferedReader( new  InputStreamReader(process.getInputStream()));
			errBr = new BufferedReader( new  InputStreamReader(process.getErrorStream()));
			String lineStr;
			while  ((lineStr = inBr.readLine()) !=  null ) {
				result.add(lineStr);
				Log.d(TAG, "command line item : " + lineStr);
			}
			while  ((lineStr = errBr.readLine()) !=  null)
				errorMsg.append(lineStr);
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
		// On any exception the lines read so far are returned, possibly none; status stays -1 if
		// waitFor was never reached.
		return result;
	}
}

/*
 * Lazily creates and starts one shared client on port 13510 and turns key presses and timer ticks
 * into AliBoxProtocol packets, queued through dealData. Replies are read into a local buffer and
 * passed to the protocol, whose first reply supplies the code later packets need. A 20-byte reply
 * resets the heartbeat loss count.
 */
package com.obdano.cracktcp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;

public class AliBoxClient extends ACrackTcpClient implements IRemoteClient{
	private static final String TAG = "AliBoxClient";
	private final int PORT =13510;
	private AliBoxProtocol mProtocol;
	private static volatile AliBoxClient mMagicBoxClient = null;
	private byte[] mZeroBuffer = new byte[10240];
	private byte[] mReadBuffer = new byte[10240];
	private AliBoxClient(Context cx) {
		super(cx);
		this.mProtocol = new AliBoxProtocol();
		this.mServerPort = PORT;
	}
	
	/**
	 * Double-checked creation starts the thread only for a new instance; later calls return the
	 * running one until closeInstance clears it.
	 */
	public static AliBoxClient create(Context cx) {
		Log.d("wkd_remote","AliBoxClient create!");
		if (null == mMagicBoxClient) {
			try {
				synchronized (AliBoxClient.class) {
					if (null == mMagicBoxClient) {
						mMagicBoxClient = new AliBoxClient(cx);
						if(null != mMagicBoxClient){
							mMagicBoxClient.start();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mMagicBoxClient;
	}

	@Override
	public IRemoteClient getInstance() {
		return mMagicBoxClient;
	}

	@Override
	protected void closeInstance() {
		Log.d("wkd_remote","AliBoxClient closeInstance!");
		try {
			if (null != mMagicBoxClient) {
				mMagicBoxClient.closeConnect();
				// Clearing the singleton lets the next create build and start a fresh client,
				// since a Java Thread cannot be started twice.
				mMagicBoxClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendRequestData() {
		if (null != mMagicBoxClient) {
			byte[] data = mProtocol.getRequestPag();
			dealData(data,ACrackTcpClient.TYPEREQUEST);
		}
	}
	
	@Override
	public void executeIr(Short key) {
		// The protocol returns null until a reply has supplied the attribute code, and dealData
		// ignores null, so keys pressed before then are dropped.
		if (null != mMagicBoxClient) {
			Log.d("wkd_remote","AliBoxClient executeControl:"+key);
			byte[] data = mProtocol.getIrCmdPag(key);
			dealData(data,ACrackTcpClient.TYPEIR);
		}		
	}

	@Override
	public void executeInput(int... inData) {
		
	}

	@Override
	public void executeMouse(int... inData) {		
	}

	@Override
	public void sendHeartBeatData() {
		byte[] data = mProtocol.getHeartBeatPag();
		if (null != mMagicBoxClient) {
			dealData(data,ACrackTcpClient.TYPEHEART);
		}		
	}

	@Override
	protected int readData() {
		try {
			int ret = 0;
			System.arraycopy(mZeroBuffer, 0, mReadBuffer, 0,
					mReadBuffer.length);
			ret = mReader.read(mReadBuffer);
			// End of stream (-1) and empty reads are both reported as 0 and do not stop the
			// client.
			if (ret <= 0) {
		        Log.d("wkd_remote","AliBoxClient readData  ret <= 0");
				ret = 0;
			} else {
			int val = mProtocol.parseDate(mReadBuffer, ret);
	        Log.d("wkd_remote","AliBoxClient readData val:"+val);
				if (val == AliBoxProtocol.CODEBACK) {
					clearHeartBeatLoseCount();
				}
			}
			return ret;
		} catch (Exception e) {
			// Only exceptions with a message stop the client; either way -1 is returned.
			if (null != e.getMessage()){
				e.printStackTrace();
				setCanRun(false);
			}
			return -1;
		}
	}

	@Override
	protected boolean isNeedHeartBeat() {
		return true;
	}

	@Override
	protected void setHeartBeatGap() {
		setHeartGap(5000);
	}
}

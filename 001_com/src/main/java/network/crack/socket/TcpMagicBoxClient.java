/*
 * Keeps one TCP connection to a server address and sends packets built by MagicBox2Protocol:
 * heartbeats, an info request and remote-control key codes. Replies go to a CrackProtocol.
 * createInstance builds one shared instance and starts it. Its constructor schedules a heartbeat
 * timer. run() connects, then copies the single pending packet in w_buffer to the socket, and on
 * its first pass starts recvThread, which reads and parses replies. A bRun flag is shared by both
 * loops and set false on write or read failures, or after too many unanswered heartbeats;
 * closeInstance cancels the timer and clears the shared instance.
 */
package network.crack.socket;

import android.util.Log;
import android.view.KeyEvent;

import com.obdano.remoteframework.GeneralField;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;

public class TcpMagicBoxClient extends Thread {
	/**
	 * Size of thread_ip_port_used_que. createConnect writes "ip:port" into the first null slot,
	 * and closeConnect clears the first slot containing it; when all 24 slots are taken, nothing
	 * is recorded.
	 */
	private static final int cacheSize = 24; //缓存连接个数

	public static String[] thread_ip_port_used_que = new String[cacheSize];//用于缓存IP和port

	/**
	 * Volatile for the double-checked locking in createInstance; the constructor also assigns it
	 * before start() runs.
	 */
	private static volatile TcpMagicBoxClient	 mMagicBoxClient = null;
	private static        MagicBox2Protocol mProtocol 		 = new MagicBox2Protocol();
 
	private static final int	 MAXVALUE    = 10;
	private Socket     sock; //申明套接字
	private InputStream      ips;
	private OutputStream     ops;

	private DataInputStream  reader;
	private DataOutputStream writer;

	private final int sotimeout = 10000;

	private byte[] r_buffer = new byte[10 * 1024];
	private byte[] w_buffer = new byte[10 * 1024];
	/**
	 * Copied over r_buffer and w_buffer to clear them before each read or queued send.
	 */
	private byte[] zerobuf  = new byte[10 * 1024];
	/**
	 * Length of the one pending packet in w_buffer, set under lock_write by sendData(byte[],int)
	 * and reset to 0 by run() after writing; a second send before run() drains replaces the first.
	 */
	private int    needSendDataLen = 0;
	private Object lock_write      = new Object();
	/**
	 * Decremented on each idle pass of run(), which sleeps 10 ms, so about 3 s passes before the
	 * first isConnect call; since it is never reset, every later idle pass calls isConnect instead
	 * of sleeping.
	 */
	private int    netStateCheckCount = 300;

	/**
	 * Static, so createInstance() with no arguments reconnects to the last address used.
	 */
	private static String 	svr_ip;
	private static int    	svr_port;
	private final static String TAG = "TcpMagicBoxClient";

	private boolean bRun   = true;
	private boolean netState = true;
	
	public 	CrackProtocol mClient = null;
	
	/**
	 * Raised for each queued heartbeat and reset when ReadData parses a codeBack reply.
	 */
	private int heartBeatLoseCount = 0;
	private Timer timer = null;
	
	private TcpMagicBoxClient(String ip, int port, CrackProtocol client) {
		if (ip == null) {
			ip = "127.0.0.1";
		}
		if (port <= 1024) {
			port = 8080;
		}
		svr_ip   = ip;
		svr_port = port;
		mClient  = client;
		mMagicBoxClient = this;
		if(timer == null){
			timer = new Timer();
			timer.schedule(timerEvent, 3000, 5000);
		}
	}
	
	/**
	 * The arguments apply only when no instance exists; later calls return the existing client
	 * whatever ip and port they pass.
	 */
	public static TcpMagicBoxClient createInstance(final String ip,final int port) {
		if (mMagicBoxClient == null) {
			try {
				synchronized(TcpMagicBoxClient.class){
					if (mMagicBoxClient == null) {
						mMagicBoxClient = new TcpMagicBoxClient(ip, port, mProtocol);
						if(mMagicBoxClient != null){
							mMagicBoxClient.start();
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return mMagicBoxClient;
	}
	
	public static TcpMagicBoxClient createInstance() {
		if (mMagicBoxClient == null) {
			try {
				synchronized(TcpMagicBoxClient.class){
					if (mMagicBoxClient == null) {
						mMagicBoxClient = new TcpMagicBoxClient(svr_ip,svr_port, mProtocol);
						if(mMagicBoxClient != null){
							mMagicBoxClient.start();
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return mMagicBoxClient;
	}

	public static TcpMagicBoxClient getInstance(){
		return mMagicBoxClient;
	}
	/**
	 * Clearing the singleton lets the next createInstance build a fresh client.
	 */
	public static void closeInstance() {
		try {
			if (mMagicBoxClient != null) {
				mMagicBoxClient.closeConnect();
				mMagicBoxClient.timer.cancel();
				mMagicBoxClient = null;
				mProtocol.attributeCode = -1;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void sendGetRequestInfo(){
		if(mMagicBoxClient != null){
			byte[] requestInfoPacket = mProtocol.getRequestInfo();
			mMagicBoxClient.sendData(requestInfoPacket, 1);
		}
	}
	
	/**
	 * Tag 1 keeps the heartbeat counter unchanged.
	 */
	public void sendKeyRequest(short irValue) {
		if(mMagicBoxClient != null){
			int keyValue = MagicBoxChangeIr(irValue);
			byte[] keyPacket = mProtocol.getIrCmd(keyValue);
			mMagicBoxClient.sendData(keyPacket, 1);
		}
	}

	/**
	 * Codes not listed pass through unchanged as the key value; for example, an unlisted 25 is
	 * sent as 25.
	 */
	private int MagicBoxChangeIr(Short initVal)
	{
		int key = 0;
		switch(initVal.shortValue())
		{
			case GeneralField.IR_OK:
				key = KeyEvent.KEYCODE_DPAD_CENTER;
				break;
			case GeneralField.IR_HOME_8294:
			case GeneralField.IR_HOME_102:/*home*/
				key = KeyEvent.KEYCODE_HOME;
				break;
			case GeneralField.IR_LEFT:
				key = KeyEvent.KEYCODE_DPAD_LEFT;
				break;
			case GeneralField.IR_RIGHT:
				key = KeyEvent.KEYCODE_DPAD_RIGHT;
				break;
			case GeneralField.IR_DOWN:
				key = KeyEvent.KEYCODE_DPAD_DOWN;
				break;
			case GeneralField.IR_MENU: //menu
				key = KeyEvent.KEYCODE_MENU;
				break;
			case GeneralField.IR_UP:
				key = KeyEvent.KEYCODE_DPAD_UP;
				break;
			case GeneralField.IR_VOL_UP:
				key = KeyEvent.KEYCODE_VOLUME_UP;
				break;
			case GeneralField.IR_VOL_DOWN:
				key = KeyEvent.KEYCODE_VOLUME_DOWN;
				break;
			case GeneralField.IR_BACK:
				key = KeyEvent.KEYCODE_BACK;//back
				break;
			default:
				key = initVal.shortValue();
				break;
		}

		System.out.println("MagicBox initVal: " + initVal + " to key: " + key);
		Log.d("remotezwl","MagicBox initVal: " + initVal + " to key: " + key);
		return key;
	}

	public void run() { 
		recvThread recvTh = null;
		boolean startRecv = true;
		try {
			// If the first connect fails, bRun is false and the loop never runs.
			bRun = createConnect();
			while (bRun) {
				if(netState){
					if(needSendDataLen > 0){
						// Holding lock_write stops sendData from rewriting w_buffer during the
						// write.
						synchronized(lock_write){
							sendData(w_buffer,0,needSendDataLen);
							needSendDataLen = 0;
						}
					}else{
						if(netStateCheckCount--<=0){
							netState = isConnect();
							
						}else{
							sleep(10);
						}
					}
					// The info request is only queued here, so it is written on the next loop
					// pass.
					if(startRecv){
						startRecv = false;
						recvTh = new recvThread();
						recvTh.start();
						sendGetRequestInfo();			
					}
				}else{
					sleep(10);
				}
			}
			if (recvTh != null) {
				// The receiver leaves only after a 200 ms sleep or a read that can block up to the
				// 10 s socket timeout.
				recvTh.join();
			}
			Log.e(TAG, "SendThread quit");
			// Only the current client clears the singleton; one that its caller closed may already
			// have a newer client in its place.
			if (mMagicBoxClient == this) {
				closeInstance();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packets longer than 10240 bytes are cut to that length, and a null or empty buf leaves
	 * needSendDataLen unchanged. With tag 0, the eleventh heartbeat without a codeBack reply makes
	 * the count exceed MAXVALUE and stops both loops; at 5 s per heartbeat, that is about 55 s
	 * after the last reply.
	 */
	public int sendData(byte[] buf,int tag) {
		try{
			synchronized(lock_write){
				System.arraycopy(zerobuf, 0, w_buffer, 0, w_buffer.length);
				if (buf != null && buf.length > 0) {
					if (buf.length > w_buffer.length) {
						System.arraycopy(buf, 0, w_buffer, 0, w_buffer.length);
						needSendDataLen = w_buffer.length;
					} else { 
						System.arraycopy(buf, 0, w_buffer, 0, buf.length);
						needSendDataLen = buf.length;    
					}
				}
				if(tag == 0){//心跳
					heartBeatLoseCount++;
					if(MAXVALUE < heartBeatLoseCount){
						bRun = false;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return needSendDataLen;
	}

	/**
	 * Returns 0 when it closed the socket, 1 when the socket was already closed, and -1 when an
	 * exception was thrown.
	 */
	private int closeConnect() {
		try {
			if (!sock.isClosed()) {
				writer.flush();
				// Closing a stream closes the socket, so the shutdowns come first.
				if (!sock.isInputShutdown()) {
					sock.shutdownInput();
				}
				if (!sock.isOutputShutdown()) {
					sock.shutdownOutput();
				}
				reader.close();
				writer.close();
				sock.close();
				sock = null;

				for (int i = 0; i < cacheSize; i++) {
					if (thread_ip_port_used_que[i].indexOf(svr_ip+":"+svr_port) >= 0) {
						thread_ip_port_used_que[i] = null;
						break;
					}
				}

				Log.i(TAG,"socket closed success!");
				return 0;
			} else {
				Log.i(TAG,"socket has closed,no need to close!"+svr_ip);
				return 1;
			}
		} catch(Exception e) {
			Log.i(TAG,"closeConnect Exception!!!");
			e.printStackTrace();
			return -1;
		}       
	}

	/** 
	 * 初始化服务器连接
	 */
	private boolean createConnect() {
		try {			
			// Drops any earlier socket before opening a new one; the connect waits up to 10 s.
			closeConnect();	
			InetAddress ia = InetAddress.getByName(svr_ip);
			Log.i(TAG,"socket address has created: " + svr_ip);

			sock = new Socket();
			SocketAddress remoteaddr = new InetSocketAddress(ia, svr_port);
			sock.connect(remoteaddr, sotimeout);
			Log.i(TAG,"socket has created: " + svr_ip + " : " + svr_port);
			
			ips = sock.getInputStream();
			ops = sock.getOutputStream();
			writer = null;
			writer  = new DataOutputStream(ops);
			reader = null;
			reader  = new DataInputStream(ips);

			sock.setTcpNoDelay(true);
			sock.setKeepAlive(true);
			// A read that waits 10 s without data throws a timeout, which ReadData turns into 0 or
			// -1.
			sock.setSoTimeout(sotimeout);
			sock.setReceiveBufferSize(32 * 1024);
			sock.setSendBufferSize(32 * 1024);
			
			Log.i(TAG,"socket atrr had set ("+svr_ip+", "+ svr_port +")");

			for (int i=0; i<cacheSize; i++){
				if (thread_ip_port_used_que[i] == null) {
					thread_ip_port_used_que[i] = svr_ip + ":" + svr_port;
					break;
				}
			}
			return true;
		} catch(Exception e) { 			
			e.printStackTrace();
			return false;			
		}
	}

	/**
	 * Like createConnect, but with a 3 s connect timeout, and it neither closes the old socket nor
	 * records the address.
	 */
	private boolean reConnect() {
		Log.i(TAG,"to reConnect ");
		try {
			InetAddress ia = InetAddress.getByName(svr_ip);
			sock   = null;
			sock   = new Socket();
			SocketAddress remoteaddr = new InetSocketAddress(ia, svr_port);
			sock.connect(remoteaddr, 3000);
			Log.i(TAG,"sock to reConnect......");

			sock.setTcpNoDelay(true);
			sock.setKeepAlive(true);
			sock.setSoTimeout(sotimeout);
			sock.setReceiveBufferSize(32 * 1024);
			sock.setSendBufferSize(32 * 1024);

			ips = sock.getInputStream();
			ops = sock.getOutputStream();
			writer = null;
			writer  = new DataOutputStream(ops);
			reader = null;
			reader  = new DataInputStream(ips);
			
			try {
				boolean status = sock.isConnected();				
				if (status) {
					Log.i(TAG,"reConnect success");
					return true;
				} else {      
					Log.i(TAG,"reConnect failed");
					return false;
				}
			} catch(Exception e) { 			
				e.printStackTrace();
				return false;			
			}
		} catch(Exception e) { 			
			e.printStackTrace();
			return false;			
		}		
	}

	/**
	 * Any write failure sets bRun false, which ends both the send loop and the receive loop.
	 */
	private boolean sendData(byte[] buf,int pos ,int len) { 
		boolean result = false;
		try {				
			writer.write(buf, pos, len);
			writer.flush();
			Log.w(TAG,"socket has sent data len:" + len);
			result = true;
		} catch(Exception e) {
			e.printStackTrace();
			bRun = false;
		}
		return result;
	}

	/**
	 * Returns 0 for no data or end of stream, and the byte count after handing the bytes to
	 * PraseData. An exception that carries a message stops both loops and returns -1; one without
	 * a message counts as no data.
	 */
	private int ReadData() {
		int len   = 0;
		try { 				
			System.arraycopy(zerobuf, 0, r_buffer, 0, r_buffer.length);
			len = reader.read(r_buffer);
			if (len <= 0) {
				len = 0;   				
			} else {
				int val = mClient.PraseData(r_buffer, len);
				if(val == CrackProtocol.codeBack){
					heartBeatLoseCount = 0;
				}
			}
		} catch(Exception e) {
			if (null != e.getMessage()){
				e.printStackTrace();
				bRun  = false;
				len = -1;
			} else {
				len = 0;
			}
		}
		return len;
	}

	/**
	 * The result of isConnected is discarded; status turns false only when the call throws an
	 * exception that carries a message.
	 */
	public boolean isConnect() {
		boolean status = true;
		try {
			sock.isConnected();
		} catch(Exception e) {
			if (null != e.getMessage()) {
				status = false;
				bRun = false;
			}
		}
		return status;
	}

	/**
	 * Polls every 200 ms while bRun holds, skipping reads while netState is false.
	 */
	private class recvThread extends Thread {
		public void run() {
			Log.i(TAG,"recvThread start");
			while (bRun) {
				try{
					if(netState){
						ReadData();
					}
					sleep(200);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			Log.e(TAG, "recvThread quit");
		}
	}
	
	//定时发送心跳包
	private TimerTask timerEvent = new TimerTask() {
		@Override
		public void run() {
			try{
				byte[] heartBeatPacket = mProtocol.getHeartBeat();
				if(mMagicBoxClient != null){
					mMagicBoxClient.sendData(heartBeatPacket,0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

/*
 * Answers questions about the device's network state and picks the local IP address that the other
 * tools use. The interface scans walk every network interface and each address on it, skipping
 * loopback. getNetworkType combines an address check with the connectivity service's Wi-Fi and
 * active-network state into a code of 0, 1 or 2. getLocalIpAddr uses that code to choose whether a
 * wlan or eth interface supplies the address. checkPortIsUsing binds a server socket on that
 * address to test a port, and a peer host from a system property, when set, overrides the address
 * choice.
 */
package com.obdano.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class RemoteNetwork {
   private static volatile RemoteNetwork sNetworkUtils = null;
   /**
    * Host that getLocalIpAddr returns instead of this device's own address, so that the remote
    * clients and the port checks reach a peer on this machine; taken from the system property
    * obdano.remote.host (e.g. 127.0.0.1) for runs and tests off the device.
    */
   private static final String sPeerHost = System.getProperty("obdano.remote.host");
   
   /**
    * Creates the shared instance on the first call; the class keeps no state besides the static
    * peer host.
    */
   public static RemoteNetwork getInstance(){
	   if(sNetworkUtils == null){
		   try {
			   synchronized (RemoteNetwork.class) {
				   sNetworkUtils = new RemoteNetwork();
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
	   }
	   return sNetworkUtils;
   }

   /**
    * Returns true at the first non-loopback address on an interface whose name contains wlan and
    * whose text has a colon or dot past its first character; a SocketException is printed and
    * gives false.
    */
   public boolean isApExist(){
       try {
           for (Enumeration<NetworkInterface> en = NetworkInterface
                   .getNetworkInterfaces(); en.hasMoreElements();) {

                 NetworkInterface intf = en.nextElement();
                 for (Enumeration<InetAddress> enumIpAddr = intf
                         .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                       InetAddress inetAddress = enumIpAddr.nextElement();
                       if (!inetAddress.isLoopbackAddress()) {
                             String ipaddress = inetAddress.getHostAddress();

                             System.out.println("getLocalIpAddress " + ipaddress);
                             if (intf.getName().indexOf("wlan") >= 0
                                     && (ipaddress.indexOf(":") > 0 || ipaddress
                                                 .indexOf(".") > 0)) 
                            	 return true;
                           
                       }

                 }

           }
    } catch (SocketException ex) {
           System.out.println("WifiPreference IpAddress " + ex.toString());
     }
     return false;

    }
   
   
	public boolean isWifiOpen(Context cnt) {
		boolean netSataus = false;
		if (cnt != null) {
			ConnectivityManager cwjManager = (ConnectivityManager)cnt.getSystemService(Context.CONNECTIVITY_SERVICE);

			// check network type; a device without Wi-Fi has no Wi-Fi network info
			NetworkInfo wifiInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();    //获取网络的连接情况
			// Connecting counts as open, so this can be true before Wi-Fi has an address; a null
			// context gives false.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				netSataus = true;
			} 
		}
		return netSataus;
	}
	
	public boolean isWiredOpen(Context cnt) {
		// Wired here means some non-loopback address exists while Wi-Fi is neither connected nor
		// connecting; no eth interface is looked at.
		return isIpAddressExist() && !isWifiOpen(cnt);
	}
   
	public boolean isNetworkOpen(Context context) {
		boolean netSataus = false;
		if (context != null) {
			ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network the result stays false.
			if (cManager.getActiveNetworkInfo() != null) {
				netSataus = cManager.getActiveNetworkInfo().isAvailable();
				System.out.println("Networkinfo: " + netSataus);
			}
		} 
		return netSataus;
	}

	/**
	 * Codes: 0 when the context is null or no non-loopback address exists, 1 for Wi-Fi connected
	 * or connecting, 2 for another available active network. For example an address on eth0 with
	 * Wi-Fi off and an available active network gives 2; with no active network it gives 0.
	 */
	public int getNetworkType(Context context) {
		int netType = 0;
		if (context != null) {
			if (isIpAddressExist()) {
				if (isWifiOpen(context)) {
					netType = 1;
				} else if (isNetworkOpen(context)) {
					netType = 2;
				}
			}
		}
		return netType;
	}
   
    public boolean isIpAddressExist() {
		boolean isIp = false;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						// Only addresses whose text is a valid IPv4 or IPv6 literal count; the
						// first one found ends both loops.
						if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()) || InetAddressUtils.isIPv6Address(inetAddress.getHostAddress())) {
							String ipaddress = inetAddress.getHostAddress();
							System.out.println("isIpAddressExist: "	+ ipaddress);
							isIp = true;
							break;
						}
					}
				}

				if (isIp)
					break;
			}
		} catch (SocketException ex) {
			System.out.println("WifiPreference IpAddress" + ex.toString());
		}
		return isIp;
	}

    
    /**
     * Returns true when the port cannot be bound and false when a bind succeeds. Any failure
     * counts as in use, including an address that cannot be resolved or a port outside 0 to 65535.
     * Example: if port 8080 is already bound on the chosen address, the ServerSocket constructor
     * throws and the result is true.
     */
    public boolean checkPortIsUsing(Context cnt, int port) {
        boolean isOpen = true;
        ServerSocket svr = null;


        try {
        	String ipAddress = "127.0.0.1";
        	// getLocalIpAddr may be called up to three times here and each call rescans the
        	// interfaces; loopback is used when it finds nothing.
        	if(getLocalIpAddr(cnt) != null && getLocalIpAddr(cnt).getHostAddress() != null){
        		ipAddress = getLocalIpAddr(cnt).getHostAddress();
        	}
            Log.d("wkd_remote", "checkPortIsopen   " + "ipAddress:" + ipAddress);
            // The address text is a numeric IPv4 or IPv6 literal, so no name lookup is made.
            InetAddress ip = InetAddress.getByName(ipAddress);
            
            // The socket is closed at once, so the check itself does not keep the port.
            svr = new ServerSocket(port, 5, ip);
            svr.close();
       	 	Log.d("wkd_remote",  "checkPortIsopen   " + port + " port can open");
            isOpen = false;
        } catch (Exception e) {
       	 	Log.d("wkd_remote", "checkPortIsopen exception:" + e.getMessage());
            e.printStackTrace();
            isOpen = true;
        }
        return isOpen;
    }
    
    public InetAddress getLocalIpAddr(Context cnt) {
        // When the property is set, its host is returned before the context is checked; if it
        // cannot be resolved, the normal scan runs instead.
        if (sPeerHost != null) {
            try {
                return InetAddress.getByName(sPeerHost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cnt == null)
                  return null;
        try {
            
        	 // The type is computed once before the scan and decides which branch each address
        	 // goes through.
        	 int networkType = getNetworkType(cnt);
        	 
             for (Enumeration<NetworkInterface> en = NetworkInterface
             .getNetworkInterfaces(); en.hasMoreElements();) {

                   NetworkInterface intf = en.nextElement();
                   for (Enumeration<InetAddress> enumIpAddr = intf
                           .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                         InetAddress inetAddress = enumIpAddr.nextElement();
                         if (!inetAddress.isLoopbackAddress()) {
                        	 if (InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()) || InetAddressUtils.isIPv6Address(inetAddress.getHostAddress())) {
	                        	// With type 1 only wlan addresses are taken and with type 2 only
	                        	// eth ones, each needing a colon or dot past the first character.
	                        	// With type 0 a wlan or eth address is taken, whichever interface
	                        	// the enumeration lists first.
	                        	String ipaddress = inetAddress.getHostAddress();
	                          //ip地址过滤 
	                          //WIFI方式获取IP
	          	            	if(intf.getName().indexOf("wlan") >= 0 && networkType == 1){
	          	            		if(ipaddress.indexOf(":") > 0 || ipaddress.indexOf(".") > 0)
	          	            			return inetAddress;
	          	            	}//有线方式获取IP
	          	            	else if(intf.getName().indexOf("eth") >= 0 && networkType == 2){
	          	            		if(ipaddress.indexOf(":") > 0 || ipaddress.indexOf(".") > 0)
	          	            			return inetAddress;
	          	            	}//未有网络连接的情况 
	          	            	else if(networkType == 0 ){
	          	                	//优选WIFI连接获取IP
	          	            		if(intf.getName().indexOf("wlan") >= 0){
	          	    	            	if(ipaddress.indexOf(":") > 0 || ipaddress.indexOf(".") > 0)
	          	    	            		return inetAddress;
	          	            		} else if(intf.getName().indexOf("eth") >= 0){
	          	            		//后选有限连接获取IP
	          	    	            	if(ipaddress.indexOf(":") > 0 || ipaddress.indexOf(".") > 0)
	          	    	            		return inetAddress;
	          	            		}
	          	            	}//WIFI连接时有线接口的IP不再检查格式
	          	            	else if(intf.getName().indexOf("eth") >= 0 && networkType != 2){
	          	            		// Reached only for eth interfaces when the type is 1, since
	          	            		// types 0 and 2 are handled above; so under Wi-Fi an eth
	          	            		// address listed before the wlan one is returned, with no
	          	            		// format check.
	          	            		return inetAddress;
	          	            	} 
	                         }
                         }

                   }

            }
         } catch (SocketException ex) {
             System.out.println("WifiPreference IpAddress " + ex.toString());
         }
         // Null when no interface matches or the enumeration fails.
         return null;
    }
    
}

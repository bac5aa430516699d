/*
 * Advertises this device over UDP and answers devices that reply. The constructor serializes one
 * info packet (device name, optional port suffix, protocol version, device type) into broad_buff,
 * and every send reuses those bytes. BroadCastEventHandle sends the buffer to the limited
 * broadcast address. For protocol 112, parseProtocol caches the incoming packet's info text and
 * returns event 16496. onCallBack then records that text under the sender's IP in devInfoMap and
 * returns an EventData whose handle sends broad_buff back to the sender. parseProtocol must run
 * before onCallBack, because strCacheDevInfo passes the text between them.
 */
package network.udp;

import com.task.IEventHandle;
import com.task.ProtocolParser;
import com.tools.AndroidSystemUtils;
import com.tools.DevInfoHelper;

import dataLayer.dataCenter.EventData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ixravik.version.SendUdpInfoPacket;

import obdano.network.tools.ScanPort;
import obdano.network.tools.StrDataTool;

/**
 *
 *  获取设备信息实现
 */
public class BroadCastService extends ProtocolParser {

    private static final String TAG = "BroadCastService";
    private DatagramSocket sessionSocket = null;
    private String devName = null;
    private SendUdpInfoPacket devPacket = null;
    private byte[] broad_buff = null;
    /**
     * Keys are sender IPs converted to long by StrDataTool; values look like "ip&info". A
     * ConcurrentHashMap, since GetDevInfo hands this live map to other code.
     */
    private Map<Long,String> devInfoMap = new ConcurrentHashMap<Long, String>();
    /**
     * Holds only the most recent packet's text and is not tied to a sender, so each onCallBack
     * must follow its own parseProtocol.
     */
    private String strCacheDevInfo = "";
    private final int UDP_BUFF_SIZE = 2048;
    private final  int UDP_SEND_PORT;
    /**
     * When greater than 0 it is used both for broadcasts and for replies; otherwise replies use
     * the port passed in arg[2].
     */
    private final  int UDP_BROADCASTDEST_PORT ;


    public BroadCastService(int src_port,int des_port,DatagramSocket socket) {
        // Passes 112, the same protocol value that parseProtocol handles.
        super(112L);
        UDP_SEND_PORT = src_port;
        UDP_BROADCASTDEST_PORT = des_port;
        this.sessionSocket = socket;
        // On any failure the exception is printed, and devPacket and broad_buff may stay null.
        try {
            byte[] name = DevInfoHelper.getInstance().getDeviceNamePacket();
            if(ScanPort.getInstance() != null){

                devName = new String(name) + "[port:"+ScanPort.getInstance().getCanUsePort()+"]";
            } else{
                devName = new String(name);
            }
            // The packet is sized by the UTF-8 byte count, not the character count; for example,
            // three Chinese characters take 9 bytes.
            devPacket = new SendUdpInfoPacket(devName.getBytes("UTF-8").length);
            devPacket.SetDeviceInfo(0, AndroidSystemUtils.getCurProtocolVersion(),AndroidSystemUtils.getCurDevType(),devName);
            broad_buff = new byte[devPacket.sizeOf()];
            // Serialized once here; later broadcasts and replies send these same bytes.
            devPacket.format(broad_buff);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, so callers see entries added later.
     */
    public Map<Long,String> GetDevInfo(){
        return devInfoMap;
    }

    @Override
    protected int parseProtocol(int protocol,byte[] pak_buff) {
        // Stays 0 for any protocol other than 112.
        int event = 0;

        System.out.println("BroadCastService parseProtocol key:"+protocol);
        switch(protocol){
            case 112:
                strCacheDevInfo = GetPacketInfo(pak_buff);
                // Event id that the 16496 case in onCallBack handles.
                event = 16496;
                break;
        }

        return event ;
    }

    /**
     * Does nothing for a null socket; send errors are printed, not thrown.
     */
    private static  void  sendUdpPacket(DatagramSocket sessionSocket,byte[] buff, InetAddress address, int port){
        if(sessionSocket != null){
            try {
                DatagramPacket s_packet = UdpService.CreateDatagramPacket(buff,buff.length,address,port);
                sessionSocket.send(s_packet);
            } catch (IOException e) {
                System.out.println("BroadCastService sendUdpPacket :"+e.getMessage());
            }
        }

    }

    @Override
    public EventData onCallBack(int protocol,Object...arg) {
        // Stays null for any protocol other than 16496.
        EventData eventData = null;
        switch (protocol){
            case 16496:{
                try {
                    String srvIp = null;
                    // arg[0] is the socket, arg[1] the sender IP string and arg[2] the sender port
                    // as an Integer, as onBroadCastRsp also reads them.
                    if(arg != null && arg[1] != null) {
                       srvIp = (String)arg[1];
                    }
                    // Only the first entry for each IP is kept; later packets from the same IP do
                    // not update its info.
                    if(srvIp != null && devInfoMap.get(StrDataTool.getStringIpToLong(srvIp)) == null){
                        devInfoMap.put(StrDataTool.getStringIpToLong(srvIp), srvIp + "&" + strCacheDevInfo);

                    }
                } catch (Exception e) {
                    System.out.println("BroadCastService onCallBack :"+e.getMessage());
                }

                // A reply is built even when the map was not changed, so every 16496 event answers
                // the sender.
                eventData =  onBroadCastRsp(arg);
            }
            break;
        }
        return eventData;
    }


    /**
     * Builds a deferred send instead of sending. Returns null when arg is null, the IP cannot be
     * resolved or packet creation throws.
     */
    public EventData onBroadCastRsp(Object...arg){
        if(arg != null ){
            DatagramSocket sessionSocket =(DatagramSocket)arg[0];
            InetAddress address = UdpService.CreateInetAddress((String)arg[1]);

            try {
                if(address != null ){
                    // Example: if UDP_BROADCASTDEST_PORT is 0 and arg[2] is 5000, the reply goes
                    // to port 5000.
                    DatagramPacket s_packet = UdpService.CreateDatagramPacket(broad_buff,broad_buff.length,address,UDP_BROADCASTDEST_PORT > 0 ? UDP_BROADCASTDEST_PORT : (Integer)arg[2]);
                    return new EventData(sessionSocket,null,new UdpRspEventHandle(s_packet));
                }

            } catch (IOException e) {
                System.out.println("BroadCastService sendUdpPacket :"+e.getMessage());
            }
        }
        return null;
    }
    /**
     * Returns a new stateless handle each time; it reads the outer broad_buff when invoked.
     */
    public BroadCastEventHandle getBroadCastHandle() {
        return new BroadCastEventHandle();
    }

    /**发送广播数据*/
    public class BroadCastEventHandle implements IEventHandle {

        @Override
        public void onHandle(Object obj, byte[] value) {
            if (obj != null) {
                DatagramSocket sessionSocket = (DatagramSocket) obj;
                // Sending to the limited broadcast address needs a socket with broadcast enabled,
                // as UdpService.CreateBroadUdpSocket sets.
                InetAddress address = UdpService.CreateInetAddress("255.255.255.255");
                if(address != null){
                    // Always uses UDP_BROADCASTDEST_PORT, with no fallback port; the value
                    // argument is ignored.
                    sendUdpPacket(sessionSocket,broad_buff,address,UDP_BROADCASTDEST_PORT);
                }

            }
        }

    }


    /**
     * Wraps a prebuilt reply packet so that it is sent only when the handler receives a socket.
     */
    public class UdpRspEventHandle implements IEventHandle{
        public DatagramPacket packet;
        @Override
        public void onHandle(Object obj, byte[] value) {
            if (obj != null) {
                DatagramSocket sessionSocket = (DatagramSocket) obj;
                try {
                    // Sends through the socket passed in obj; the value argument is ignored.
                    sessionSocket.send(packet);
                    System.out.println("UdpRspEventHandle sendUdpPacket len:"+packet.getLength());
                } catch (IOException e) {
                    System.out.println("UdpRspEventHandle sendUdpPacket :"+e.getMessage());
                }
            }
        }
        public UdpRspEventHandle(DatagramPacket p){
            packet = p;
        }
    }


}

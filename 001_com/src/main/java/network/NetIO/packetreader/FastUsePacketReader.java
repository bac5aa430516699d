/*
 * Splits received bytes into frames and hands each complete frame to a pool. Each frame has a
 * 4-byte header: a big-endian 16-bit body length, then a big-endian 16-bit command. Each frame's
 * header and body are copied into a CmdPacketWriter and passed to inPoolQueue. The four commands
 * in the switch go to queue 1 and all others to queue 0. A partial frame is left in the buffer for
 * the next call. The parsing fields are overwritten on every call.
 */
package network.NetIO.packetreader;

import java.nio.ByteBuffer;

import network.Interface.NIOSocket;
import network.Interface.PacketReader;
import network.InterfaceImpl.TheadPool;
import network.NetIO.packetwriter.CmdPacketWriter;
import network.exception.ProtocolViolationException;

public class FastUsePacketReader implements PacketReader {

    public static final FastUsePacketReader INSTANCE = new FastUsePacketReader();

    // 半包处理
    private int startBuff = 0;

    private int recvDataLen = 0;

    private int packetLen = 0;

    private int packetCmd = 0;

    // 这里用做于动态数据接收buff 用做暂时存储包长度。
    private byte[] headLen = new byte[4];

    private short s0 = 0;

    private short s1 = 0;

	private network.InterfaceImpl.TheadPool dataPool = null;
	private NIOSocket sock ;
	
    private FastUsePacketReader(){
    }
    
    public FastUsePacketReader(TheadPool devDataPool, NIOSocket socket) {
    	dataPool = devDataPool;
    	sock = socket;
    }
	@Override
	public byte[] nextPacket(ByteBuffer byteBuffer) throws ProtocolViolationException {
        // This is a snapshot of the unread bytes at entry, and startBuff counts consumed bytes
        // against it.
        recvDataLen = byteBuffer.remaining();
        if (recvDataLen >= 4) {
        	// startBuff为0
            startBuff = 0;

            while (startBuff < recvDataLen) {
            	// 收满头数据再执行解析逻辑
            	if (byteBuffer.remaining() < 4) {
            		break;
            	}
            	int packetStart = byteBuffer.position();
            	headLen[0] = 0;
				headLen[1] = 0;
				headLen[2] = 0;
				headLen[3] = 0;
            	byteBuffer.get(headLen);
            	
                // 解析长度
                s0 = (short) (headLen[1] & 0xff);
                s1 = (short) (headLen[0] & 0xff);
                s1 <<= 8;
                // For example, header bytes 0x01 0x20 give s1 = 0x0100 and s0 = 0x20, so packetLen
                // = 288. The short cast makes any length with the top bit set negative.
                packetLen = (short) (s0 | s1);
                // 解析后长度应该在0-32K之内
                if (packetLen < 0 || packetLen > 32 * 1024) {
                    // The buffer position stays just past the rejected header.
                    return null;
                }
                // 包体未收全,保留到下次接收
                if (byteBuffer.remaining() < packetLen) {
                    // Rewinding to packetStart means the header is read again once the rest of the
                    // body arrives.
                    byteBuffer.position(packetStart);
                    break;
                }

                // 解析编号
                s0 = (short) (headLen[3] & 0xff);
                s1 = (short) (headLen[2] & 0xff);
                s1 <<= 8;
                packetCmd = (short) (s0 | s1);
                
                // 包头加包体
                CmdPacketWriter packet = new CmdPacketWriter();
                // The buffer holds the 4 header bytes followed by packetLen body bytes.
                packet.mBuffer = new byte[packetLen + 4];
                packet.mBuffer[0] = headLen[0];
                packet.mBuffer[1] = headLen[1];
                packet.mBuffer[2] = headLen[2];
                packet.mBuffer[3] = headLen[3];
            	byteBuffer.get(packet.mBuffer, 4, packetLen);
            	// 移交队列处理
            	if (dataPool == null) {
					// Without a pool, or with a pool size under 2, the method returns after the
					// first frame. Any later frames stay unread in the buffer.
					return NONEED_NOTIFY;
				}
				if(dataPool.getPoolSize() < 2){
					return NONEED_NOTIFY;
				}
				// 发出快速处理线程
				int queue = 0;
				// For example, command 0x1004 goes to queue 1 with cmd set, and any other command
				// goes to queue 0 with the socket attached.
				switch (packetCmd) {
				// 拉取包体操作 
				case 0x100b:
				case 0x1004:
				case 0x1005:
				case 0x1006:
					packet.cmd = packetCmd;
					queue = 1;
					break;
				default:
					queue = 0;
					packet.sock = sock;
					break;
				}
				dataPool.inPoolQueue(queue, packet);

                startBuff = startBuff + packetLen;
                
                // This advances past the body and the 4-byte header to match the bytes the buffer
                // consumed.
                startBuff = startBuff + 4;
            }
        } else {
            // With fewer than 4 bytes nothing is consumed, so the bytes wait for more data.
            return SKIP_PACKET;
        }
        // 数据处理完成后通知
        return NONEED_NOTIFY;
	}

}

package com.task;

import java.nio.charset.Charset;

import dataLayer.dataCenter.EventData;

/**
 * Parser of one packet protocol: parseProtocol turns a packet into an event code, onCallBack turns
 * the event into the EventData whose handler answers it.
 */
public abstract class ProtocolParser {
	private static final int INFO_HEAD_SIZE = 12;
	protected final Long mProtocol;

	public ProtocolParser(Long protocol) {
		mProtocol = protocol;
	}

	protected abstract int parseProtocol(int protocol, byte[] pak_buff);

	public abstract EventData onCallBack(int protocol, Object... arg);

	/** Parses a packet of this protocol and runs the handler of its event; arg goes to onCallBack. */
	public void onReceive(byte[] pak_buff, Object... arg) {
		int event = parseProtocol(mProtocol.intValue(), pak_buff);
		EventData eventData = event == 0 ? null : onCallBack(event, arg);
		if (eventData != null && eventData.handle != null)
			eventData.handle.onHandle(eventData.obj, eventData.value);
	}

	/** The UTF-8 name of a device packet: data length - 8 bytes after its 12-byte head. */
	public String GetPacketInfo(byte[] pak_buff) {
		int len = ((pak_buff[0] & 0xff) << 8) | (pak_buff[1] & 0xff);
		return new String(pak_buff, INFO_HEAD_SIZE, len - 8, Charset.forName("UTF-8"));
	}
}

package com.task;

/**
 * Work handed back by a ProtocolParser callback, run with the session object (the socket).
 */
public interface IEventHandle {
	public void onHandle(Object obj, byte[] value);
}

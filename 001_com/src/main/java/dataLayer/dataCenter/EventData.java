package dataLayer.dataCenter;

import com.task.IEventHandle;

/**
 * An event of a parsed packet: the session object, its data and the handler that acts on them.
 */
public class EventData {
	public Object obj;
	public byte[] value;
	public IEventHandle handle;

	public EventData(Object obj, byte[] value, IEventHandle handle) {
		this.obj = obj;
		this.value = value;
		this.handle = handle;
	}
}

package obdano.manager;

import obdano.module.auth.AuthModule;
import obdano.module.heartbeatAndRemote.HeartbeatAndRemoteModule;
import obdano.module.media.MediaModule;
import obdano.module.multiple.MultipleModule;

/**
 * Holds the TV's server modules.
 */
public class SvrMgr {
	private final HeartbeatAndRemoteModule mHeartBeatAndRemote = new HeartbeatAndRemoteModule();
	private final MediaModule mMedia = new MediaModule();
	private final MultipleModule mMultiple = new MultipleModule();
	private final AuthModule mAuth = new AuthModule();

	public HeartbeatAndRemoteModule getHeartBeatAndRemote() {
		return mHeartBeatAndRemote;
	}

	public MediaModule getMedia() {
		return mMedia;
	}

	public MultipleModule getMultiple() {
		return mMultiple;
	}

	public AuthModule getAuth() {
		return mAuth;
	}
}

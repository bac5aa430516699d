package obdano.manager;

/**
 * A server module of SvrMgr.
 */
public interface SvrModule {
	/** ports served, e.g. "8601|8602" */
	public String querySvrInfo();

	/** true when the server runs, or when it was never started */
	public boolean querySvrState();
}

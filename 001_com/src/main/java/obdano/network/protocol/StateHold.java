package obdano.network.protocol;

/**
 * State notice pushed to the phone.
 */
public class StateHold {
	private String stateInfo;

	public String getStateInfo() {
		return stateInfo;
	}

	public void setStateInfo(String stateInfo) {
		this.stateInfo = stateInfo;
	}
}

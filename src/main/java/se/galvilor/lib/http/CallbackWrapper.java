package se.galvilor.lib.http;

import java.util.HashMap;

import se.galvilor.lib.activities.RFActivity;

/**
 * Posted by RFConn to the requesting thread; hands the response, its action and its parameters to
 * the listener it was made for.
 */
public class CallbackWrapper implements Runnable {

	private final RFActivity listener;
	/**
	 * The response, action and params are set before the wrapper is posted; run reads them as they
	 * are at that moment.
	 */
	private Object response;
	private String action;
	private HashMap<String, String> params;

	public CallbackWrapper(RFActivity listener) {
		this.listener = listener;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	@Override
	public void run() {
		// A listener that is not a ResponseListener gets nothing, and the response is dropped.
		if (listener instanceof ResponseListener) {
			((ResponseListener) listener).onResponseReceived(response, action, params);
		}
	}
}

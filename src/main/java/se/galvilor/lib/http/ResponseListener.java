/*
 * Receives a request's result along with the action and parameters that produced it.
 */
package se.galvilor.lib.http;

import java.util.HashMap;

public interface ResponseListener {
	
	public void onResponseReceived(Object result, String action, HashMap<String, String> params);
	
}

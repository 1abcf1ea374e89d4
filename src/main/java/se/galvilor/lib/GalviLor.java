/*
 * Application object that starts ACRA crash reporting and holds state shared across activities.
 * Crash reports go silently to androidUrl with the crash action. It also keeps one shared RFConn
 * and an interstitial counter that only ever increases.
 */
package se.galvilor.lib;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import se.galvilor.lib.activities.RFActivity;
import se.galvilor.lib.http.RFConn;

@ReportsCrashes(formKey = "", 
  formUri = RFConstants.androidUrl + "?action=crash", 
  mode = ReportingInteractionMode.SILENT)
public class GalviLor extends Application {

	private RFConn rfConn;
	private int interstitialAdCounter = 0;
	
	@Override
	public void onCreate() {
		// ACRA.init runs before super.onCreate so crashes during the rest of startup can be
		// reported.
		ACRA.init(this);
		super.onCreate();
	}
	
	public RFConn getRFConn(RFActivity listener) {
		// Returns null if setRFConn has not stored a connection yet.
		if (rfConn != null) rfConn.setListener(listener);
		return rfConn;
	}

	public void setRFConn(RFConn rfConn) {
		this.rfConn = rfConn;
	}
	
	public void incrInterstitialAdCounter() {
		interstitialAdCounter++;
	}
	
	public int getInterstitialAdCounter() {
		return interstitialAdCounter;
	}

}

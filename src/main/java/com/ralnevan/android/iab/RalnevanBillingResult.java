/*
 * Holds one billing outcome (status, numeric code and message) and delivers it through
 * java.util.Observable: ResultPublisher marks itself changed and notifies observers, and each
 * ResultObserver casts the argument back and passes it to onResult.
 */
package com.ralnevan.android.iab;

import java.util.Observable;
import java.util.Observer;

public class RalnevanBillingResult {
	public enum Status {
		SUCCEED,
		ALREADY_PROCESSED,
		FAILED,
		CANCELLED,
		UNDETERMINED
	}
	
	public Status status;
	public int code;
	public String message;
	
	public RalnevanBillingResult(RalnevanBillingResult.Status status, int code, String message) {
		this.status = status;
		this.code = code;
		this.message = message;
	}
	
	public RalnevanBillingResult(RalnevanBillingResult.Status status, int code) {
		this.status = status;
		this.code = code;
		this.message = "";
	}
	
	public static abstract class ResultObserver implements Observer {
	    public abstract void onResult(RalnevanBillingResult result);
	    @Override
	    public void update(Observable obj, Object arg) {
	        onResult((RalnevanBillingResult) arg);
	    }
	}

	public static class ResultPublisher extends Observable {
	    public void publish(RalnevanBillingResult result) {
	        // Without setChanged, notifyObservers returns without calling any observer.
	        setChanged();
	        notifyObservers(result);
	    }
	}
}

/*
 * WGFError subtype with no added state; callers tell this case apart by its type.
 */
package com.ralnevan.android.sphybrid;

public class DotLoginSessionCountryDeniedWGFError extends WGFError {

	public DotLoginSessionCountryDeniedWGFError(int errorCode, String errorMessage) {
		super(errorCode, errorMessage);
	}

}

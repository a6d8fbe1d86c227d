package com.ralnevan.android.sphybrid;

import jp.obtarel.platform.PlatformError;

/**
 * An error of the web layer: a code and a description, also made from a platform error.
 */
public class WGFError {
	private int code;
	private String description;

	public WGFError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public WGFError(PlatformError error) {
		this(error.getCode(), error.getDescription());
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "WGFError(" + code + "): " + description;
	}
}

package com.ralnevan.android;

import com.ralnevan.android.utils.ErrorMap;

/**
 * An SDK error handed to callbacks: a code (see ErrorMap) and a description.
 */
public class Error {

    private int code;
    private String description;

    public Error() {
    }

    /** An ErrorMap code with its default text. */
    public Error(int code) {
        this(code, ErrorMap.getDescription(code));
    }

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /** An ErrorMap code whose text also carries the cause's message. */
    public Error(int code, Throwable cause) {
        this(code, ErrorMap.getDescription(code) + (cause == null ? "" : ": " + cause.getMessage()));
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return code + ":" + description;
    }
}

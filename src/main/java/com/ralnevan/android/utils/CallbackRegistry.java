package com.ralnevan.android.utils;

import java.util.HashMap;

/**
 * Keeps pending callbacks under an id, so a dialog can carry the id and find its callback later.
 */
public final class CallbackRegistry {

    private static CallbackRegistry instance;

    private final HashMap<String, Object> callbacks = new HashMap<String, Object>();
    private int nextId;

    public static void createInstance() {
        instance = new CallbackRegistry();
    }

    public static CallbackRegistry getInstance() {
        return instance;
    }

    public synchronized int push(Object callback) {
        int id = ++nextId;
        callbacks.put(Integer.toString(id), callback);
        return id;
    }

    public synchronized Object get(String id) {
        return callbacks.get(id);
    }

    public synchronized Object pop(String id) {
        return callbacks.remove(id);
    }
}

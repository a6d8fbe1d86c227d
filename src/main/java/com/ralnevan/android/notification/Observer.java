/*
 * Callback that receives an integer notification code together with a string-keyed payload map.
 */
package com.ralnevan.android.notification;

import java.util.Map;

public interface Observer {
    void onNotification(int i, Map<String, Object> map);
}

package com.ralnevan.android.sphybrid.command;

import java.util.Map;

import jp.obtarel.dot.Dot;

/**
 *
 * The class which implements interface will be Call by Java script
 * 
 */
public interface Command {
    /**
     * Returns command name
     * @return
     */
    public String getName();
    /**
     * Execute command with params
     * @param activity
     * @param params
     */
    public void execute(Dot activity,Map<String,String> params);
    /**
     * Get JS interface in this command.
     * Command implements this interface will be registered to JS
     * @return
     */
    public String getJSInterface();
}

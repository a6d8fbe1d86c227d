package com.ralnevan.android.sphybrid.command;

/**
 * Interface to be implemented in order to execute command from game server.
 */
public interface CommandExecutor {
    /**
     * Commands arrive as URLs with this scheme; the path selects the command and the fragment
     * carries its parameters.
     */
    public static final String SCHEME = "sphybrid";
    /**
     * Registers Command to Command executor
     * @param name
     * @param cmd
     */
    public void register(String name,Command cmd)  ;
    /**
     * Executes command URL
     * @param url
     * @throws UnsupportedCommandException
     */
    public void execute(String url) throws UnsupportedCommandException ;
    /**
     * Gets JS Interfaces registered to Command Executor
     * @return
     */
    public String getJSInterfaces();   
}

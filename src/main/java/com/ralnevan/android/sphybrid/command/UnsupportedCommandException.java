/*
 * A checked exception that CommandExecutorImpl.execute throws, with the whole URL as the message,
 * when no command is registered under the URL's path.
 */
package com.ralnevan.android.sphybrid.command;

public class UnsupportedCommandException extends Exception{    
    private static final long serialVersionUID = 1L;

    public UnsupportedCommandException(){
        super();
    }    
    public UnsupportedCommandException(String message,Throwable throwable){
        super(message,throwable);
    }    
    public UnsupportedCommandException(String message){
        super(message);
    }    
    public UnsupportedCommandException(Throwable throwable){
        super(throwable);
    }
}

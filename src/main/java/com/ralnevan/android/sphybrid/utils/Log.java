/*
 * Wraps android.util.Log behind per-level switches and one shared destination setting, and adds
 * helpers for method tracing, heap dumps and runtime counters. A level method writes only when its
 * level flag is on and remote_log is printLog_Local or printLog_Remote. Both of those make the
 * same android.util.Log call, and printLog_None silences every level method. The tracing helpers
 * keep file-name counters in public static fields, so each start should be paired with its stop
 * before the counter moves on.
 */
package com.ralnevan.android.sphybrid.utils;

import android.annotation.SuppressLint;
import android.os.Debug;

import java.io.IOException;

public class Log {
	/**
	 * Destination read by every level method; it starts at local logging and changes only through
	 * setDebugLogFlag.
	 */
	private static printLocation remote_log = printLocation.printLog_Local;
	/**
	 * Level switches fixed at class load: verbose and debug are off, so v and d calls do nothing,
	 * while info, warning and error output is on.
	 */
	private static boolean VERBOSE = false;
	private static boolean DEBUG = false;
	private static boolean INFO = true;
	private static boolean WARN = true;
	private static boolean ERR = true;	
    /**
     * Suffix counters for trace file names; each matching stop adds one, so repeated traces get
     * the prefix followed by 0, then 1, and so on, instead of reusing a name.
     */
    public static int flg_loadURL = 0;
    public static int flg_MethodProfile = 0;

	public static void setDebugLogFlag(printLocation value) {
		remote_log = value;
	}

	/**
	 * True for both printLog_Local and printLog_Remote; it ignores the level flags, so it can be
	 * true while d() prints nothing.
	 */
	public static boolean isShowDebugLog() {
		return remote_log != printLocation.printLog_None;
	}
	
	public static void v(String tag, String msg) {
		if (VERBOSE) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.v(tag, msg);
					break;
				case printLog_Remote:
					android.util.Log.v(tag, msg);
					break;
				default:
					break;
			}
		}
	}
	
	public static void v(String tag, String msg, Throwable throwable) {
		if (VERBOSE) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.v(tag, msg, throwable);
					break;
				case printLog_Remote:
					android.util.Log.v(tag, msg, throwable);
					break;
				default:
					break;
			}
		}
	}
	
	public static void d(String tag, String msg) {
		if (DEBUG) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.d(tag, msg);
					break;
				case printLog_Remote:
					android.util.Log.d(tag, msg);
					break;
				default:
					break;
			}
		}
	}

	public static void d(String tag, String msg, Throwable throwable) {
		if (DEBUG) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.d(tag, msg, throwable);
					break;
				case printLog_Remote:
					android.util.Log.d(tag, msg, throwable);
					break;
				default:
					break;
			}
		}
	}
	
	public static void i(String tag, String msg) {
		if (INFO) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.i(tag, msg);
					break;
				case printLog_Remote:
					android.util.Log.i(tag, msg);
					break;
				default:
					break;
			}
		}
	}

	public static void i(String tag, String msg, Throwable throwable) {
		if (INFO) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.i(tag, msg, throwable);
					break;
				case printLog_Remote:
					android.util.Log.i(tag, msg, throwable);
					break;
				default:
					break;
			}
		}
	}
	
	public static void w(String tag, String msg) {
		if (WARN) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.w(tag, msg);
					break;
				case printLog_Remote:
					android.util.Log.w(tag, msg);
					break;
				default:
					break;
			}
		}
	}
	
	public static void w(String tag, String msg, Throwable throwable) {
		if (WARN) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.w(tag, msg, throwable);
					break;
				case printLog_Remote:
					android.util.Log.w(tag, msg, throwable);
					break;
				default:
					break;
			}
		}
	}
	
	public static void e(String tag, String msg) {
		if (ERR) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.e(tag, msg);
					break;
				case printLog_Remote:
					android.util.Log.e(tag, msg);
					break;
				default:
					break;
			}
		}
	}
	
	public static void e(String tag, String msg, Throwable throwable) {
		if (ERR) {
			switch (remote_log) {
				case printLog_Local:
					android.util.Log.e(tag, msg, throwable);
					break;
				case printLog_Remote:
					android.util.Log.e(tag, msg, throwable);
					break;
				default:
					break;
			}
		}
	}
	
    /**
     * Starts a trace named with the current flg_MethodProfile; stopMethodTracing must follow, and
     * its increment gives the next trace a fresh name.
     */
    public static void startMethodTracing() {    	 
    	Debug.startMethodTracing("kickmotorMethod"+flg_MethodProfile);
    }
    
    public static void stopMethodTracing() {
    	Debug.stopMethodTracing();
    	flg_MethodProfile++;
    }
    
    /**
     * Works like method tracing but uses its own counter, flg_loadURL, so load-URL traces are
     * numbered separately.
     */
    public static void startLoadURLTracing() {    	
    	Debug.startMethodTracing("kickmotorLoadURL"+flg_loadURL);
    }
    
    public static void stopLoadURLTracing() {
    	Debug.stopMethodTracing();
    	flg_loadURL++;
    }
    
    public static void startNativeTracing() {    	 
    	Debug.startNativeTracing();
    }
    
    /**
     * Also advances flg_MethodProfile, so native tracing shares numbering with method traces and
     * heap dumps; a stop here changes the name of the next method trace and hprof file.
     */
    public static void stopNativeTracing() {
    	Debug.stopNativeTracing();
    	flg_MethodProfile++;
    }
    
	/**
	 * Names the dump after flg_MethodProfile, so a dump taken between a method-trace start and
	 * stop shares that trace's number; an IOException from the write reaches the caller.
	 */
	public static void dumpHprofData() throws IOException {
		Debug.dumpHprofData("kickmotorProfile" + flg_MethodProfile);//convert->./hprof-conv profile.hprof Log.hprof
	}

	/**
	 * Writes each binder and global allocation counter from android.os.Debug as its own
	 * error-level line under one tag. It calls android.util.Log directly, so the level flags and
	 * remote_log have no effect here.
	 */
	public static void getResulrofProfile() {
		android.util.Log.e("kickmotor_profile", 
				"getBinderDeathObjectCount::" + android.os.Debug.getBinderDeathObjectCount());
		android.util.Log.e("kickmotor_profile", 
				"getBinderLocalObjectCount::" + android.os.Debug.getBinderLocalObjectCount());
		android.util.Log.e("kickmotor_profile", 
				"getBinderProxyObjectCount::" + android.os.Debug.getBinderProxyObjectCount());
		android.util.Log.e("kickmotor_profile", 
				"getBinderReceivedTransactions::" + android.os.Debug.getBinderReceivedTransactions());
		android.util.Log.e("kickmotor_profile", 
				"getBinderSentTransactions::" + android.os.Debug.getBinderSentTransactions());
		android.util.Log.e("kickmotor_profile", 
				"getGlobalAllocCount::" + android.os.Debug.getGlobalAllocCount()); 
		android.util.Log.e("kickmotor_profile", 
				"getGlobalAllocSize::" + android.os.Debug.getGlobalAllocSize()); 
		android.util.Log.e("kickmotor_profile", 
				"getGlobalClassInitCount::" + android.os.Debug.getGlobalClassInitCount());
		android.util.Log.e("kickmotor_profile", 
				"getGlobalClassInitTime::" + android.os.Debug.getGlobalClassInitTime());
		android.util.Log.e("kickmotor_profile", 
				"getGlobalExternalAllocCount::" + android.os.Debug.getGlobalExternalAllocCount()); 
		android.util.Log.e("kickmotor_profile", 
				"getGlobalExternalAllocSize::" + android.os.Debug.getGlobalExternalAllocSize()); 
		android.util.Log.e("kickmotor_profile", 
				"getGlobalExternalFreedCount::" + android.os.Debug.getGlobalExternalFreedCount());
		android.util.Log.e("kickmotor_profile", 
				"getGlobalExternalFreedSize::" + android.os.Debug.getGlobalExternalFreedSize());
		android.util.Log.e("kickmotor_profile", 
				"getGlobalFreedCount::" + android.os.Debug.getGlobalFreedCount()); 
		android.util.Log.e("kickmotor_profile", 
				"getGlobalFreedSize::" + android.os.Debug.getGlobalFreedSize()); 
		android.util.Log.e("kickmotor_profile", 
				"getGlobalGcInvocationCount::" + android.os.Debug.getGlobalGcInvocationCount());
		android.util.Log.e("kickmotor_profile", 
				"getLoadedClassCount::" + android.os.Debug.getLoadedClassCount());
		
		
	}
    
    /**
     * One shared counter created at class load; constructInstructionCount resets and starts it and
     * showInstructionCount reads it, so call them in that order.
     */
    @SuppressLint("NewApi")
	static Debug.InstructionCount icount = new Debug.InstructionCount();
    @SuppressLint("NewApi")
    public static void constructInstructionCount() {
    	icount.resetAndStart(); 
    }
    @SuppressLint("NewApi")
    public static void showInstructionCount() {
    	// Prints to standard output only when collect() reports that counts were gathered;
    	// otherwise nothing is printed.
    	if (icount.collect()) { 
    		System.out.println( 
    				"Total instructions executed: " 
    						+ icount.globalTotal()); 
    		System.out.println( 
    				"Method invocations: " 
    						+ icount.globalMethodInvocations()); 
    	} 
    }
    
	public static void showMemoryInfo() {
	}

	/**
	 * None turns off every level method; Local and Remote give the same output in this class.
	 */
	public enum printLocation {
		printLog_None,
		printLog_Local,
		printLog_Remote
	}

}

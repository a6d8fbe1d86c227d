/*
 * A global, mutable switch for development-time debug behavior, off by default.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

/**
 * フラグの切り替えによるデバッグ（開発用）機能
 */
public final class DebugFlags {
    public static boolean enabled = false;
}

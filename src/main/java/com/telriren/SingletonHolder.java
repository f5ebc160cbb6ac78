/*
 * Class initialization builds it once, and the JVM serializes that step across threads.
 */
package com.telriren;

/**
 * 持有 NativeRiskGuard 的共享实例
 */
public class SingletonHolder {

    public static final NativeRiskGuard INSTANCE = new NativeRiskGuard();
}

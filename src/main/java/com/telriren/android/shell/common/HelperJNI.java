package com.telriren.android.shell.common;

import com.telriren.ReportCollector;
import com.telriren.LogTags;

import org.json.JSONObject;

public class HelperJNI {

	/**
	 * Reads raw as lowercase hex pairs, then undoes a chained XOR: each byte after the first
	 * combines the previous result with dex ^ 0x4f. A trailing odd character is ignored, and empty
	 * input fails on bytes[0], so it returns "".
	 */
	public static String decodeString(String raw, int dex) { try {int length = raw.length();int count;byte bytes[]; bytes = new byte[(count=length / 2)];char[] chars = raw.toCharArray();for(int i = 0;i < count;) {char high = chars[i*2];byte shifted = (byte) (("0123456789abcdef".indexOf(high))<<4);byte value = (byte) (("0123456789abcdef".indexOf(chars[i*2+1])) | shifted);bytes[i] = value;i++;}byte key = (byte) (dex ^ 0x4f);byte prev = (byte) (bytes[0] ^ 0x28);bytes[0] = prev;for(int j=1;j<count;j++){prev = (byte) (prev ^ bytes[j] ^ key);bytes[j] = prev;}return new String(bytes,"UTF-8");} catch (Exception ex) {}return "";}

	/**
	 * 调用原生方法，未加载时先加载目标so
	 * 
	 * @param methodId
	 *            jni方法id
	 * @param params
	 *            jni参数
	 * @return 原生方法结果，失败时为 null
	 */
	public static synchronized Object callNative(int methodId, Object params) {
		try {
			return n0(methodId, params);
		} catch (Throwable e) {
			// Only an unbound native method triggers one library load and a single retry. Any
			// other failure, or a failed retry, is reported and falls through to null.
			if (e instanceof UnsatisfiedLinkError) {
				try {
					System.loadLibrary(decodeString("5c262726273021333f2a26",111));
					decodeString("46657f7775796c68676a26387d6369646f2e396c7c6a6c7c6a",37);
            		return n0(methodId, params);
				} catch (Throwable e2) {
					decodeString("465c464e4c4055515e531f01445a505d561715545b56",28);
                    JSONObject errorReport = ReportCollector.errorToJson(e2);
                    ReportCollector.record(LogTags.NATIVE_ERROR, errorReport);
				}
			} else {
				decodeString("46776d65676b7e7a7578342c646265602f39393d65637e6d7c657e79",55);
                JSONObject errorReport = ReportCollector.errorToJson(e);
                ReportCollector.record(LogTags.NATIVE_ERROR, errorReport);
			}
	        
		}
		return null;
	}
	
	public static native Object n0(int methodId, Object params);
}

/*
 * Supplies the slot count from the TelephonyManager given at construction, boxed as an Integer and
 * queried again on each get.
 */
package com.telriren;

import android.telephony.TelephonyManager;

// 读取设备的电话（卡槽）数量
public final class PhoneCountProvider implements Supplier {
    public final TelephonyManager telephonyManager;

    public PhoneCountProvider(TelephonyManager tm) {
        this.telephonyManager = tm;
    }

    @Override
    public final Object get() {
        return telephonyManager.getPhoneCount();
    }
}

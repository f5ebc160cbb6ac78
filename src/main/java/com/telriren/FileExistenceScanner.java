package com.telriren;

import java.io.File;

public final class FileExistenceScanner implements Supplier {

    @Override
    public final Object get() {
        String result = "";
        int i = 0;
        while (i < DeviceInfoCollector.paths.length) {
            // Index 7 is reported when missing; every other index when present.
            if (new File(DeviceInfoCollector.paths[i]).exists()) {
                if (i != 7) {
                    result = StringBuilderHelper.newBuilder(result).append(result.length() > 0 ? DeviceInfoCollector.decode("48", 48) + i : Integer.valueOf(i)).toString();
                }
            } else if (i == 7) {
                result = StringBuilderHelper.newBuilder(result).append(result.length() > 0 ? DeviceInfoCollector.decode("48", 80) + i : Integer.valueOf(i)).toString();
            }
            i++;
        }
        return result;
    }
}

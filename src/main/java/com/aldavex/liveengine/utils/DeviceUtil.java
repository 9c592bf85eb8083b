/*
 * Builds a readable device label from the build manufacturer and model, capitalising the first
 * letter.
 */
package com.aldavex.liveengine.utils;

import android.os.Build;

public class DeviceUtil {

    public static String getDeviceName() {
        try{
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // When the model already begins with the manufacturer name, ignoring case, the name is
            // not repeated. Manufacturer "abc" with model "abc 5" gives "Abc 5", and with model
            // "X1" it gives "Abc X1".
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        }catch(Exception e){
            return "Not defined";
        }

    }


    private static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        }
        return Character.toUpperCase(first) + str.substring(1);
    }

}

/*
 * Translates device model codes, as found in Build.MODEL, into readable names using a table filled
 * once by the static initializer; getPhoneModel appends the name in parentheses when the code is
 * known and otherwise returns the input unchanged.
 */
package com.velnenor.trackidcommon.debug;

import java.util.HashMap;

/**
 * Class that holds a list of phone models and their real world name.
 *
 */
public class PhoneModels {
    /**
     * Written only by the static block below; every later access is a read through getPhoneModel.
     */
    private static HashMap<String, String> phoneModels = new HashMap<String, String>();

    static {
        phoneModels.put("C1605", "Xperia E Dual");
        phoneModels.put("C1905", "Xperia M");
        phoneModels.put("C2105", "Xperia L");
        phoneModels.put("C5503", "Xperia ZR");
        phoneModels.put("C6503", "Xperia ZL");
        // Several codes share one name, as with C6602 and C6603, since the table maps each
        // hardware variant separately.
        phoneModels.put("C6602", "Xperia Z");
        phoneModels.put("C6603", "Xperia Z");
        phoneModels.put("C6833", "Xperia Z Ultra");
        phoneModels.put("C6902", "Xperia Z1");
        phoneModels.put("C6903", "Xperia Z1");
        phoneModels.put("D2005", "Xperia E1");
        phoneModels.put("D2105", "Xperia E1 Dual");
        phoneModels.put("D2203", "Xperia E3");
        phoneModels.put("D2303", "Xperia M2");
        phoneModels.put("D2403", "Xperia M2 Aqua");
        phoneModels.put("D5103", "Xperia T3");
        phoneModels.put("D5503", "Xperia Z1 Compact");
        phoneModels.put("D5803", "Xperia Z3 Compact");
        phoneModels.put("D6502", "Xperia Z2");
        phoneModels.put("D6503", "Xperia Z2");
        phoneModels.put("D6602", "Xperia Z3");
        phoneModels.put("D6603", "Xperia Z3");
        phoneModels.put("D6632", "Xperia Z3");
        phoneModels.put("D6633", "Xperia Z3");
        // Galaxy models
        phoneModels.put("GT-I8190", "Galaxy S3 Mini");
        phoneModels.put("GT-I9195", "Galaxy S4 Mini");
    }

    public static String getPhoneModel(String androidModelName) {
        String result = androidModelName;
        // Exact, case-sensitive match; for "C6603" the result is "C6603 (" followed by its mapped
        // name and ")", while an unknown code, or null, comes back as given.
        String sonyPhone = phoneModels.get(androidModelName);
        if (sonyPhone != null) {
            result = androidModelName + " (" + sonyPhone + ")";
        }
        return result;
    }
}

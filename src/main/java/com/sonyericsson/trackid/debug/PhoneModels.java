/*
 * Turns a device model code into a display string by looking it up in a fixed table that the
 * static initializer fills once. getPhoneModel appends the matching name in parentheses. Several
 * codes map to the same name.
 */
package com.sonyericsson.trackid.debug;

import java.util.HashMap;

public class PhoneModels {

    /**
     * Keys are model codes such as Build.MODEL returns; values are the names that getPhoneModel
     * appends.
     */
    private static HashMap<String, String> sPhoneModels = new HashMap<>();

    static {
        /** Xperia **/
        sPhoneModels.put("C1605", "Xperia E Dual");
        sPhoneModels.put("C2105", "Xperia L");
        sPhoneModels.put("C1905", "Xperia M");
        sPhoneModels.put("D5503", "Xperia Z1 Compact");
        sPhoneModels.put("D5803", "Xperia Z3 Compact");
        sPhoneModels.put("D2005", "Xperia E1");
        sPhoneModels.put("D2105", "Xperia E1 Dual");
        sPhoneModels.put("D2203", "Xperia E3");
        sPhoneModels.put("D2303", "Xperia M2");
        sPhoneModels.put("D2403", "Xperia M2 Aqua");

        /** T-series **/
        sPhoneModels.put("D5103", "Xperia T3");

        /** Z-series **/
        sPhoneModels.put("C6903", "Xperia Z1");
        sPhoneModels.put("C6902", "Xperia Z1");
        sPhoneModels.put("C6503", "Xperia ZL");
        sPhoneModels.put("C6602", "Xperia Z");
        sPhoneModels.put("C6603", "Xperia Z");
        sPhoneModels.put("C6833", "Xperia Z Ultra");
        sPhoneModels.put("C5503", "Xperia ZR");
        sPhoneModels.put("D6503", "Xperia Z2");
        sPhoneModels.put("D6502", "Xperia Z2");
        sPhoneModels.put("D6602", "Xperia Z3");
        sPhoneModels.put("D6633", "Xperia Z3");
        sPhoneModels.put("D6632", "Xperia Z3");
        sPhoneModels.put("D6603", "Xperia Z3");

        /** Samsung **/
        /** Galaxy S3 **/
        sPhoneModels.put("GT-I8190", "Galaxy S3 Mini");

        /** Galaxy S4 **/
        sPhoneModels.put("GT-I9195", "Galaxy S4 Mini");
    }

    /**
     * Return phone model with real world phone name.
     * E.g., "C6503 (Xperia ZL)"
     *
     * @param model phone model number
     * @return phone model number with respective real world name
     */
    public static String getPhoneModel(String model) {
        // The lookup is exact and case-sensitive; an unknown code, or null, is returned unchanged.
        String phoneModel = sPhoneModels.get(model);
        if (phoneModel != null) {
            model += " (" + phoneModel + ")";
        }
        return model;
    }

}

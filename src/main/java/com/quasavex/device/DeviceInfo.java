/*
 * Answers device-specific questions by matching android.os.Build.MODEL, and in one case
 * Build.VERSION.SDK_INT, against fixed model code strings. Every method is static and keeps no
 * state, so callers may query in any order and get the same answer each time in a process. Most
 * checks match substrings, so a code such as "SM-G930" also matches suffixed names like
 * "SM-G930F". The model sets tested by different methods overlap, so one device can satisfy
 * several predicates.
 */
package com.quasavex.device;

import android.os.Build;

public class DeviceInfo {

    /**
     * Uses exact equality, not substring matching, so the result is true only when MODEL is
     * exactly "Nexus 5" and SDK_INT is 21 or 22. For example, "Nexus 5" on SDK 23 falls through to
     * false, as do the two models listed first.
     */
    public static boolean setCallbackInOpen() {
        if (android.os.Build.MODEL.equals("SAMSUNG-SM-G920A")) {
            return false;
        }
        if (android.os.Build.MODEL.equals("SAMSUNG-SM-G900A")) {
            return false;
        }
        if (android.os.Build.MODEL.equals("Nexus 5") && android.os.Build.VERSION.SDK_INT == 21) {
            return true;
        }
        if (android.os.Build.MODEL.equals("Nexus 5") && android.os.Build.VERSION.SDK_INT == 22) {
            return true;
        }

        return false;
    }

    public static boolean isCamera2Broken() {
        // Substring test, so "SAMSUNG-SM-G900A" or any other name embedding this code also returns
        // true.
        if (android.os.Build.MODEL.contains("SM-G900A")) {
            return true;
        }

        return false;
    }

    /**
     * Groups of substrings are tested in turn, and any single hit returns true. "SM-G90" alone
     * matches "SM-G900F", "SM-G900A", "SM-G906S" and so on. The first group is the same set that
     * isGalaxys5 checks, so a device true there is true here.
     */
    public static boolean setExposureByDevice() {
        if (android.os.Build.MODEL.contains("SM-G90") || android.os.Build.MODEL.contains("SM-G870") || android.os.Build.MODEL.contains("SM-G80")) {
            return true;
        } else if (android.os.Build.MODEL.contains("SM-I9500") || android.os.Build.MODEL.contains("SM-I9505") || android.os.Build.MODEL.contains("SM-I9507") ||
                android.os.Build.MODEL.contains("SHV-E210") || android.os.Build.MODEL.contains("SHW-M440") || android.os.Build.MODEL.contains("GT-I9300")) {
             return true;
        } else if (android.os.Build.MODEL.contains("SM-N900") || android.os.Build.MODEL.contains("SM-N750") ||
                android.os.Build.MODEL.contains("SM-N910") || android.os.Build.MODEL.contains("SM-N916") || android.os.Build.MODEL.contains("SM-N915")) {
            return true;
        } else if (android.os.Build.MODEL.contains("SM-G850")) {
            return true;
        }
        return false;
    }

    /**
     * Any of three substrings returns true. Every model matching here also matches
     * isGalaxyS6_S7_S8_S9, which tests these three among others.
     */
    public static boolean isGalaxyS6andS8() {
        if (android.os.Build.MODEL.contains("SM-G950") || android.os.Build.MODEL.contains("SM-G920") || android.os.Build.MODEL.contains("SM-G925")) {
            return true;
        }
        return false;
    }

    public static boolean needsAbortCaptures() {
        // A name containing "Nexus 5X" already passes this first test, so this branch decides for
        // those models too.
        if (android.os.Build.MODEL.contains("Nexus 5")) {
            return true;
        }
        else if (android.os.Build.MODEL.contains("Nexus 5X")) {
            return true;
        }
        else if (android.os.Build.MODEL.contains("Nexus 6P")) {
            return true;
        }

        return false;
    }

    public static boolean isGalaxyS8() {
        // Any model true here is also true for isGalaxyS6andS8, isGalaxyS6_S7_S8 and
        // isGalaxyS6_S7_S8_S9, which all include "SM-G950".
        if (android.os.Build.MODEL.contains("SM-G950")) {
            return true;
        }

        return false;
    }

    public static boolean isLGGpad() {
        if (android.os.Build.MODEL.contains("LG-V495")) {
            return true;
        }

        return false;
    }

    public static boolean isGalaxyS7() {
        if (android.os.Build.MODEL.contains("SM-G930")
                || android.os.Build.MODEL.contains("SM-G891A")
                || android.os.Build.MODEL.contains("SM-G935")) {
            return true;
        }

        return false;
    }

    public static boolean isGalaxys5() {
        if (android.os.Build.MODEL.contains("SM-G90")
                || android.os.Build.MODEL.contains("SM-G870")
                || android.os.Build.MODEL.contains("SM-G80")) {
            return true;
        }

        return false;
    }

    /**
     * Any of four substrings returns true, checked in order. Unlike isGalaxyS6_S7_S8_S9, it does
     * not test "SM-G925" or "SM-G935".
     */
    public static boolean isGalaxyS6_S7_S8() {
        if (android.os.Build.MODEL.contains("SM-G950")) {
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G930")) {
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-6891")) {
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G920")) {
            return true;
        }

        return false;
    }

    /**
     * Each branch only returns true on a hit, so reordering the branches changes nothing but which
     * substring test ends the search.
     */
    public static boolean isGalaxyS6_S7_S8_S9() {

        if (android.os.Build.MODEL.contains("SM-G960")) { // S9
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G965")) { // S9 Plus
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-N950")) { // Note 8
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G950")) { // S8
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G955")) { // S8 Plus
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-N930")) { // Note 7
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G930")) { // S7
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G935")) { // S7 Edge
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G891A")) { // S7 Active
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G920")) { // S6
            return true;
        }
        else if (android.os.Build.MODEL.contains("SM-G925")) { // S6 Edge
            return true;
        }

        return false;
    }
}

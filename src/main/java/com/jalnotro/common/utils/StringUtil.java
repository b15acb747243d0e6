/*
 * Makes an .m4a name from the clock in milliseconds; calls within one millisecond give the same
 * name.
 */
package com.jalnotro.common.utils;

public class StringUtil {

    public static String generateVoiceFileName() {
        return "voice_" + System.currentTimeMillis() + ".m4a";
    }
}

/*
 * Holds string constants, each produced once during class initialization by calling
 * StringDecoder.decode with a byte array and a second string, so other classes can use them as
 * storage keys and tags without literal text.
 */
package com.ad;

import com.StringDecoder;

public class AdKeys2 {

    /**
     * Every field is static final, so each decode runs exactly once, on first use of AdKeys2, and
     * an exception from any decode surfaces as a class initialization error at that first access.
     */
    public final static String textKey01 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey02 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey03 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey04 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey05 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey06 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey07 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey08 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey09 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey10 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey11 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey12 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey13 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey14 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey15 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey16 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey17 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey18 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey19 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey20 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey21 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey22 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey23 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey24 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey25 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey26 = StringDecoder.decode(new byte[]{}, "");

    public final static String textKey27 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey28 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey29 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey30 = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey31 = StringDecoder.decode(new byte[]{}, "");
    /**
     * Storage key that AdManager2 uses with DensityUtil for the ufrom value; it is sent on each
     * device upload and overwritten only when the config server returns a non-empty ufrom.
     */
    public final static String ufromKey = StringDecoder.decode(new byte[]{}, "");
    public final static String textKey33 = StringDecoder.decode(new byte[]{}, "");
    /**
     * Storage key for the device identifier in DensityUtil; an empty stored value makes
     * initAndFetch fetch one first, and getDeviceId then falls back to a GUID without writing it
     * here.
     */
    public final static String deviceIdKey = StringDecoder.decode(new byte[]{}, "");
    /**
     * Boolean key written to the app's private SharedPreferences (named after the package), a
     * different store from the DensityUtil keys, and only when the config reply has c20 equal to
     * 2.
     */
    public final static String firstRunKey = StringDecoder.decode(new byte[]{}, "");
    public final static String eventSuffix = StringDecoder.decode(new byte[]{}, "");
    public final static String mainFloatTag = StringDecoder.decode(new byte[]{}, "");

}

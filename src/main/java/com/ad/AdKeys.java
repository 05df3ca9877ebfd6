/*
 * Holds public string constants, each computed once at class load by passing a byte array and a
 * string to StringDecoder.decode, so other classes can read them without an instance.
 */
package com.ad;

import com.StringDecoder;

/**
 * Any exception thrown by decode while these fields are set up surfaces as an
 * ExceptionInInitializerError the first time the class is used.
 */
public class AdKeys {
    public static final String kp1Key     = StringDecoder.decode(
            new byte[]{},"");
    public static final String kp2Key      = StringDecoder.decode(
            new byte[]{},"");
    public static final String configUrl = StringDecoder.decode(
            new byte[]{},"");

    public static final String jl1Key = StringDecoder.decode(
            new byte[]{},"");
    public static final String eventUrl = StringDecoder.decode(
            new byte[]{},"");
    public static final String jl3Key = StringDecoder.decode(
            new byte[]{},"");

    public static final String zbn1Key = StringDecoder.decode(
            new byte[]{},"");
    public static final String zbn2Key = StringDecoder.decode(
            new byte[]{},"");

    public static final String bp1Key = StringDecoder.decode(new byte[]{},"");

}

/*
 * Holds string constants, each computed once during class initialization by passing a byte array
 * and a second string to StringDecoder.decode. Because every field is static final, the first
 * access to any member runs decode for all of them. An exception thrown by decode then surfaces as
 * an ExceptionInInitializerError, and the class cannot be used afterwards.
 */
package com.ad;

import com.StringDecoder;

public class EncodedStrings {

    /**
     * Static initializers run in declaration order, so this is the first decode call and each
     * later field is decoded in the order written.
     */
    public static final String defaultKp1 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultKp2 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultKp3 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultJl1 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultJl2 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultJl3 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultQp1 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultQp2 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultZbn1 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultZbn2 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultBp1 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultBp2 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultBp3 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultBp4 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultYsdt1 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultYsdt2 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultYsdt3 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultXftb1 = StringDecoder.decode(new byte[] {

    },"");

    public static final String defaultXftb2 = StringDecoder.decode(new byte[] {

    },"");

    /**
     * These four follow a numbered naming pattern unlike the default fields above, but they are
     * built the same way and take part in the same class initialization.
     */
    public static final String encodedString20 = StringDecoder.decode(new byte[] {

    },"");

    public static final String encodedString21 = StringDecoder.decode(new byte[] {

    },"");

    public static final String encodedString22 = StringDecoder.decode(new byte[] {

    },"");

    public static final String encodedString23 = StringDecoder.decode(new byte[] {

    },"");

}

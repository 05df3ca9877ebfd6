/*
 * Holds a response as a validity flag, a code, a message, several identifier strings, a nested
 * AdData of integer fields and an AdSlots of slot id strings. A new AdSlots starts with each slot
 * at its EncodedStrings default. Its check() puts that default back into any slot left null or
 * empty. Its isEqual compares two slot sets by their toString() output, which joins the slots with
 * values returned by StringDecoder.decode.
 */
package com.ad;

import android.text.TextUtils;

import com.StringDecoder;

public class AdResponse {
    public boolean valid;
    public int code;
    public String msg;
    public String ufrom;
    /**
     * Both nested objects are created with the response, so data and adlist are non-null until a
     * caller reassigns them.
     */
    public AdData data = new AdData();
    public String accessToken, imei, advertiserId, adid;
    public int activation;
    public AdSlots adlist = new AdSlots();

    /**
     * AdData is an inner class, so each instance needs an enclosing AdResponse, which the data
     * field initializer supplies.
     */
    public class AdData {
        public String ds;
        public int c00 = 0;
        public int c01 = 0;
        public int c02 = 0;
        public int c03 = 0;
        public int c04 = 0;
        public int c05 = 0;
        public int c06 = 0;
        public int c07 = 0;
        public int c08 = 0;
        public int c09 = 0;
        public int c10 = 0;
        public int c11 = 0;
        public int c12 = 0;
        public int c13 = 0;
        public int c14 = 0;
        public int c15 = 0;
        public int c16 = 0;
        public int c17 = 0;
        public int c20 = 0;
        public int b01 = 0;

    }

    /**
     * AdSlots is static, so it can be created without an AdResponse.
     */
    public static class AdSlots {
        public String kp1 = EncodedStrings.defaultKp1;
        public String kp2 = EncodedStrings.defaultKp2;
        public String kp3 = EncodedStrings.defaultKp3;
        public String jl1 = EncodedStrings.defaultJl1;
        public String jl2 = EncodedStrings.defaultJl2;
        public String jl3 = EncodedStrings.defaultJl3;
        public String qp1 = EncodedStrings.defaultQp1;
        public String qp2 = EncodedStrings.defaultQp2;
        public String zbn1 = EncodedStrings.defaultZbn1;
        public String zbn2 = EncodedStrings.defaultZbn2;
        public String bp1 = EncodedStrings.defaultBp1;
        public String bp2 = EncodedStrings.defaultBp2;
        public String bp3 = EncodedStrings.defaultBp3;
        public String bp4 = EncodedStrings.defaultBp4;
        public String ysdt1 = EncodedStrings.defaultYsdt1;
        public String ysdt2 = EncodedStrings.defaultYsdt2;
        public String ysdt3 = EncodedStrings.defaultYsdt3;
        public String xftb1 = EncodedStrings.defaultXftb1;
        public String xftb2 = EncodedStrings.defaultXftb2;

        /**
         * Equality depends on the whole toString() text, so a single differing slot makes the
         * result false, and a null argument throws NullPointerException.
         */
        public boolean isEqual(AdSlots slots) {
            return this.toString().equals(slots.toString());
        }

        // Replaces empty slot ids with their defaults
        public AdSlots check() {
            // TextUtils.isEmpty is true for both null and "", so kp1 = null or kp1 = "" becomes
            // defaultKp1, while a whitespace value such as " " is kept.
            kp1 = checkId(kp1) ? kp1 : EncodedStrings.defaultKp1;
            kp2 = checkId(kp2) ? kp2 : EncodedStrings.defaultKp2;
            kp3 = checkId(kp3) ? kp3 : EncodedStrings.defaultKp3;
            jl1 = checkId(jl1) ? jl1 : EncodedStrings.defaultJl1;
            jl2 = checkId(jl2) ? jl2 : EncodedStrings.defaultJl2;
            jl3 = checkId(jl3) ? jl3 : EncodedStrings.defaultJl3;
            qp1 = checkId(qp1) ? qp1 : EncodedStrings.defaultQp1;
            qp2 = checkId(qp2) ? qp2 : EncodedStrings.defaultQp2;
            zbn1 = checkId(zbn1) ? zbn1 : EncodedStrings.defaultZbn1;
            zbn2 = checkId(zbn2) ? zbn2 : EncodedStrings.defaultZbn2;
            bp1 = checkId(bp1) ? bp1 : EncodedStrings.defaultBp1;
            bp2 = checkId(bp2) ? bp2 : EncodedStrings.defaultBp2;
            bp3 = checkId(bp3) ? bp3 : EncodedStrings.defaultBp3;
            bp4 = checkId(bp4) ? bp4 : EncodedStrings.defaultBp4;
            ysdt1 = checkId(ysdt1) ? ysdt1 : EncodedStrings.defaultYsdt1;
            ysdt2 = checkId(ysdt2) ? ysdt2 : EncodedStrings.defaultYsdt2;
            ysdt3 = checkId(ysdt3) ? ysdt3 : EncodedStrings.defaultYsdt3;
            xftb1 = checkId(xftb1) ? xftb1 : EncodedStrings.defaultXftb1;
            xftb2 = checkId(xftb2) ? xftb2 : EncodedStrings.defaultXftb2;
            // Returning this lets a caller use slots.check() inline, for example in an assignment
            // or as the argument to isEqual.
            return this;
        }

        private boolean checkId(String str) {
            return !TextUtils.isEmpty(str);
        }

        @Override
        public String toString() {
            // String concatenation turns a null slot into the text "null". Comparing before
            // check() therefore treats two null kp1 values as equal, but a null kp1 and a default
            // kp1 as different.
            return StringDecoder.decode(new byte[]{},"")+kp1+ ""+ StringDecoder.decode(new byte[]{},"")+ kp2 + ""+ StringDecoder.decode(new byte[]{},"")+ kp3 + ""+ StringDecoder.decode(new byte[]{},"")+ jl1 + ""+ StringDecoder.decode(new byte[]{},"")+ jl2 + ""+  StringDecoder.decode(new byte[]{},"") + jl3 + ""+
                    StringDecoder.decode(new byte[]{},"")+ qp1 + ""+ StringDecoder.decode(new byte[]{},"")+ qp2 + ""+
                    StringDecoder.decode(new byte[]{},"")+ zbn1 + ""+ StringDecoder.decode(new byte[]{},"")+ zbn2 + ""+
                    StringDecoder.decode(new byte[]{},"")+ bp1 + ""+ StringDecoder.decode(new byte[]{},"")+ bp2 + ""+  StringDecoder.decode(new byte[]{},"") + bp3 + ""+ StringDecoder.decode(new byte[]{},"") + bp4 + ""+
                    StringDecoder.decode(new byte[]{},"")+ ysdt1 + ""+ StringDecoder.decode(new byte[]{},"")+ ysdt2 + ""+ StringDecoder.decode(new byte[]{},"") + ysdt3 + ""+
                    StringDecoder.decode(new byte[]{},"")+ xftb1 + ""+ StringDecoder.decode(new byte[]{},"")+ xftb2 + "";
        }
    }
}

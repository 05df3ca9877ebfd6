/*
 * Holds fixed integer ID constants, grouped into nested holder classes, with no methods or state;
 * callers only read them as static fields.
 */
package app.resources;

/**
 * Final, with only static nested classes, so it works purely as a namespace; every field is a
 * compile-time constant, so the compiler copies its value into the classes that use it, and those
 * classes must be recompiled when a value changes.
 */
public final class AppResources {
  /**
   * Each constant's decimal value equals the hex in its name: 0x7F050025 is 0x7F000000 + 0x050000
   * + 0x25, that is 2130706432 + 327680 + 37 = 2131034149.
   */
  public static final class Type05Ids {
    public static final int RES_7F050025 = 2131034149;
  }

  /**
   * The two hex digits after 7F in every name match the holder's suffix, here 07, and the same
   * holds in each holder class.
   */
  public static final class Type07Ids {
    public static final int RES_7F070162 = 2131165538;

    public static final int RES_7F07006E = 2131165294;
  }

  /**
   * Entries are listed out of numeric order, but no two fields in the whole class share a value,
   * since each holder's middle byte differs.
   */
  public static final class Type0BIds {
    public static final int RES_7F0B001E = 2131427358;

    public static final int RES_7F0B00CE = 2131427534;

    public static final int RES_7F0B0021 = 2131427361;

    public static final int RES_7F0B0022 = 2131427362;

    public static final int RES_7F0B001D = 2131427357;

    public static final int RES_7F0B001C = 2131427356;

    public static final int RES_7F0B001F = 2131427359;
  }

  /**
   * Tracing one: 0x7F0E0000 is 2131623936, and adding 0x125 (293) gives 2131624229.
   */
  public static final class Type0EIds {
    public static final int RES_7F0E0125 = 2131624229;

    public static final int RES_7F0E0055 = 2131624021;

    public static final int RES_7F0E006F = 2131624047;

    public static final int RES_7F0E006B = 2131624043;

    public static final int RES_7F0E0069 = 2131624041;

    public static final int RES_7F0E0068 = 2131624040;

    public static final int RES_7F0E006E = 2131624046;

    public static final int RES_7F0E0057 = 2131624023;

    public static final int RES_7F0E005E = 2131624030;

    public static final int RES_7F0E001D = 2131623965;

    public static final int RES_7F0E006A = 2131624042;

    public static final int RES_7F0E0128 = 2131624232;

    public static final int RES_7F0E0073 = 2131624051;

    public static final int RES_7F0E001B = 2131623963;

    public static final int RES_7F0E0056 = 2131624022;
  }

  /**
   * Names run from 0x052 to 0x29D with gaps, so these IDs form a sparse set, not a contiguous
   * range.
   */
  public static final class Type08Ids {
    public static final int RES_7F080286 = 2131231366;

    public static final int RES_7F08008F = 2131230863;

    public static final int RES_7F08029D = 2131231389;

    public static final int RES_7F08022A = 2131231274;

    public static final int RES_7F0800BD = 2131230909;

    public static final int RES_7F0800BA = 2131230906;

    public static final int RES_7F080098 = 2131230872;

    public static final int RES_7F0800C2 = 2131230914;

    public static final int RES_7F080094 = 2131230868;

    public static final int RES_7F080097 = 2131230871;

    public static final int RES_7F080054 = 2131230804;

    public static final int RES_7F0800BB = 2131230907;

    public static final int RES_7F08028F = 2131231375;

    public static final int RES_7F080285 = 2131231365;

    public static final int RES_7F080052 = 2131230802;

    public static final int RES_7F080093 = 2131230867;
  }

  /**
   * The single field keeps the same rule: 0x7F0F0000 is 2131689472, and adding 0xA3 (163) gives
   * 2131689635.
   */
  public static final class Type0FIds {
    public static final int RES_7F0F00A3 = 2131689635;
  }
}

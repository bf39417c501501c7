/*
 * Names integer API levels 0 to 5, along with a disabled flag and an unspecified level;
 * UNSPECIFIED has the same value 0 as LEVEL_0, so the two compare equal.
 */
package com.welvelia.android.compat2;

/**
 * API level constants.
 */
public class ApiLevels {
    
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;

    /**
     * API constant disabler.
     */
    public static final boolean DISABLED = false;

    public static final int UNSPECIFIED = 0;
}

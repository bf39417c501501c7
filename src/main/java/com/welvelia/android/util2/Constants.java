package com.welvelia.android.util2;

/**
 * Holds mutable static state alongside the constant, shared process-wide.
 */
public class Constants extends BaseConstants {
    public static final int ZERO = 0;
    // The log levels the code gates its traces on, all under the same value.
    public static final int LOG_LEVEL = ZERO;
    public static final int DEBUG_LEVEL = ZERO;
    public static final int VERBOOSE_MODE = ZERO;
    public static final int DEBUG_SEA = ZERO;
    public static final int D = ZERO;
    public static boolean flag = false;
    public static int count = 0;
}

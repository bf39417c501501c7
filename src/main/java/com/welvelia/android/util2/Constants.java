package com.welvelia.android.util2;

/**
 * Holds mutable static state alongside the constant, shared process-wide.
 */
public final class Constants extends BaseConstants {
    public static final int ZERO = 0;
    public static boolean flag = false;
    public static int count = 0;
}

/*
 * Declares an empty base class with no members; Constants extends it.
 */
package com.welvelia.android.util2;

public class BaseConstants {
}

/*
 * Holds a logging tag equal to this class's simple name, and an empty nested class.
 */
package com.welvelia.android.sfrwifi.parser;

public class ParserLog {

    protected static final String tag = ParserLog.class.getSimpleName();

    public static final class Constants {
    }

}

package com.welvelia.android.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Date and gzip utilities.
 */
public final class DateGzipUtil {

    /**
     * Formats seconds since epoch according to the following format:
     * YYYYMMDDHHmmssZ.
     *
     * @param secs seconds since epoch.
     * @return the formatted string.
     * @throws NumberFormatException if secs is not numeric.
     */
    public static String formatEpochSeconds(String secs) {
        // The quoted 'Z' is a literal suffix, not a zone pattern; it is only correct because the
        // zone is forced to GMT next.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss'Z'");

        df.setTimeZone(TimeZone.getTimeZone("gmt"));

        // Seconds become milliseconds, e.g. "86400" gives 86400000 ms, formatted as
        // 19700102000000Z.
        return df.format(new Date(1000 * Long.parseLong(secs)));
    }

    /**
     * Gzips the input string.
     *
     * @param string the string to gzip.
     * @return the output byte array.
     * @throws IOException if compressing fails.
     */
    public static byte[] gzipToBytes(String string) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedOutputStream zipOut = new BufferedOutputStream(new GZIPOutputStream(out));

        // getBytes() uses the platform default charset, so the compressed bytes depend on it.
        zipOut.write(string.getBytes());
        // Closing writes the gzip trailer; reading out before this would give a truncated stream.
        zipOut.close();

        byte[] zipBytes = out.toByteArray();

        out.close();

        return zipBytes;
    }
}

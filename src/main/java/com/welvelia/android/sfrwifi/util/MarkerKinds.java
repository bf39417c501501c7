/*
 * Groups fixed enum constants, each carrying one value: a size limit, hotspot types with numeric
 * codes, response format strings, search ranges in meters and maximum item counts. Only
 * HotspotType converts back from a number, through fromCode.
 */
package com.welvelia.android.sfrwifi.util;

public final class MarkerKinds {
    public enum SizeLimit {
        ALL(400);

        private final int value;

        private SizeLimit(int value) { this.value = value; }

        public final int getValue() { return value; }
    }

    public enum HotspotType {
        WIFIGARE(32),
        NEUFBOX(100),
        HOTSPOTSFR(400);

        private final int code;

        private HotspotType(int code) { this.code = code; }

        /**
         * Accepts two codes each for WIFIGARE (32 and 1032) and HOTSPOTSFR (400 and 1000), but
         * only 100 for NEUFBOX. Any other code, such as 0, gives null, so callers must check the
         * result.
         */
        public static HotspotType fromCode(int code) {
            switch (code) {
                case 32:
                case 1032:
                    return WIFIGARE;
                case 100:
                    return NEUFBOX;
                case 400:
                case 1000:
                    return HOTSPOTSFR;
                default:
                    return null;
            }
        }
    }

    public enum ResponseFormat {
        XML("xml"), JSON("json");

        private final String format;

        private ResponseFormat(String format) { this.format = format; }

        public final String getFormat() { return format; }
    }

    public enum RangeMeters {
        RAY_200m(200), RAY_500m(500), RAY_1000m(1000), RAY_1500m(1500);

        private final int meters;

        RangeMeters(int meters) { this.meters = meters; }

        public final int getMeters() { return meters; }
    }

    public enum MaxItems {
        MAX_10(10), MAX_20(20), MAX_30(30), MAX_50(50);

        private final int count;

        MaxItems(int count) { this.count = count; }

        public final int getCount() { return count; }
    }
}

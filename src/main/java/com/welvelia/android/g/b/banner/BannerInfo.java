/*
 * Wraps one banner's JSON description and keeps two bitmaps alongside it, giving typed reads of
 * its fields. Each getter reads from the JSON on every call and tolerates a null object, returning
 * null, false or BannerType.EMPTY.
 */
package com.welvelia.android.g.b.banner;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Java bean container for bannerInfo objects.
 */
public final class BannerInfo {

    private JSONObject json;
    private Bitmap image;
    private Bitmap alternateImage;

    /**
     * public constructor
     */
    public BannerInfo() {

    }

    /**
     * public constructor
     * 
     * @param json
     *            : JSON object containing the banner info
     */
    public BannerInfo(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setAlternateImage(Bitmap alternateImage) {
        this.alternateImage = alternateImage;
    }

    public Bitmap getAlternateImage() {
        return alternateImage;
    }

    /**
     * Matches ignore case, and several keys share a type: "23banner" and "exbanner" both give
     * EXPANDABLE_BANNER, and "inter" and "intro" both give INTERSTITIAL_BANNER. A missing or
     * unlisted "type" gives EMPTY.
     */
    public BannerType getType() {
        if (this.json != null) {
            final String s = json.optString("type", null);
            if (s == null) {
                return BannerType.EMPTY;
            } else if (s.equalsIgnoreCase("banner")) {
                return BannerType.SIMPLE_BANNER;
            } else if (s.equalsIgnoreCase("bannerdyn")) {
                return BannerType.SIMPLE_BANNER_DYN;
            } else if (s.equalsIgnoreCase("23banner")) {
                return BannerType.EXPANDABLE_BANNER;
            } else if (s.equalsIgnoreCase("exbanner")) {
                return BannerType.EXPANDABLE_BANNER;
            } else if (s.equalsIgnoreCase("exbannerdyn")) {
                return BannerType.EXPANDABLE_BANNER_DYN;
            } else if (s.equalsIgnoreCase("inter")) {
                return BannerType.INTERSTITIAL_BANNER;
            } else if (s.equalsIgnoreCase("interdyn")) {
                return BannerType.INTERSTITIAL_BANNER_DYN;
            }
            else if (s.equalsIgnoreCase("intro")) {
                return BannerType.INTERSTITIAL_BANNER;
            } else if (s.equalsIgnoreCase("introdyn")) {
                return BannerType.INTERSTITIAL_BANNER_DYN;
            }
            else if (s.equalsIgnoreCase("retbanner")) {
                return BannerType.RETRACTABLE_BANNER;
            } else {
                return BannerType.EMPTY;
            }
        } else {
            return BannerType.EMPTY;
        }
    }

    public String getId() {
        // Returns null when the key is absent; a non-string value comes back as its text form
        // through optString.
        return this.json != null ? this.json.optString("id", null) : null;
    }

    public String getAlid() {
        return this.json != null ? this.json.optString("alid", null) : null;
    }

    public String getDid() {
        return this.json != null ? this.json.optString("did", null) : null;
    }

    public String getTdid() {
        return this.json != null ? this.json.optString("tdid", null) : null;
    }

    public String getAction() {
        return this.json != null ? this.json.optString("action", null) : null;
    }

    public String getDynamicHtml() {
        return this.json != null ? this.json.optString("dynamic_html", null) : null;
    }

    public String getBanner() {
        return this.json != null ? this.json.optString("banner", null) : null;
    }

    public String getLbanner() {
        return this.json != null ? this.json.optString("lbanner", null) : null;
    }

    public String getClic() {
        return this.json != null ? this.json.optString("clic", null) : null;
    }

    public String getClicdyn() {
        return this.json != null ? this.json.optString("clicdyn", null) : null;
    }

    public boolean isAnimated() {
        // Only the exact, case-sensitive "YES" counts as animated.
        return this.json != null ? TextUtils.equals(this.json.optString("anim", null), "YES") : false;
    }

    public boolean isAutoLoad() {
        // Here optString has no default, so a missing key yields "" and therefore false; only
        // "true", or a JSON boolean true, gives true.
        return this.json != null ? TextUtils.equals(this.json.optString("auto_load"), "true") : false;
    }

    public String getBannerdyn() {
        return this.json != null ? this.json.optString("bannerdyn", null) : null;
    }

    @Override
    public String toString() {
        // Always an empty string, so logging an instance shows none of its content.
        return "";

    }

    public enum BannerType {
        /**
         * EMPTY is the fallback for a null JSON object or an unknown type.
         */
        EMPTY, SIMPLE_BANNER, SIMPLE_BANNER_DYN, EXPANDABLE_BANNER, EXPANDABLE_BANNER_DYN, RETRACTABLE_BANNER, INTERSTITIAL_BANNER, INTERSTITIAL_BANNER_DYN
    }

}

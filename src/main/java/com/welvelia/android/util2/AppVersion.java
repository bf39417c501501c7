/*
 * Parses a version string such as "2.5.1 beta" into numeric major, minor and patch parts plus a
 * text suffix, and prints them back in major.minor.patch form.
 */
package com.welvelia.android.util2;

public final class AppVersion {
    public int major = 0;
    public int minor = 0;
    public int patch = 0;
    public String suffix = "";

    public AppVersion(String version) {
        if (version != null) {
            try {
                String[] tokens = version.split(" ");
                // Only a split into exactly two space-separated words takes the second as the
                // suffix; any other count parses the whole string by dots.
                switch (tokens.length) {
                    case 2:
                        this.suffix = tokens[1];
                        version = tokens[0];
                        break;
                }
                tokens = version.split("\\.");
                switch (tokens.length) {
                    case 0:
                        return;
                    case 1:
                        break;
                    default:
                        // Four or more dotted parts take the fourth as the suffix, replacing one
                        // found after a space, then fall through; parts run patch, minor, major,
                        // so "1.x.3" sets patch 3, fails on minor and keeps major 0.
                        this.suffix = tokens[3];
                        // falls through
                    case 3:
                        this.patch = Integer.parseInt(tokens[2]);
                        // falls through
                    case 2:
                        this.minor = Integer.parseInt(tokens[1]);
                        break;
                }
                this.major = Integer.parseInt(tokens[0]);
            } catch (Exception e) {
                // malformed version: keep the parts parsed so far
            }
        }
    }

    @Override
    public final String toString() {
        if (this.suffix.length() > 0) {
            return new StringBuilder(String.valueOf(this.major)).append(".").append(this.minor).append(".").append(this.patch).append(" ").append(this.suffix).toString();
        }
        return new StringBuilder(String.valueOf(this.major)).append(".").append(this.minor).append(".").append(this.patch).toString();
    }
}

/*
 * Builds a JSON ad request from device, network and locale data, sends it through an AdService on
 * a scheduled task, and turns the reply into a BannerInfo with its bitmaps loaded. Both tasks and
 * results are keyed by alid. A new loadAd call cancels the previous task for that alid, and the
 * fetch reuses the last cached BannerInfo's did/tdid and bitmaps when the banner URL is unchanged.
 * The static Time instance is shared between expiry parsing and the request timestamp, so its
 * timezone is reset before each timestamp is formatted. Request, parse and image failures end the
 * task with false instead of propagating.
 */
package com.welvelia.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.welvelia.android.g.b.banner.BannerInfo;
import com.welvelia.android.g.b.events.EventSink;
import com.welvelia.android.network.task.AbstractHttpTask;
import com.welvelia.android.network.lookup.StringLookup;
import com.welvelia.android.util.network.NetworkUtils;
import com.welvelia.android.task.TaskProgressListener;
import com.welvelia.android.task.TaskCallbacks.Cancellable;
import com.welvelia.android.compat.SdkVersion;
import com.welvelia.android.navigation.error.AppException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides means to load ads.
 */
public final class AdLoader {
    /**
     * Used by the fetch task for the telephony service and the Wi-Fi check.
     */
    private final Context context;
    private final TaskProgressListener taskExecutor;
    private final AdService adService;

    /**
     * Sent under the "ua" key. It is read when a task runs, not when it is scheduled, so
     * setPlatform also affects tasks that are already queued.
     */
    private String platform;
    /**
     * Sent as "lang". Like platform, it is read at task run time, so setLanguage affects queued
     * tasks too.
     */
    private String language;

    /**
     * Resolved once at class load and passed as the first argument of every requestJson call.
     * Because it is public and mutable, any reassignment affects all later requests.
     */
    public static String serviceKey = StringLookup.lookup("RP3U");
    /**
     * Resolved once at class load and sent under the "pid" key.
     */
    private static final String partnerId = StringLookup.lookup("RPP");
    private static boolean initialized = false;

    /**
     * Shared by parseExpiry and every AdFetchTask, with no locking. Its timezone and fields change
     * on each use, so each user must set what it needs before reading.
     */
    static final Time timeFormatter = new Time();

    /**
     * Maps every null argument to "", so the service always receives all eleven keys. For example,
     * a device with no telephony service sends "carrier":"". If a put throws JSONException, the
     * object is returned with only the keys added so far.
     */
    private static JSONObject buildRequest(String alid, String pid, String network,
            String platform, String carrier, String did, String tdid, String os,
            String osversion, String lang, String time) {

        JSONObject obj = new JSONObject();

        try {
            obj.put("alid", alid == null ? "" : alid);
            obj.put("pid", pid == null ? "" : pid);
            obj.put("network", network == null ? "" : network);
            // The platform value travels under the key "ua", not "platform".
            obj.put("ua", platform == null ? "" : platform);
            obj.put("carrier", carrier == null ? "" : carrier);
            obj.put("did", did == null ? "" : did);
            obj.put("tdid", tdid == null ? "" : tdid);
            obj.put("os", os == null ? "" : os);
            obj.put("osversion", osversion == null ? "" : osversion);
            obj.put("lang", lang == null ? "" : lang);
            obj.put("time", time == null ? "" : time);

        } catch (JSONException e) {
            //NOP
        }

        return obj;
    }

    public static boolean getInitialized() {
        return initialized;
    }

    /**
     * Parses an expiry date of the form "yyyy-MM-dd HH:mm:ss" (UTC); falls back
     * to one day from now when absent or malformed.
     */
    static long parseExpiry(String date) {
        // A null date skips parsing and goes straight to the one-day fallback.
        if (date != null) {
            try {
                StringBuilder stringBuilder = new StringBuilder(date);

                // Index 10 is the space between date and time in "yyyy-MM-dd HH:mm:ss"; a shorter
                // string falls back to one day like any other malformed value.
                stringBuilder.setCharAt(10, 'T');

                // Together with the 'T', the trailing 'Z' turns "yyyy-MM-dd HH:mm:ss" into the RFC
                // 3339 UTC form that parse3339 accepts.
                stringBuilder.append('Z');

                // Throws TimeFormatException on a malformed value. That case and a string too
                // short for index 10 both fall through to the fallback.
                timeFormatter.parse3339(stringBuilder.toString());

                // Converts the parsed UTC fields to epoch milliseconds.
                return timeFormatter.toMillis(false);

            } catch (TimeFormatException e) {
                //NOP
            } catch (StringIndexOutOfBoundsException e) {
                //NOP
            }
        }

        // Fallback value: the current time plus 86,400,000 ms, which is one day.
        return System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
    }

    /**
     * One instance shared by every request this loader sends, passed unchanged to requestJson.
     */
    private final RequestParams requestParams = new RequestParams();

    /**
     * Both caches start empty. Platform and language get defaults that the setters may replace
     * before or after tasks are scheduled.
     */
    public AdLoader(Context context, AdService adService, TaskProgressListener taskExecutor) {
        this.context = context;
        this.adService = adService;
        this.taskExecutor = taskExecutor;
        this.adInfoCache = new HashMap<String, BannerInfo>();
        this.taskCache = new HashMap<String, AbstractHttpTask>();

        platform = "android";
        language = "FR-fr";
    }

    /**
     * Holds the last successfully fetched BannerInfo per alid. The next fetch reads device ids and
     * bitmaps from it. In this code, entries are only replaced, never removed.
     */
    private Map<String, BannerInfo> adInfoCache;

    /**
     * Holds the most recently scheduled task per alid, so a new load can cancel the older one.
     * Finished tasks are overwritten, not removed.
     */
    private Map<String, AbstractHttpTask> taskCache;

    /**
     * For example, two calls with the same alid: the first task gets onCancel before the second is
     * scheduled and stored. The returned task is also the handle callers use to cancel.
     */
    public Cancellable loadAd(String alid, EventSink sink, Object... args) {
        AbstractHttpTask task = taskCache.get(alid);

        if (task != null) {
            task.onCancel();
        }

        task = new AdFetchTask(alid, sink, args);

        taskExecutor.schedule(task, 1, 1);

        taskCache.put(alid, task);

        return task;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private final class AdFetchTask extends AbstractHttpTask {

        final String alid;

        final boolean saveToDisk;

        public AdFetchTask(String alid, EventSink sink, Object... args) {
            super(sink, args);
            this.alid = alid;
            saveToDisk = false;
        }

        /**
         * Returns true only after the reply has been parsed into a BannerInfo, its images
         * resolved, and the result cached. Every other path returns false.
         */
        @Override
        public boolean call() throws AppException {
            try {
                BannerInfo cachedInfo = adInfoCache.get(alid);
                String did;
                String tdid;

                // The did and tdid from the previous response for this alid are echoed back. On
                // the first fetch they are null, so they are sent as "".
                if (cachedInfo != null) {
                    did = cachedInfo.getDid();
                    tdid = cachedInfo.getTdid();

                } else {
                    did = null;
                    tdid = null;
                }

                AdService refService = adService;

                // Without a service the task fails before gathering any device data.
                if (refService == null) {
                    return false;
                }

                String carrier = null;
                TelephonyManager tManager = (TelephonyManager)context.
                                                                     getSystemService(Context.TELEPHONY_SERVICE);

                // If the telephony service is unavailable, the carrier is sent as an empty string.
                if (tManager != null) {
                    carrier = tManager.getNetworkOperatorName();

                } else {
                    carrier = "";
                }

                String network = NetworkUtils.isWifiConnected(context) ? "wifi" : "cellNetwork";
                String os = "android";
                String osversion = "Android " + Build.VERSION.RELEASE;
                String lang = language;
                // parseExpiry leaves the shared formatter in UTC.
                timeFormatter.timezone = Time.getCurrentTimezone();
                // Stamps the request with the current local time in the same "yyyy-MM-dd HH:mm:ss"
                // shape that parseExpiry expects for "expire".
                timeFormatter.set(System.currentTimeMillis());
                String time = timeFormatter.format("%Y-%m-%d %H:%M:%S");

                JSONObject json = buildRequest(alid, partnerId, network, platform, carrier, did,
                            tdid, os, osversion, lang, time);

                // May throw AdServiceException, which is caught at the end and turned into false.
                JSONObject obj = refService.requestJson(serviceKey, json, requestParams);

                if (obj == null) {
                    return false;
                }

                // A missing "code" counts as 0 and is accepted. Any other value, such as 1, fails
                // the task.
                if (obj.optInt("code", 0) != 0) {
                    return false;
                }

                // If "expire" is absent, optString returns null, so the expiry becomes one day
                // from now.
                long exp = parseExpiry(obj.optString("expire", null));

                // The parsed expiry is written into the reply before BannerInfo is built, so it is
                // part of the object BannerInfo receives.
                obj.put("expire_tic", exp);

                BannerInfo info = new BannerInfo(obj);

                switch (info.getType()) {
                    // When these types have HTML and the SDK is at least 7, they skip images.
                    // Otherwise they fall through and load getBanner like a simple banner.
                    case SIMPLE_BANNER_DYN:
                    case INTERSTITIAL_BANNER_DYN:

                        // Dynamic content is rendered directly, no image needed
                        if (info.getDynamicHtml() != null && SdkVersion.get() >= 7) {
                            break;
                        }

                    case SIMPLE_BANNER:
                    case RETRACTABLE_BANNER:
                    case INTERSTITIAL_BANNER: {
                        String url = info.getBanner();

                        if (TextUtils.isEmpty(url)) {
                            break;
                        }

                        // The cached bitmap is reused only if a cached entry exists, its banner
                        // URL matches ignoring case (for example "A.png" matches "a.png"), and its
                        // image is non-null. Otherwise the bitmap is downloaded again.
                        if (cachedInfo == null || !url.equalsIgnoreCase(
                                cachedInfo.getBanner()) || cachedInfo.getImage() == null) {
                            info.setImage(refService.loadBitmap(url));

                        } else {
                            info.setImage(cachedInfo.getImage());
                        }

                        break;
                    }

                    // With HTML and SDK at least 7, the main image comes from getBannerdyn.
                    // Otherwise control falls through to the plain expandable case below.
                    case EXPANDABLE_BANNER_DYN:

                        if (info.getDynamicHtml() != null && SdkVersion.get() >= 7) {
                            String url = info.getBannerdyn();

                            if (!TextUtils.isEmpty(url)) {
                                if (cachedInfo == null || !url.equalsIgnoreCase(
                                        cachedInfo.getBannerdyn()) || cachedInfo.
                                        getImage() == null) {

                                    info.setImage(refService.loadBitmap(url));

                                } else {
                                    info.setImage(cachedInfo.getImage());
                                }

                            }

                            break;
                        }

                    // Loads two bitmaps. getBanner feeds the main image and getLbanner feeds the
                    // alternate image, and each is checked against its own cached URL and bitmap.
                    case EXPANDABLE_BANNER: {
                        String url = info.getBanner();

                        if (!TextUtils.isEmpty(url)) {
                            if (cachedInfo == null || !url.equalsIgnoreCase(
                                    cachedInfo.getBanner()) || cachedInfo.getImage() == null) {

                                info.setImage(refService.loadBitmap(url));

                            } else {
                                info.setImage(cachedInfo.getImage());
                            }

                        }

                        url = info.getLbanner();

                        if (!TextUtils.isEmpty(url)) {
                            if (cachedInfo == null || !url.equalsIgnoreCase(
                                    cachedInfo.getLbanner()) || cachedInfo.
                                    getAlternateImage() == null) {

                                info.setAlternateImage(refService.loadBitmap(url));

                            } else {
                                info.setAlternateImage(cachedInfo.getAlternateImage());
                            }

                        }

                        break;
                    }

                    // Other types get no bitmaps.
                    default:
                        //NOP
                }

                // Cached even if a bitmap download returned null. In that case the next fetch
                // finds a null cached image and downloads again.
                adInfoCache.put(alid, info);

                if (saveToDisk) {
                    String id = info.getId();
                    JSONObject savedJson = info.getJson();
                    Bitmap image = info.getImage();
                    Bitmap alternateImage = info.getAlternateImage();
                    FileOutputStream outputStream = null;

                    try {
                        if (savedJson != null) {
                            outputStream = context.openFileOutput("pub" + id + ".json", Context.MODE_PRIVATE);

                            String data = savedJson.toString();
                            byte[] dataBytes = data.getBytes("UTF-8");
                            outputStream.write(dataBytes, 0, dataBytes.length);

                            outputStream.flush();
                            outputStream.close();

                            if (image != null) {
                                String filename = "pub" + id + ".png";
                                outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                                if (!image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                    outputStream.flush();
                                    outputStream.close();

                                    outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                                    image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                }
                                outputStream.flush();
                                outputStream.close();
                            }

                            if (alternateImage != null) {
                                String filename = "pub" + id + "_alt" + ".png";
                                outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                                if (!alternateImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                                    outputStream.flush();
                                    outputStream.close();

                                    outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                                    alternateImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                }
                                outputStream.flush();
                                outputStream.close();
                            }


                        }

                    } catch (IOException e) {
                        //NOP
                    } catch (Exception e) {
                        //NOP
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {
                                //NOP
                            }
                        }
                    }
                }

                // The parsed info is stored in the inherited result field before the task reports
                // success.
                result = info;
                return true;
            } catch (JSONException e) {

            } catch (AdServiceException e) {

            } catch (Exception e) {

            } catch (OutOfMemoryError ome) {

            }

            // Reached after any caught exception or an OutOfMemoryError, for example from decoding
            // a large bitmap. If the failure happens before the cache update, the previous cached
            // entry stays in place.
            return false;
        }
    }
}

package com.sonyericsson.trackid.flux;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.flux.data.Template;
import com.sonyericsson.trackid.flux.json.Json;
import com.sonyericsson.trackid.util.Storage;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.CustomerIDHelper;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to handle flux api.
 */
public class FluxApi {

    /**
     * Persisted copy of sProperties, written after each server reset so the last known values are
     * used at startup until the server responds.
     */
    private static final String FILE_NAME = "flux-api-properties";
    /**
     * SharedPreferences file holding the last resolved page URL per entry point type, read back
     * for offline lookups.
     */
    private static final String PREFS_NAME = "flux-api-urls";
    /**
     * Set once from the first successful discovery response and never replaced afterwards;
     * non-null means initialized.
     */
    private static volatile JSONObject sFluxApi;
    private static volatile boolean sIsInitializing;
    private static SharedPreferences sSharedPrefs = null;
    /**
     * Listeners queued while the discovery request is in flight. They stay queued across a failed
     * load and are notified on the next successful one.
     */
    private static ArrayList<LoadListener> sInitListeners = new ArrayList<LoadListener>();
    /**
     * Starts from the stored copy, so values from the previous run are visible before the server
     * response arrives.
     */
    private static ConcurrentHashMap<String, String> sProperties = loadProperties();
    private static ArrayList<PropertiesChangeListener> sPropertiesChangeListeners;

    /**
     * Interface definition for a callback to be invoked when an url is ready.
     */
    public interface Listener {
        /**
         * This method will be invoked when an url is ready.
         * @param url the url or <code>null</code> if the url
         *            cant be resolved.
         */
        void onUrlReady(String url);
    }

    /**
     * Interface definition for a callback to be invoked when properties are changed.
     */
    public interface PropertiesChangeListener {
        /**
         * This method will be invoked when the properties have been reset to the values from the server.
         */
        void onReset();
    }

    /**
     * Interface definition for a callback to be invoked when flux api are loaded.
     */
    interface LoadListener {
        void onLoaded();
    }

    /**
     * Once the entry points are loaded, the templates link is resolved with the current properties
     * and handed to Template for updating.
     */
    public static void init() {
        LoadListener listener = new LoadListener() {
            @Override
            public void onLoaded() {
                JSONObject entrypoint = getEntryPoint("application/flux/com.velnenor.flux.templates+json");
                if (entrypoint != null) {
                    String href = getLinkHrefForType(entrypoint,
                            "application/flux/com.velnenor.flux.templates+json");
                    String uri = buildUrlWithProperties(href);
                    Template.update(uri);
                }
            }
        };
        init(listener);
    }

    /**
     * Each registered listener gets onReset every time server properties replace the local ones.
     * There is no way to remove a listener.
     */
    public static void addPropertiesListener(PropertiesChangeListener listener) {
        if (sPropertiesChangeListeners == null) {
            sPropertiesChangeListeners = new ArrayList<PropertiesChangeListener>();
        }
        sPropertiesChangeListeners.add(listener);
    }

    public static void getFluxUri(String mime, String gnId, Listener listener) {
        buildUrl(mime, gnId, listener);
    }

    /**
     * Offline, a cached home or closed page URL is returned at once without waiting for
     * initialization. Otherwise the URL is resolved from the entry points.
     */
    public static void getPageUriForType(final String type, final Listener listener) {
        if (allowOfflineLookup(type) && listener != null) {
            String url = read(type);
            listener.onUrlReady(url);
        } else {
            getPageUrl(type, listener);
        }
    }

    /**
     * Besides the Flux properties, the country and lang template values are always filled from
     * ConfigManager. A null url is returned unchanged.
     */
    public static String buildUrlWithProperties(String url) {
        synchronized (FluxApi.class) {
            if (url != null && sProperties != null) {
                url = Util.templateUri(url, sProperties,
                        "country", ConfigManager.getCountryCode(),
                        "lang", ConfigManager.getUserLanguage())
                        .toString();
            }
            return url;
        }
    }

    /**
     * Get a Flux property
     * @param key the property to get
     * @return the property
     */
    public static String getProperty(String key) {
        synchronized (FluxApi.class) {
            return sProperties != null ? sProperties.get(key) : null;
        }
    }

    /**
     * Set a Flux property
     * @param key the property to set
     * @param value the value for the property
     */
    public static void setProperty(String key, String value) {
        synchronized (FluxApi.class) {
            if (sProperties != null) {
                sProperties.put(key, value);
            }
        }
    }

    /**
     * Init and load the entry point for flux, will only be executed once.
     * @param listener listener for initialization.
     */
    private static void init(LoadListener listener) {
        // The listener is queued before the request starts, so it is notified together with every
        // caller that arrives while loading.
        if (sFluxApi == null) {
            waitForInit(listener);
            if (!sIsInitializing) {
                sIsInitializing = true;
                getDiscoveryUrl(new Listener() {
                    @Override
                    public void onUrlReady(String url) {
                        FluxApi.loadFluxEntryPoints(url, new LoadListener() {
                            @Override
                            public void onLoaded() {
                                // On failure the queued listeners are kept and only the flag is
                                // cleared, so the next init call retries and notifies them all
                                // then.
                                if (sFluxApi != null) {
                                    notifyInitialized();
                                }
                                sIsInitializing = false;
                            }
                        });
                    }
                });
            }
        } else {
            listener.onLoaded();
        }
    }

    /**
     * This method will wait for initialization to be done.
     *
     * @param listener the listener to be notified when flux is loaded.
     */
    private static void waitForInit(LoadListener listener) {
        sInitListeners.add(listener);
    }

    /**
     * This method will notify all waiting for initialization has been done.
     */
    private static void notifyInitialized() {
        for (LoadListener listener : sInitListeners) {
            listener.onLoaded();
        }
        sInitListeners.clear();
    }

    private static void getDiscoveryUrl(final Listener listener) {
        final CountryFeatureManager manager = CountryFeatureManager.getInstance();
        if (!manager.isLoaded()) {
            manager.addListener(new CountryFeatureManager.Listener() {
                @Override
                public void onLoaded() {
                    manager.removeListener(this);
                    listener.onUrlReady(buildDiscoveryUrl());
                }
            });
        } else {
            listener.onUrlReady(buildDiscoveryUrl());
        }
    }

    /**
     * The seed is drawn once in 0..99 and persisted, so a device stays in the same group across
     * launches. For example, a first draw of 42 is stored, and later calls read 42 whatever they
     * draw.
     */
    private static String buildDiscoveryUrl() {
        Random random = new Random();
        int newValue = random.nextInt(100);
        int value = Settings.getInt(Settings.Feature.DEBUG_FLUX_RANDOM_VALUE, newValue);
        if (value == newValue) {
            Settings.setInt(Settings.Feature.DEBUG_FLUX_RANDOM_VALUE, newValue);
        }
        String group = Integer.toString(value);
        CustomerIDHelper customerIDHelper = new CustomerIDHelper();
        String cid = customerIDHelper.getCustomerID();

        ConfigManager.OperatorInfo operatorInfo = ConfigManager.getOperatorInfo();
        // Discovery URL carrying device, app, operator and locale details so the server can choose
        // the entry points and group.
        String url = ServerApiManager.getUrl("application/com.velnenor.acr.flux.discovery+json",
                "platform", ConfigManager.getApplicationPlatform(),
                "platformVersion", ConfigManager.getApplicationPlatformVersion(),
                "applicationId", ConfigManager.getTrackIdPackageName(),
                "applicationVersion", ConfigManager.getApplicationVersion(),
                "applicationVersionCode", ConfigManager.getApplicationVersionCode(),
                "model", ConfigManager.getDeviceModel(),
                "manufacturer", ConfigManager.getDeviceManafacturer(),
                "country", ConfigManager.getCountryCode(),
                "seed", group,
                "smallestWidth", ConfigManager.getSmallestScreenWidthDp(),
                "simOperator", operatorInfo.simOperator,
                "simOperatorName", operatorInfo.simOperatorName,
                "networkOperator", operatorInfo.networkOperator,
                "networkOperatorName", operatorInfo.networkOperatorName,
                "cid", cid,
                "lang", ConfigManager.getUserLanguage());
        Log.d(url);
        return url;
    }

    /**
     * The listener is called on success and on error alike, so init always clears its in-progress
     * flag.
     */
    private static void loadFluxEntryPoints(String url, final LoadListener listener) {
        VolleyDownloader.AcrJsonObjectRequest request = new VolleyDownloader.AcrJsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    /** Number of delivered responses, only the first one is handled */
                    private int deliveryCounter = 0;

                    @Override
                    public void onResponse(JSONObject response) {
                        if (deliveryCounter++ == 0) {
                            // Properties are stored before sFluxApi is set, so they are in place
                            // by the time isInitialized reports true.
                            if (sFluxApi == null) {
                                storeProperties(response);
                                sFluxApi = response;
                            }
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                });
        VolleyHelper.getQueue().add(request);
    }

    /**
     * Checks if FLUX are ready.
     * @return true if ready and false otherwise.
     */
    private static boolean isInitialized() {
        return sFluxApi != null;
    }

    /**
     * This method return the entry point object for specified type.
     *
     * @param type the entry point type.
     *
     * @return the entry point object or <code>null</code> if not found.
     */
    private static JSONObject getEntryPoint(String type) {
        JSONObject entryPoint = null;
        if (isInitialized()) {
            JSONArray entryPoints = sFluxApi.optJSONArray("entrypoints");
            entryPoint = Json.getObjectWithType(entryPoints, type);
        }
        return entryPoint;
    }

    /**
     * This method will sync to see if we need to initialize and then build the url.
     *
     * @param type the entry point type
     * @param gnId the id <code>null</code> if not to be used.
     * @param listener the listener to announce when url is ready.
     */
    private static void buildUrl(final String type, final String gnId, final Listener listener) {
        LoadListener loadListener = new LoadListener() {
            @Override
            public void onLoaded() {
                String url = null;
                if (isInitialized()) {

                    JSONObject entryPoint = getEntryPoint(type);
                    if (entryPoint != null) {
                        String linkHref = getLinkHrefForType(entryPoint, type);
                        if (!TextUtils.isEmpty(linkHref)) {
                            Uri uri = Util.templateUri(linkHref, sProperties,
                                    "id", gnId,
                                    "country", ConfigManager.getCountryCode(),
                                    "lang", ConfigManager.getUserLanguage());
                            if (uri != null) {
                                url = uri.toString();
                            }
                        }
                    }
                }
                Log.d(url);
                if (listener != null) {
                    listener.onUrlReady(url);
                }
            }
        };
        init(loadListener);
    }

    /**
     * This method will return the href link for a specified type.
     *
     * @param entryPoint the entryPoint to look for link href
     * @param mime       the type of link to look for
     *
     * @return the href as a string or <code>null</code> if not found.
     */
    private static String getLinkHrefForType(JSONObject entryPoint, String mime) {
        String linkHref = null;
        JSONArray links = entryPoint.optJSONArray("links");
        JSONObject link = Json.getObjectWithType(links, mime);
        if (link != null) {
            linkHref = link.optString("href");
        }
        // In debug builds the group value in the href may be forced before it is used or cached.
        linkHref = setGroupIfSet(linkHref);
        return linkHref;
    }

    /**
     * This method will sync to see if we need to initialize and then build the url.
     *
     * @param type the entry point type
     * @param listener the listener to announce when url is ready.
     */
    private static void getPageUrl(final String type, final Listener listener) {
        LoadListener loadListener = new LoadListener() {
            @Override
            public void onLoaded() {
                String linkHref = null;
                if (isInitialized()) {
                    JSONObject entryPoint = getEntryPoint(type);
                    if (entryPoint != null) {
                        linkHref = getLinkHrefForType(entryPoint, type);
                        write(type, linkHref);
                    }
                }
                if (listener != null) {
                    listener.onUrlReady(linkHref);
                }
            }
        };
        init(loadListener);
    }

    /**
     * In debug mode group can be set with specific group value.
     * @param urlWithGroup the current url.
     * @return the url with force group if it fits the criteria.
     */
    private static String setGroupIfSet(String urlWithGroup) {
        if (Config.debug) {
            if (!TextUtils.isEmpty(urlWithGroup)) {
                int groupIndex = urlWithGroup.indexOf("group=");
                String fluxGroup = Debug.getFluxGroup();
                // "group=" at index 0 is not treated as a match.
                if (fluxGroup != null && groupIndex > 0) {
                    Log.d("Force group " + fluxGroup);
                    // Keeps everything up to and including "group=" and drops the one character
                    // after it. With "a?group=3&b" and group "7", this gives "a?group=7&b".
                    String base = urlWithGroup.substring(0, groupIndex + 6);
                    String end = urlWithGroup.substring(groupIndex + 7);
                    urlWithGroup = base + fluxGroup + end;
                }
            }
        }
        return urlWithGroup;
    }

    /**
     * Stores the initial properties set by the server and retrieves other property values locally.
     * @param fluxApi the response from the repo for flux API
     */
    private static synchronized void storeProperties(JSONObject fluxApi) {
        HashMap<String, String> map = Json.getMap(fluxApi, "properties");
        sProperties.clear();
        if (map != null) {
            for (HashMap.Entry<String, String> entry : map.entrySet()) {
                sProperties.put(entry.getKey(), entry.getValue());
            }
        }
        String group = sProperties.get("group");
        if (group != null) {
            FluxGA.setGroupDimension(group);
        }
        setProperty("applicationVersionCode", ConfigManager.getApplicationVersionCode());
        // Listeners run before the resolved app properties are set, so those keys are absent while
        // onReset runs.
        if (sPropertiesChangeListeners != null) {
            for (PropertiesChangeListener listener : sPropertiesChangeListeners) {
                listener.onReset();
            }
        }
        final HashMap<String, HashMap<String, String>> resolveProperties =
                Json.getMapWithMap(fluxApi, "resolveProperties");
        // Package manager queries and the disk write run off the calling thread. The properties
        // are saved only after the app properties are resolved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                resolveAppProperties(resolveProperties);
                saveProperties();
            }
        }).start();
    }

    /**
     * Each entry becomes a property "true" or "false", depending on whether any activity matches
     * the intent built from its action, package and optional class.
     */
    private static void resolveAppProperties(HashMap<String, HashMap<String, String>> properties) {
        if (properties != null) {
            for (HashMap.Entry<String, HashMap<String, String>> entry : properties.entrySet()) {
                String propertyValue = "false";
                String key = entry.getKey();
                HashMap<String, String> valueMap = entry.getValue();
                String appPackage = valueMap.get("package");

                Intent intent = new Intent();

                String action = valueMap.get("action");

                if (!TextUtils.isEmpty(action)) {
                    intent.setAction(action);
                }

                if (!TextUtils.isEmpty(appPackage)) {
                    String appClass = valueMap.get("class");

                    if (!TextUtils.isEmpty(appClass)) {
                        intent.setClassName(appPackage, appClass);
                    } else {
                        intent.setPackage(appPackage);
                    }
                }
                List<ResolveInfo> activities =
                        AppContext.get().getPackageManager().queryIntentActivities(intent, 0);
                if (activities.size() > 0){
                    propertyValue = "true";
                }
                Log.d("property " + key + " " + propertyValue);
                FluxApi.setProperty(key, propertyValue);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ConcurrentHashMap<String, String> loadProperties() {
        ConcurrentHashMap<String, String> properties;
        Object obj = Storage.getObject(FILE_NAME);
        // Anything other than a ConcurrentHashMap, including nothing stored, starts with empty
        // properties.
        if (obj instanceof ConcurrentHashMap) {
            properties = (ConcurrentHashMap<String, String>) obj;
        } else {
            Log.e(obj == null ? "No stored properties" : "Wrong type of object");
            properties = new ConcurrentHashMap<String, String>();
        }
        return properties;
    }

    private static void saveProperties() {
        Storage.putObject(sProperties, FILE_NAME);
    }

    /**
     * True only for the home and closed types, only while offline, and only when a URL for the
     * type was cached earlier.
     */
    private static boolean allowOfflineLookup(String type) {
        return isOfflineLookupAllowed(type)
                && !NetworkMonitor.getInstance().isOnline()
                && read(type) != null;
    }

    private static boolean isOfflineLookupAllowed(String type) {
        return "application/flux/com.velnenor.flux.home+json".equals(type)
                || "application/flux/com.velnenor.flux.closed+json".equals(type);
    }

    private static SharedPreferences prefs() {
        if (sSharedPrefs == null) {
            sSharedPrefs = AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sSharedPrefs;
    }

    private static void write(String key, String url) {
        prefs().edit()
                .putString(key, url)
                .apply();
    }

    private static String read(String key) {
        return prefs().getString(key, null);
    }

    /**
     * Clears only the cached page URLs, not the Flux properties.
     */
    public static void clear() {
        prefs().edit().clear().apply();
    }
}

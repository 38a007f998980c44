package com.sonyericsson.trackid.activity.discover;

import android.support.annotation.NonNull;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.activity.chart.ChartInfo;
import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.model.Country;
import com.sonyericsson.trackid.model.Playlists;
import com.sonyericsson.trackid.playlist.PlaylistUtils;
import com.sonyericsson.trackid.util.ChartUtils;
import com.sonyericsson.trackid.util.CountryHelper;
import com.velnenor.trackidcommon.util.ThreadUtils;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.HashMap;

/**
 * Helper for loading and caching the items used in Discover flow.
 */
public class DiscoverCache {

    /**
     * Static caches live for the whole process and are never cleared here. Null results are not
     * stored, so a later call fetches again.
     */
    private static HashMap<String, Playlists> sPopularPlaylists = new HashMap<>();
    private static Chart sTopTracks;
    private static Chart sFreshTracks;
    private static Country sDefaultCountry;

    public interface ChartListener {
        void onChart(Chart chart);
    }

    public interface CountryListener {
        void onCountry(Country country);
    }

    public interface PlaylistListener {
        void onPlaylists(Playlists playlists);
    }

    /**
     * Prepares and fetches the data used for Discover view.
     */
    public static void prepare() {
        // Charts are built from the default country code, so the country is loaded before both
        // chart requests.
        if (CountryFeatureManager.getInstance().isLoaded()) {
            getDefaultCountry(new CountryListener() {
                @Override
                public void onCountry(Country country) {
                    // after a background thread has obtained default country, asynch request the top and fresh chart.
                    getTopChart(null);
                    getFreshChart(null);
                }
            });
        } else {
            CountryFeatureManager.getInstance().addListener(new CountryFeatureManager.Listener() {

                @Override
                public void onLoaded() {
                    // Removed before calling prepare again so this runs only once; prepare then
                    // takes the loaded branch.
                    CountryFeatureManager.getInstance().removeListener(this);
                    prepare();
                }
            });
        }
    }

    /**
     * Gets the cached default country or loads to cache as well as returning it on listener.
     * @param listener The listener which will be called with the country.
     */
    public static void getDefaultCountry(final CountryListener listener) {
        if (sDefaultCountry == null) {
            // The country lookup runs on a new thread and the listener is called back on the UI
            // thread. On the cached path below it is called at once on the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sDefaultCountry = CountryHelper.getDefaultCountry();

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCountry(sDefaultCountry);
                            }
                        }
                    });
                }
            }).start();
        } else {
            if (listener != null) {
                listener.onCountry(sDefaultCountry);
            }
        }
    }

    /**
     * Gets the cached popular playlists or loads and caches and returns it to listener.
     * @param source The source of the playlists.
     * @param listener The listener which will receive the playlists.
     */
    public static void getPopularPlaylists(@NonNull final String source, final PlaylistListener listener) {
        if (sPopularPlaylists.get(source) == null) {
            PlaylistUtils.getPlaylists(source, new PlaylistUtils.Listener() {
                @Override
                public void onResult(Playlists playlists) {
                    // A null result is not cached, so the next call retries; the listener still
                    // receives null.
                    if (playlists != null) {
                        sPopularPlaylists.put(source, playlists);
                    }

                    if (listener != null) {
                        listener.onPlaylists(sPopularPlaylists.get(source));
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onPlaylists(sPopularPlaylists.get(source));
            }
        }
    }

    /**
     * Gets the cached top and fresh tracks charts.
     * @param chartInfo Tells which chart is requested.
     * @param listener The callback which will receive the chart.
     */
    public static void getChart(final ChartInfo chartInfo, final ChartListener listener) {
        // getTopChart and getFreshChart read sDefaultCountry.countryCode, so the country must be
        // known first. Any mime type other than the "new" one gets the top chart.
        if (sDefaultCountry != null) {
            if (chartInfo.mimeType().equals("application/com.velnenor.acr.music.tracks.new+json")) {
                getFreshChart(listener);
            } else {
                getTopChart(listener);
            }
        } else {
            // Without a listener nothing is loaded, since there would be no one to deliver to.
            if (listener != null) {
                getDefaultCountry(new CountryListener() {
                    /**
                     * Checks if cached chart for this chart info, if not get it from Network.
                     * @param country The cached country.
                     */
                    @Override
                    public void onCountry(Country country) {
                        // The country is now cached, so this call takes the first branch.
                        getChart(chartInfo, listener);
                    }
                });
            }
        }
    }

    private static void getTopChart(final ChartListener listener) {
        if (sTopTracks == null) {
            // Requires sDefaultCountry to be set; prepare and getChart call this only after it is.
            String url = ChartUtils.getCountryTrendingUrl(sDefaultCountry.countryCode,
                    "application/com.velnenor.acr.music.tracks.trending+json");
            VolleyDownloader.getObjectAsync(url, Chart.class,
                    new VolleyDownloader.DataListener() {
                        @Override
                        public void onDataReceived(Object resp) {
                            // A null response leaves the cache empty, so the next request
                            // downloads again.
                            sTopTracks = resp != null ? (Chart) resp : null;
                            if (listener != null) {
                                listener.onChart(sTopTracks);
                            }
                        }
                    }
            );
        } else {
            if (listener != null) {
                listener.onChart(sTopTracks);
            }
        }
    }

    private static void getFreshChart(final ChartListener listener) {
        if (sFreshTracks == null) {
            String url = ChartUtils.getCountryTrendingUrl(sDefaultCountry.countryCode,
                    "application/com.velnenor.acr.music.tracks.new+json");
            VolleyDownloader.getObjectAsync(url, Chart.class,
                    new VolleyDownloader.DataListener() {
                        @Override
                        public void onDataReceived(Object resp) {
                            // As with the top chart, a null response is left uncached and retried
                            // on the next request.
                            sFreshTracks = resp != null ? (Chart) resp : null;
                            if (listener != null) {
                                listener.onChart(sFreshTracks);
                            }
                        }
                    }
            );
        } else {
            if (listener != null) {
                listener.onChart(sFreshTracks);
            }
        }
    }
}

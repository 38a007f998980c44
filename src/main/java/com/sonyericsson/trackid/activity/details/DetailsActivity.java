/*
 * Opens the details screen from a track, artist, album, history item, tracking result, public id
 * or JSON action. The public start overloads turn their input into Args, directly or after parsing
 * JSON or fetching a track. start(Context, Args) then either builds a bundle with mimeType, url
 * and DataPrediction data, or first asks FluxApi for a uri and calls itself again. The private
 * start(Context, Bundle) reloads the fragment in place when the context already is a
 * DetailsActivity, and otherwise launches one with a slide-in animation and CLEAR_TOP. The
 * activity hosts a DetailsFragment in a layout with a mini player and keeps the current page URL,
 * which that fragment sets.
 */
package com.sonyericsson.trackid.activity.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.flux.FluxApi;
import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.flux.data.DataPrediction;
import com.sonyericsson.trackid.flux.ui.FluxBaseActivity;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.model.Artist;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends FluxBaseActivity {
    private String mCurrentURL;

    /**
     * Returns true only when action.parameters yields Args whose mimeType contains
     * application/flux/. A missing action or parameters object throws JSONException, which is
     * logged and gives false, and so does a null Args or another mime type.
     */
    public static boolean start(Context context, JSONObject properties) {
        try {
            JSONObject jsonObject = properties.getJSONObject("action")
                    .getJSONObject("parameters");
            Args args = Args.forPrediction(jsonObject);
            if (args != null) {
                String mimeType = args.get("mimeType");
                if (mimeType != null && mimeType.contains("application/flux/")) {
                    String uri = args.get("uri");
                    Bundle bundle = new Bundle();
                    bundle.putString("mimeType", mimeType);
                    bundle.putString("url", uri);
                    DataPrediction.predict(bundle, args);
                    start(context, bundle);
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.d("not a details type");
        }
        return false;
    }

    public static void start(final Context context, String publicId) {
        final Link link = Link
                .getFullLinkWithType(publicId, "application/com.velnenor.acr.music.track+json",
                        "publicid");
        // An id that resolves to no link does nothing, with no toast.
        if (link != null) {
            // Track.fetch runs on a new thread, and each toast is posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Track track = Track.fetch(Uri.parse(link.href));
                    if (track != null) {
                        DetailsActivity.start(context, Args.forPrediction(track));
                    } else {
                        // On a failed fetch, NetworkMonitor decides between the no-network message
                        // and the generic error message.
                        if (!NetworkMonitor.getInstance().isOnline()) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, Res.string(R.string.no_network),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,
                                            Res.string(R.string.playlist_error_message),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    public static void start(final Context context, Track track) {
        DetailsActivity.start(context, Args.forPrediction(track));
    }

    public static void start(final Context context, TrackingResult trackingResult) {
        DetailsActivity.start(context, Args.forPrediction(trackingResult));
    }

    public static void start(final Context context, HistoryItem historyItem) {
        DetailsActivity.start(context, Args.forPrediction(historyItem));
    }

    public static void start(final Context context, Artist artist) {
        DetailsActivity.start(context, Args.forPrediction(artist));
    }

    public static void start(final Context context, Album album) {
        DetailsActivity.start(context, Args.forPrediction(album));
    }

    /**
     * With a non-empty uri the screen opens at once. Otherwise FluxApi resolves a uri from
     * mimeType and id, and the callback stores it in args and calls this method again, which then
     * takes the first branch. An empty resolved uri ends the chain without opening anything.
     */
    public static void start(final Context context, final Args args) {
        String uri = args.get("uri");
        String mimeType = args.get("mimeType");
        String id = args.get("id");
        if (!TextUtils.isEmpty(uri)) {
            Bundle bundle = new Bundle();
            bundle.putString("mimeType", mimeType);
            bundle.putString("url", uri);
            DataPrediction.predict(bundle, args);
            DetailsActivity.start(context, bundle);
        } else {
            FluxApi.getFluxUri(mimeType, id, new FluxApi.Listener() {
                @Override
                public void onUrlReady(String uri) {
                    args.put("uri", uri);
                    if (!TextUtils.isEmpty(uri)) {
                        DetailsActivity.start(context, args);
                    }
                }
            });
        }
    }

    private static void start(final Context context, Bundle bundle) {
        // When already inside DetailsActivity, the bundle goes to loadFragment on that same
        // activity instead of starting another one.
        if (context instanceof DetailsActivity) {
            Log.d("flux already in DetailsActivity");
            DetailsActivity detailsActivity = (DetailsActivity) context;
            detailsActivity.loadFragment(bundle);
        } else {
            Intent intent = new Intent(context, DetailsActivity.class);
            // Only new launches get the slide-in flag, not loads in place.
            bundle.putInt("animation", FluxBaseActivity.SLIDE_IN);
            intent.putExtras(bundle);
            // With CLEAR_TOP, a DetailsActivity already in the task has the activities above it
            // cleared instead of another copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public int onGetLayoutResId() {
        return R.layout.flux_content_frame_miniplayer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBarLinkToHome();
    }

    @Override
    protected Fragment onCreateFragment(Bundle args) {
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes home through MainActivity. Every other item returns false so it can be handled
        // elsewhere.
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    MainActivity.onGoToHomeActivitySelected(this);
                    return true;
                }
            }
        }
        return false;
    }

    private void setupActionBarLinkToHome() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * DetailsFragment sets this to the page's self URL each time it applies a flux config.
     */
    public void setCurrentUrl(String currentURL) {
        this.mCurrentURL = currentURL;
    }

    public String getCurrentUrl() {
        return mCurrentURL;
    }
}

package com.sonyericsson.trackid.flux.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.MainActivity;
import com.sonyericsson.trackid.flux.FluxApi;
import com.sonyericsson.trackid.flux.data.Args;
import com.sonyericsson.trackid.flux.data.DataPrediction;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.model.Artist;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows flux details content, e.g. for a track, an artist or an album.
 */
public class DetailsActivity extends AppCompatActivity {

    /**
     * Values of the KEY_ANIMATION extra. An intent without it gets SLIDE_IN.
     */
    private static final int SLIDE_IN = 0;
    private static final int FADE_IN = 1;
    private static final String KEY_ANIMATION = "animation";

    private String mCurrentURL;
    private boolean mIsPaused;

    /**
     * Start activity from the parameters of a card action, if they point to flux details.
     *
     * @param context The context, e.g. Activity.
     * @param data    The card data holding the action.
     * @return {@code true} if the activity was started, otherwise {@code false}.
     */
    public static boolean start(Context context, JSONObject data) {
        // Expects data.action.parameters. It returns false, starting nothing, when either level is
        // missing, Args.forPrediction gives null, or the mime type lacks "application/flux/".
        // Unlike start(Context, Args), it does not resolve a missing uri, so "url" may be put as
        // null.
        try {
            JSONObject parameters = data.getJSONObject("action").getJSONObject("parameters");
            Args args = Args.forPrediction(parameters);
            if (args != null) {
                String mimeType = args.get("mimeType");
                if (mimeType != null && mimeType.contains("application/flux/")) {
                    String uri = args.get("uri");
                    Bundle bundle = new Bundle();
                    bundle.putString("mimeType", mimeType);
                    bundle.putString("url", uri);
                    DataPrediction.predictDetails(bundle, args);
                    start(context, bundle);
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.d("not a details type");
        }
        return false;
    }

    /**
     * Start activity with a track as parameter.
     *
     * @param context The context, e.g. Activity.
     * @param track   The track.
     */
    public static void start(Context context, Track track) {
        start(context, Args.forPrediction(track));
    }

    /**
     * Start activity with a TrackingResult as parameter.
     *
     * @param context        The context, e.g. Activity.
     * @param trackingResult The tracking result.
     */
    public static void start(Context context, TrackingResult trackingResult) {
        start(context, Args.forPrediction(trackingResult));
    }

    /**
     * Start activity with a HistoryItem as parameter.
     *
     * @param context     The context, e.g. Activity.
     * @param historyItem The history item.
     */
    public static void start(Context context, HistoryItem historyItem) {
        start(context, Args.forPrediction(historyItem));
    }

    /**
     * Start activity with an Artist as parameter.
     *
     * @param context The context, e.g. Activity.
     * @param artist  The artist.
     */
    public static void start(Context context, Artist artist) {
        start(context, Args.forPrediction(artist));
    }

    /**
     * Start activity with an Album as parameter.
     *
     * @param context The context, e.g. Activity.
     * @param album   The album.
     */
    public static void start(Context context, Album album) {
        start(context, Args.forPrediction(album));
    }

    /**
     * Start activity with a {@link Args} as parameter. If it holds no URI, the flux URI
     * is resolved first.
     *
     * @param context The context, e.g. Activity.
     * @param args    The {@link Args}.
     */
    public static void start(final Context context, final Args args) {
        // With an empty uri, FluxApi resolves one from the mime type and id, and this method is
        // called again with the result. That second call takes the first branch, so each call
        // resolves at most once. An empty result ends the chain without starting anything.
        String uri = args.get("uri");
        String mimeType = args.get("mimeType");
        String trackId = args.get("id");
        if (!TextUtils.isEmpty(uri)) {
            Bundle bundle = new Bundle();
            bundle.putString("mimeType", mimeType);
            bundle.putString("url", uri);
            DataPrediction.predictDetails(bundle, args);
            start(context, bundle);
        } else {
            FluxApi.getFluxUri(mimeType, trackId, new FluxApi.Listener() {
                @Override
                public void onUrlReady(String resolvedUrl) {
                    // The resolved value is stored in args even when it is empty.
                    args.put("uri", resolvedUrl);
                    if (!TextUtils.isEmpty(resolvedUrl)) {
                        DetailsActivity.start(context, args);
                    }
                }
            });

        }
    }

    /**
     * Start activity by loading id with a public id as parameter.
     *
     * @param context  The context, e.g. Activity.
     * @param publicId The public id.
     */
    public static void start(final Context context, final String publicId) {
        // If no link can be built for the public id, nothing happens. The track is fetched on a
        // new thread, and a failure shows a toast that depends on whether the device is online.
        final Link link = Link.getFullLinkWithType(publicId, "application/com.velnenor.acr.music.track+json",
                "publicid");
        if (link != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Track track = Track.fetch(Uri.parse(link.href));
                    if (track != null) {
                        DetailsActivity.start(context, Args.forPrediction(track));
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!NetworkMonitor.getInstance().isOnline()) {
                                    Toast.makeText(context, Res.string(R.string.no_network), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(context, Res.string(R.string.playlist_error_message),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Start activity with a {@link Bundle} holding the URL as parameter.
     *
     * @param context The context, e.g. Activity.
     * @param args    The {@link Bundle} holding the URL.
     */
    private static void start(Context context, Bundle args) {
        // Inside a DetailsActivity, new details are pushed as another fragment on its back stack
        // instead of starting a second activity.
        if (context instanceof DetailsActivity) {
            Log.d("flux already in DetailsActivity");
            DetailsActivity detailsActivity = (DetailsActivity)context;
            detailsActivity.loadFragment(args);
        } else {
            Intent intent = new Intent(context, DetailsActivity.class);
            intent.putExtras(args);
            // If a DetailsActivity is already running in the task, the activities above it are
            // closed instead of another one being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flux_content_frame);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes at once.
        if (bundle != null) {
            if (savedInstanceState == null) {
                loadFragment(bundle);
            }

            Intent intent = getIntent();
            if (intent != null) {
                int anim = intent.getIntExtra(KEY_ANIMATION, SLIDE_IN);
                switch (anim) {
                    case FADE_IN:
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    case SLIDE_IN: // Fall through.
                    default:
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
            setupActionBarLinkToHome();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * Load a {@link DetailsFragment} with parameters from a {@link Bundle}.
     *
     * @param bundle Parameters for the DetailsFragment.
     */
    public void loadFragment(Bundle bundle) {
        // Requests that arrive while paused are dropped, not queued. This also keeps commit() from
        // running after the state may have been saved, where it throws. mIsPaused starts false, so
        // the call from onCreate, before the first onResume, goes through.
        if (!mIsPaused) {
            DetailsFragment fragment = new DetailsFragment();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The first fragment appears without custom animation. Later ones slide in, with the
            // reverse slide when popped.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right);
            }
            ft.replace(R.id.content_frame, fragment);
            // Every fragment is put on the back stack, including the first. That is why
            // onBackPressed pops only while more than one entry exists.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up goes to the home activity rather than back through the fragments.
                    MainActivity.onGoToHomeActivitySelected(this);
                    return true;
                default:
                    break;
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

    @Override
    public void onBackPressed() {
        // Popping the last entry would leave an empty frame, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * Sets background of flux content.
     *
     * @param color The background's new color.
     */
    public void setBackground(int color) {
        View content = Find.view(this, R.id.content_frame);
        if (content != null) {
            content.setBackgroundColor(color);
        }
    }

    /**
     * Set url of currently shown activity.
     *
     * @param currentUrl URL of activity
     */
    public void setCurrentUrl(String currentUrl) {
        mCurrentURL = currentUrl;
    }

    /**
     * Get url of currently shown activity.
     *
     * @return String URL of current activity.
     */
    public String getCurrentUrl() {
        return mCurrentURL;
    }
}

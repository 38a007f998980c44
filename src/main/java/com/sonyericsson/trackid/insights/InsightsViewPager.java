/*
 * Downloads a track's insights through the track's "insights" link and shows one page when the
 * result holds an EARLY_TRACKER entry. When that entry exists, it sends an analytics event, builds
 * a single-page adapter and makes the pager visible. The page shows the entry's description and a
 * share icon that opens a plain-text share chooser. The helpers do not pass the entry to each
 * other: each one reads it again through getEarlyTracker from mTrackInsights, so setup must store
 * the response before the adapter is built. The pager animates its own height to the page's
 * measured height, and onMeasure sizes it to its first child.
 */
package com.sonyericsson.trackid.insights;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.DoubleClickPreventer;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.Iterator;

/**
 * ViewPager displaying insights data available in InsightsData retrieved from the track insights list
 *
 */
public class InsightsViewPager extends ViewPager {

    /**
     * Holds the last downloaded insights, which setup stores. getEarlyTracker, and through it
     * setupMsgText and shareEarlyTracker, read the entry from here at the moment they run.
     */
    private TrackInsights mTrackInsights;

    public InsightsViewPager(Context context) {
        super(context);
    }

    public InsightsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads TrackInsights for a given track */
    public void load(Track track) {
        // A null track, a missing "insights" link or an empty href all end here without a request,
        // and the pager's visibility is left as it was.
        if (track != null) {
            /* Use a link with rel "insights" to load the track insights data */
            Link link = track.getLinkWithRel("insights");
            if (link != null) {
                String href = link.href;
                if (!TextUtils.isEmpty(href)) {
                    loadInsights(link.href);
                }
            }
        }
    }

    private void loadInsights(String href) {
        // The request is asynchronous, so setup runs later in the callback. A response that is not
        // a TrackInsights is dropped there.
        VolleyDownloader.getObjectAsync(href, TrackInsights.class, new VolleyDownloader.DataListener() {
            /**
             * data was received.
             * @param resp data received, expected to be TrackInsights.
             */
            @Override
            public void onDataReceived(final Object resp) {
                if (resp instanceof TrackInsights) {
                    setup((TrackInsights) resp);
                }
            }
        });
    }

    private void setup(TrackInsights trackInsights) {
        mTrackInsights = trackInsights;
        InsightsData earlyTracker = getEarlyTracker();

        // For now view pager is only prepared to contain one type of data.
        if (earlyTracker != null) {
            // Only the presence of an EARLY_TRACKER entry leads on. Without one, no event is sent,
            // no adapter is set and visibility is not changed.
            InsightsAnalytics.trackEarlyTracker();
            setupViewPagerAdapter();
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return InsightsData type EARLY_TRACKER from TrackInsights data if available. Null otherwise.
     */
    private InsightsData getEarlyTracker() {
        if (mTrackInsights != null && mTrackInsights.data != null) {
            for (InsightsData insightsData : mTrackInsights.data) {
                // The match ignores case, so "early_tracker" also counts, and the first matching
                // entry in list order is returned.
                if (insightsData.type.compareToIgnoreCase(InsightsData.EARLY_TRACKER) == 0) {
                    return insightsData;
                }
            }
        }
        return null;
    }

    private void setupViewPagerAdapter() {
        // View.findViewById also checks this view's own id before its children, so the adapter
        // goes on the first view with that id from this pager downward.
        ViewPager insightsViewPager = (ViewPager) findViewById(R.id.insights_view_pager);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // The pager always has exactly one page, the early-tracker message.
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // A page is keyed by its own View, because instantiateItem returns the view it
                // added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each instantiation inflates a fresh page and, inside createInsightsView, starts
                // the height animation again.
                View view = createInsightsView(container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View view = (View) object;
                container.removeView(view);
            }
        };
        insightsViewPager.setAdapter(pagerAdapter);
    }

    /**
     * Creates insights view to be used in InsightsViewPager.
     */
    private View createInsightsView(ViewGroup container) {

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false, the container only supplies layout params; instantiateItem adds
        // the view itself.
        View view = inflater.inflate(R.layout.insights_details_layout, container, false);
        setupMsgText(view);
        setupShareIcon(view);

        /* Needed to start ViewPager animation. */
        int targetHeight = getChildHeight(view);
        // The page is not laid out yet, so its height comes from getChildHeight's manual measure.
        // This pager then animates to it, with 1200 as the duration argument.
        ViewUtils.animateHeight(this, targetHeight, 1200);
        return view;
    }

    /* Measure child height with the screen width and an unconstrained height. */
    private int getChildHeight(View view) {
        /* Measure InsightsDetails view since height can vary */
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Screen.getWidth(), View.MeasureSpec.EXACTLY);
        // In UNSPECIFIED mode the size argument is ignored and the child reports its full natural
        // height for the given width.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);

        // This value is valid only because measure ran just above; an unmeasured view reports 0.
        return view.getMeasuredHeight();
    }

    private void setupMsgText(View view) {
        InsightsData earlyTracker = getEarlyTracker();
        TextView msgTextView = Find.view(view, R.id.insights_early_tracker_msg_text);
        // The entry is fetched again rather than passed in; setup has already checked that it is
        // non-null.
        msgTextView.setText(earlyTracker.description);
        Font.setRobotoLightOn(msgTextView);
    }

    private void setupShareIcon(View view) {
        ImageView shareIcon = Find.view(view, R.id.insights_early_tracker_share_icon);
        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareEarlyTracker();
            }
        });
    }

    private void shareEarlyTracker() {
        // The share link is read at click time from the current mTrackInsights entry.
        Link linkShare = getEarlyTracker().getLinkWithRel("share");

        // Both href and label must be non-empty. Otherwise the tap does nothing and no share event
        // is sent.
        if (linkShare != null && !TextUtils.isEmpty(linkShare.href) && !TextUtils.isEmpty(linkShare.label)) {
            final Context context = getContext();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Res.string(R.string.application_name));
            // With label "Heard it first" and href "h", the shared text becomes "Heard it
            // first\nh".
            String text = linkShare.label + "\n" + linkShare.href;
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(sharingIntent, context.getResources()
                    .getString(R.string.actionband_option_title_share)));
            DoubleClickPreventer.preventActivitySwitchButtonsUntilResume();
            InsightsAnalytics.trackEarlyTrackerShare();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // By default the pager keeps the height passed in by its parent.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Only one child.
        View child = getChildAt(0);
        // Only the child at index 0 is measured, so the height follows that one page.
        if (child != null) {
            child.measure(widthMeasureSpec, heightMeasureSpec);

            // Only update view height measure when height is not constrained.
            if (heightSpecMode != MeasureSpec.EXACTLY) {
                // For example, under AT_MOST 800 with a 300-tall child, the pager becomes 300
                // tall. Under EXACTLY 500 it stays 500 whatever the child's height.
                height = child.getMeasuredHeight();
            }
        }

        // The width comes from super.onMeasure; only the height is replaced.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, height);
    }
}

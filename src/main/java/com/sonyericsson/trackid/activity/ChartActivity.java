/*
 * Shows a list of top chart tracks for a region, loaded through a chart loader tied to a shared
 * ChartsView, and lets the user pick another region, open a track's details, or see help and legal
 * dialogs. A static state number shared by every instance steers the lifecycle. onResume calls
 * loadCharts, which requests data only in states 0 or 3 with an empty list, then moves to state 5
 * and shows progress dialog 11. Each request starts a timeout task, and showChart2 and showError
 * both cancel it. onChartTimeout reports a timeout and sets requestPending so a late chart result
 * is ignored.
 */
package com.sonyericsson.trackid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.adapter.ChartAdapter;
import com.sonyericsson.trackid.common.Analytics;
import com.sonyericsson.trackid.common.AppConfig;
import com.sonyericsson.trackid.common.NavigationState;
import com.sonyericsson.trackid.model.android.ModelProvider;
import com.sonyericsson.trackid.model.android.feature.ads.AdsFrame;
import com.sonyericsson.trackid.model.android.region.Country;
import com.sonyericsson.trackid.model.android.settings.RegionSettings;
import com.sonyericsson.trackid.model.android.store.MarketChecker;
import com.sonyericsson.trackid.model.data.Track;
import com.sonyericsson.trackid.model.data.ads.AdType;
import com.sonyericsson.trackid.model.data.chart.Chart;
import com.sonyericsson.trackid.model.data.chart.ChartItem;
import com.sonyericsson.trackid.model.error.ErrorCodes;
import com.sonyericsson.trackid.model.request.ChartLoader;
import com.sonyericsson.trackid.model.util.ViewCleaner;
import com.sonyericsson.trackid.utils.ClickThrottle;
import com.sonyericsson.trackid.utils.ScreenUtils;
import com.sonyericsson.trackid.view.ChartsView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Top Songs.
 */
public class ChartActivity extends BaseListActivity {

    /**
     * Static, so it is shared by every instance and survives recreation of the activity. Values
     * used here: 3 while regions load, 5 while charts load, 1 once a chart is shown, 6 after help
     * or legal is opened so onResume skips loading, and 2, which onPause turns into 0.
     */
    static int currentState = -1;

    /**
     * Set true in onPause and by a handled timeout; while it is true, onChartTimeout does nothing.
     * Each new request clears it.
     */
    boolean paused = false;

    /**
     * Once true, showChart2 drops incoming chart results. onChartTimeout sets it so a reply
     * arriving after the timeout is not shown, and each new request clears it.
     */
    boolean requestPending = false;

    private AdsFrame adBanner = null;

    private TextView chartsHeader;

    /**
     * Region code that loadCharts requests when no region has been saved.
     */
    private static String defaultRegion = "unknown";

    private Timer timeoutTimer;

    /**
     * Read from the ChartTimeoutSeconds extra; zero or less means startTimer schedules no timeout.
     */
    private int timeoutSeconds;

    /**
     * Pending timeout task. cancelTimer sets it to null, which makes onChartTimeout ignore a task
     * that fires anyway.
     */
    TimerTask timeoutTask;

    private ChartsView chartsView = null;

    private ChartLoader chartLoader;

    private ChartAdapter chartAdapter;

    /**
     * Footer view inflated in onCreate and attached, not selectable, below the chart list each
     * time a chart is shown.
     */
    private View ixdavanLogo;

    /**
     * Code passed to loadRegion, shown in the header when the answer is code 1006.
     */
    private String regionName = "";

    /**
     * Handles a timeout while the charts or the regions are being loaded.
     * 
     * @param activity The activity whose request timed out
     */
    static void onChartTimeout(ChartActivity activity) {
        // All four checks must hold: a timeout still scheduled, the activity waiting on charts (5)
        // or regions (3), no earlier timeout handled, and not paused. For example, after onPause
        // sets paused, a late firing is ignored.
        if (activity.timeoutTask != null && (5 == currentState || 3 == currentState)
                && !activity.requestPending && !activity.paused) {
            // Setting both flags first makes a second firing a no-op and makes showChart2 discard
            // a chart that arrives after the error.
            activity.paused = true;
            activity.requestPending = true;
            activity.showError(ErrorCodes.timeoutCode(), null);
            // Remove the progress dialog that matches the request that timed out: 11 for charts,
            // 10 for regions.
            if (currentState == 5) {
                activity.removeDialogIfShown(11);
            }
            if (currentState == 3) {
                activity.removeDialogIfShown(10);
            }
        }
    }

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up to create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     * 
     * @param savedInstanceState If the activity is being re-initialized after
     *            previously being shut down then this Bundle contains the data
     *            it most recently supplied in onSaveInstanceState(Bundle).
     *            Otherwise it is null.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State 6 is kept so returning from help or legal does not reload charts. Otherwise the
        // starting state comes from the STATE extra, and getExtras is used here without a null
        // check.
        if (currentState != 6) {
            currentState = getIntent().getExtras().getInt("STATE");
        }
        timeoutSeconds = getIntent().getExtras().getInt("ChartTimeoutSeconds");
        String message = "on Create, mCurrentState: " + currentState;

        setContentView(R.layout.charts);
        final RelativeLayout rl = (RelativeLayout)findViewById(R.id.h_top_frame);

        if (rl != null) {
            rl.setBackgroundResource(R.drawable.ics_bg);
        }

        AppConfig.getInstance().styleListView(getListView());

        // Disable the default dividers in the list.
        getListView().setDividerHeight(0);

        chartsHeader = (TextView)findViewById(R.id.charts_header);
        chartsHeader.setText(chartsHeader.getText().toString().toUpperCase());
        chartsHeader.setTextColor(ScreenUtils.getTextColor(this));

        // Without an initialized model the activity finishes, and the loader, adapter and banner
        // stay null; later null checks rely on this.
        if (ModelProvider.getInstance().isInitialized()) {
            chartsView = ChartsView.getInstance();
            chartsView.attach(this);
            chartLoader = ModelProvider.getInstance().createChartLoader(chartsView);
            ixdavanLogo = View.inflate(this, R.layout.ixdavan_logo, null);
            chartAdapter = new ChartAdapter(this);
            adBanner = new AdsFrame(this, findViewById(R.id.advertisement_frame));
        } else {
            finish();
        }
    }

    /**
     * onRestoreInstanceState Method that handles the lifecycle of the activity.
     * Called when returning to this activity
     * 
     * @param savedInstanceState The saved state of the previous instance
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // If the region picker (dialog 12) was showing, regions are fetched again in state 3 with
        // progress dialog 10, the same steps the Region menu item takes.
        currentDialogId = savedInstanceState.getInt("app_dialog");
        if (currentDialogId == 12) {
            currentState = 3;
            requestPending = false;
            paused = false;
            startTimer();
            chartLoader.requestRegions();
            ((TextView)findViewById(android.R.id.empty))
                    .setText(getString(R.string.ti_textview_error_msg_charts_txt));
            showDialog(10);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Creates dialogs based on the provided identifier. For usage information
     * on this method, see the superclass documentation. This method supports
     * the region selection dialog. Other dialogs are forwarded to the super
     * class implementation.
     * 
     * @param id The dialog identifier
     * @param data Data that can be added to the dialog.
     * @return A Dialog instance
     */
    @Override
    public Dialog onCreateDialog(final int id, final Bundle data) {
        Dialog dialog = null;
        // Only dialog 12 with its data bundle is built here; other ids, or 12 without data, go to
        // the superclass.
        if (id == 12 && data != null) {
            final ArrayList<Country> countryList = (ArrayList<Country>)data
                    .getSerializable("countryList");
            final String countrySelected = data.getString("countrySelected");

            final ArrayAdapter<Country> regionAdapter = new ArrayAdapter<Country>(
                    getApplicationContext(),
                    R.layout.region_list_item,
                    R.id.text1,
                    countryList);

            int selectedPosition = -1;
            int pos = 0;

            // Find the list position of the saved country by case-insensitive code match. If codes
            // repeat, the last match wins, and with no match -1 leaves nothing checked. For
            // example, a countrySelected of "se" matching the third entry gives position 2.
            for (final Country countryItem : countryList) {
                if (countryItem.getCode().equalsIgnoreCase(countrySelected)) {
                    selectedPosition = pos;
                }
                pos++;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ti_options_menu_region_txt);
            builder.setSingleChoiceItems(regionAdapter,
                    selectedPosition,
                    new RegionChoiceListener(this, regionAdapter));

            final AlertDialog dialogWindow = builder.create();
            /* Set dialog's list background color to gray */
            dialogWindow.getListView().setBackgroundColor(getResources().getColor(R.color.gray));
            AppConfig.getInstance().styleListView(dialogWindow.getListView());

            // With custom titles, the title text is set on an inflated layout instead of the
            // builder's own title.
            if (AppConfig.useCustomTitles()) {
                View titleView = inflater
                        .inflate(R.layout.ti_dialog_title, null);
                ((TextView)titleView.findViewById(R.id.title))
                        .setText(R.string.ti_options_menu_region_txt);
                dialogWindow.setCustomTitle(titleView);
            }
            dialogWindow.setOnDismissListener(new RegionDialogDismissListener(this));
            /* Make the dialog not cancelable on touch outside */
            dialogWindow.setCanceledOnTouchOutside(false);

            dialog = dialogWindow;
        } else {
            dialog = super.onCreateDialog(id, data);
        }
        return dialog;
    }

    /**
     * onOptionsItemSelected Method that can handle option menu selection.
     * 
     * @param item Menu Item
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // State 3, flags cleared, timeout started and regions requested, with progress dialog
            // 10 shown. The empty-list text becomes the charts error message.
            case R.id.select_region:
                currentState = 3;
                requestPending = false;
                paused = false;
                startTimer();
                chartLoader.requestRegions();
                String tags = "Regions";
                Analytics.getInstance().trackEvent("Click", "ChartPage", tags, getApplicationContext());
                ((TextView)findViewById(android.R.id.empty))
                        .setText(getString(R.string.ti_textview_error_msg_charts_txt));
                showDialog(10);
                break;

            case R.id.select_help:
                // State 6 stops onResume from reloading charts once the dialog closes.
                currentState = 6;
                showDialog(3);
                break;

            case R.id.legal:
                currentState = 6;
                showDialog(4);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // State 2 becomes 0 so the next loadCharts sends a fresh request.
        if (currentState == 2) {
            currentState = 0;
        }

        if (adBanner != null) {
            adBanner.stop();
        }

        paused = true;

        // Only the charts progress dialog is dismissed here; the region progress dialog 10 is left
        // as it is.
        if (currentState == 5) {
            dismissDialogIfShown(11);
        }

        super.onPause();
    }

    /**
     * onResume method that handles the lifecycle of the activity.
     */
    @Override
    protected void onResume() {

        String message = "onResume, mCurrentState: " + currentState;

        // In state 6 both chart loading and page tracking are skipped.
        if (currentState == 6) {
            super.onResume();
            return;
        }

        loadCharts();

        Analytics.getInstance().trackPage("ChartPage", getApplicationContext());
        super.onResume();
    }

    public final void loadCharts() {
        // Reset navigation to 0 so openTrackDetails allows track clicks again.
        NavigationState.set(0);
        View emptyView = findViewById(android.R.id.empty);
        // Request only in state 0 or 3, and only while the empty view is visible, so a list
        // already filled is not reloaded. For example, in state 1 after a chart is shown, nothing
        // is sent.
        if (currentState == 0
                || currentState == 3) {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE && chartLoader
                    != null) {
                requestPending = false;
                paused = false;
                startTimer();
                // With no saved region the default code is requested; otherwise the loader fetches
                // the saved region's charts.
                if (RegionSettings.getSavedRegion(getApplicationContext()) == null) {
                    chartLoader.requestCharts(defaultRegion);
                } else {
                    chartLoader.requestSavedCharts();
                }
                currentState = 5;
                showDialog(11);
            }
        }

        // Ads start on every call, whether or not a request was sent.
        if (adBanner != null) {
            adBanner.start(AdType.CHARTS, false);
        }
    }

    /**
     * Fills the list with the charts we got.
     * 
     * @param currentChart The charts we got from the server
     */
    public final void showChart2(Chart currentChart) {
        // The progress dialog and timeout are cleared first, so they end even when the result is
        // dropped below.
        dismissDialogIfShown(11);
        String message = "showChart(): " + currentChart.getName();
        cancelTimer();
        // A null adapter means onDestroy has run or the model was never set up. The list is
        // cleared and a runnable is posted to the UI thread instead.
        if (chartAdapter == null) {
            setListAdapter(null);
            runOnUiThread(new NullChartRunnable(this));
            return;
        }
        // A timeout already reported (requestPending) or state 4 drops this result.
        if (requestPending || currentState == 4) {
            return;
        }

        requestPending = false;
        currentState = 1;
        chartsHeader = (TextView)findViewById(R.id.charts_header);
        chartsHeader.setText((getString(R.string.ti_textview_charts_title_txt) + " - " + currentChart
                .getName()).toUpperCase());
        chartsHeader.setTextColor(ScreenUtils.getTextColor(this));

        // Items are copied in enumeration order and replace the adapter's old contents.
        Enumeration<ChartItem> tracksList = currentChart.getItems().elements();

        chartAdapter.clear();
        while (tracksList.hasMoreElements()) {
            chartAdapter.add(tracksList.nextElement());
        }

        // Remove the footer before adding it, so repeated results do not stack several copies
        // under the list.
        if (getListView().getFooterViewsCount() > 0) {
            getListView().removeFooterView(ixdavanLogo);
        }
        getListView().addFooterView(ixdavanLogo, null, false);

        // For an empty chart no adapter is set, and a runnable posted to the UI thread handles the
        // empty case.
        if (chartAdapter == null || chartAdapter.getCount() <= 0) {
            setListAdapter(null);
            runOnUiThread(new ChartEmptyRunnable(this));
            return;
        }

        setListAdapter(chartAdapter);
        chartAdapter.notifyDataSetChanged();

        getListView().setOnItemLongClickListener(new ChartItemLongClickListener(this));

    }

    /**
     * Starts the timer that handles the timeout while getting charts from the
     * server.
     */
    public final void startTimer() {
        // One Timer is created lazily and reused, and any earlier task is cancelled, so at most
        // one timeout is scheduled at a time.
        if (timeoutTimer == null) {
            timeoutTimer = new Timer();
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        // The delay is in milliseconds, so 30 seconds becomes 30000. With zero or less, the old
        // task is still cancelled but none replaces it.
        if (timeoutSeconds > 0) {
            String message = "Starting timer with timeout: " + timeoutSeconds + " seconds";
            timeoutTask = new ChartTimeoutTask(this);
            timeoutTimer.schedule(timeoutTask, (timeoutSeconds * 1000));
        }
    }

    /**
     * Cancel the timeout timer
     */
    public final void cancelTimer() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        // onChartTimeout checks this null, so a task already running when cancel is called does
        // nothing.
        timeoutTask = null;
    }

    /**
     * Click on a track to start the details activity
     * 
     * @param position which track that is clicked
     */
    @Override
    protected final void onPositionChanged(int position) {
        openTrackDetails(position);
    }

    final boolean openTrackDetails(int position) {
        // Clicks are refused while throttled, while another screen is being opened (navigation not
        // 0), or after onDestroy has cleared the adapter.
        if (!ClickThrottle.getInstance().isClickAllowed() || NavigationState.get() != 0
                || chartAdapter == null) {
            return false;
        }
        try {
            ChartItem row = (ChartItem)chartAdapter.getItem(position);
            Track item = row.getTrack();
            Intent intent = new Intent(this, TrackDetailsActivity.class);
            intent.putExtra("history", false);
            intent.putExtra("artist", true);
            intent.putExtra("facebook", AppConfig.getInstance().isFacebookEnabled());
            intent.putExtra("publicid", row.getTrack().getPublicId());
            intent.putExtra("trackitem", item);
            // Navigation 1 blocks further clicks until loadCharts resets it on resume.
            NavigationState.set(1);
            startActivityForResult(intent, 0);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * onDestroy method that handles the lifecycle of the activity.
     */
    @Override
    protected void onDestroy() {

        // Teardown order: adapter cleared and released, ads stopped, views cleaned, view detached,
        // then the timeout task and its Timer cancelled.
        if (chartAdapter != null) {
            chartAdapter.clear();
            chartAdapter.release();
            chartAdapter = null;
        }

        if (adBanner != null) {
            adBanner.stop();
            adBanner = null;
        }

        chartsHeader = null;
        chartLoader = null;

        ViewCleaner.clean(findViewById(R.id.h_top_frame));
        ViewCleaner.clean(ixdavanLogo);

        setListAdapter(null);
        if (chartsView != null) {
            chartsView.detach();
        }
        cancelTimer();
        // Cancelling the Timer also ends its background thread; startTimer would create a new one.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        super.onDestroy();
    }

    public static int getCurrentState() {
        return currentState;
    }

    public static void setCurrentState(int currentState) {
        ChartActivity.currentState = currentState;
    }

    public final boolean isRequestPending() {
        return requestPending;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void setRequestPending(boolean requestPending) {
        this.requestPending = requestPending;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void loadRegion(final String countryRegionCode, String regionCode) {
        // Only a timeout is started and the charts for the given code requested, leaving state and
        // flags unchanged. regionCode is kept for the header shown on code 1006.
        startTimer();
        chartLoader.requestCharts(countryRegionCode);
        regionName = regionCode;
    }

    public final void showError(final String cultureCode, String report) {
        cancelTimer();
        // Every code except 1006, null included, leads to an error dialog: 5 by default. For 40111
        // it is dialog 8 when a market app is available, otherwise 7 with the code changed to
        // 40111_NOMARKET.
        if (!"1006".equals(cultureCode)) {
            String errorCode = cultureCode;
            int errorDialog = 5;
            if (null != cultureCode && cultureCode.equals("40111")) {
                if (new MarketChecker(this).isMarketAvailable()) {
                    errorDialog = 8;
                } else {
                    errorDialog = 7;
                    errorCode = "40111_NOMARKET";
                }
            }
            Bundle arguments = new Bundle();
            arguments.putString("code", errorCode);
            arguments.putString("message", report);
            runOnUiThread(new ChartErrorRunnable(this, errorDialog, arguments));
        } else {

            // No tracks: keep the region name in the header and show an empty list.

            final String topText = getString(R.string.ti_textview_charts_title_txt) + " - "
                    + regionName;
            ((TextView)findViewById(R.id.charts_header)).setText(topText);

            if (chartAdapter != null) {
                chartAdapter.clear();
                setListAdapter(chartAdapter);
            }

        }
        // Posted in both branches, after the error dialog or the empty list.
        runOnUiThread(new ChartErrorHandlerRunnable(this));
    }
}

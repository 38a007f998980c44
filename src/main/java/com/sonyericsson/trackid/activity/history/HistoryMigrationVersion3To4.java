/*
 * Shows the progress of a history migration in an overlay on top of the history list, driven by
 * callbacks from the shared HistoryMigrationHelper. The instance registers as the result listener
 * in onResume, and in onPause it unregisters and hides the overlay. onMigrationStarted fades the
 * layout in and sizes the progress bar. Each onMigrationItemLoaded updates the text and progress
 * and appends the migrated activity to the history adapter. onMigrationFinished fades the text,
 * layout and bar out. mMigrationIsOngoing is shared between these callbacks and pause, and every
 * view is looked up by id on each use.
 */
package com.sonyericsson.trackid.activity.history;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.velnenor.trackidcommon.history.HistoryMigrationHelper;
import com.velnenor.trackidcommon.history.IHistoryMigration;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.Log;

/**
 * Handles the migration information view between update from version 3 to version 4
 */
public class HistoryMigrationVersion3To4 implements IHistoryMigration {
    private static final String TAG = HistoryMigrationVersion3To4.class.getSimpleName();

    /**
     * Singleton obtained in the constructor; its listener registration is switched on and off by
     * onResume and onPause.
     */
    private HistoryMigrationHelper mMigrationHelper;
    /**
     * Set by onMigrationStarted or the first item callback, cleared by onMigrationFinished or
     * pauseHistoryMigration, and reported by isMigrationOngoing.
     */
    private boolean mMigrationIsOngoing;

    private View mRootView;

    /**
     * Creates an instance and initializes {@link HistoryMigrationHelper}
     *
     * @param rootView the view that holds the history list and the migration views.
     */
    public HistoryMigrationVersion3To4(View rootView) {
        mRootView = rootView;
        mMigrationHelper = HistoryMigrationHelper.getInstance();
    }

    /**
     * Called when the activity is resumed.
     */
    public void onResume() {
        // Pairs with the unregister call in onPause, so registration follows the activity's
        // resumed state.
        mMigrationHelper.registerResultListener(this);
    }

    /**
     * Called when the activity is paused.
     */
    public void onPause() {
        mMigrationHelper.unregisterResultListener();
        // The layout is hidden at once, without animation; because the flag is now false, a later
        // item callback shows the layout again.
        pauseHistoryMigration();
    }

    /**
     * Checks the status of migration process.
     * @return true if migration process is active, false if not.
     */
    public boolean isMigrationOngoing() {
        return mMigrationIsOngoing;
    }

    /**
     * Marks the migration process as not ongoing and hides its views.
     */
    private void pauseHistoryMigration() {
        // Guard makes a repeated pause a no-op when no migration is showing.
        if (mMigrationIsOngoing) {
            View migrationLayout = getMigrationLayout();
            if (migrationLayout != null) {
                migrationLayout.setVisibility(View.GONE);
            }
            mMigrationIsOngoing = false;
        }
    }

    @Override
    public void onMigrationFinished() {
        Log.d(TAG, "onMigrationFinished");
        // Cleared before the fade starts, so isMigrationOngoing already returns false while the
        // views are still animating out.
        mMigrationIsOngoing = false;
        final int animTime = getAnimationTimeForMigrationLayout();
        final TextView migrationTextView = getMigrationTextView();
        if (migrationTextView != null) {
            // Two-stage fade: the text fades over animTime, and only when that ends does the
            // layout fade over another animTime, so the overlay disappears after about twice the
            // long animation time.
            migrationTextView
                    .animate()
                    .alpha(0f)
                    .setDuration(animTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            final View migrationLayout = getMigrationLayout();
                            if (migrationLayout != null) {
                                migrationLayout
                                        .animate()
                                        .alpha(0f)
                                        .setDuration(animTime)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // GONE after the fade so the layout stops taking
                                                // space; its alpha stays 0, which is why
                                                // onMigrationStarted resets alpha before showing it
                                                // again.
                                                migrationLayout.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                    });
        }
        ProgressBar migrationProgressBar = getMigrationProgressBar();
        if (migrationProgressBar != null) {
            // The bar fades at the same time as the text; passing a null listener drops any
            // listener left on the view's reused animator.
            migrationProgressBar
                    .animate()
                    .alpha(0f)
                    .setDuration(animTime)
                    .setListener(null);
        }
    }

    @Override
    public void onMigrationItemLoaded(int finishedItemsCount, int totalItemsCount, UserActivityData activity) {
        // Also covers items that arrive while the flag is false, for example after a pause hid the
        // layout, by making it visible and marking the migration as ongoing.
        if (!mMigrationIsOngoing) {
            View migrationLayout = getMigrationLayout();
            if (migrationLayout != null) {
                migrationLayout.setVisibility(View.VISIBLE);
            }
            mMigrationIsOngoing = true;
        }

        setMigrationText(finishedItemsCount, totalItemsCount);
        HistoryAdapter adapter = getHistoryAdapter();
        // With a null activity the progress text still advances but nothing is added to the list.
        if (adapter != null && activity != null) {
            adapter.addActivity(activity);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMigrationStarted(int totalItemsCount) {
        Log.d(TAG, "onMigrationStarted");
        // A total of zero or less shows nothing and leaves the flag unchanged.
        if (totalItemsCount > 0) {
            mMigrationIsOngoing = true;
            View migrationLayout = getMigrationLayout();
            // Add top padding for the system bars.
            SystemBarsUtil.addViewTopPadding(migrationLayout);
            ProgressBar migrationProgressBar = getMigrationProgressBar();
            final TextView migrationTextView = getMigrationTextView();
            // Text and alpha are reset because a previous finish left the text view at alpha 0.
            migrationTextView.setText("");
            migrationTextView.setAlpha(1f);
            // Layout starts fully transparent and then animates to opaque over the long animation
            // time.
            migrationLayout.setAlpha(0f);
            migrationLayout.setVisibility(View.VISIBLE);

            final int animTime = getAnimationTimeForMigrationLayout();
            migrationLayout.animate().alpha(1f).setDuration(animTime).setListener(null);
            if (migrationProgressBar != null) {
                migrationProgressBar.setAlpha(1f);
                migrationProgressBar.setMax(totalItemsCount);
            }
            // Shows the initial "0 of total" state before any item has loaded.
            setMigrationText(0, totalItemsCount);
        }
    }

    /**
     * Set the text and progress of migration process.
     * @param nbrDone how many items are migrated.
     * @param totalNbr total count of items.
     */
    protected void setMigrationText(int nbrDone, int totalNbr) {
    	ProgressBar migrationProgressBar = getMigrationProgressBar();
    	// More items done than expected raises the total and the bar's maximum to match; for
    	// example done 12 and total 10 gives a maximum of 12 and progress 12, so the bar is full,
    	// not overflowing.
    	if (nbrDone > totalNbr) {
            totalNbr = nbrDone;
            if (migrationProgressBar != null) {
                migrationProgressBar.setMax(totalNbr);
            }
        }

        // A negative done count is treated as the end of the migration.
        if (nbrDone >= 0) {
            View historyTxt = getMigrationLayout();
            if (historyTxt != null) {
            	if (migrationProgressBar != null) {
            		migrationProgressBar.setProgress((int) nbrDone);
            	}

                // The progress string resource is formatted with the done count and the total.
                String text = getContext().getResources().getString(R.string.history_migration_progress, nbrDone,
                        totalNbr);
                final TextView migrationTextView = getMigrationTextView();
                if (migrationTextView != null) {
                    // An empty formatted string also ends the migration, through the fade-out
                    // path.
                    if (!TextUtils.isEmpty(text)) {
                        Log.d(TAG, text);
                        migrationTextView.setText(text);
                    } else {
                    	onMigrationFinished();
                    }
                }
                historyTxt.setVisibility(View.VISIBLE);
            }
        } else {
        	onMigrationFinished();
        }
    }

    /**
     * @return the animation time for the migration layout animation. The animation time is from a normal long animation
     * defined by the system.
     */
    private int getAnimationTimeForMigrationLayout() {
        // The system long animation duration; each fade stage in this class uses it.
        return getContext().getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    private Context getContext() {
        return mRootView.getContext();
    }

    private HistoryAdapter getHistoryAdapter() {
        // The adapter is reached through the history list view found under mRootView.
        return getHistoryListView(mRootView).getTrackIdAdapter();
    }

    private HistoryListView getHistoryListView(View rootView) {
        return Find.view(mRootView, R.id.history_list);
    }

    /**
     * Views are found again on every call rather than cached, so each getter can return null if
     * the id is absent.
     */
    private View getMigrationLayout() {
        return Find.view(mRootView, R.id.history_migration_layout);
    }

    private TextView getMigrationTextView() {
        return Find.view(mRootView, R.id.history_migration_txt);
    }

    private ProgressBar getMigrationProgressBar() {
        return Find.view(mRootView, R.id.history_migration_progress);
    }
}

/*
 * Pushes the pending-search count to the icon badge of the current home launcher. The constructor
 * resolves the default home activity's package once; update then uses a Sony path or a generic
 * badge broadcast by comparing that package, and only logs for any other launcher. The Sony path
 * checks the launcher's application class to choose between inserting into a content provider on a
 * background thread and sending a broadcast, each behind a runtime permission that is requested
 * only when the context is an Activity. Any exception during update is logged and swallowed.
 */
package com.sonyericsson.trackid.badge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.velnenor.trackidcommon.util.Log;

/**
 * {@link LauncherIconBadge} displays a badge on the application icon from the
 * launcher.
 */
public class LauncherIconBadge {
    /**
     * The activity named in every badge payload, identifying which icon carries the badge.
     */
    private static final String TRACKID_LAUNCHER_ACTIVITY =
            "com.sonyericsson.trackid.activity.WidgetHandlerActivity";
    private static final String DEFAULT_INTENT = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String LAUNCHER_PACKAGE_NAME_SONY = "com.sonyericsson.home";
    private static final String LAUNCHER_PACKAGE_NAME_DEFAULT = "com.sec.android.app.launcher";
    private static final String SONY_INTENT = "com.sonyericsson.home.action.UPDATE_BADGE";
    /**
     * Content provider that the insert path writes badge rows into.
     */
    private static final Uri SONY_MOBILE_URI =
            Uri.parse("content://com.velnenor.home.resourceprovider/badge");
    private static final String LAUNCHER_CLASS_NAME_SONYMOBILE = "com.velnenor.home.HomeApplication";

    private Context mContext;
    private String mLauncherPackageName;

    /**
     * Create a badge updater for the application icon in the launcher.
     *
     * @param context The current context.
     */
    public LauncherIconBadge(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // Resolved once per instance, so a later change of default launcher is only seen by a new
        // LauncherIconBadge.
        mLauncherPackageName = getLauncherPackageName(mContext);
    }

    /**
     * Update the launcher icon badge with the number of pending searches.
     *
     * @param pendingSearches The number of pending searches.
     */
    public void update(int pendingSearches) {
        try {
            // A null package name, left when resolving the home activity fails, falls through to
            // the warning branch.
            if (LAUNCHER_PACKAGE_NAME_SONY.equals(mLauncherPackageName)) {
                sonyBadge(pendingSearches);
            } else if (LAUNCHER_PACKAGE_NAME_DEFAULT.equals(mLauncherPackageName)) {
                defaultBadge(pendingSearches);
            } else {
                Log.w("Unknown launcher package: " + mLauncherPackageName);
            }
        } catch (Exception e) {
            Log.e("Updating icon badge failed", e);
        }
    }

    private void defaultBadge(int pendingSearches) {
        Intent intent = new Intent(DEFAULT_INTENT);
        // Package and class extras identify the badged activity to the receiving launcher.
        intent.putExtra("badge_count", pendingSearches);
        intent.putExtra("badge_count_package_name", mContext.getPackageName());
        intent.putExtra("badge_count_class_name", TRACKID_LAUNCHER_ACTIVITY);
        mContext.sendBroadcast(intent);
    }

    private void sonyBadge(int pendingSearches) {
        String className = getLauncherClassName();
        Log.d("className "+ className + " " + LAUNCHER_CLASS_NAME_SONYMOBILE);
        // The application class of the Sony launcher decides between the content provider and the
        // broadcast.
        final boolean sonyMobile = LAUNCHER_CLASS_NAME_SONYMOBILE.equals(className);
        // Both payloads are built before the permission check, so a delayed permission callback
        // still sends the count given to this call.
        final ContentValues contentValues = createContentValues(pendingSearches);
        final Intent intent = createSonyEricssonIntent(pendingSearches);

        // With the permission already granted, the badge is applied at once; otherwise it is
        // requested below.
        if (Permissions.check(sonyMobile ? Permission.SONY_INSERT_BADGE : Permission.SONY_BROADCAST_BADGE)) {
            if (sonyMobile) {
                insetBadge(contentValues);
            } else {
                mContext.sendBroadcast(intent);
            }
        } else if (mContext instanceof Activity) {
            Permissions.request((Activity)mContext, sonyMobile ? Permission.SONY_INSERT_BADGE : Permission.SONY_BROADCAST_BADGE,
                    new Permissions.Listener() {
                @Override
                public void onResult(boolean granted) {
                    // A denied request leaves the badge unchanged.
                    if (granted) {
                        if (sonyMobile) {
                            insetBadge(contentValues);
                        } else {
                            mContext.sendBroadcast(intent);
                        }
                    }
                }
            });
        }
    }

    private ContentValues createContentValues(int pendingSearches) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", mContext.getPackageName());
        contentValues.put("activity_name", TRACKID_LAUNCHER_ACTIVITY);
        contentValues.put("badge_count", pendingSearches);
        return contentValues;
    }

    private Intent createSonyEricssonIntent(int pendingSearches) {
        Intent intent = new Intent(SONY_INTENT);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", TRACKID_LAUNCHER_ACTIVITY);
        // The count is sent as text and shown only above zero; for example 3 gives "3" with
        // SHOW_MESSAGE true, and 0 gives "0" with SHOW_MESSAGE false so the launcher hides the
        // badge.
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(pendingSearches));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", mContext.getPackageName());
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", pendingSearches > 0);
        return intent;

    }

    private String getLauncherPackageName(Context context) {
        String packageName = null;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // resolveActivity returns null when no home activity matches; the resulting exception
            // is caught and the method returns null.
            ResolveInfo resolveInfo = context.getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            packageName = resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
        }
        return packageName;
    }

    /**
     * Unlike the package name, this lookup is repeated on every Sony update.
     */
    private String getLauncherClassName() {
        String className = null;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = mContext.getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            className = resolveInfo.activityInfo.applicationInfo.className;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
        }
        return className;
    }

    private void insetBadge(final ContentValues contentValues) {
        // The provider insert runs on a new thread so it stays off the calling thread; failures
        // are only logged at debug level.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mContext.getContentResolver().insert(SONY_MOBILE_URI, contentValues);
                } catch (Exception e) {
                    Log.d("Failed to insert badge on SonyMobile Home", e);
                }
            }
        }).start();
    }
}

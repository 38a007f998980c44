/*
 * Fetches every history item stored on the server by paging through the user's "activities.music"
 * API link on a background thread, then hands the combined list to a Listener on the main thread.
 * For each offset, execute() builds a page URL with getHref, downloads the page and appends it,
 * stopping when a page comes back short, missing or unreadable. onPostExecute then delivers the
 * list unless unsetListener() cleared the listener first.
 */
package com.sonyericsson.trackid.history.sync;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.trackid.history.sync.json.GetItems;
import com.sonyericsson.trackid.history.sync.json.GetServerItem;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UserApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles getting a list of all items stored on the server.
 *
 */
public class ServerGetAll {

    private static final String QUERY_PARAM_LIMIT = "limit";
    private static final String QUERY_PARAM_OFFSET = "offset";
    private static final String QUERY_PARAM_LANGUAGE = "lang";

    /**
     * Items requested per page; a page holding exactly this many items is taken to mean more may
     * follow.
     */
    private static int PAGE_SIZE = 50;

    /**
     * Enables getting a callback with the list of items fetched by the task.
     */
    public interface Listener {
        void onServerItemsLoaded(List<GetServerItem> serverItems);
    }

    private Listener listener;

    /**
     * Creates an instance.
     * @param listener listens to the result of the fetch.
     */
    public ServerGetAll(Listener listener) {
        this.listener = listener;
    }

    /**
     * Unsets the listener for this instance. No callback will be called.
     */
    public void unsetListener() {
        this.listener = null;
    }

    /**
     * Run this to fetch the data from the server.
     */
    public void execute() {
        Log.i("loadServerHistory ");
        AsyncTask<Void, Void, List<GetServerItem>> asyncTask =
                new AsyncTask<Void, Void, List<GetServerItem>>() {

                    @Override
                    protected List<GetServerItem> doInBackground(Void... params) {
                        // For 120 server items this requests offsets 0, 50 and 100 and receives
                        // 50, 50 and 20. With exactly 100 items a third request returns an empty
                        // page, which ends the loop. A failed page also ends it, leaving only the
                        // pages fetched before it.
                        int offset = 0;
                        GetItems items = null;
                        List<GetServerItem> serverItems = new ArrayList<GetServerItem>();
                        // Fetch pages until a page holds fewer than PAGE_SIZE items.
                        do {
                            String href = getHref(PAGE_SIZE, offset);
                            // Reset on each pass so that a null href, which skips the download,
                            // ends the loop instead of re-testing the previous page.
                            items = null;
                            if (href != null) {
                                items = VolleyDownloader.getObjectAndBlock(href, GetItems.class);
                                // Advanced before the response is checked, giving offsets 0, 50,
                                // 100 for successive pages.
                                offset += PAGE_SIZE;
                                if (items != null && items.data != null) {
                                    Log.d("Adding size: " + items.data.size());
                                    serverItems.addAll(serverItems.size(), items.data);
                                    Log.d("Total size: " + serverItems.size());
                                }
                            }
                        } while (items != null && items.data != null
                                && items.data.size() == PAGE_SIZE);
                        return serverItems;
                    }

                    @Override
                    protected void onPostExecute(List<GetServerItem> result) {
                        // If unsetListener() ran before the task finished, the fetched result is
                        // dropped.
                        if (ServerGetAll.this.listener != null) {
                            ServerGetAll.this.listener.onServerItemsLoaded(result);
                        }
                    }
                };
        // Runs on the shared thread pool, so it doesn't queue behind other AsyncTasks on the
        // serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null if user APIs are not initialized or the "activities.music" link has no href.
     * Otherwise it appends lang, limit and offset query parameters to that href, so the third page
     * ends with limit=50&offset=100.
     */
    private static String getHref(int limit, int offset) {
        String href = null;
        if (UserApiManager.isUserApisInitialized()) {
            Link link = UserApiManager.getApiLinkWithRel("activities.music");
            if (link != null && !TextUtils.isEmpty(link.href)) {
                String limitString = String.valueOf(limit);
                String offsetString = String.valueOf(offset);
                Uri uri = Uri.parse(link.href);
                href = uri.buildUpon()
                        .appendQueryParameter(QUERY_PARAM_LANGUAGE, ConfigManager.getUserLanguage())
                        .appendQueryParameter(QUERY_PARAM_LIMIT, limitString)
                        .appendQueryParameter(QUERY_PARAM_OFFSET, offsetString)
                        .build()
                        .toString();
            }
        }
        return href;
    }
}

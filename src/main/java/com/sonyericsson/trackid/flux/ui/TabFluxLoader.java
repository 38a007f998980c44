package com.sonyericsson.trackid.flux.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sonyericsson.trackid.flux.FluxApi;
import com.velnenor.trackidcommon.util.Log;

/**
 * For loading flux data from a tabType. A flux loader that first resolves the URL using the mimeType
 * bundle extra given to initialize the loader.
 */
public class TabFluxLoader extends DetailsFluxLoader {

    /**
     * True while the tab URL lookup is in flight. It blocks duplicate lookups and makes isLoading
     * report true.
     */
    private boolean mLoadingFluxTabHref;

    /**
     * Create a TabFluxLoader with argument and a LoadedListener to get callbacks on progress.
     *
     * @param arguments Arguments to use for initializing this loading.
     * @param loadedListener Listener for callbacks on who is interested in the progress of the async request.
     */
    TabFluxLoader(@NonNull Bundle arguments, @NonNull LoadedListener loadedListener) {
        super(arguments, loadedListener);
        // URL resolution starts at construction, before any loadIfNeeded call.
        loadFluxTabHref();
    }

    @Override
    void loadIfNeeded() {
        if (!mCancelled) {
            // Without an href the tab URL is resolved first, and its callback calls loadIfNeeded
            // again to do the real load.
            if (TextUtils.isEmpty(mFluxHref)) {
                loadFluxTabHref();
            } else {
                super.loadIfNeeded();
            }
        }
    }

    @Override
    void reload() {
        // Unlike loadIfNeeded, this does not check mCancelled.
        if (TextUtils.isEmpty(mFluxHref)) {
            loadFluxTabHref();
        } else {
            super.reload();
        }
    }

    @Override
    public boolean isLoading() {
        return mLoadingFluxTabHref || super.isLoading();
    }

    private void loadFluxTabHref() {
        if (!mLoadingFluxTabHref) {
            mLoadingFluxTabHref = true;
            String tabType = mBundle.getString("mimeType");
            FluxApi.getTabUriForType(tabType, new FluxApi.Listener() {
                @Override
                public void onUrlReady(String url) {
                    Log.d("url " + url);
                    prepareFluxHref(url);
                    mLoadingFluxTabHref = false;
                    // If no href could be prepared, loading stops here until the next loadIfNeeded
                    // or reload.
                    if (mFluxHref != null) {
                        loadIfNeeded();
                    }
                }
            });
        }
    }
}

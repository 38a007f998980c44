package com.velnenor.trackidcommon;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A Fragment which makes use of a {@link android.content.Loader}.
 */
public abstract class LoaderFragment<V> extends Fragment implements
        LoaderManager.LoaderCallbacks<V> {

    protected LoaderFactory<V> loaderFactory;
    protected Loader<V> providedLoader;
    protected Bundle bundle;

    /**
     * Creates a new instance of a LoaderFragment
     */
    public LoaderFragment() {
    }

    /**
     * Creates a new instance of a LoaderFragment with a set of arguments and a loader ID
     *
     * @param bundle bundle of arguments
     * @param loaderId id of the loader
     */
    public LoaderFragment(Bundle bundle, int loaderId) {
        // Copies the caller's bundle, so adding the loader id does not change the original.
        this.bundle = new Bundle(bundle);
        // "LOADER_ID_KEY" holds the loader id in every bundle, and restartLoader reads it back
        // from there.
        this.bundle.putInt("LOADER_ID_KEY", loaderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return createParentView(inflater, container);
    }

    /**
     * Checks to see if the activity that this fragment is attached to is null or in the process of closing.
     * @return true if either the activity is null, or in the process of closing,
     * false otherwise
     */
    protected boolean isActivityClosing() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loaderFactory = createLoaderFactory();

        // Explicit arguments take precedence. Saved state is used only after recreation without
        // arguments, and it carries the id because onSaveInstanceState copies the bundle into it.
        if (bundle == null) {
            bundle = savedInstanceState;
        }
        if (bundle != null) {
            // restartLoader discards any earlier loader with this id and starts loading again. A
            // bundle without the key gives id 0.
            getLoaderManager().restartLoader(bundle.getInt("LOADER_ID_KEY"), bundle, this);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Replaces the loader bundle, so whichever of the constructor or setArguments runs last
        // decides the loader.
        bundle = args;
    }

    /**
     * Set a new Bundle with a loader id
     * @param bundle bundle of arguments
     * @param loaderId id of the loader
     */
    public void setArguments(Bundle bundle, int loaderId) {
        // Changes the caller's bundle in place, unlike the constructor.
        bundle.putInt("LOADER_ID_KEY", loaderId);
        this.setArguments(bundle);
    }

    /**
     * Set a loader id
     * @param loaderId id of the loader
     */
    public void setArguments(int loaderId) {
        Bundle bundle = new Bundle();
        bundle.putInt("LOADER_ID_KEY", loaderId);
        this.setArguments(bundle);
    }

    /**
     * Re-start the loader
     */
    public void reloadData() {
        if (bundle != null) {
            getLoaderManager().restartLoader(bundle.getInt("LOADER_ID_KEY"), bundle, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (bundle != null) {
            // Stores the loader arguments so that onActivityCreated can restart the same loader
            // after recreation.
            outState.putAll(bundle);
        }
    }

    @Override
    public Loader<V> onCreateLoader(int id, Bundle args) {
        // loaderFactory is set in onActivityCreated, so no loader may be created before that runs.
        providedLoader = loaderFactory.newInstance(getActivity(), args);
        return providedLoader;
    }

    @Override
    public void onLoadFinished(Loader<V> loader, V data) {
        populateView(data);
    }

    @Override
    public void onLoaderReset(Loader<V> loader) {
        // Do nothing.
    }

    @Override
    public void onDestroy() {
        // abandon stops results being delivered to a fragment that is being destroyed.
        if (providedLoader != null && providedLoader.isStarted()) {
            providedLoader.abandon();
        }
        destroy();
        super.onDestroy();
    }

    protected abstract LoaderFactory<V> createLoaderFactory();

    protected abstract View createParentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void populateView(V data);

    protected abstract void destroy();
}

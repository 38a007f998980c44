/*
 * Keeps a hand-managed stack of fragments in one content container, where the newest is shown and
 * older ones are hidden but stay attached. startFragment pushes a fragment and hides the previous
 * top, and a back press hides the top and reveals the one beneath. The popped fragment is only
 * removed at the next push or back press, so its exit animation can finish first. The stack list
 * and the pending removal are saved and restored through the fragment manager across activity
 * recreation.
 */
package com.sonyericsson.trackid.flux.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.sonyericsson.trackid.R;

import java.util.ArrayList;

import android.support.annotation.NonNull;

public class FragmentBackStackActivity extends AppCompatActivity {

    private static final String KEY_FRAGMENT_COUNT = "backstack_fragment_count";
    private static final String KEY_FRAGMENT_PREFIX = "backstack_fragment_";
    private static final String KEY_FRAGMENT_TO_REMOVE = "backstack_fragment_to_remove";

    /**
     * Fragment hidden by the last back press but still attached; it is removed by
     * clearOldIfPresent at the next push or back press.
     */
    private Fragment fragmentToRemove;
    /**
     * Stack in display order; the last element is the visible fragment.
     */
    private ArrayList<Fragment> fragments;
    private FragmentManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<Fragment>();
        manager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // Reads index keys 0 to count-1; fragments the manager cannot find are skipped, so the
            // restored stack may be shorter.
            int count = savedInstanceState.getInt(KEY_FRAGMENT_COUNT, 0);
            for (int i = 0; i < count; i++) {
                Fragment restored = manager.getFragment(savedInstanceState, KEY_FRAGMENT_PREFIX + i);
                if (restored != null) {
                    fragments.add(restored);
                }
            }
            fragmentToRemove = manager.getFragment(savedInstanceState, KEY_FRAGMENT_TO_REMOVE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The count is stored so onCreate knows how many indexed keys to read, e.g. two fragments
        // give suffixes 0 and 1.
        outState.putInt(KEY_FRAGMENT_COUNT, fragments.size());
        for (int i = 0; i < fragments.size(); i++) {
            manager.putFragment(outState, KEY_FRAGMENT_PREFIX + i, fragments.get(i));
        }
        if (fragmentToRemove != null) {
            manager.putFragment(outState, KEY_FRAGMENT_TO_REMOVE, fragmentToRemove);
        }
    }

    /**
     * Start a new fragment on top of the currently visible fragment.
     * @param fragment The new fragment to show.
     */
    protected void startFragment(Fragment fragment) {
        clearOldIfPresent();
        FragmentTransaction transaction = manager.beginTransaction();
        // Slide animations apply only when an existing fragment is covered, so the first fragment
        // appears without one.
        if (fragments.size() > 0) {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_left,
                    R.anim.slide_out_left);
        }
        transaction.add(R.id.content_frame, fragment);
        if (fragments.size() > 0) {
            Fragment fragmentToHide = fragments.get(fragments.size() - 1);
            transaction.hide(fragmentToHide);
        }
        transaction.show(fragment).commit();
        fragments.add(fragment);
    }

    @Override
    public void onBackPressed() {
        clearOldIfPresent();
        // A stack of one or zero leaves back handling to the superclass.
        if (fragments.size() > 1) {
            fragmentToRemove = fragments.get(fragments.size() - 1);
            Fragment fragmentToShow = fragments.get(fragments.size() - 2);
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right,
                            R.anim.slide_out_right).hide(fragmentToRemove).show(fragmentToShow).commit();
            // The fragment leaves the list here but stays attached until clearOldIfPresent removes
            // it.
            fragments.remove(fragmentToRemove);
        } else {
            super.onBackPressed();
        }
    }

    private void clearOldIfPresent() {
        //If we want to remove the fragment, but not directly because of animations.
        if (fragmentToRemove != null) {
            manager.beginTransaction().remove(fragmentToRemove).commit();
            fragmentToRemove = null;
        }
    }

}

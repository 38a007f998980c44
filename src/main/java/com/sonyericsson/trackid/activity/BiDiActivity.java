/*
 * Swaps in a mirroring-aware inflater factory for this activity's LayoutInflater, but only when
 * reflection finds the hidden framework methods it depends on. The constructor looks up three
 * non-public methods, stores them in static fields and sets a static flag on success.
 * getSystemService later reads that flag before attaching a BiDiInflaterFactory to the returned
 * inflater.
 */
package com.sonyericsson.trackid.activity;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Helper for mirroring support.
 */
public class BiDiActivity extends Activity {

    /**
     * Package-private, so other classes in this package can reach the reflected method.
     */
    static Method onCreateViewMethod;

    static Method setDirectionalityMethod;

    private static Method shouldMirrorMethod;

    /**
     * Stays false unless every lookup and setAccessible call in a constructor succeeds.
     */
    private static boolean mirroringEnabled = false;

    public BiDiActivity() {
        // Statics are reassigned on every construction; a lookup failure leaves the flag unchanged
        // and is swallowed.
        try {
            onCreateViewMethod =
                    LayoutInflater.class.getDeclaredMethod(
                            "onCreateView", String.class, AttributeSet.class);
            setDirectionalityMethod =
                    ViewGroup.class.getDeclaredMethod("setDirectionality", int.class);
            /*
             * shouldMirror() is not public, so it is looked up and made
             * accessible through reflection
             */
            shouldMirrorMethod = View.class.getDeclaredMethod(
                            "shouldMirror");

            onCreateViewMethod.setAccessible(true);
            shouldMirrorMethod.setAccessible(true);
            mirroringEnabled = true;
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }
    }

    @Override
    public Object getSystemService(String name) {
        Object result = super.getSystemService(name);
        if (mirroringEnabled && result instanceof LayoutInflater) {
            LayoutInflater i = (LayoutInflater)result;
            try {
                // setFactory throws IllegalStateException when the inflater already has a factory,
                // so repeated calls keep the first one.
                i.setFactory(new BiDiInflaterFactory(i));
            } catch (IllegalStateException e) {
            }
        }
        return result;
    }

}

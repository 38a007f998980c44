package com.sonyericsson.trackid.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;

/**
 * Inflater factory of {@link BiDiActivity}: creates the framework's views through the inflater's own
 * onCreateView and gives each view group the layout direction of the context, so layouts are
 * mirrored in right-to-left languages. Views with a full class name are left to the inflater.
 */
class BiDiInflaterFactory implements LayoutInflater.Factory {
    private final LayoutInflater mInflater;

    BiDiInflaterFactory(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (name.indexOf('.') != -1 || BiDiActivity.onCreateViewMethod == null) {
            return null;
        }
        try {
            View view = (View) BiDiActivity.onCreateViewMethod.invoke(mInflater, name, attrs);
            if (view instanceof ViewGroup && BiDiActivity.setDirectionalityMethod != null) {
                int direction = context.getResources().getConfiguration().getLayoutDirection();
                BiDiActivity.setDirectionalityMethod.invoke(view, direction);
            }
            return view;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            // The view could not be created under this name; the inflater tries its own way.
            return null;
        }
    }
}

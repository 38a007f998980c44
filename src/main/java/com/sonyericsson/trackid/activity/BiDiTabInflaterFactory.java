package com.sonyericsson.trackid.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;

/**
 * Inflater factory of {@link BiDiTabActivity}: creates the framework's views through the inflater's own
 * onCreateView and gives each view group the layout direction of the context, so layouts are
 * mirrored in right-to-left languages. Views with a full class name are left to the inflater.
 */
class BiDiTabInflaterFactory implements LayoutInflater.Factory {
    private final LayoutInflater mInflater;

    BiDiTabInflaterFactory(LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if (name.indexOf('.') != -1 || BiDiTabActivity.onCreateViewMethod == null) {
            return null;
        }
        try {
            View view = (View) BiDiTabActivity.onCreateViewMethod.invoke(mInflater, name, attrs);
            if (view instanceof ViewGroup && BiDiTabActivity.setDirectionalityMethod != null) {
                int direction = context.getResources().getConfiguration().getLayoutDirection();
                BiDiTabActivity.setDirectionalityMethod.invoke(view, direction);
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

/*
 * Static helpers for Android views that change visibility, alpha, text color or background, mostly
 * by finding children by id under a parent, and that read text or background colors back. Each
 * setter does nothing when the view it is given is null, but the two getters use their argument
 * without a check. addOnGlobalLayoutListener wraps the caller's listener so that it fires once, on
 * the next global layout pass.
 */
package com.velnenor.ui.toolbox;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ViewUtils {

    public static void setGone(View v) {
        if (v != null)
            v.setVisibility(View.GONE);
    }

    public static void setVisible(View v) {
        if (v != null)
            v.setVisibility(View.VISIBLE);
    }

    public static void addOnGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The observer is fetched again because the one read when registering may no
                    // longer be alive. Removing the wrapper before calling the listener stops it
                    // from running on every later layout pass.
                    ViewTreeObserver obs = view.getViewTreeObserver();
                    // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older
                    // versions use the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                    listener.onGlobalLayout();
                }
            });
        }
    }

    public static void setViewAlpha(View parent, int viewId, float alpha) {
        if (parent != null) {
            View v = parent.findViewById(viewId);
            if (v != null)
                v.setAlpha(alpha);
        }
    }

    public static void setTextColorOnTextView(int color, View parent, int... viewIds) {
        if (parent != null) {
            // Ids whose view is missing or is not a TextView are skipped, and an empty id list
            // changes nothing.
            for (int id : viewIds) {
                View v = parent.findViewById(id);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(color);
                }
            }
        }
    }

    public static void setViewBackgroundColor(int color, View parent, int... viewIds) {
        if (parent != null) {
            for (int id : viewIds) {
                View v = parent.findViewById(id);
                // Ids with no matching view under the parent are skipped.
                if (v != null) {
                    v.setBackgroundColor(color);
                }
            }
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            // setBackground only exists from Jelly Bean on, so older versions go through
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        }
    }

    /**
     *
     * @param parent view which contains view with this id
     * @param viewId id of TextView
     * @return color of TextView that has viewId, <b>else null</b>
     */
    public static Integer getTextColor(View parent, int viewId) {
        // The parent must be non-null, since it is dereferenced without a check.
        View v = parent.findViewById(viewId);
        return (v instanceof TextView) ? ((TextView)v).getCurrentTextColor() : null;
    }

    /**
     *
     * @param view view whose background is read
     * @return color of view's background if background is color drawable, <b>else null</b>
     */
    public static Integer getViewBackgroundColor(View view) {
        Drawable drawable = view.getBackground();
        // A null background and any drawable other than ColorDrawable both give null, so callers
        // must check before unboxing.
        return (drawable instanceof ColorDrawable) ? ((ColorDrawable) drawable).getColor() : null;
    }
}

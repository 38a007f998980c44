package com.sonyericsson.trackid.flux;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.flux.data.ViewData;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * The CardViewHolder.
 * Supports all kind of cards, it wraps the created View and in this "wrapper" the logic for views and data is
 * implemented for each kind of card.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {

    /**
     * The wrapped card view.
     */
    public View root;

    /**
     * Private, so holders are made only through create().
     */
    private CardViewHolder(View root) {
        super(root);
        this.root = root;
    }

    /**
     * Creates a new ViewHolder.
     * @param parent the onCreateViewHolder's view group parent
     * @param viewType the view type
     * @return new ViewHolder
     */
    public static CardViewHolder create(ViewGroup parent, int viewType) {
        View view;
        Class<?> cls = Register.getClass(viewType);
        try {
            // Every registered card class needs a declared constructor taking a single Context. It
            // is built with AppContext.get(), not with the parent's context.
            Constructor<?> constructor = cls.getDeclaredConstructor(new Class[] { Context.class });
            view = (View)constructor.newInstance(AppContext.get());
            try {
                // A failing or missing inflateView is only logged, and the holder still wraps the
                // uninflated view.
                Method method = cls.getDeclaredMethod("inflateView", new Class[] { ViewGroup.class, int.class });
                method.invoke(view, new Object[] { parent, viewType });
            } catch (Exception e) {
                Log.d("Failed to inflate view " + viewType, e);
            }
            return new CardViewHolder(view);
        } catch (Exception e) {
            Log.d("Failed to create view " + viewType, e);
            // Returns null when the class cannot be looked up or constructed.
            return null;
        }
    }

    /**
     * Binds the data to the view.
     * @param context the context
     * @param config the page config
     * @param viewData holds the view type and data
     */
    public void bind(Context context, PageConfig config, ViewData viewData) {
        Class<?> cls;
        cls = Register.getClass(viewData.viewType);
        try {
            // getDeclaredMethod finds only methods declared on the card class itself, not
            // inherited ones. So bind, update, unbind and inflateView must be declared directly on
            // each registered class.
            Method method = cls.getDeclaredMethod("bind",
                    new Class[] { Context.class, PageConfig.class, JSONObject.class });
            method.invoke(root, new Object[] { context, config, viewData.data });
        } catch (Exception e) {
            Log.d("Failed to bind view " + viewData.viewType, e);
        }
    }

    /**
     * Update the data in the view.
     * @param context the context
     * @param config the page config
     * @param viewData holds the view type and data to update
     */
    public void update(Context context, PageConfig config, ViewData viewData) {
        Class<?> cls = Register.getClass(viewData.viewType);
        try {
            Method method = cls.getDeclaredMethod("update",
                    new Class[] { Context.class, PageConfig.class, JSONObject.class });
            method.invoke(root, new Object[] { context, config, viewData.data });
        } catch (Exception e) {
            Log.d("Failed to update view " + viewData.viewType, e);
        }
    }

    /**
     * Called when the holder is put into the recycled view pool.
     */
    public void unbind() {
        // The type is read from the holder because a holder going into the pool has no ViewData at
        // hand.
        int viewType = getItemViewType();
        Class<?> cls = Register.getClass(viewType);
        try {
            Method method = cls.getDeclaredMethod("unbind");
            method.invoke(root);
        } catch (Exception e) {
            Log.d("Failed to unbind view " + viewType, e);
        }
    }
}

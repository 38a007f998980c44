package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.DoubleClickPreventer;
import com.velnenor.trackidcommon.models.Track;

/**
 * The super class for all actions in the action band.
 */
public abstract class Action {

    /** The current track that is being viewed by the user */
    protected final Track track;

    /** The Action View object associated to this action object */
    protected View inflatedView;

    /** The context holding current context */
    protected final Context context;

    /**
     * Denotes what action type a subclass might represent.
     */
    public enum Type {
        PREVIEW,
        ADD_TO_PLAYLIST,
        DOWNLOAD,
        SHARE,
        OVERFLOW,
        YOUTUBE,
        OPEN_IN_MUSIC_PROVIDER,
        LYRICS,
    }
    /**
     * There are two options:
     * - the subclass will provide a ready to use inflated view via layout
     * - or Action will inflate a default view and use the provided icon to represent the icon of this action.
     */
    public enum ViewType {
        ICON, CUSTOM_VIEW
    }
    /**
     * The subclass must construct its action from the given track.
     *
     * @param context
     * @param track The current track
     */
    public Action(Context context, Track track) {
        this.context = context;
        this.track = track;
    }

    /**
     * Implemented by subclasses in order to define the action behaviour.
     * <p>
     * Will be executed only if {@link #isEnabled} is true.
     */
    protected abstract void executeImpl();

    /**
     * Implemented by subclasses in order to define the action behaviour
     * when the action entry is long-clicked.
     */
    protected abstract void executeLongClickImpl();

    /**
     * Executed when this action entry is clicked.
     * The execution will depend on the action {@link #isEnabled} state.
     */
    public void execute() {
        // Analytics are recorded before the double-click check, so a rejected rapid second click
        // is still counted.
        if (isEnabled()) {
            trackAnalytics();
            if (DoubleClickPreventer.isClickOk()) {
                executeImpl();
            }
        } else {
            // The method returns the message text itself, not a resource id.
            String toastMsg = getDisabledToastMessage();
            Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Executed when this action entry is long-clicked.
     */
    public void executeLongClick() {
        // Long clicks skip the enabled check, the analytics and the double-click gate.
        executeLongClickImpl();
    }

    /**
     * Interface to determine the operability of this Action.
     * <p>
     * To be called before the action is performed.
     * This will be called by the Action controller to determine if the click should raise the actual entry execution or
     * display a toast with content defined by {@link #getDisabledToastMessage}
     *
     * @return A boolean indicating the Action enabled or not.
     */
    public abstract boolean isEnabled();

    /**
     * Provides the error message shown when the Action is not operative.
     * <p/>
     * This will be called by the Action controller when user raises a non operative Action
     * (determined by {@link #isEnabled} == false).
     *
     * @return a string to indicate user about the error.
     */
    public String getDisabledToastMessage() {
        // The default message is the preview error text. Subclasses with another cause for being
        // disabled override this method.
        return context.getResources().getString(R.string.play_preview_error_message);
    }

    /**
     * Interface to determine the icon of this action entry.
     * <p>
     * Must be implemented by subclasses whose {@link #type} is either:
     * <li>{@link Action.ViewType#ICON}</li>
     * <li>{@link Action.ViewType#CUSTOM_VIEW} with {@link #layout()} is set. Could be used for
     * determine the content for a special component within the action layout</li>
     *
     * @param isOverflow is true if the action is displayed in overflow, otherwise false
     * @return Drawable with the icon
     */
    public abstract Drawable icon(boolean isOverflow);

    /**
     * Interface to determine the label used to describe this action.
     * <p>
     * Must be implemented by subclasses whose {@link #type} is either:
     * <li>{@link Action.ViewType#ICON}</li>
     * <li>{@link Action.ViewType#CUSTOM_VIEW} with managed by the ActionBand system</li>
     *
     * @return String with a label for this action
     */
    public abstract String label();

    /**
     * Analytics for this Action should be implemented here.
     */
    protected abstract void trackAnalytics();

    /**
     * Interface that determines which {@link Action.ViewType} the object implements.
     *
     * @return Action.ViewType assigned to this object
     */
    abstract public ViewType type();

    /**
     * Interface to define the Custom Layout Id to be used by this Action in order to be inflated within the ActionBand.
     * Must be implemented by subclasses whose {@link Action.ViewType} is {@link Action.ViewType#CUSTOM_VIEW}
     *
     * @return An int with the layout identifier to use on custom Actions
     */
    abstract public int layout();

    /**
     * Executed by the ActionBand grid engine in order to declare the received view as owner for the class.
     *
     * @param view the associated inflated view
     */
    public void inflatedView(View view) {
        // GridAdapter.createView calls this. The value is null until then, and subclasses that
        // touch inflatedView rely on it being set.
        inflatedView = view;
    }

    /**
     * Used to retrieve the associated View for the piece.
     *
     * @return The view associated with this action object
     */
    public View getInflatedView() {
        return inflatedView;
    }
}

package com.sonyericsson.trackid.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sonyericsson.trackid.R;

import java.util.Random;

/**
 * a simple dialog that pops up with a message without requiring any user interaction
 * and is dismissed by touching outside of it.
 */
public class NotificationDialogFragment extends DialogFragment {
    private static final String TITLE_ID_ARG = "title-id";
    private static final String PARENT_ID_ARG = "parent-id";
    private static final String CONTAINER_ID_ARG = "container-id";
    private static final String MESSAGES_IDS_ARG = "messages-ids";
    /**
     * Pass as titleId to hide the title view and zero the message margins.
     */
    public static final int NO_TITLE = -1;

    /**
     * creates a new instance of NotificationDialogFragment
     * @param parentViewIdToAlignWith id of the parent view that
     *                                the dialog will align with to position itself
     * @param titleId id of string that will be used as the title
     * @param msgIds ids of strings that will be used as messages,
     *               this method gets an integer array because we can't pass
     *               a string array as an argument to a fragment.
     *               N.B you must supply at least one id for the dialog to be shown.
     * @param containerId the id of the parent that the dialog's width should fit into.
     * @return returns the dialog object ready to be shown.
     */
    public static NotificationDialogFragment newInstance(int parentViewIdToAlignWith, int containerId,
                                                         int titleId, int... msgIds) {
        NotificationDialogFragment dialog = new NotificationDialogFragment();
        Bundle args = new Bundle();
        // With null or no ids, nothing is stored under MESSAGES_IDS_ARG, yet onCreateView requires
        // that array.
        if(msgIds != null && msgIds.length > 0) {
            args.putIntArray(MESSAGES_IDS_ARG, msgIds);
        }
        args.putInt(TITLE_ID_ARG, titleId);
        args.putInt(PARENT_ID_ARG, parentViewIdToAlignWith);
        args.putInt(CONTAINER_ID_ARG, containerId);
        dialog.setArguments(args);
        return  dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] msgIds = args.getIntArray(MESSAGES_IDS_ARG);
        int titleId = args.getInt(TITLE_ID_ARG);
        View v = inflater.inflate(R.layout.notification_dialog_layout, container, false);
        TextView message = (TextView) v.findViewById(R.id.dialog_error_explanation);
        // pick a random string.
        Random r = new Random();
        // One message is picked uniformly each time the view is created, so a recreated dialog may
        // show a different one.
        int idIndex = r.nextInt(msgIds.length);
        message.setText(msgIds[idIndex]);
        TextView title = (TextView) v.findViewById(R.id.dialog_error_title);
        if(titleId != NO_TITLE) {
            title.setText(titleId);
        } else {
            // The cast assumes the message's parent uses margin layout params. Zeroing the margins
            // lets the message sit at the top once the title is gone.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) message.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            message.requestLayout();
            title.setVisibility(View.GONE);
        }
        //Remove title bar and background.
        Dialog dialog = getDialog();
        // A window feature takes effect only before the window gets its content, so this must stay
        // ahead of the dialog receiving its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both ids must resolve in the activity's current layout; position and width are taken
        // from those views each time the dialog starts.
        int parentId = getArguments().getInt(PARENT_ID_ARG);
        int containerId = getArguments().getInt(CONTAINER_ID_ARG);
        // find the parent
        View parent = getActivity().findViewById(parentId);
        // find the container
        View container = getActivity().findViewById(containerId);
        // find the location of the parent in the window.
        int[] loc = new int[2];
        parent.getLocationInWindow(loc);
        // we ignore the x axis.
        Rect r = new Rect();
        // Only the height of the visible rect is used, as the offset below the parent's top.
        parent.getGlobalVisibleRect(r);
        // we want the top to be at the bottom of the parent view
        int yOffset = r.height();
        // we want a vertical spacing between the top of view and  dialog
        float spacingInPx = getActivity().getResources().getDimensionPixelSize(R.dimen.no_match_bottom_spacing);
        Window window = getDialog().getWindow();
        // move the dialog to the desired location
        window.setGravity(Gravity.TOP|Gravity.LEFT);
        // adjust its size
        WindowManager.LayoutParams params = window.getAttributes();
        // The dim flag is set with zero amount, so nothing behind the dialog is darkened.
        params.dimAmount = 0.f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // With TOP|LEFT gravity, x and y are absolute offsets. Example: parent top 200, visible
        // height 100, spacing 16 gives y = 284.
        params.y = (int) (loc[1] + yOffset - spacingInPx);
        // Only the right padding is subtracted; x starts at the container's left edge, not its
        // content.
        params.width = (container.getWidth() - container.getPaddingRight());
        params.x = (int) container.getX();
        window.setAttributes(params);
    }
}

package com.sonyericsson.trackid.stores;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.models.Store;

import java.util.List;

/**
 * Lists the stores a track can be got from and reports the one the user picks.
 */
public class StoreDialog extends DialogFragment {

    /**
     * Told about the user's choice.
     */
    public interface OnShopSelectedListener {
        void shopSelectionCancelled();

        void onShopSelected(Store store);
    }

    private List<Store> mStores;
    private OnShopSelectedListener mListener;

    /**
     * Must be called before the dialog is shown.
     *
     * @param stores The stores to list, by label.
     * @param listener Told about the choice.
     */
    public void setup(List<Store> stores, OnShopSelectedListener listener) {
        mStores = stores;
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored after recreation has lost its stores and listener, so it closes.
        if (mStores == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int count = mStores != null ? mStores.size() : 0;
        CharSequence[] labels = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            Store store = mStores.get(i);
            labels[i] = store.label != null ? store.label : store.provider;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.store_dialog_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onShopSelected(mStores.get(which));
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.shopSelectionCancelled();
        }
    }
}

/*
 * Lists the history inside a ListActivity with a delete-all header row, and at once shows a modal
 * yes/no confirmation dialog over it. The dialog's button and dismiss listeners get this activity.
 * The list adapter reads the cursor that HistoryActivity supplies. The activity finishes itself on
 * resume when MainActivity reports a restart. It dismisses a still-showing dialog before it is
 * destroyed.
 */
package com.sonyericsson.trackid.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.adapter.HistoryAdapter;
import com.sonyericsson.trackid.app.AppConfig;
import com.sonyericsson.trackid.model.view.ViewCleaner;
import com.sonyericsson.trackid.utils.ScreenUtils;

/**
 * Activity for deleting items from the history.
 */
public class HistoryDeleteActivity extends ListActivity {

    /**
     * The cursor
     */
    private Cursor cursor;

    private HistoryAdapter historyAdapter;

    /**
     * The delete dialog.
     */
    AlertDialog deleteDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        ScreenUtils.getInstance().applyTheme(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws; the title
        // bar is hidden only before ICS.
        if (!ScreenUtils.isIcs()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.history_delete);

        RelativeLayout root = (RelativeLayout)findViewById(R.id.history_delete_root);
        if (root != null) {
            root.setBackgroundResource(R.drawable.ics_bg);
        }

        // The header is added before setListAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        View header = View.inflate(this, R.layout.header_delete_all, null);
        getListView().addHeaderView(header);
        TextView headerTxt = (TextView)findViewById(R.id.delete_all_header);
        // Upper-cases the header's existing text in place, so the layout string keeps its normal
        // case.
        headerTxt.setText(String.valueOf(headerTxt.getText()).toUpperCase());

        historyAdapter = new HistoryAdapter(this);

        String countMessage = "Itens count: " + historyAdapter.getCount();

        setListAdapter(historyAdapter);

        // a cursor for getting history items
        cursor = HistoryActivity.getHistoryCursor();
        // for the list adapter to show
        historyAdapter.setCursor(cursor);
        ((HistoryAdapter)getListAdapter()).setCursor(cursor);
        // to notify the list adapter that the cursor is in place
        ((HistoryAdapter)getListAdapter()).notifyDataSetChanged();

        // A divider height of zero removes the gaps drawn between rows.
        getListView().setDividerHeight(0);

        DismissListener dismissListener = new DismissListener(this);
        // The confirmation dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // When AppConfig enables dialog views, the message is a custom TextView (18 size, white,
        // right-aligned, 5 px padding); otherwise it is the builder's plain message.
        if (AppConfig.isDialogViewEnabled()) {
            TextView message = new TextView(this);
            message.setText(R.string.ti_popup_delete_all_confirmation_txt);
            message.setTextSize(18);
            message.setPadding(5, 5, 5, 5);
            message.setTextColor(Color.WHITE);
            message.setGravity(Gravity.RIGHT);
            builder.setView(message);
        } else {
            builder.setMessage(R.string.ti_popup_delete_all_confirmation_txt);
        }
        builder.setPositiveButton(R.string.ti_button_yes_txt, new PositiveClickListener(this));
        builder.setNegativeButton(R.string.ti_button_no_txt, new NegativeClickListener(this));
        deleteDialog = builder.create();
        // Touching outside the dialog does not close it, so it ends through the buttons or a
        // cancel, and either way the dismiss listener runs.
        deleteDialog.setOnDismissListener(dismissListener);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A restart of MainActivity makes this screen obsolete, so it closes without further
        // input.
        if (MainActivity.isRestarted()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        super.onDestroy();

        // The root view is handed to ViewCleaner after super.onDestroy.
        ViewCleaner.clean(findViewById(R.id.history_delete_root));
    }

}

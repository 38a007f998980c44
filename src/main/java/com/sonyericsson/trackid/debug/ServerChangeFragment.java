/*
 * Debug dialog that lists the server URLs from ServerApiManager in a single-choice list and shows
 * the current discovery URL. Tapping a row only remembers the URL. The OK button ignores presses
 * until a row is chosen, shows a toast when the choice equals the current URL, and otherwise
 * stores it under "server-url", dismisses the dialog and restarts the app. The static show method
 * uses the fragment tag to keep a single instance on screen.
 */
package com.sonyericsson.trackid.debug;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.RestartTrackIdAppActivity;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;

import java.util.List;

/**
 * Debug dialog for changing the server URL.
 */
public class ServerChangeFragment extends DialogFragment {

    /**
     * The same tag is used to add the dialog and to look it up in show, which keeps a second copy
     * from being opened.
     */
    private static final String TAG = "ServerChangeFragment";

    /**
     * Null until a row is tapped; while null, the OK button does nothing.
     */
    private String mNewServerUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle("Change the Server URL");
        View v = inflater.inflate(R.layout.change_server_fragment, container, false);

        ListView listView = (ListView) v.findViewById(R.id.server_list_view);
        Button changeButton = (Button) v.findViewById(R.id.server_list_ok);
        TextView textView = (TextView) v.findViewById(R.id.server_current);

        List<String> servers = ServerApiManager.getServerList();
        // The adapter's rows are created with the application context, using the platform
        // single-choice row layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (getActivity().getApplicationContext(),
                        android.R.layout.simple_list_item_single_choice, servers);
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position,
                                        long id) {
                    // The adapter holds only strings, so the selected item can be cast to String.
                    mNewServerUrl = (String) parent.getItemAtPosition(position);
                    Log.d("Server selected: " + mNewServerUrl);
                }
            });
        }
        if (changeButton != null) {
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewServerUrl == null) {
                        return;
                    }
                    // getDiscoveryUrl returns "Unknown" when no URL is set, so any server chosen
                    // then counts as a change.
                    if (getDiscoveryUrl().equals(mNewServerUrl)) {
                        Toast.makeText(getActivity(), "Server already selected", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The new URL is written to settings before the dialog closes and the app
                        // restarts.
                        Settings.setString("server-url", mNewServerUrl);
                        getDialog().dismiss();
                        RestartTrackIdAppActivity.restartTrackIdApp();
                    }

                }
            });
        }
        if (textView != null) {
            // Shows "Unknown" when the discovery URL is null or empty.
            textView.setText("Current: " + getDiscoveryUrl());
        }
        return v;
    }

    /**
     * Shows the server change dialog unless it is already shown.
     * @param fragmentManager Fragment manager to ensure a single fragment instance.
     */
    public static void show(FragmentManager fragmentManager) {
        if (fragmentManager != null) {

            // A new dialog is created only when no fragment with this tag is attached; a null
            // manager shows nothing.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                ServerChangeFragment fragment = newInstance();
                fragment.show(fragmentManager, TAG);
            }
        }
    }

    /**
     * Creates a new instance.
     * @return the new fragment
     */
    private static ServerChangeFragment newInstance() {
        return new ServerChangeFragment();
    }

    private String getDiscoveryUrl() {
        String url = ServerApiManager.getDiscoveryUrl();
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(url)) {
            url =  "Unknown";
        }
        return url;
    }

}

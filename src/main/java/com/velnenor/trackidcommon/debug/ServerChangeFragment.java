package com.velnenor.trackidcommon.debug;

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

import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;

import java.util.List;

/**
 * Displays a dialog that allows to change the trackId-server where to get data from.
 * It is used as the content of a DialogFragment.
 * In order to use, perform the following actions:
 *
 * <ol>
 *  <li>Add import statement<br/>"import com.velnenor.trackidcommon.debug.ServerChangeFragment;"</li>
 *  <li>Add a menu option for launching the content activity. Conditionally show the menu item
 *  depending on the build type;</li>
 *  <li>implement the onOptionsItemSelected() method of the menu adapter;</li>
 *  <li>In the onOptionsItemSelected() method, implement functionality and launch the dialog
 *  from a click on the menu option:<br/>
 *  "ServerChangeFragment.show(getFragmentManager());"</li>
 * </ol>
 *
 */
public class ServerChangeFragment extends DialogFragment {

    private static final String TAG = "ServerChangeFragment";

    /**
     * Stays null until a row is tapped.
     */
    private String newServerUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Change the Server URL");
        View result = inflater.inflate(R.layout.change_server_fragment, container, false);
        ListView listView = (ListView) result.findViewById(R.id.server_list_view);
        Button changeButton = (Button) result.findViewById(R.id.server_list_ok);
        TextView textView = (TextView) result.findViewById(R.id.server_current);
        List<String> serverList = ServerApiManager.getServerList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity().getApplicationContext(), android.R.layout.simple_list_item_single_choice, serverList);
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter holds the server list strings, so the cast always holds.
                    newServerUrl = (String) parent.getItemAtPosition(position);
                    Log.d("Server selected: " + newServerUrl);
                }
            });
        }
        if (changeButton != null) {
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comparison is against getDiscoveryUrl(), which returns "Unknown" when no
                    // URL is set.
                    if (getDiscoveryUrl().equals(newServerUrl)) {
                        Toast.makeText(getActivity(), "Server already selected", Toast.LENGTH_SHORT).show();
                    } else {
                        // The new URL is only stored here. The toast asks for a process restart
                        // before it is used.
                        Settings.setSharedPrefsString("server-url", newServerUrl);
                        Toast.makeText(getActivity(), "Please, kill application process and restart",
                                Toast.LENGTH_SHORT).show();
                        // The dialog closes only after a change. Picking the current server leaves
                        // it open.
                        getDialog().dismiss();
                    }
                }
            });
        }
        if (textView != null) {
            textView.setText("Current: " + getDiscoveryUrl());
        }
        return result;
    }

    /**
     * @param fragmentManager - source manager to create fragment
     */
    public static void show(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // Repeated calls while the dialog is showing are ignored, so dialogs do not stack.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                ServerChangeFragment placeMeFrag = ServerChangeFragment.newInstance();
                placeMeFrag.show(fragmentManager, TAG);
            }
        }
    }

    /**
     * @return instance fragment
     */
    private static ServerChangeFragment newInstance() {
        return new ServerChangeFragment();
    }

    /**
     * @return used Server Url
     */
    private String getDiscoveryUrl() {
        String result = ServerApiManager.getDiscoveryUrl();
        if (TextUtils.isEmpty(result)) {
            result = "Unknown";
        }
        return result;
    }
}

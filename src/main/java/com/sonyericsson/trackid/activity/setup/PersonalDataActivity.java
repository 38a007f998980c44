/*
 * Shows a read-only list of the personal data the app uses, one row per item with an icon and a
 * text. onCreate builds one map per item from the two parallel resource arrays and binds the maps
 * through a SimpleAdapter to the row layout. The close handler finishes the activity.
 */
package com.sonyericsson.trackid.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The personal data activity tells the user what personal information
 * will be shared and what it is used for
 */
public class PersonalDataActivity extends Activity {

    /**
     * Keys shared by every row map and by the adapter's from array; the order of from must match
     * the order of the target view ids passed to the adapter.
     */
    public static final String ICON = "icon";
    public static final String TXT = "txt";

    /**
     * Parallel to permissionText, where index i of both arrays describes one row; the loop is
     * bounded by this array, so a shorter permissionText would throw
     * ArrayIndexOutOfBoundsException.
     */
    int[] permissionIcons = {
            R.drawable.ic_perm_identity_grey600_18dp,
            R.drawable.ic_mic_grey600_18dp,
            R.drawable.ic_phone_android_grey600_18dp,
            R.drawable.ic_signal_wifi_4_bar_grey600_18dp,
            R.drawable.ic_room_grey600_18dp
    };

    int[] permissionText = {
            R.string.personal_data_identity,
            R.string.personal_data_microphone,
            R.string.personal_data_device_id,
            R.string.personal_data_wifi,
            R.string.personal_data_location
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);

        // Leaves the window with an empty title.
        setTitle("");

        List<HashMap<String, String>> aList = new ArrayList<>();
        for (int i = 0; i < permissionIcons.length; i++) {
            HashMap<String, String> permissionsHashMap = new HashMap<>();
            // SimpleAdapter binds a string value to an ImageView by reading it as a resource id,
            // so the drawable id is stored as its decimal text.
            permissionsHashMap.put(ICON, Integer.toString(permissionIcons[i]));
            permissionsHashMap.put(TXT, getString(permissionText[i]));
            aList.add(permissionsHashMap);
        }

        String[] from = { ICON, TXT };

        SimpleAdapter adapter = new SimpleAdapter(this, aList,
                R.layout.personal_data_row, from, new int[] { R.id.personal_data_icon,
                R.id.personal_data_text });

        ListView listView = Find.view(this, R.id.personal_data_list);
        listView.setAdapter(adapter);
        // A disabled list keeps the rows from reacting to taps.
        listView.setEnabled(false);
    }

    /**
     * Click handler that closes the personal data view.
     */
    public void onCloseDialog(View view) {
        finish();
    }
}

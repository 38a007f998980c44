/*
 * Builds a fixed list of four usage tips and shows them in an EndlessGallery through an inline
 * BaseAdapter that inflates one list item per position. When the gallery reports a new selected
 * position through onSelectedItemChanged, the page indicator moves to that index. getAccentColor
 * supplies the title color and the value formatted into the HTML descriptions. It tries two theme
 * color names from another package and falls back to holo light blue. fillUsageTipsItems runs in
 * onCreate before the adapter is attached, so getCount already reports every item when the gallery
 * first asks.
 */
package com.velnenor.trackid.extension.preference;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackid.extension.utils.TrackIdExtensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TrackIDPreferenceActivity class handles the preference screen.
 * Contains an EndlessGallery showing the usage tips.
 */
public class TrackIDPreferenceActivity extends Activity implements EndlessGallery.ScrollListener {

    private static final String DEF_TYPE_COLOR = "color";
    /**
     * Package and resource type passed to getIdentifier when looking up the accent color; the
     * light variant name is tried before the other one.
     */
    private static final String DEF_PACKAGE = "com.sonyericsson.uxp";
    private static final String SEMC_THEME_COLOR = "semc_theme_accent_color";
    private static final String SOMC_THEME_COLOR_LIGHT = "somc_theme_accent_color_light";
    // Empty text can be set for the items that don't need to have the some text set
    private static final String EMPTY_TEXT = "";
    // Contains the items with the preference screen information
    public List<UsageTipsItem> mUsageTipsItems = new ArrayList<UsageTipsItem>();

    public EndlessGallery mEndlessGallery;
    public CustomIndicator mCustomIndicator;

    // BaseAdapter that creates the list items used by the EndlessGallery
    public BaseAdapter mUsageTipsAdapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mUsageTipsItems.get(position);
        }

        @Override
        public int getCount() {
            return mUsageTipsItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View usageTipsRootView;
            // Each call inflates a new view and ignores convertView, so every field set below
            // starts from the layout's defaults.
            usageTipsRootView = inflater.inflate(R.layout.eugene_preferences_landscape_listitem,
                    null);
            // The first item is treated differently. Due to it's different screen arrangement
            if (position == 0) {
                // The description is used as a format string with the accent color int as its
                // argument, and the result is then parsed as HTML. Any format specifiers in the
                // string receive that color value.
                String screenDescriptionTmp =
                        String.format(mUsageTipsItems.get(position).getScreenDescriptionText(), getAccentColor());
                TextView screenDescription = (TextView) usageTipsRootView
                        .findViewById(R.id.preference_portrait_tap_info);
                screenDescription.setTextColor(getResources().getColor(
                        R.color.almost_black_text_preferences));
                screenDescription.setText(Html.fromHtml(screenDescriptionTmp),
                        TextView.BufferType.SPANNABLE);
            } else {
                // The other positions show the screen description as plain text. They format only
                // the tap description with the accent color and parse it as HTML.
                TextView screenDescription = (TextView) usageTipsRootView
                        .findViewById(R.id.preference_description_info);
                screenDescription.setText(mUsageTipsItems.get(position).getScreenDescriptionText());
                screenDescription.setTextColor(getResources().getColor(
                        R.color.almost_black_text_preferences));
                String tapDescriptionTmp =
                        String.format(mUsageTipsItems.get(position).getTapDescriptionText(), getAccentColor());
                TextView tapDescription = (TextView) usageTipsRootView
                        .findViewById(R.id.preference_landscape_tap_info);
                tapDescription.setText(Html.fromHtml(tapDescriptionTmp),
                        TextView.BufferType.SPANNABLE);
                tapDescription.setTextColor(getResources().getColor(
                        R.color.almost_black_text_preferences));
            }
            ImageView icon = (ImageView) usageTipsRootView.findViewById(R.id.preference_icon_info);
            icon.setImageResource(mUsageTipsItems.get(position).getDrawableResourceId());
            TextView title = (TextView) usageTipsRootView.findViewById(R.id.preference_title_info);
            title.setText(mUsageTipsItems.get(position).getTitleText());
            // The title always takes the accent color, so it follows the same lookup and fallback
            // as the formatted descriptions.
            title.setTextColor(getAccentColor());
            return usageTipsRootView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eugene_preferences_layout);

        // Must precede setAdapter so the adapter's count and items are in place when the gallery
        // first lays out.
        fillUsageTipsItems();

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mEndlessGallery = (EndlessGallery) findViewById(R.id.preference_endlessgallery);
        mEndlessGallery.setScrollListener(this);
        mEndlessGallery.setAdapter(mUsageTipsAdapter);

        mCustomIndicator = (CustomIndicator) findViewById(R.id.preference_page_indicator);
        // The OK result is set at creation, so the caller receives it however the screen is later
        // closed, unless it is changed afterwards.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home (up) button closes the screen. Every item, including home, is still passed to
        // onOptionsItemSelected, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectedItemChanged(int selectedPosition) {
        // Keeps the indicator in step with the gallery by forwarding the selected position
        // unchanged.
        mCustomIndicator.setIndex(selectedPosition);
    }

    /**
     * This method will fill mUsageTipsItems with the information to display in the preference
     * screen.
     */
    public void fillUsageTipsItems() {

        // Insertion order fixes each tip's gallery position. The first tip gets EMPTY_TEXT because
        // getView never reads tap text at position 0.
        mUsageTipsItems.add(new UsageTipsItem(
                R.drawable.preferences_home,
                getString(R.string.ti_extension_preference_howto_home_title_text),
                getString(R.string.ti_extension_preference_howto_home_description_text),
                EMPTY_TEXT));

        mUsageTipsItems.add(new UsageTipsItem(
                R.drawable.preferences_match_1tap,
                getString(R.string.ti_extension_preference_howto_match_title_text),
                getString(R.string.ti_extension_preference_howto_match_description_text),
                getString(R.string.ti_extension_preference_howto_one_tap_text)));

        mUsageTipsItems.add(new UsageTipsItem(
                R.drawable.preferences_nomatch,
                getString(R.string.ti_extension_preference_howto_nomatch_title_text),
                getString(R.string.ti_extension_preference_howto_nomatch_description_text),
                getString(R.string.ti_extension_preference_howto_one_tap_text)));

        mUsageTipsItems.add(new UsageTipsItem(
                R.drawable.preferences_terms_conditions,
                getString(R.string.ti_extension_preference_accept_terms_title_text),
                getString(R.string.ti_extension_preference_accept_terms_description_text),
                getString(R.string.ti_extension_preference_howto_one_tap_text)));
    }

    /**
     * Method for retrieving the accent color set on the device.
     *
     * @return A Color
     */
    public static int getAccentColor() {
        // Default kept when neither theme color can be resolved.
        int color = TrackIdApplication.getAppContext().getResources().
                getColor(android.R.color.holo_blue_light);

        try {
            // getIdentifier returns 0 when the name is not found, and getColor(0) then throws
            // NotFoundException, which moves control to the second name.
            int colorResId = TrackIdApplication.getAppContext().getResources().getIdentifier(
                    SOMC_THEME_COLOR_LIGHT, DEF_TYPE_COLOR, DEF_PACKAGE);
            color = TrackIdApplication.getAppContext().getResources().getColor(colorResId);
        } catch (Resources.NotFoundException e) {
            try {
                int colorResId = TrackIdApplication.getAppContext().getResources().getIdentifier(
                        SEMC_THEME_COLOR, DEF_TYPE_COLOR, DEF_PACKAGE);
                color = TrackIdApplication.getAppContext().getResources().getColor(colorResId);
            } catch (Resources.NotFoundException e2) {
                // Both lookups failed, so the holo light blue default set above is returned.
                Log.d(TrackIdExtensionUtils.EXTENSION_LOG_TAG,
                        "Exception when trying to get color from resources: ", e2);
            }
        }

        return color;
    }
}

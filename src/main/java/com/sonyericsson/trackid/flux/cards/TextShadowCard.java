/*
 * Sets the card's background image and a text shadow on its title and description from the JSON
 * data and page config, on the first bind and again on each update.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.cards.bind.ImageBinder;
import com.sonyericsson.trackid.flux.cards.bind.TextBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Find;

import org.json.JSONObject;

/**
 * A card that sets transparent shadow behind text.
 */
public class TextShadowCard extends GenericCard {

    private TextView mTitle;
    private TextView mDescription;

    public TextShadowCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup parent, int viewType) {
        // Title and description are looked up once, after the layout exists, so bind and update
        // only work after inflateView.
        super.inflateView(parent, viewType);
        mTitle = (TextView) Find.view(this, R.id.title);
        mDescription = (TextView) Find.view(this, R.id.description);
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        super.bind(context, config, data);
        // Calls the private three-argument bind; false marks a first bind and not an update.
        bind(config, data, false);
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
        super.update(context, config, data);
        bind(config, data, true);
    }

    private void bind(PageConfig config, JSONObject data, boolean update) {
        // Only ImageBinder receives the update flag, so the shadows are set the same way on bind
        // and on update.
        ImageBinder.bindBackground(this, data, null, update);
        TextBinder.setTextShadow(mTitle, data, config);
        TextBinder.setTextShadow(mDescription, data, config);
    }

    @Override
    public void unbind() {
        super.unbind();
    }
}

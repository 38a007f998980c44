/*
 * Image view for one rating star that switches between a filled drawable and an outline drawable,
 * logging each change; Rating calls turnOn or turnOff on every star after a click.
 */
package com.sonyericsson.trackid.rating;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.util.Log;

public class StarView extends ImageView {

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void turnOn() {
        Log.i("turnOn");
        setImageResource(R.drawable.rating_star_full);
    }

    public void turnOff() {
        Log.i("turnOff");
        setImageResource(R.drawable.rating_star_outline);
    }
}

/*
 * Builds a compound button by inflating a layout into itself, then filling its text and image
 * children from XML attributes. Both constructors delegate to init, which reads the attributes
 * once.
 */
package com.sonyericsson.trackid.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;

public class ConnectButton extends FrameLayout {
    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ConnectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.connect_button, this);

        TextView mTextView = (TextView) findViewById(R.id.text);
        ImageView mImageView = (ImageView) findViewById(R.id.image);

        // Default style attribute and resource are both 0, so values come only from the XML
        // attributes and the theme.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ConnectButton, 0, 0);

        try {

            // Index 1 of the ConnectButton styleable holds the text
            String textViewTextString = array.getString(R.styleable.ConnectButton_connect_button_text);
            // An absent attribute yields null here, which leaves the text empty.
            mTextView.setText(textViewTextString);

            // Index 0 of the ConnectButton styleable holds the image
            Drawable imageViewDrawable = array.getDrawable(R.styleable.ConnectButton_connect_button_image);
            // A missing drawable attribute yields null, clearing the image.
            mImageView.setImageDrawable(imageViewDrawable);

        } finally {
            // Recycling in finally returns the TypedArray even if a lookup throws.
            array.recycle();
        }
    }
}

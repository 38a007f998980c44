/*
 * A footer row that shows a provider image. The constructor inflates the layout, keeps its image
 * view and sizes itself to full width and content height. bind swaps in a specific drawable for
 * one provider name only.
 */
package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;

/**
 * A footer view showing the image of a content provider.
 */
public class ProviderFooterView extends FrameLayout {
    private ImageView mImage;

    public ProviderFooterView(Context context) {
        super(context);
        View view = inflate(context, R.layout.provider_footer, this);
        mImage = Find.view(view, R.id.image);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(ListViewData listViewData) {
        if (listViewData.object != null && listViewData.object instanceof String) {
            String provider = (String)listViewData.object;
            // The match ignores case. Any other string, or an object that is not a string, leaves
            // the image the view already shows.
            if ("filtr".equalsIgnoreCase(provider)) {
                mImage.setImageDrawable(Res.drawable(R.drawable.filtr_footer));
            }
        }
    }
}

/*
 * Shows an artist's name, biography text and blurred artwork from the intent extras "artist_name",
 * "artist_text" and "url". A cached bitmap is blurred and shown at once; otherwise a
 * BiographyArtworkTask is started and cancelled in onDestroy. On tablets the header, name and text
 * are right-aligned. The Up button in the action bar closes the screen.
 */
package com.sonyericsson.trackid.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.common.AppConfig;
import com.sonyericsson.trackid.model.android.support.graphics.BitmapUtils;
import com.sonyericsson.trackid.model.android.support.image.ImageLoader;
import com.sonyericsson.trackid.model.net.web.util.UrlUtils;
import com.sonyericsson.trackid.utils.ScreenUtils;

import java.util.concurrent.RejectedExecutionException;

public class BiographyActivity extends Activity {

    /**
     * Null unless the artwork was not cached and a task was started.
     */
    private BiographyArtworkTask mArtworkTask;
    Resources mResources;
    private boolean mIsTablet = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        ScreenUtils.getInstance().applyTheme(this);
        super.onCreate(savedInstanceState);

        if(!ScreenUtils.hasActionBar()) {
             // requestWindowFeature must be called before setContentView.
             requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
             ActionBar bar = getActionBar();
            bar.setDisplayHomeAsUpEnabled(true);    
        }
        
        setContentView( R.layout.biography );

        RelativeLayout artistImageRoot = (RelativeLayout)findViewById(R.id.artist_bio_root);

        if (artistImageRoot != null) {
			artistImageRoot.setBackgroundResource(R.drawable.ics_bg);
        	}
        mIsTablet = AppConfig.isTablet();
                
        mResources = getResources();
        /* Set the upper-case "Artist info" title */
        TextView artistInfoHeader = (TextView)findViewById(R.id.artist_header);
        artistInfoHeader.setText(getString(R.string.ti_textview_artistinfo_title_txt).toUpperCase());
        artistInfoHeader.setTextColor(ScreenUtils.getAccentColor(this));
            
        // All three extras are read as strings; a missing one gives null.
        String artistName = getIntent().getStringExtra("artist_name");
        String artistText = getIntent().getStringExtra("artist_text");
        String artistImageUrl = getIntent().getStringExtra("url");

        final TextView nameTextView = (TextView)findViewById( R.id.artist_name_tv );
        nameTextView.setText(artistName);
        
        final TextView textView = (TextView)findViewById( R.id.ai_biography_info );
        textView.setText(artistText);
        // Registered for every launch.
        AppConfig.getInstance().registerScrollView((ScrollView)findViewById(R.id.scrollview_sv));
        
        // Right alignment applies to tablets only; phones keep the layout's gravity.
        if(mIsTablet) {
            nameTextView.setGravity(Gravity.RIGHT);
            artistInfoHeader.setGravity(Gravity.RIGHT);
            textView.setGravity(Gravity.RIGHT);
        } 
        
        /*
         * Artwork
         */
        final ImageView artistImage = (ImageView)findViewById( R.id.ai_header_image );
        // An empty URL skips the artwork, so the header image stays as the layout sets it.
        if ( UrlUtils.isEmpty(artistImageUrl) == false ) {
                ImageLoader artworkLoader = ImageLoader.getInstance(getApplicationContext());
                Bitmap artworkImage = artworkLoader.getCachedBitmap(artistImageUrl);
                if(artworkImage != null){
                    // Only the blurred copy is shown here, unlike the artist page, which shows the
                    // sharp image as well.
                    final Bitmap headerblur = BitmapUtils.blur(artworkImage);
                    artistImage.setImageBitmap(headerblur);
                    // The alpha comes from the same integer resource the artist page uses.
                    artistImage.setAlpha(mResources.getInteger(R.integer.trackid_header_artist_alpha));
                }  else {
                    String ArtworkUrl = artistImageUrl;
                    try {
                        // If the executor rejects the task, the exception is ignored and the
                        // header keeps no artwork.
                        mArtworkTask = new BiographyArtworkTask(this);
                        mArtworkTask.execute(ArtworkUrl);
                    } catch (RejectedExecutionException e) {
                        /* Ignored: the executor may reject the task when its queue is full. */
                    }
                }
        }
    }
	
    
    /**
	 * This method handles selection in the action bar
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// finish activity on ActionBar's Up button press
        if(item.getItemId() == android.R.id.home) {
		  // Up closes this screen; the item still reaches the superclass.
		  finish();
        } 
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mArtworkTask != null) {
            // cancel(true) may interrupt a running download when the screen is destroyed.
            mArtworkTask.cancel(true);
        }
    }
}

/*
 * Builds an artist page from ArtistManager's current ArtistInfo: a name header, artwork with a
 * blurred background copy, the biography, a top tracks list, a discography expandable list and an
 * ad frame. onCreate finishes early when there is no model or no artist info. Artwork comes from
 * the image cache when it can; otherwise the image stays hidden, mNoArtwork is set and an
 * ArtworkLoadTask is started. layoutBiography turns the bitmap's size into mSpanLines and
 * mSpanMargin, which setBiography then prefers over the device-type resource values. The paused
 * flag is static, so all instances share it.
 */
package com.sonyericsson.trackid.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.adapter.DiscographyAdapter;
import com.sonyericsson.trackid.adapter.TopTracksAdapter;
import com.sonyericsson.trackid.artist.ArtistManager;
import com.sonyericsson.trackid.common.Analytics;
import com.sonyericsson.trackid.common.AppConfig;
import com.sonyericsson.trackid.model.android.ModelProvider;
import com.sonyericsson.trackid.model.android.support.ads.AdsFrame;
import com.sonyericsson.trackid.model.android.support.graphics.BitmapUtils;
import com.sonyericsson.trackid.model.android.support.image.ImageLoader;
import com.sonyericsson.trackid.model.cleanup.ViewCleaner;
import com.sonyericsson.trackid.model.entity.Artwork;
import com.sonyericsson.trackid.model.entity.Track;
import com.sonyericsson.trackid.model.entity.ads.AdType;
import com.sonyericsson.trackid.model.entity.artist.ArtistInfo;
import com.sonyericsson.trackid.model.net.web.util.UrlUtils;
import com.sonyericsson.trackid.utils.ScreenUtils;
import com.sonyericsson.trackid.utils.ScrollListener;
import com.sonyericsson.trackid.view.overlay.OverlayView;
import com.sonyericsson.trackid.widget.WrapExpandableListView;
import com.sonyericsson.trackid.widget.WrapListView;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ArtistInfoActivity extends BaseActivity implements ScrollListener {
    /**
     * Shared by every instance; onPause sets it and onResume clears it through setPaused.
     */
    private static boolean paused = false;
    private String mArtistId;
    ArtistInfo mArtistInfo;
    ArtistManager mArtistManager;
    private List mTopTracks;
    private List mDiscography;
    String mBiography;
    private ArtworkLoadTask mArtworkTask;
    
    String mArtistName;
    ScrollView mScrollView;
    boolean mExpanded;
    String mArtworkUrl;
    /**
     * Set in onCreate before the biography is laid out; layoutBiography and setBiography both read
     * integer resources from it.
     */
    Resources mResources = null;
    /**
     * Indent line count and left margin for IndentSpan. They stay 0 until layoutBiography derives
     * them from a bitmap.
     */
    int mSpanLines = 0;
    int mSpanMargin = 0;
    /**
     * Character limit for tablet biography text; longer text is cut to 150 characters plus "
     * ....".
     */
    int mMaxLength = 150;
    /**
     * True when no artwork is shown yet. setBiography then uses mSpanLines and mSpanMargin even
     * when they are 0 (no indent), and hides the header if there is no biography either.
     */
    boolean mNoArtwork = false;
    SpannableString mSpannableText = null;
    private AdsFrame mAdController;
    boolean mIsTablet = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the layout is
        // inflated with it.
        ScreenUtils.getInstance().applyTheme(this);
        super.onCreate(savedInstanceState);

        if(!ScreenUtils.hasActionBar()) {
             // requestWindowFeature must be called before setContentView, or the framework throws.
             requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
             ActionBar bar = getActionBar();
            bar.setDisplayHomeAsUpEnabled(true);    
        }
        
        setContentView( R.layout.artist_info );
        
        RelativeLayout artistInfoRoot = (RelativeLayout)findViewById(R.id.artist_info_root);
 
		if (artistInfoRoot != null) {
			artistInfoRoot.setBackgroundResource(R.drawable.ics_bg);
		}
         
        mIsTablet = AppConfig.isTablet();
        // Registered before the model check, so this happens even when the activity finishes right
        // away.
        AppConfig.getInstance().registerScrollView((ScrollView)findViewById(R.id.scrollview_sv));        
        
        // Get the model instance, activity must not be launched if no model is
        // available
        boolean models = ModelProvider.getInstance().hasModel();
        // With no model there is nothing to show, so the activity finishes before any view is
        // filled in.
        if(!models) {
            finish();
            return;
        }
        
        
        /* Set the upper-case "Artist info" title */
        TextView artistInfoHeader = (TextView)findViewById(R.id.artist_header);
        artistInfoHeader.setText(getString(R.string.ti_textview_artistinfo_title_txt).toUpperCase());
        artistInfoHeader.setTextColor(ScreenUtils.getAccentColor(this));
        /* Get the arguments from the intent (artist id and name) */
        mArtistId = getIntent().getStringExtra("artist.info.id");
        // Either extra may be missing, which gives null; the name view then shows no text.
        mArtistName = getIntent().getStringExtra("artist.info.name");
        
        /* Get the full artist info from the (current) artist manager */
        mArtistManager = ArtistManager.getInstance();
        mArtistInfo = null;
        if(mArtistManager!=null)
            mArtistInfo = mArtistManager.getArtistInfo();
        
        mResources = getResources();
        
        final String TAG_ARTIST_ID = "ARTIST_ID=" + mArtistId;
        final String TAG_ARTIST_NAME = "ARTIST_NAME=" + mArtistName;

        /* Set artist name */
        final TextView nameTextView = (TextView)findViewById( R.id.artist_name_tv );
        // The name is set before the artist-info check, so it is in place even if the activity
        // finishes below.
        nameTextView.setText(mArtistName);

        /* Without artist info there is nothing to show */
        if( mArtistManager == null ||
                mArtistInfo == null )  {
            // Nothing is shown without artist info, so the activity finishes before any artwork or
            // list work starts.
            finish();
            return;
        }

        mBiography = mArtistInfo.getBiography();
        /*
         * Preserve newline character only for Xlarge screens
         */
        if(mBiography != null && !ScreenUtils.isXLargeScreen() && mBiography.contains("\n")) {
        	mBiography = mBiography.replace("\n", " ");
        }
        mTopTracks = mArtistInfo.getTopTracks();
        mDiscography = mArtistInfo.getDiscography();
        
        final ImageView artistImage = (ImageView)findViewById( R.id.artist_image_header );
        final ImageView artistImageBackground = (ImageView)findViewById( R.id.ai_header_image );
        
        // Empty means no artwork; the check below treats it as such.
        mArtworkUrl = "";
        /* Set the artist image */
        if(mArtistManager != null && mArtistInfo != null) {
            final Artwork artwork = mArtistInfo.getArtwork();
            // The artist's own artwork wins when its URL is valid; otherwise the artwork of the
            // Track passed as extra "trackitem" is tried.
            if (artwork != null && UrlUtils.isValid(artwork.getUrl())) {
                mArtworkUrl = artwork.getUrl();
            } else {
                // A missing extras bundle, track or artwork gives a NullPointerException somewhere
                // in the chain, and that falls back to an empty URL.
                try {
                    Intent intent = getIntent();
                    Track trackFolderItem = (Track) intent.getExtras().get("trackitem");
                    mArtworkUrl = trackFolderItem.getArtwork().getUrl();
                } catch (NullPointerException ne) {
                	mArtworkUrl = "";
                }
            }
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("Artwork URL: ");
        builder.append( mArtworkUrl );
        
        // No URL means no image at all: the image view is removed from layout and mNoArtwork
        // drives the biography layout.
        if (UrlUtils.isEmpty(mArtworkUrl)) {
            mNoArtwork = true;
            artistImage.setVisibility(View.GONE);
        } else {
            ImageLoader artworkLoader = ImageLoader.getInstance(getApplicationContext());
            Bitmap artworkImage = artworkLoader.getCachedBitmap(mArtworkUrl);
            // Cache hit: the indent is computed from the bitmap before setBiography runs, so
            // layoutBiography acts on the views' initial visibility from the layout.
            if (artworkImage != null) {          
                layoutBiography(artworkImage);
                artistImage.setImageBitmap(artworkImage);
                Bitmap headerblur = BitmapUtils.blur(artworkImage);
                artistImageBackground.setImageBitmap(headerblur); 
                // The blurred copy fills the header background at the alpha given by a resource
                // integer, while the sharp image sits on top.
                artistImageBackground.setAlpha(mResources.getInteger(R.integer.trackid_header_artist_alpha));
            } else {
                // Cache miss: the image stays hidden and mNoArtwork is true until the background
                // task finishes.
                artistImage.setVisibility(View.GONE);
                mNoArtwork = true;
                String ArtworkUrl = mArtworkUrl;
                try {
                    mArtworkTask = new ArtworkLoadTask(this);
                    mArtworkTask.execute(ArtworkUrl);
                } catch (RejectedExecutionException e) {
                    /* Ignored: the executor may reject the task when its queue is full. */
                }
            }
        }
        
        mScrollView = (ScrollView)findViewById( R.id.scrollview_sv );
        mExpanded = false;
        
        /*
         * Set Biography
         */
        if(mTopTracks!=null && !mTopTracks.isEmpty() || mDiscography != null && !mDiscography.isEmpty()) {
        	setBiography(mBiography, false);
        } else {
        	setBiography(mBiography, true);
        }

        /*
         * Top tracks
         */
        final List topTracksList = mTopTracks;
        final RelativeLayout rlTopTracks = (RelativeLayout)findViewById( R.id.toptracksLayout );
        // The top tracks section is shown only when the list has entries; otherwise its whole
        // layout is removed.
        if(topTracksList!=null && !topTracksList.isEmpty()){
            final WrapListView topTracksListView = (WrapListView)findViewById( R.id.ai_toptracks_lv );
            final TopTracksAdapter adapter = new TopTracksAdapter(this);
            adapter.setItems(topTracksList);
            topTracksListView.setAdapter(adapter);
            topTracksListView.setDividerHeight(0);
            // The listener gets the adapter so it can look up the tapped item.
            topTracksListView.setOnItemClickListener(new TopTrackClickListener(this, adapter));
            rlTopTracks.setVisibility(View.VISIBLE);
            
            final TextView artistInfoTopTrack = ( TextView )findViewById( R.id.ai_toptracks_tv );
            artistInfoTopTrack.setText( getString( R.string.ti_listheader_toptracks_txt ).toUpperCase() );
            artistInfoTopTrack.setTextColor( ScreenUtils.getAccentColor(this) );
        } else {
            rlTopTracks.setVisibility(View.GONE);
        }
        
        final List discographyList = mDiscography;
        final RelativeLayout rlDiscography = (RelativeLayout)findViewById( R.id.discographyLayout );

        /*
         * set Discography
         */
        if(discographyList!=null && !discographyList.isEmpty()) {
            StringBuilder builderNumber = new StringBuilder();
            builderNumber.append("Size of Discography: ");
            builderNumber.append( discographyList.size() );
            
            // When a discography is present, the top tracks layout gets 10 px side padding.
            final RelativeLayout rlTopTracksTest = (RelativeLayout)findViewById( R.id.toptracksLayout );
            if(rlTopTracksTest != null)
                rlTopTracksTest.setPadding(10,0,10,0);
            
            final WrapExpandableListView discographyListView =
                (WrapExpandableListView)findViewById( R.id.ai_discography_elv );
            
            Context context = getApplicationContext();
            View footer = findViewById(R.id.artist_image_header);
            // The adapter is given the application context, not the activity.
            final DiscographyAdapter discography = new DiscographyAdapter(context) ;
            
            discography.setItems(discographyList);
            
            discographyListView.setAdapter(discography);
            // Only child rows respond to taps; the listener looks items up through the adapter.
            discographyListView.setOnChildClickListener(new DiscographyClickListener(this, discography));
            rlDiscography.setVisibility(View.VISIBLE);

            final TextView artistInfoDiscography = ( TextView )findViewById( R.id.ai_discography_tv );
            artistInfoDiscography.setText(getString( R.string.ti_listheader_discography_txt ).toUpperCase() );
            artistInfoDiscography.setTextColor( ScreenUtils.getAccentColor(this) );
        } else {
            rlDiscography.setVisibility(View.GONE);
        }
        
        // Starts the page at the top once all sections are filled in.
        scrollTo(0, 0);
        
        // Advertisement set up
        final View advertisementFrame = findViewById( R.id.advertisement_frame );
    
        // The ad frame is bound to this activity and released in onDestroy.
        mAdController = new AdsFrame(this, advertisementFrame);
        mAdController.attach(this);
        mAdController.load(AdType.ARTIST_INFO, false);
    }
    
    /**
     * This method sets up the biography text. The bitmap's height and width are used
     * to set the indent for the text shown next to the image.
     * @param result the artist image
     */
    private void layoutBiography(Bitmap result) {
    	// Does nothing without both a biography and a bitmap. It writes mSpanLines and
    	// mSpanMargin, which setBiography reads later.
    	if(mBiography != null && result != null) {
	    	int bitmapHeight = result.getHeight();
	        int bitmapWidth = result.getWidth();
	        int mimic = mResources.getInteger(R.integer.ai_lines_per_pixel);
	        
	        /*
	         * Calculating no of lines dynamically from the image height
	         */
	        int noOfLines = bitmapHeight/(ScreenUtils.isCustomDevice() && !ScreenUtils.isVanillaDevice() ? mimic :  mResources.getInteger(R.integer.ai_lines_per_pixel_vanila));
	       	mSpanLines = noOfLines; 
	       	
	       	// The text is pushed right by the image width plus a margin; for example, width 200
	       	// plus a margin of 12 gives 212.
	       	mSpanMargin = bitmapWidth + (int)mResources.getInteger(R.integer.ai_margin);
	       	
	       	TextView expanded = (TextView)findViewById( R.id.ai_biography_info_tv_expanded );
	       	TextView collapsed = (TextView)findViewById(R.id.ai_biography_info_tv);
	       	
	       	// Only the visible view is filled: the expanded view first, else the collapsed one.
	       	if(expanded!= null && expanded.getVisibility() == View.VISIBLE) {
	       		
	       		if(mIsTablet) {
	       			/*
	       			 * For tablets
	       			 */
	                int textLength = mBiography.length();
	                String shortText;
	                // Shorter than 150 characters shows the whole text; for example, a
	                // 400-character text shows its first 150 characters plus " ....".
	                if(textLength < mMaxLength) {
	                	shortText = mBiography.substring(0, textLength);
	                } else {
	                	shortText = mBiography.substring(0,mMaxLength).concat(" ....");
	                }
	                expanded.setText(shortText);
	            } else {
	            	/*
	            	 * For mobile phones
	            	 */
	       		mSpannableText = new SpannableString(mBiography);        
		        // Phones indent the whole text with the computed lines and margin so it flows
		        // beside the image.
		        mSpannableText.setSpan(new IndentSpan(mSpanLines,mSpanMargin), 0, mSpannableText.length(), 0);
		        expanded.setText(mSpannableText);
	            }
	       	} else if(collapsed != null && collapsed.getVisibility() == View.VISIBLE && mBiography.length() > 0) {
	       		
	       		int span_string_lines = mResources.getInteger(R.integer.ai_span_string_lines);
                        
                // A text shorter than the resource limit loses its last character before " ...."
                // is added; a longer one is cut to the limit.
                if(mBiography.length() < span_string_lines) {
                	mSpannableText = new SpannableString(mBiography.substring(0, mBiography.length()-1).concat(" ...."));
                } else { 
                	mSpannableText = new SpannableString(mBiography.substring(0,span_string_lines).concat(" ...."));
                }
		        
	       		if(mIsTablet) {
	       			/*
	       			 * For tablets
	       			 */
	                int textLength = mBiography.length();
	                String shortText;
	                if(textLength < mMaxLength) {
	                	// Tablets show plain text limited to mMaxLength characters instead of the
	                	// indented span.
	                	shortText = mBiography.substring(0, textLength);
	                } else {
	                	shortText = mBiography.substring(0,mMaxLength).concat(" ....");
	                }
	                collapsed.setText(shortText);
	            } else {
	            	/*
	            	 * For mobile phones
	            	 */
		        mSpannableText.setSpan(new IndentSpan(mSpanLines,mSpanMargin), 0, mSpannableText.length(), 0);
		        collapsed.setText(mSpannableText);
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
		  // The Up button only closes this screen; the item still goes on to the superclass.
		  finish();
        } 
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * This method sets the biography text
     * * @param text: biography text
     * * @param expand: A value for expanding biography text
     */
   private void setBiography(String text, boolean expand) {

        // Expanded mode hides the More button and the collapsed view. The expanded view is shown
        // only for non-empty text.
        if(expand) {
        	findViewById( R.id.moreButtonlayout ).setVisibility(View.GONE);
            findViewById( R.id.ai_biography_info_tv ).setVisibility(View.GONE);
            if(text!=null && text.length()>0) {
                findViewById( R.id.ai_biography_info_tv_expanded ).setVisibility(View.VISIBLE);		            			              
            } else {
                findViewById( R.id.ai_biography_info_tv_expanded ).setVisibility(View.GONE);
            }
        } else {
        	// With no text there is no More button. The header goes too if there is no artwork,
        	// and no click listener is set.
        	if(text==null || text.length()==0){
        		findViewById( R.id.moreButtonlayout ).setVisibility(View.GONE);
        		
        		if(mNoArtwork)
	        		findViewById( R.id.ai_header ).setVisibility(View.GONE);        		
        		
        		return;
        	}
        	
        	((TextView)findViewById( R.id.ai_biography_more_text)).setText(getString( R.string.ti_textview_more_txt ).toUpperCase() );

            /* Truncate a long biography; hide the "More" button for a short one */          
            int span_string_lines = mResources.getInteger(R.integer.ai_span_string_lines);
            
            // Text longer than the resource limit is cut to it plus " ...."; otherwise the full
            // text fits and the More button is hidden.
            if(span_string_lines < text.length()) {
            	text = text.substring(0,span_string_lines).concat(" ....");
            } else {
                findViewById( R.id.moreButtonlayout ).setVisibility(View.GONE);         
        	}
		       
            /*
             * Indent values depend on the device type; values from the artist image take precedence
             */
    		mSpannableText = new SpannableString(text);
            int spanLines;
            int spanMargin;
            // Default indent values depend on the device type, chosen by the same test
            // layoutBiography uses.
            if((ScreenUtils.isCustomDevice() && !ScreenUtils.isVanillaDevice())) {
            	spanLines = mResources.getInteger(R.integer.ai_span_lines);
            	spanMargin = mResources.getInteger(R.integer.ai_span_margin);
            } else {
            	spanLines = mResources.getInteger(R.integer.ai_span_lines_vanila);
            	spanMargin = mResources.getInteger(R.integer.ai_span_margin_vanila);
            }
            
            // Bitmap-derived values replace the defaults when both are positive. With no artwork
            // they are used even at 0, which removes the indent.
            if((mSpanLines > 0 && mSpanMargin > 0) || mNoArtwork) {
            	spanLines = mSpanLines;
            	spanMargin = mSpanMargin;
            }

            if(mIsTablet) {
    			/*
    			 * For tablets
    			 */
                int textLength = text.length();
                // Tablets cut again to mMaxLength; the text may already end in " ...." from the
                // first cut. A longer text also brings the More button back.
                if(textLength > mMaxLength) {
                	text = text.substring(0,mMaxLength).concat(" ....");
                	findViewById( R.id.moreButtonlayout ).setVisibility(View.VISIBLE);
                } 
                TextView collapsed = (TextView)findViewById( R.id.ai_biography_info_tv );
                collapsed.setText(text);
            } else {
            	/*
            	 * For mobile phones
            	 */
		        mSpannableText.setSpan(new IndentSpan(spanLines,spanMargin), 0, mSpannableText.length(), 0);
		        final TextView collapsed = (TextView)findViewById( R.id.ai_biography_info_tv );
		        collapsed.setText(mSpannableText);
            }

            final View moreButtonlayout = findViewById( R.id.moreButtonlayout );
            // Set only on the non-empty collapsed path; the listener gets this activity.
            moreButtonlayout.setOnClickListener(new MoreClickListener(this));
        }
    
    }
    
    /* 
     * Called when the scroll position has changed; re-applies the current position.
     */
    @Override
    public final void onScrollChanged() {
        // Reads the scroll view's own position and applies it again through scrollTo.
        final int x = mScrollView.getScrollX();
        final int y = mScrollView.getScrollY();
        scrollTo(x, y);
    }

    
    /**
     * Sets the scroll position. The call is posted to the UI thread as it
     * may come from a background thread.
     * @param x the new x position for the scroll
     * @param y the new y position for the scroll
     */
    private void scrollTo(final int x, final int y) {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts to it.
        // mScrollView is read when the runnable runs.
        runOnUiThread(new Runnable() { 
            public void run() {
                mScrollView.scrollTo(x, y);
            } 
        });
    }
    
    @Override
    public void onPause() {
        // Set before super.onPause so that any overlay is dismissed as the screen goes to the
        // background.
        setPaused(true);
        super.onPause();
    }

    /**
     * Using a static variable to check if the activity is paused or not.
     * 
     * @return Returns the value that tells if the activity is paused or not.
     */
    public static boolean isPaused() {
        return paused;
    }

    /**
     * Using a static variable to update if the activity is paused or not.
     * 
     * @param setPause The Boolean value to update the pause.
     */
    public static void setPaused(boolean setPause) {
    	paused = setPause;
        // The overlay is dismissed only when pausing and only if sOverlay has been set; resuming
        // never dismisses it.
        if (sOverlay != null && setPause) {
            OverlayView.dismiss();
        }
    }

    /**
     * Package-visible static; setPaused only checks it for null.
     */
    static OverlayView sOverlay = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad controller is null if onCreate returned before it was built.
        if(mAdController != null)
            mAdController.destroy();
        
        final View artistInfoRoot = (View)findViewById(R.id.artist_info_root);
        // Releases resources held by the whole view tree under the root.
        ViewCleaner.release(artistInfoRoot);
        if (mArtworkTask != null) {
            // cancel(true) may interrupt the artwork download if it is still running.
            mArtworkTask.cancel(true);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        setPaused(false);
        // When the main activity has asked the app to exit, this screen closes on resume instead
        // of logging a page view.
        if(MainActivity.isExitRequested()){
            finish();
        } else {
            /*
             * Track Artist Info page impression
             */
        	Analytics analytics = Analytics.getInstance();
			// Each resume that does not exit logs one "ArtistInfoPage" view.
			analytics.trackPage("ArtistInfoPage",getApplicationContext());
        }
    }
}

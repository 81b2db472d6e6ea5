/*
 * Shows the files listed by the FileManager singleton in a full-screen pager, one zoomable photo
 * or one video thumbnail with a play button per page, with a title such as "3/7". The share and
 * delete buttons first try a Facebook, then an AdMob interstitial, and store the requested action
 * in Ad_id so that the ad's close callback runs it; with no loaded ad the action runs at once.
 * Deleting is two-step: the confirm dialog scrolls to a neighbour page and records deletePos and
 * needReload, and the file is removed once the scroll settles. Back returns the current page as
 * "newPosition".
 */
package com.zalsavex.ultramegazoomhdcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsavex.ultramegazoomhdcamera.utils.FileManager;
import com.startapp.android.publish.ads.banner.Banner;

import hd.dslr.zoomcamera.war.R;
import hd.dslr.zoomcamera.war.ads.War_Const;

import java.io.File;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pager screen whose share, delete and back actions may each pass through an interstitial before
 * they take effect.
 */
public class PhotoViewActivity extends AppCompatActivity
{

    private ViewPager pager;
    private TextView txtTitle;
    private FilePagerAdapter adapter;
    /**
     * The top and bottom bars are always shown or hidden together; toggleViewVisible reads only
     * layBar to decide which way to switch.
     */
    private View layBar, bottomBar;

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Pending action for the interstitial close callbacks: 0 runs share, 1 runs delete, 2 runs
     * nothing because displayInterstitial has already finished the activity.
     */
    private int Ad_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_photo_view);

        // Created even when ads are off, so the null checks in the click listeners pass; it is
        // only loaded inside the ads-active branch below.
        interstitialAd = new InterstitialAd(this, War_Const.FB_INTRESTITIAL_AD_PUB_ID2);

        // Load Interstital Ads - Facebook
        if (War_Const.is_Ads_Active) {
            if (War_Const.is_Ads_Active) {
                interstitialAd.loadAd();
                try {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        // After the ad closes, the action recorded in Ad_id runs, and a new ad is
                        // loaded so the next button press can show one.
                        @Override
                        public void onInterstitialDismissed(Ad ad) {

                            if (Ad_id == 0) {
                                share();
                            } else if (Ad_id == 1) {
                                delete();
                            } else if (Ad_id == 2) {
                            }
                            interstitialAd.loadAd();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                } catch (Exception e) {
                }
            }
        }

        // Load Interstital Ads - Admob
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        if (War_Const.is_Ads_Active) {

            try{


                mInterstitialAd.setAdUnitId(War_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdClosed() {
                    // Same dispatch on Ad_id as the Facebook dismiss callback, so either network
                    // leads to the same action.
                    if (Ad_id == 0) {
                        share();
                    } else if (Ad_id == 1) {
                        delete();
                    } else if (Ad_id == 2) {
                    }

                    // Queues the next AdMob ad right after this one closes.
                    requestNewInterstitial();
                }
            });

                requestNewInterstitial();
            }catch(Exception e){}
        }

        // Banner fallback chain: Facebook first; if it errors, an AdMob banner goes into the same
        // container; if that fails too, the StartApp banner is shown instead.
        if (War_Const.is_Ads_Active == true) {

            AdView adView = new AdView(this, War_Const.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);

            final RelativeLayout adContainer = findViewById(R.id.banner_container);

            adContainer.addView(adView);

            adView.loadAd();

            final Banner startAppBanner = findViewById(R.id.startAppBanner);

            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Fall back to an AdMob banner when the Facebook banner fails
                    final RelativeLayout mAdView = findViewById(R.id.banner_container);

                    com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(PhotoViewActivity.this);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView.setAdUnitId(War_Const.ADMOB_BANNER_PUB_ID);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);
                    // Added to the same container that already holds the failed Facebook view.
                    mAdView.addView(adView);

                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // A loaded AdMob banner replaces the StartApp banner and makes the
                            // container visible again.
                            startAppBanner.hideBanner();
                            mAdView.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            if (War_Const.START_APP_ID != "") {
                                // The StartApp banner takes over and the AdMob container is
                                // hidden.
                                startAppBanner.showBanner();
                                mAdView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A loaded Facebook banner hides the StartApp banner.
                    startAppBanner.hideBanner();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }

        txtTitle = findViewById(R.id.txtTitle);
        layBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);
        findViewById(R.id.btnBack).setOnClickListener(new BackButtonListener());

        pager = findViewById(R.id.viewPager);
        pager.addOnPageChangeListener(new PageChangeListener());
        pager.setAdapter(adapter = new FilePagerAdapter());

        // Start page comes from the "pos" extra and defaults to 0 when the intent has no extras.
        int pos = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            pos = getIntent().getIntExtra("pos", 0);
        }
        // onPageSelected fires only when the page changes, so for pos 0 the title would otherwise
        // stay empty.
        updateTitleText(pos);
        pager.setCurrentItem(pos);

        findViewById(R.id.btnShare).setOnClickListener(new ShareClickListener());
        findViewById(R.id.btnDelete).setOnClickListener(new DeleteClickListener());
    }

    private void updateTitleText(int pos) {
        // One-based page over the live file count, for example pos 2 with 7 files gives "3/7";
        // Locale.US keeps the digits ASCII.
        txtTitle.setText(String.format(Locale.US, "%d/%d", (pos + 1), (FileManager.getInstance().getFilesCount())));
    }

    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The gallery screen receives the page that was showing here; setResult runs before
            // displayInterstitial finishes the activity.
            Intent i = new Intent();
            i.putExtra("newPosition", pager.getCurrentItem());
            setResult(RESULT_OK, i);
            displayInterstitial();
        }
    }

    /**
     * Reads count and paths straight from FileManager on every call, so after a deletion the pager
     * reflects the shorter list once it is notified.
     */
    class FilePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return FileManager.getInstance().getFilesCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String fileUri = FileManager.getInstance().getUriForPosition(position);

            View view;
            // Only names ending in jpg or png are treated as photos; every other file gets the
            // video layout with a play button.
            if (fileUri.endsWith("jpg") || fileUri.endsWith("png")) {
                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(fileUri, photoView);
                // A tap on a photo toggles the bars, while PhotoView keeps its own pinch and zoom.
                photoView.setOnViewTapListener(new PhotoViewTapListener());
                view = photoView;
                container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            } else {
                FrameLayout layout = new FrameLayout(container.getContext());
                view = layout;

                ImageView img = new ImageView(container.getContext());
                ImageView imgPlay = new ImageView(container.getContext());
                imgPlay.setImageResource(R.drawable.ic_play);
                layout.addView(img, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(fileUri, img);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                imgPlay.setLayoutParams(params);
                layout.addView(imgPlay);

                // The tag carries the file path so that the shared PlayVideoListener knows which
                // file to open.
                imgPlay.setTag(FileManager.getInstance().getPath(position));
                imgPlay.setOnClickListener(new PlayVideoListener());
                // Taps anywhere outside the play button toggle the bars.
                layout.setOnClickListener(new PageTapToggleListener());
                container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so no page keeps
            // showing a file that was just deleted.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        class PhotoViewTapListener implements PhotoViewAttacher.OnViewTapListener {
            @Override
            public void onViewTap(View view, float x, float y) {
                toggleViewVisible();
            }
        }

        class PageTapToggleListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                toggleViewVisible();

            }
        }

        class PlayVideoListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    // The authority string must match the app's declared FileProvider; a path
                    // outside its roots throws, and that is caught and logged below, so nothing
                    // plays.
                    Uri videoUri = FileProvider.getUriForFile(PhotoViewActivity.this,
                            "com.zalsavex.ultramegazoomhdcamera.provider",
                            new File((String) v.getTag()));

                    Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                    intent.setDataAndType(videoUri, "video/*");
                    // Lets the receiving player read the content URI without storage permission.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Pending delete, set by DeleteConfirmListener and used exactly once when the pager next
     * becomes idle.
     */
    private int deletePos = 0;
    private boolean needReload = false;

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateTitleText(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch(state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Perform the pending delete once the pager has scrolled away from the item
                    if (needReload) {
                        needReload = false;
                        // Example with 5 files, deleting index 2: the pager has moved to 3; the
                        // list shrinks to 4, and jumping to index 2 shows the file that was at 3.
                        // For the last index, 4, the pager sits at 3 and setCurrentItem(4) is
                        // clamped to 3.
                        deleteFile(deletePos);
                        pager.setCurrentItem(deletePos, false);
                        updateTitleText(pager.getCurrentItem());
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings the bars back after returning from the share chooser, which share hid.
        showBars();
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Set before any ad is shown so that the close callback knows to share.
            Ad_id = 0;
            // Facebook is tried first, then AdMob; with neither loaded, the share happens at once.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                share();
            }
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Marks delete as the action the close callback must run.
            Ad_id = 1;
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                delete();
            }
        }
    }

    private void share(){
        // Hides the bars, which onResume shows again when the user comes back.
        hideBars();

        String path = FileManager.getInstance().getPath(pager.getCurrentItem());
        Uri shareURI = FileProvider.getUriForFile(PhotoViewActivity.this,
                "com.zalsavex.ultramegazoomhdcamera.provider",
                new File(path));
        // The MIME type comes from the same suffix rule the pager uses for photos.
        if (path.endsWith("jpg") || path.endsWith("png")) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, shareURI);

                startActivity(Intent.createChooser(share, "Share Image"));
        }
        else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");

            share.putExtra(Intent.EXTRA_STREAM, shareURI);

                startActivity(Intent.createChooser(share, "Share Video"));
        }
    }

    private void delete(){
        // Defaults to "video"; the word is used in both the dialog title and its message.
        String type = "video";
        String path = FileManager.getInstance().getPath(pager.getCurrentItem());
        if (path.endsWith("jpg") || path.endsWith("png")) {
            type = "photo";
        }
        new AlertDialog.Builder(this)
            .setTitle("Delete " + type)
            .setMessage("Are you sure you want to delete this " + type + "?")
            .setPositiveButton("Yes", new DeleteConfirmListener())
            .setNegativeButton("No", null)
            .show();
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int pos = pager.getCurrentItem();
            // With one file left there is no neighbour to scroll to, so it is deleted right away
            // and the viewer closes.
            if (FileManager.getInstance().getFilesCount() == 1) {
                deleteFile(pos);
                finish();
            }
            else {
                needReload = true;
                deletePos = pos;
                // The last page scrolls back and any other page scrolls forward; the actual delete
                // waits for SCROLL_STATE_IDLE in PageChangeListener.
                if (pos == FileManager.getInstance().getFilesCount() - 1) {
                    pager.setCurrentItem(pos - 1);
                }
                else {
                    pager.setCurrentItem(pos + 1);
                }
            }
        }
    }

    /**
     * Order matters: the path is read before the FileManager entry at pos is removed, because
     * later indexes shift down. setAdapter rebuilds the pager, and the caller then restores the
     * page.
     */
    private void deleteFile(int pos){
        File file = new File(FileManager.getInstance().getPath(pos));
        deleteFromGallery(file);
        file.delete();
        FileManager.getInstance().deleteFile(pos);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void toggleViewVisible() {
        // Flips both bars based only on layBar's current state.
        if (layBar.getVisibility() == View.VISIBLE) {
            hideBars();
        }
        else {
            showBars();
        }
    }

    private void showBars() {
        layBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // White behind the bars, black when they are hidden, for full-screen viewing.
        pager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        layBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        pager.setBackgroundColor(Color.BLACK);
    }

    private void deleteFromGallery(File file) {
        try {
            // Removes the media-store row whose stored path equals the file's absolute path; any
            // failure is only logged, and the file deletion goes ahead.
            getContentResolver().delete(
                    // Same suffix rule as the pager, share and delete dialog use for photos.
                    file.getName().endsWith("jpg") || file.getName().endsWith("png")
                            ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the viewer through a loaded interstitial, if any; the result set by the back button
     * reaches the gallery either way.
     */
    private void displayInterstitial() {
        // Ad_id 2 makes both close callbacks do nothing, since finish runs right below.
        Ad_id = 2;
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        finish();
    }


    private void requestNewInterstitial() {
        // A fresh request is built each time, both at setup and after each ad closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Shows every file known to the shared FileManager as a grid of square thumbnails. Videos get an
 * icon and a formatted duration, and a tap opens PhotoViewActivity with a shared-element
 * transition. onCreate sets up a full-screen window, a banner chain (Facebook, then AdMob, then
 * StartApp) and a grid whose column count depends on display rotation. The scroll position travels
 * through lastFirstVisiblePosition: onSaveInstanceState saves it, onCreate restores it and
 * onResume defaults it. newSharedPos carries the position the viewer returns, from
 * onActivityReenter to SharedPhotoCallback, so the return animation lands on the right cell.
 */
package com.zalsavex.ultramegazoomhdcamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsavex.ultramegazoomhdcamera.utils.FileManager;
import com.zalsavex.ultramegazoomhdcamera.utils.GridSpacingItemDecoration;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import hd.dslr.zoomcamera.war.R;
import hd.dslr.zoomcamera.war.ads.War_Const;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Index of the first fully visible item; -1 means no position is known yet, which makes
     * onResume choose a default near the end of the list.
     */
    private int lastFirstVisiblePosition=-1;
    /**
     * Position reported by the viewer on return, or -1 when no remapping is pending; set in
     * onActivityReenter and consumed once by SharedPhotoCallback.
     */
    private int newSharedPos=-1;
    private static String LASTPOS="lastPos";

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;
    private int screenWidth;
    private GridLayoutManager manager;
    private GalleryAdapter adapter;
    /**
     * One retriever shared by every video bind and released in onDestroy; each bind points it at a
     * new data source before reading metadata.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Grid columns: 3 normally, 5 when the display is rotated 90 or 270 degrees; also divides the
     * screen width to size each cell.
     */
    private int spanCount=3;

    private int Ad_id=0;



    /**
     * Loads an AdMob request into mInterstitialAd, so that field must already hold an instance
     * when this runs.
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature is requested before setContentView, since window features cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_gallery);
        // Measured before the adapter exists, because RegularViewHolder sizes each cell from
        // screenWidth.
        initScreenWidth();


        if (War_Const.is_Ads_Active) {
            // The Facebook banner is tried first; when it loads, onAdLoaded hides the StartApp
            // banner, and only onError moves on to the fallbacks.
            final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, War_Const.FB_BANNER_PUB_ID, AdSize.BANNER_HEIGHT_50);
            final RelativeLayout mAdView = findViewById(R.id.banner_container);
            mAdView.addView(adView);
            adView.loadAd();
            final Banner startAppBanner = findViewById(R.id.startAppBanner);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Fall back to an AdMob banner, then to StartApp if that fails too
                    final RelativeLayout mAdView = findViewById(R.id.banner_container);
                    final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(GalleryActivity.this);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView.setAdUnitId(War_Const.ADMOB_BANNER_PUB_ID);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    mAdView.addView(adView);
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // A successful AdMob load hides the StartApp banner and makes the
                            // container visible again, undoing the GONE set on failure.
                            startAppBanner.hideBanner();
                            mAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // The container gives way to the StartApp banner only when a StartApp
                            // id is configured; otherwise the empty container stays as it is.
                            if (War_Const.START_APP_ID != "") {
                                startAppBanner.showBanner();
                                mAdView.setVisibility(View.GONE);
                            }
                        }
                    });
                }


                @Override
                public void onAdLoaded(Ad ad) {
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


        findViewById(R.id.btnClose).setOnClickListener(new CloseButtonListener());

        // Restores the position saved by onSaveInstanceState when the activity is recreated, for
        // example after rotation.
        if(savedInstanceState!=null){
            lastFirstVisiblePosition=savedInstanceState.getInt(LASTPOS,-1);
        }

        spanCount=3;
        int rotation = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if(rotation==Surface.ROTATION_90 || rotation==Surface.ROTATION_270) {
            spanCount = 5;
        }

        RecyclerView recView=findViewById(R.id.recView);
        recView.setHasFixedSize(true);

        manager=new GridLayoutManager(this,spanCount);
        recView.setLayoutManager(manager);

        adapter=new GalleryAdapter();
        recView.setAdapter(adapter);
        recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));

        // Scrolls to the restored position, so a recreated grid opens where it was left.
        manager.scrollToPosition(lastFirstVisiblePosition);
        // Lets the return transition be remapped to the cell the viewer ended on rather than the
        // one first tapped.
        setExitSharedElementCallback(new SharedPhotoCallback());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The shared deletion flag is cleared before refreshing, so each deletion causes one full
        // rebind of the grid.
        if (FileManager.getInstance().fileDeleted) {
            FileManager.getInstance().fileDeleted = false;
            adapter.notifyDataSetChanged();
        }

        // With no saved or restored position, the grid scrolls to three items before the end; with
        // 10 files that is position 7.
        if (lastFirstVisiblePosition == -1) {
            lastFirstVisiblePosition = FileManager.getInstance().getFilesCount() - 3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failure while releasing the retriever is only logged, so teardown continues.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CloseButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RegularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hol, int position) {
            RegularViewHolder holder=(RegularViewHolder)hol;

            // The URI comes from the same FileManager that getItemCount reads, so positions line
            // up with the file list.
            String fileUri= FileManager.getInstance().getUriForPosition(position);

            ImageLoader.getInstance().displayImage(fileUri,holder.img);
            // The type is decided by the URI suffix alone: anything ending in jpg or png is
            // treated as a photo, and everything else as a video.
            if(fileUri.endsWith("jpg") || fileUri.endsWith("png")){
                holder.iconVideo.setVisibility(View.GONE);
                holder.txtLength.setVisibility(View.GONE);
            }else{
                holder.iconVideo.setVisibility(View.VISIBLE);
                holder.txtLength.setVisibility(View.VISIBLE);
                try {
                    // Set before loading, so if the data source fails or the duration is missing
                    // and parsing throws, a recycled holder shows "00:00" instead of the length of
                    // the item it showed before.
                    holder.txtLength.setText("00:00");
                    Uri videoUri=Uri.parse(fileUri);
                    // Metadata is read synchronously during the bind, using the activity's shared
                    // retriever.
                    retriever.setDataSource(NVApplication.getContext(), videoUri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    // The duration is in milliseconds and truncated to whole seconds. For example,
                    // 3725000 gives 3725 s, then 1 hour, 2 minutes and 5 seconds, shown as
                    // "01:02:05"; 65000 gives "01:05", because the hours part is omitted when it
                    // is zero.
                    long durationInSeconds = Long.parseLong(time)/1000;

                    long hours = durationInSeconds / 3600;
                    long minutes = (durationInSeconds - hours * 3600) / 60;
                    long seconds = durationInSeconds - (hours * 3600 + minutes * 60);

                    String str_minutes;
                    String str_seconds;

                    // Minutes and seconds below ten get a leading zero, so 5 becomes "05".
                    if(minutes<10){
                        str_minutes=String.format(Locale.US,"0%d",minutes);
                    }else{
                        str_minutes=String.valueOf(minutes);
                    }

                    if(seconds<10){
                        str_seconds=String.format(Locale.US,"0%d",seconds);
                    }else{
                        str_seconds=String.valueOf(seconds);
                    }

                    if(hours==0){
                        holder.txtLength.setText(str_minutes+":"+str_seconds);
                    }else{
                        holder.txtLength.setText(String.format(Locale.US,"%02d",hours)+":"+str_minutes+":"+str_seconds);
                    }

                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }



            // The tag carries the adapter position to PhotoClickListener, which passes it to the
            // viewer as the "pos" extra.
            holder.img.setTag(position);
            holder.img.setOnClickListener(new PhotoClickListener());
        }

        @Override
        public int getItemCount() {
            return FileManager.getInstance().getFilesCount();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView img,iconVideo;
            TextView txtLength;
            RegularViewHolder(View itemView) {
                super(itemView);
                img=itemView.findViewById(R.id.img);
                iconVideo=itemView.findViewById(R.id.iconVideo);
                txtLength=itemView.findViewById(R.id.txtLength);

                // Cells are square: the width is the screen width divided by the column count, for
                // example 1080 / 3 = 360 px, and the height copies it.
                img.getLayoutParams().width=screenWidth/spanCount;
                img.getLayoutParams().height=img.getLayoutParams().width;
            }
        }

        class PhotoClickListener implements View.OnClickListener{

            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GalleryActivity.this,PhotoViewActivity.class);
                intent.putExtra("pos",(int)v.getTag());
                // On M and later, the tapped view is shared under the name "photo" and the viewer
                // starts with request code 100; earlier versions start it without a transition. In
                // both cases a StartApp ad is shown right after the launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivityForResult(intent, 100, ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, v, "photo").toBundle());
                }else{
                    startActivity(intent);
                }
                StartAppAd.showAd(GalleryActivity.this);
            }
        }
    }

    class SharedPhotoCallback extends SharedElementCallback {

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            // Runs only when the viewer reported a position: "photo" is mapped to the view at that
            // position, then the flag is reset so later transitions keep the default mapping.
            if(newSharedPos>-1){
                sharedElements.put("photo",manager.findViewByPosition(newSharedPos));
                newSharedPos=-1;
            }
        }
    }


    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // Falls back to lastFirstVisiblePosition when there is no "newPosition" extra; scrolling
        // first lets the callback find that cell's view.
        newSharedPos=data.getIntExtra("newPosition",lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);
    }

    /**
     * Records the full display width in pixels for the current orientation.
     */
    public void initScreenWidth(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is captured only at save time, not tracked while scrolling, so it reflects
        // the grid as it stands when the state is saved.
        lastFirstVisiblePosition=manager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(LASTPOS,lastFirstVisiblePosition);
    }
}

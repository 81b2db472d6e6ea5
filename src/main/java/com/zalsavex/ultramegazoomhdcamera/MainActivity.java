/*
 * Runs the camera screen: a live preview drawn through a GPU filter chain, with digital zoom,
 * exposure, white balance, flash, a grid overlay, tap or motion-triggered focus, photo capture and
 * video recording. onResume builds a fresh GPUImageView, opens the camera through CameraLoader and
 * installs a filter group whose transform filter scales the picture and whose movie writer records
 * it. onPause tears all of that down and saves zoom, focus and grid settings through UserDefaults,
 * and onCreate reads them back. The grid, gallery and photo-mode taps first show an interstitial
 * when one is loaded, and the dismissal listeners then replay the tapped action chosen by Ad_id.
 * Accelerometer readings mark the device as moved, and a 500 ms polling timer runs autofocus once
 * it has held still for a second.
 */
package com.zalsavex.ultramegazoomhdcamera;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsavex.ultramegazoomhdcamera.utils.CameraGridView;
import com.zalsavex.ultramegazoomhdcamera.utils.CameraLoader;
import com.zalsavex.ultramegazoomhdcamera.utils.FileManager;
import com.zalsavex.ultramegazoomhdcamera.utils.UserDefaults;
import com.zalsavex.ultramegazoomhdcamera.widgets.StartPointSeekBar;
import com.zalsavex.ultramegazoomhdcamera.widgets.TextViewWithFont;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import hd.dslr.zoomcamera.war.R;
import hd.dslr.zoomcamera.war.ads.War_Const;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Also implements the plain SeekBar listener, but those callbacks are empty; the zoom and exposure
 * sliders report through the StartPointSeekBar listener classes near the end of the class.
 */
public class MainActivity extends AppCompatActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener,
		SensorEventListener {

    private static final long AdInterval = 60000;
	/**
	 * Passed to getOutputMediaFile to pick the IMG_/.jpg name; MEDIA_TYPE_VIDEO picks VID_/.mp4,
	 * and any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private ImageView btnSwitchCamera;
	private StartPointSeekBar zoomSlider;
	private StartPointSeekBar lightSlider;
	private CameraGridView cameraGrid;
	private GPUImageView mGPUImageView;
	private RelativeLayout layRoot;
	private View layInfo;
	private View photoBtn;
	private View videoBtn;
	private View btnGrid;
	private View redDotIndicator;
	private View viewAnim;
	private View autofocuseDoneView;
	private View timerLayout;
	private RelativeLayout dialogContainer;
	private TextViewWithFont txtFlash;
	private TextViewWithFont focusBtn;
	private TextView txtZoom;
	private ImageView txtLightMode;
	private TextView txtExposure;
	private TextView txtInfo;
	private ImageView imgGallery;
	private TextView txtDuration;
	private ImageView imgFocus;
	private ImageView btnCapture;
	private ImageView btnRecord;
	/**
	 * Schedules the one-second recording tick from startVideoTimer; each recording cancels only
	 * its own TimerTask, so the same Timer serves every recording.
	 */
	private Timer timerVideo;
	private boolean hasFlash;
	private InterstitialAd interstitialAd;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	private OrientationEventListener myOrientationEventListener;
	/**
	 * Total zoom factor shown to the user, kept between 1 and TOTAL_ZOOM. updateZoom realises part
	 * of it with the camera's own zoom index and the rest with scaleFilter.
	 */
	private float currentZoom = 1;
	private float zoomValue;
	/**
	 * Exposure slider position as a percentage from 0 to 100; setExposure maps it onto the
	 * camera's compensation range and updateExposureSeekBar maps it back.
	 */
	private float exposureValue;
	/**
	 * First filter of the group; updateZoom writes its scale matrix. setFilter replaces it on
	 * every resume, so updateZoom must not run before setFilter has created one.
	 */
	private GPUImageTransformFilter scaleFilter;
	/**
	 * Last filter of the group, so recorded frames already carry the zoom scaling and any filter
	 * placed before it.
	 */
	private GPUImageMovieWriter mMovieWriter;
	private CameraLoader cameraLoader;
	/**
	 * Mirrors the torch state; turnOnFlash and turnOffFlash act only when it differs from the
	 * requested state.
	 */
	private boolean isFlashOn;
	/**
	 * Guards startRecording and stopRecording against repeat calls. capture also reads it to skip
	 * focusing while a video is running.
	 */
	private boolean isRecording;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Current duration tick task, or null when no recording timer is running; stopVideoTimer keys
	 * its reset on this.
	 */
	private TimerTask tTask;
	/**
	 * Elapsed recording time in whole seconds, advanced once per tick.
	 */
	private long duration = 0;
	/**
	 * When true, device motion triggers autofocus; when false, tapping the preview sets a focus
	 * area instead.
	 */
	private boolean autoFocusEnabled;
	/**
	 * Together with focusRunnable, hides the focus indicator one second after a focus result;
	 * touchFocus removes a pending hide so a new tap is not hidden early.
	 */
	private Handler focusHandler = new Handler();
	private Runnable focusRunnable = new HideFocusIndicatorRunnable();
	/**
	 * Set by each motion or tap and cleared only when autoFocus actually starts a focus run.
	 */
	private boolean needFocus;
	/**
	 * Polling timer for autofocus; kept null while stopped so startTimer can tell whether one is
	 * already running.
	 */
	private Timer timer;
	/**
	 * Time of the most recent needFocus call; the poll waits until more than 1000 ms have passed
	 * since it.
	 */
	private long lastNeedFocus;
	private long lastCapture;
	private SensorManager mSensorManager;
	private Sensor mAccel;
	/**
	 * White balance mode names for the popup list, filled by showWBDialog from the camera's
	 * supported modes.
	 */
	String[] popUpContents;
	PopupWindow popupWindowWhiteBalance;
	/**
	 * The last accelerometer reading on each axis, compared with the next one to detect motion.
	 */
	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastZ = 0;
	/**
	 * False until the first sensor event, which seeds mLastX, mLastY and mLastZ so it is not
	 * compared against zeros.
	 */
	private boolean mInitialized;
	/**
	 * Set by the orientation listener to 0, 90 or 270.
	 */
	private int screenDegree = 0;
	/**
	 * Grid toggle state, persisted under "show_grid".
	 */
	private boolean showGrid = true;
	/**
	 * File of the current or most recent recording; stopRecording hands it to FileManager and the
	 * media store.
	 */
	private File recordFile;
	private long lastAdShown;
	/**
	 * Action to replay when an interstitial closes: 0 opens the gallery, 3 toggles the grid, 4
	 * switches to photo mode; other values replay nothing.
	 */
	private int Ad_id;
	/**
	 * Loads a fresh Google interstitial; it is called once at setup and again after each close, so
	 * an ad can be ready for the next gated tap.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID") // Replace
																												// with
																												// your
																												// test
																												// device
																												// id
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Sets up the fullscreen window, banner and interstitial ads, view lookups and listeners, then
	 * restores persisted settings. The camera itself is not opened here but in onResume.
	 * requestWindowFeature has to come before setContentView, which Android requires for window
	 * features.
	 */
	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();

		setContentView(R.layout.activity_main);
		// The screen size measured here becomes the frame size passed to the movie writer in
		// startRecording.
		initScreenSize();
		
		
		// Banner fallback chain: the Facebook banner is tried first and hides the StartApp banner
		// once it loads. If it errors, a Google banner is added to the same container. If that
		// fails too, the StartApp banner can take over.
		if (War_Const.is_Ads_Active) {
			AdView adView = new AdView(this, War_Const.FB_BANNER_PUB_ID,
					AdSize.BANNER_HEIGHT_50);
			RelativeLayout layout = this.findViewById(R.id.banner_container);
			layout.addView(adView);
			adView.loadAd();
			
			final Banner startAppBanner = findViewById(R.id.startAppBanner);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded(Ad ad) {
					startAppBanner.hideBanner();
				}
				@Override
				public void onAdClicked(Ad ad) {}
				@Override
				public void onLoggingImpression(Ad ad) {}
				@Override
				public void onError(Ad ad, AdError adError) {
					// Builds the Google banner only after the Facebook banner has failed, in the
					// same banner_container.
					final RelativeLayout mAdView = MainActivity.this
							.findViewById(R.id.banner_container);
					final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(
							MainActivity.this);
					adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
					adView.setAdUnitId(War_Const.ADMOB_BANNER_PUB_ID);
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
					mAdView.addView(adView);
					adView.setAdListener(new com.google.android.gms.ads.AdListener() {
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							startAppBanner.hideBanner();
							mAdView.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAdFailedToLoad(int i) {
							super.onAdFailedToLoad(i);
							if (War_Const.START_APP_ID != "") {
								startAppBanner.showBanner();
								mAdView.setVisibility(View.GONE);
							}
						}
					});
				}
			});

		}
		
		
		
		// Created whether or not ads are active, so the null checks in onClick pass; loadAd runs
		// only inside the is_Ads_Active branch.
		interstitialAd = new InterstitialAd(MainActivity.this,
				War_Const.FB_INTRESTITIAL_AD_PUB_ID2);
		if (War_Const.is_Ads_Active) {
			if (War_Const.is_Ads_Active) {
				interstitialAd.loadAd();

				try {
					interstitialAd.setAdListener(new InterstitialAdListener() {

						@Override
						public void onLoggingImpression(Ad ad) {
						}

						@Override
						public void onInterstitialDisplayed(Ad ad) {
						}

						// Replays the action the user tapped before the ad covered the screen,
						// then loads another ad for the next gated tap.
						@Override
						public void onInterstitialDismissed(Ad ad) {
							if (Ad_id == 0) {
								startActivity(new Intent(MainActivity.this,GalleryActivity.class));
							} else if (Ad_id == 3) {
								showGrid = !showGrid;
								updateGrid();
							}
							else if(Ad_id==4)
							{
								photoBtn.setSelected(true);

								videoBtn.setSelected(false);

								cameraLoader.changeToPhoto();

								btnCapture.setVisibility(View.VISIBLE);

								btnRecord.setVisibility(View.INVISIBLE);
							}
							interstitialAd.loadAd();
						}

						@Override
						public void onError(Ad ad, AdError error) {
						}

						@Override
						public void onAdLoaded(Ad ad) {
						}

						@Override
						public void onAdClicked(Ad ad) {
						}
					});
				} catch (Exception e) {
				}

			}
		}

		// Like the Facebook interstitial, this object always exists, which is why onClick can call
		// isLoaded on it without a null check.
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

		if (War_Const.is_Ads_Active) {
			try {
				mInterstitialAd
						.setAdUnitId(War_Const.ADMOB_INTRESTITIAL_AD_PUB_ID2);

				
				mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdClosed() {
						// Same replay as the Facebook dismissal listener, so both ad paths end in
						// the tapped action.
						if (Ad_id == 0) {
							startActivity(new Intent(MainActivity.this,
									GalleryActivity.class));
						} else if (Ad_id == 3) {
							showGrid = !showGrid;
							updateGrid();
						}
						else if(Ad_id==4)
						{
							photoBtn.setSelected(true);

							videoBtn.setSelected(false);

							cameraLoader.changeToPhoto();
							
							btnCapture.setVisibility(View.VISIBLE);

							btnRecord.setVisibility(View.INVISIBLE);
						}
						requestNewInterstitial();
					}
				});
				requestNewInterstitial();
			} catch (Exception e) {
			}

		}

		cameraGrid = findViewById(R.id.cameraGrid);
		zoomSlider = findViewById(R.id.zoomSlider);
		lightSlider = findViewById(R.id.lightSlider);
		layInfo = findViewById(R.id.layInfo);
		photoBtn = findViewById(R.id.photoBtn);
		videoBtn = findViewById(R.id.videoBtn);
		autofocuseDoneView = findViewById(R.id.autofocuseDoneView);
		focusBtn = findViewById(R.id.focusBtn);
		timerLayout = findViewById(R.id.timerLayout);
		redDotIndicator = findViewById(R.id.redDotIndicator);
		txtExposure = findViewById(R.id.txtExposure);
		txtInfo = findViewById(R.id.txtInfo);
		txtZoom = findViewById(R.id.txtZoom);
		txtLightMode = findViewById(R.id.txtLightMode);
		txtDuration = findViewById(R.id.txtDuration);
		dialogContainer = findViewById(R.id.dialogContainer);
		viewAnim = findViewById(R.id.viewAnim);
		layRoot = findViewById(R.id.layRoot);
		imgFocus = findViewById(R.id.imgFocus);
		txtFlash = findViewById(R.id.txtFlash);
		btnGrid = findViewById(R.id.btnGrid);
		btnCapture = findViewById(R.id.btnCapture);
		btnRecord = findViewById(R.id.btnRecord);
		imgGallery = findViewById(R.id.imgGallery);

		
		
		
		
		// Runs once after txtLightMode is laid out, to line dialogContainer up with it.
		txtLightMode
				.addOnLayoutChangeListener(new DialogWidthLayoutChangeListener());
		txtLightMode.setOnClickListener(this);
		btnGrid.setOnClickListener(this);
		txtFlash.setOnClickListener(this);
		btnCapture.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		imgGallery.setOnClickListener(this);
		photoBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		focusBtn.setOnClickListener(this);
		// The accelerometer found here is registered in onResume and unregistered in onPause.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Only constructs the loader; openCamera happens in onResume, and restoreState below
		// reloads its saved settings.
		cameraLoader = new CameraLoader(this);

		btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
		btnSwitchCamera.setOnClickListener(this);

		// With fewer than two cameras there is nothing to switch to, so the button is hidden.
		if (cameraLoader.NumberOfCameras < 2) {
			btnSwitchCamera.setVisibility(View.INVISIBLE);
		}

		// Buckets the device angle: 45 to 135 gives 90, 225 to 315 gives 270, and every other
		// known angle gives 0. It is enabled in onResume only when the device can detect
		// orientation, and disabled in onPause.
		myOrientationEventListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN)
					return;
				if (orientation >= 315 || orientation < 45) {
					screenDegree = 0;
				} else if (orientation >= 45 && orientation < 135) {
					screenDegree = 90;
				} else if (orientation >= 135 && orientation < 225) {
					screenDegree = 0;
				} else if (orientation >= 225 && orientation < 315) {
					screenDegree = 270;
				}

			}
		};

		// Checked when the flash button is tapped, so devices without a flash get a toast instead
		// of a parameter change.
		hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);

		// Below API 18 both mode buttons are hidden, so the screen stays in photo mode with the
		// capture button.
		if (Build.VERSION.SDK_INT < 18) {
			photoBtn.setVisibility(View.GONE);
			videoBtn.setVisibility(View.GONE);
		}

		photoBtn.setSelected(true);
		timerVideo = new Timer();
		zoomSlider.setOnSeekBarChangeListener(new ZoomSeekBarListener());
		lightSlider
				.setOnSeekBarChangeListener(new ExposureSeekBarListener());
		// Keys and defaults match those written by saveUserDefaults: grid on, 1x zoom and
		// autofocus on for a first run.
		showGrid = UserDefaults.getBoolean(this, "show_grid", true);
		currentZoom = UserDefaults.getFloat(this, "currentZoom", 1);
		currentScale = UserDefaults.getFloat(this, "currentScale", 1);
		autoFocusEnabled = UserDefaults.getBoolean(this, "autoFocusEnabled",
				true);
		cameraLoader.restoreState(this);
		focusBtn.setSelected(autoFocusEnabled);
		focusBtn.setText(autoFocusEnabled ? "ON" : "OFF");

		// Shows the autofocus-done view after one second, and only if autofocus is still enabled
		// by then.
		if (autoFocusEnabled) {
			new Handler()
					.postDelayed(new ShowAutoFocusDoneRunnable(), 1000);
		} else {
			autofocuseDoneView.setVisibility(View.GONE);
		}

		updateGrid();
	}

	/**
	 * Updates the percentage label first, so it changes even if the camera call fails. It then
	 * writes the mapped compensation to the camera and to CameraLoader, whose saveState keeps it.
	 * Any failure, such as a missing camera, is only logged.
	 */
	private void setExposure() {
		txtExposure.setText(String.format(Locale.US, "%d%%",
				(int) exposureValue));
		try {
			Camera.Parameters parameters = getCamera().getParameters();
			int minExposure = parameters.getMinExposureCompensation();
			int maxExposure = parameters.getMaxExposureCompensation();
			int currentExposure = parameters.getExposureCompensation();
			// Maps the 0..100 slider value onto the camera's compensation range, rounded. With min
			// -12 and max 12 the span is 24: 0 gives -12, 100 gives 12, and 50 gives 0.
			int value = Math.round(minExposure
					+ Math.abs(maxExposure - minExposure) * (exposureValue / 100f));

			// Skips setParameters when the mapped step has not changed, since small slider moves
			// often round to the same value.
			if (currentExposure != value) {
				parameters.setExposureCompensation(value);
				cameraLoader.setCurrentExposure(value);

				try {
					getCamera().setParameters(parameters);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from onPause; onCreate reads the same keys back, and CameraLoader stores its own
	 * camera settings.
	 */
	private void saveUserDefaults() {
		UserDefaults.putFloat(this, "currentZoom", currentZoom);
		UserDefaults.putFloat(this, "currentScale", currentScale);
		UserDefaults.putBoolean(this, "autoFocusEnabled", autoFocusEnabled);
		UserDefaults.putBoolean(this, "show_grid", showGrid);
		cameraLoader.saveState(this);
	}

	/**
	 * Shows the white balance button only when CameraLoader reports support for it.
	 */
	private void updateEffectButtons() {
		if (cameraLoader.supportWhiteBalance()) {
			txtLightMode.setVisibility(View.VISIBLE);
		} else {
			txtLightMode.setVisibility(View.GONE);
		}
	}

	/**
	 * Inverse of the setExposure mapping, truncated to an int: with min -12, max 12 and current 0,
	 * it gives 100 * 12 / 24 = 50. When exposure is unsupported, exposureValue and the label keep
	 * their old values.
	 */
	private void updateExposureSeekBar() {
		if (cameraLoader.supportExposure()) {
			Camera.Parameters parameters = getCamera().getParameters();

			int currentExposure = cameraLoader.getCurrentExposure();
			int minExposure = parameters.getMinExposureCompensation();
			int maxExposure = parameters.getMaxExposureCompensation();
			int value = (int) (100 * ((currentExposure - minExposure) / (float) Math
					.abs(maxExposure - minExposure)));
			txtExposure.setText(String.format(Locale.US, "%d%%", value));
			exposureValue = value;
		}
	}

	/**
	 * Creates a new preview view on each resume and inserts it at index 0, so it sits behind every
	 * control in layRoot; onPause removes it again. The touch listener gives it tap-to-focus.
	 */
	void initGpuImageView() {
		mGPUImageView = new GPUImageView(this);
		layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		cameraLoader.setGpuImageView(mGPUImageView);
		mGPUImageView.setOnTouchListener(new TouchFocusListener());
	}

	/**
	 * Builds the chain transform filter, then movie writer, and installs it on the current preview
	 * view. updateZoom then applies the saved zoom to the new transform filter.
	 */
	private void setFilter() {
		List<GPUImageFilter> filters = new LinkedList<>();
		scaleFilter = new GPUImageTransformFilter();
		filters.add(scaleFilter);
		
		
		mMovieWriter = new GPUImageMovieWriter();
		filters.add(mMovieWriter);

		GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
		mGPUImageView.setFilter(group);
		updateZoom();
	}

	/**
	 * Same chain as setFilter, with a saturation-0 filter between scaling and recording, so both
	 * preview and recorded video are grayscale.
	 */
	private void setBWFilter() {
		List<GPUImageFilter> filters = new LinkedList<>();
		scaleFilter = new GPUImageTransformFilter();
		filters.add(scaleFilter);
		filters.add(new GPUImageSaturationFilter(0));
		mMovieWriter = new GPUImageMovieWriter();
		filters.add(mMovieWriter);
		GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
		mGPUImageView.setFilter(group);
		updateZoom();
	}

	/**
	 * Order matters here. The torch is turned off and any recording stopped while the camera is
	 * still held, before releaseCamera. The preview view is paused and removed because onResume
	 * builds a new one. Settings are saved last.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		turnOffFlash();

		mSensorManager.unregisterListener(this);
		stopTimer();
		stopRecording();
		cameraLoader.releaseCamera();

		if (mGPUImageView != null) {
			mGPUImageView.onPause();
			layRoot.removeView(mGPUImageView);
		}

		myOrientationEventListener.disable();
		saveUserDefaults();
	}

	/**
	 * Without the camera permission, hands off to PermissionsActivity and finishes. Otherwise the
	 * preview view must exist before openCamera, and the camera must be open before the buttons,
	 * slider and filter read its parameters. Any exception in this sequence only shows a toast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		imgFocus.setVisibility(View.GONE);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
			startActivity(new Intent(this, PermissionsActivity.class));
			finish();
		} else {
			try {
				initGpuImageView();
				cameraLoader.openCamera();
				updateEffectButtons();
				updateExposureSeekBar();
				setFilter();
				if (myOrientationEventListener.canDetectOrientation()) {
					myOrientationEventListener.enable();
				}

				startTimer();
				mSensorManager.registerListener(this, mAccel,
						SensorManager.SENSOR_DELAY_UI);
				displayImage(false);
				FileManager.getInstance().initPhotosPaths();
			} catch (Exception e) {
				Toast.makeText(this, "Failed to open the camera",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timerVideo lives as long as the activity; its thread ends here.
		timerVideo.cancel();
	}

	/**
	 * Loads the newest saved photo or video into the gallery thumbnail, when FileManager has one.
	 * When animated, viewAnim fades to opaque over 200 ms, and FadeOutAnimatorListener drops it
	 * straight back to transparent, giving a short flash.
	 */
	private void displayImage(boolean animated) {
		String lastPhotoUri = FileManager.getInstance().getLastPhotoUri();
		if (lastPhotoUri != null) {
			ImageLoader.getInstance().displayImage(lastPhotoUri, imgGallery);
		}
		if (animated) {
			viewAnim.animate().alpha(1).setDuration(200)
					.setInterpolator(new AccelerateInterpolator())
					.setListener(new FadeOutAnimatorListener()).start();
		}
	}

	/**
	 * The grid, gallery and photo-mode taps are ad-gated. A loaded Facebook interstitial is shown
	 * first, then a loaded Google one; only when neither is ready does the action run at once.
	 * Otherwise the ad's close listener runs it.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnGrid:
			Ad_id = 3;
			if (interstitialAd!=null && interstitialAd.isAdLoaded() == true) {
				interstitialAd.show();
			}

	        else  if ( mInterstitialAd.isLoaded() == true) {
				mInterstitialAd.show();
			} else {
				showGrid = !showGrid;
				updateGrid();
			}
			break;
		case R.id.btnRecord:
			toggleRecording();
			break;
		case R.id.btnCapture:
			// Capture is not ad-gated; Ad_id 1 matches no replay branch.
			Ad_id = 1;
			capture();
			break;
		// The autofocus toggle rechecks the flag after 1.5 s, so a quick off/on/off sequence does
		// not leave the done indicator showing.
		case R.id.focusBtn:
			autoFocusEnabled = !autoFocusEnabled;
			focusBtn.setSelected(autoFocusEnabled);
			focusBtn.setText(autoFocusEnabled ? "ON" : "OFF");
			if (autoFocusEnabled) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (autoFocusEnabled) {
							autofocuseDoneView.setVisibility(View.VISIBLE);
						}
					}
				}, 1500);
			} else {
				autofocuseDoneView.setVisibility(View.GONE);
			}
			break;
		case R.id.imgGallery:
			Ad_id= 0; 
			if (interstitialAd!=null && interstitialAd.isAdLoaded() == true) {
				interstitialAd.show();
			}

	        else  if ( mInterstitialAd.isLoaded() == true) {
				mInterstitialAd.show();
			} else {
				startActivity(new Intent(this, GalleryActivity.class));
				// On the no-ad path, the gallery opens and a StartApp ad is shown as well.
				StartAppAd.showAd(this);
			}

			
			break;
		case R.id.photoBtn:

			Ad_id = 4;
			
			if (interstitialAd!=null && interstitialAd.isAdLoaded() == true) {
				interstitialAd.show();
			}

	        else  if ( mInterstitialAd.isLoaded() == true) {
				mInterstitialAd.show();
			} else {
				// A recording in progress ends first, since photo mode hides its record button.
				stopRecording();
				photoBtn.setSelected(true);

				videoBtn.setSelected(false);

				cameraLoader.changeToPhoto();

				btnCapture.setVisibility(View.VISIBLE);

				btnRecord.setVisibility(View.INVISIBLE);
			}
			break;
		// Without a flash the method returns right after the toast, skipping the break.
		case R.id.txtFlash:
			if (!hasFlash) {
				Toast.makeText(NVApplication.getContext(),
						"Sorry, your device doesn't support flash light!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (isFlashOn) {
				turnOffFlash();
			} else {
				turnOnFlash();
			}
			break;

		// Video mode switches at once with no ad gate; recording only starts when btnRecord is
		// tapped.
		case R.id.videoBtn:
			videoBtn.setSelected(true);
			photoBtn.setSelected(false);
			cameraLoader.changeToVideo();
			btnCapture.setVisibility(View.INVISIBLE);
			btnRecord.setVisibility(View.VISIBLE);
			break;
		
			
		
		// Turns the torch off first, because its state belongs to the camera being closed. Zoom,
		// the white balance button and the exposure slider are then re-read for the new camera.
		case R.id.btnSwitchCamera:
			if (getCamera() != null) {
				if (isFlashOn) {
					turnOffFlash();
				}
				cameraLoader.switchCamera();
				updateZoom();
				updateEffectButtons();
				updateExposureSeekBar();
			}
			break;

		case R.id.txtLightMode:
			showWBDialog(view);
			break;

		
			
		}
	}

	/**
	 * Keeps the grid overlay and the selected state of its button in step with showGrid.
	 */
	private void updateGrid() {
		cameraGrid.setShowOnlyTarget(showGrid);
		btnGrid.setSelected(showGrid);
	}

	/**
	 * Rebuilds the popup on every tap from the current camera's supported modes, so it reflects
	 * whichever camera is active.
	 */
	private void showWBDialog(View v) {
		Camera.Parameters parameters = getCamera().getParameters();
		List<String> whiteBalanceModes = parameters.getSupportedWhiteBalance();
		popUpContents = new String[whiteBalanceModes.size()];
		whiteBalanceModes.toArray(popUpContents);

		// initialize pop up window
		popupWindowWhiteBalance = popupWindowWhiteBalance();
		popupWindowWhiteBalance.showAsDropDown(v, -5, 0);
	}

	/**
	 * Focusable, so the popup takes key and touch focus while open. Its width is a fixed 300
	 * pixels, not converted from dp.
	 */
	public PopupWindow popupWindowWhiteBalance() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewWhiteBalance = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewWhiteBalance.setAdapter(whiteBalanceAdapter(popUpContents));

		// set the item click listener
		listViewWhiteBalance
				.setOnItemClickListener(new WhiteBalanceDropdownOnItemClickListener());

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(300);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewWhiteBalance);

		return popupWindow;
	}

	/**
	 * Each row is a fresh white TextView whose text is the mode name itself; the click listener
	 * reads that text back as the value to apply.
	 */
	private ArrayAdapter<String> whiteBalanceAdapter(String whiteBalanceModes[]) {

		return new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, whiteBalanceModes) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// setting the text for every item in the list
				String item = getItem(position);

				// visual settings for the list item
				TextView listItem = new TextView(MainActivity.this);

				listItem.setText(item);
				listItem.setTextSize(17);
				listItem.setPadding(20, 15, 15, 20);
				listItem.setTextColor(Color.WHITE);
				return listItem;
			}
		};
	}

	/**
	 * Applies the tapped mode to the camera and records it in CameraLoader, so saveState keeps it
	 * across pauses.
	 */
	public class WhiteBalanceDropdownOnItemClickListener implements
			AdapterView.OnItemClickListener {

		String TAG = "WhiteBalanceDropdownOnItemClickListener.java";

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// animation
			Animation fadeInAnimation = AnimationUtils.loadAnimation(
					v.getContext(), android.R.anim.fade_in);
			fadeInAnimation.setDuration(10);
			v.startAnimation(fadeInAnimation);

			// dismiss the pop up
			popupWindowWhiteBalance.dismiss();

			// apply the selected white balance to the camera
			String selectedItemText = ((TextView) v).getText().toString();
			Camera.Parameters parameters = getCamera().getParameters();
			parameters.setWhiteBalance(selectedItemText);
			cameraLoader.setCurrentWhiteBalance(selectedItemText);
			
			getCamera().setParameters(parameters);

		}

	}

	/**
	 * Uses torch mode for a steady light. The flag, button state and label change only after
	 * setParameters succeeds, so a failure leaves them showing OFF.
	 */
	private void turnOnFlash() {
		if (!isFlashOn) {
			try {
				Camera.Parameters params = getCamera().getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				getCamera().setParameters(params);

				isFlashOn = true;
				toggleButtonImage();
				txtFlash.setText("ON");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// Turn off the flash
	private void turnOffFlash() {
		// Only state ON is acted on; the flag and label change after the camera accepts
		// FLASH_MODE_OFF.
		if (isFlashOn) {
			try {
				Camera.Parameters params = getCamera().getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				getCamera().setParameters(params);

				isFlashOn = false;
				toggleButtonImage();
				txtFlash.setText("OFF");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void toggleButtonImage() {
		txtFlash.setSelected(isFlashOn);
	}

	/**
	 * Part of the zoom done by scaling the image. It is persisted, but updateZoom recomputes it
	 * from currentZoom whenever the camera supports zoom.
	 */
	private float currentScale = 1.0f;

	/**
	 * A slider difference of 50 adds 0.5 to currentZoom, which is then clamped to 1..35.
	 * currentScale starts equal to the full zoom, which stays in place when the camera has no zoom
	 * support, so all zoom is then digital.
	 */
	public void zoomIn(float value) {
		currentZoom += (value / 100);
		float minZoom = 1;
		float maxZoom = TOTAL_ZOOM;
		if (currentZoom > maxZoom) {
			currentZoom = maxZoom;
		} else if (currentZoom < minZoom) {
			currentZoom = minZoom;
		}

		currentScale = currentZoom;
		updateZoom();
	}

	/**
	 * Sets the camera to the zoom index whose ratio is at or below currentZoom, and covers any
	 * excess beyond the camera's top ratio by scaling. With ratios ending at 400 and currentZoom
	 * 10, the top index is used and scale is 10 / 4 = 2.5. With ratios 100, 200, 300, 400 and zoom
	 * 2.5, index 1 (2x) is used and scale stays 1. The matrix and the label are applied even when
	 * the camera call fails.
	 */
	private void updateZoom() {
		try {
			Camera.Parameters parameters = getCamera().getParameters();
			if (parameters.isZoomSupported()) {
				List<Integer> zoomRatios = parameters.getZoomRatios();
				// A missing or empty ratio list is treated as one ratio of 100, so index 0 is used
				// and scale equals currentZoom.
				if (zoomRatios == null || zoomRatios.size() == 0) {
					zoomRatios = new ArrayList<>();
					zoomRatios.add(100);
				}
				int zoom = getCurrentZoomIndex(zoomRatios);
				if (parameters.getZoom() != zoom) {
					parameters.setZoom(zoom);
					getCamera().setParameters(parameters);
				}
				// Scaling starts only past the last index; between two camera ratios the lower one
				// is used without extra scaling.
				if (zoom < zoomRatios.size() - 1) {
					currentScale = 1;
				} else {
					currentScale = currentZoom
							/ (zoomRatios.get(zoom) / 100.0f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		float[] mvpMatrix = new float[16];
		Matrix.setIdentityM(mvpMatrix, 0);
		Matrix.scaleM(mvpMatrix, 0, currentScale, currentScale, currentScale);
		scaleFilter.setTransform3D(mvpMatrix);
		txtZoom.setText(String.format(Locale.US, "%.1fx", currentZoom));
	}

	/**
	 * Returns the first i with ratio[i] <= zoom <= ratio[i+1], so a boundary value takes the lower
	 * index: zoom 2.0 with 100, 200, 300 returns 0. A zoom beyond the last ratio, or a one-entry
	 * list, returns the last index.
	 */
	private int getCurrentZoomIndex(List<Integer> zoomRatios) {
		for (int i = 0; i < zoomRatios.size() - 1; i++) {
			double minZoom = zoomRatios.get(i) / 100.0d;
			double maxZoom = zoomRatios.get(i + 1) / 100.0d;

			if (minZoom <= currentZoom && currentZoom <= maxZoom) {
				return i;
			}
		}
		return zoomRatios.size() - 1;
	}

	private Camera getCamera() {
		return cameraLoader.getCamera();
	}

	/**
	 * Upper bound of currentZoom, applied in zoomIn.
	 */
	private static final float TOTAL_ZOOM = 35.0f;

	/**
	 * Required by SeekBar.OnSeekBarChangeListener; nothing in the shown code registers this
	 * activity on a SeekBar.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Shows the timer bar, cancels any earlier tick task and schedules a new one that first fires
	 * after one second and then every second. Each tick only posts work to the UI thread.
	 */
	void startVideoTimer() {
		timerLayout.setVisibility(View.VISIBLE);
		if (tTask != null) {
			tTask.cancel();
		}

		tTask = new TimerTask() {

			@Override
			public void run() {
					// duration counts seconds in the UI runnable below, on the same thread that
					// resets it in stopVideoTimer.
					runOnUiThread(new UpdateVideoDurationRunnable());

			}

			class UpdateVideoDurationRunnable implements Runnable {
				@Override
				public void run() {
				// A tick queued before the recording stopped leaves the reset count and display.
				if (!isRecording) {
					return;
				}
				duration++;
				// 3725 seconds gives hours 1, minutes 2, seconds 5, shown as "01:02:05"; under an
				// hour the hours field is written as "00:".
				long hours = duration / 3600;
				long minutes = (duration - hours * 3600) / 60;
				long seconds = duration - (hours * 3600 + minutes * 60);
				String strMinutes = minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes);
				String strSeconds = seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds);
					
					if (hours == 0) {
						txtDuration.setText("00:" + strMinutes + ":"+ strSeconds);
					} else {
						txtDuration.setText(String.format(Locale.US, "%02d", hours) + ":" + strMinutes + ":" + strSeconds);
					}

					// Flips the red dot every tick, so it blinks at one-second intervals while
					// recording.
					redDotIndicator
					.setVisibility(View.VISIBLE == redDotIndicator
							.getVisibility() ? View.INVISIBLE
							: View.VISIBLE);
					
				}

			}
		};

		// Delay and period are both 1000 ms, so the first increment lands one second after
		// recording starts.
		timerVideo.schedule(tTask, 1000, 1000);
	}

	// End Timer to count number of minutes
	void stopVideoTimer() {
		// Acts only while a tick task exists, so repeat calls do nothing. It resets the count and
		// label for the next recording.
		if (tTask != null) {
			duration = 0;
			txtDuration.setText("00:00:00");
			timerLayout.setVisibility(View.INVISIBLE);
			tTask.cancel();
			tTask = null;
		}
	}

	/**
	 * Without storage permission the request is made and nothing is shot;
	 * onRequestPermissionsResult retries after a grant. During recording the frame is taken at
	 * once. In continuous-picture focus mode it is also taken at once. Otherwise one autofocus
	 * runs first and the picture is taken whether focus succeeded or not. An exception while
	 * reading the focus mode still takes the picture.
	 */
	private void capture() {
		if (checkPermissionsForCapture()) {
			if (getCamera() != null) {
				lastCapture = System.currentTimeMillis();

				if (isRecording) {
					takePicture();
				} else {
					try {
						String focusMode = getCamera().getParameters()
								.getFocusMode();
						if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
							takePicture();
						} else {
							getCamera().autoFocus(new Camera.AutoFocusCallback() {
								@Override
								public void onAutoFocus(boolean success, Camera camera) {
									takePicture();
								}
							});
						}
					} catch (Exception e) {
						takePicture();
					}
				}
			}
		}
	}

	/**
	 * Needs storage and audio permission, no recording in progress, and an open camera. Frames are
	 * written at the screen size from initScreenSize. Gallery and camera switching are disabled
	 * until stopRecording enables them again.
	 */
	private void startRecording() {
		if (checkPermissionsForRecord() && !isRecording && getCamera() != null) {
			recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
			if (recordFile == null) {
				Toast.makeText(this,
						"Unable to start recording. Could not create a file.",
						Toast.LENGTH_LONG).show();
			} else {
				// The flag is set before the writer starts, so a tick queued right away is
				// counted.
				isRecording = true;
				mMovieWriter.startRecording(recordFile.getAbsolutePath(),
						screenWidth, screenHeight);
				imgGallery.setEnabled(false);
				btnSwitchCamera.setEnabled(false);
				startVideoTimer();
				btnRecord.setSelected(true);
			}
		}
	}

	/**
	 * Clears the flag first, so any duration tick still queued returns without changing the
	 * display, then stops the writer. The thumbnail is refreshed twice, animated now and plain
	 * again after one second. Finally the video is registered with the media store, with a bucket
	 * id taken from the hash of the lowercased path.
	 */
	private void stopRecording() {
		if (isRecording) {
			isRecording = false;
			mMovieWriter.stopRecording();
			FileManager.getInstance().addVideo(recordFile);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					displayImage(false);
				}
			}, 1000);
			displayImage(true);

			stopVideoTimer();
			imgGallery.setEnabled(true);
			btnSwitchCamera.setEnabled(true);
			timerLayout.setVisibility(View.INVISIBLE);

			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
			values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
			values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
			values.put(MediaStore.Video.Media.DATA, recordFile.getAbsolutePath()); 
			addToGallery(recordFile, values);
			
			btnRecord.setSelected(false);
		}
	}

	/**
	 * Called by the record button and by the permission retry, which therefore starts a recording
	 * when none is running.
	 */
	private void toggleRecording() {
		if (isRecording) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	/**
	 * Reads the DATA column of the first row for the given content uri. The finally block closes
	 * the cursor whether the read returns or throws.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Saves the rendered preview at the view's own size, so the photo includes the digital zoom
	 * and active filters, under a millisecond-timestamp name. The callback resolves the file path,
	 * adds it to FileManager, refreshes the thumbnail and fills in the media store row for the
	 * saved uri.
	 */
	private void takePicture() {

		mGPUImageView.saveToPictures(getString(R.string.app_name), System.currentTimeMillis() + ".jpg",
				mGPUImageView.getWidth(), mGPUImageView.getHeight(),new GPUImageView.OnPictureSavedListener() {
					@Override
					public void onPictureSaved(Uri uri) {
						String imgUrl = getRealPathFromURI(MainActivity.this, uri);
						FileManager.getInstance().addPhoto(imgUrl);

						displayImage(true);

						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
						values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
						values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
						values.put(MediaStore.Images.Media.BUCKET_ID, new File(imgUrl).toString().toLowerCase(Locale.US).hashCode());
						values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(imgUrl).getName().toLowerCase(Locale.US));
						values.put(MediaStore.Images.Media.DATA, new File(imgUrl).getAbsolutePath());

						getOutputMediaFile(MEDIA_TYPE_IMAGE);
						// The media scanner has already indexed the photo under uri, so its row is
						// updated rather than a second one inserted.
						getContentResolver().update(uri, values, null, null);
					}
				});
	}

	/**
	 * Tries a direct media store insert first; only if that throws is the file handed to the media
	 * scanner instead, whose completion callback does nothing.
	 */
	private void addToGallery(File file, ContentValues values) {
		boolean added = true;
		try {
			getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			added = false;
		}

		if (!added) {
			try {
				MediaScannerConnection.scanFile(
						MainActivity.this,
						new String[] { file.getAbsolutePath() },
						null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a path in the app-named folder under the public Pictures directory, creating the
	 * folder if needed. It returns null only when the folder cannot be made or the type is
	 * unknown. Only the File object is created, not the file itself, and names have one-second
	 * resolution, so two calls in the same second give the same name.
	 */
	private File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				getString(R.string.app_name));
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	/**
	 * Each press report from the zoom slider is passed to zoomIn as a signed change.
	 */
	class ZoomSeekBarListener implements
			StartPointSeekBar.OnSeekBarChangeListener {

		@Override
		public void onSeekBarPressed(double difference) {
			if (zoomValue >= 1 && zoomValue <= TOTAL_ZOOM) {
				zoomValue += difference;

			}
			zoomIn((float) difference);
		}

		@Override
		public void onOnSeekBarValueChange(
				StartPointSeekBar seekBar, double value) {
		}

	}

	/**
	 * A press moves exposure by a tenth of the reported difference, then clamps it to 0..100.
	 * Starting at 95, a difference of 30 gives 98, and a second one gives 101, clamped to 100.
	 * setExposure then applies the result.
	 */
	class ExposureSeekBarListener implements
			StartPointSeekBar.OnSeekBarChangeListener {
		@Override
		public void onSeekBarPressed(double difference) {
			if (difference > 0 && exposureValue < 100) {
				exposureValue += difference / 10;
			}
			if (difference < 0 && exposureValue > 0) {
				exposureValue -= -difference / 10;
			}
			if (exposureValue > 100) {
				exposureValue = 100;
			}
			if (exposureValue < 0) {
				exposureValue = 0;
			}
			setExposure();

		}

		@Override
		public void onOnSeekBarValueChange(
				StartPointSeekBar seekBar, double value) {

		}

	}

	/**
	 * After the 200 ms fade-in ends, the overlay is set straight back to transparent.
	 */
	class FadeOutAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			viewAnim.setAlpha(0);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}

	/**
	 * Acts only on ACTION_DOWN while autofocus is off. It builds a focus rectangle from the
	 * finger's contact size and returns false, so the touch is not consumed.
	 */
	class TouchFocusListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!autoFocusEnabled) {
					float rawx = event.getRawX();
					float rawy = event.getRawY();
					float x = event.getX();
					float y = event.getY();
					float major = event.getTouchMajor();
					float minor = event.getTouchMinor();

					// Touch at (500, 300) with major 40 and minor 20 gives the rectangle (480,
					// 290, 520, 310) in view coordinates.
					Rect touchRect = new Rect((int) (x - major / 2),
							(int) (y - minor / 2), (int) (x + major / 2),
							(int) (y + minor / 2));

					touchFocus(touchRect, new Point((int) rawx, (int) rawy));
				}
			}
			return false;
		}
	}

	/**
	 * Posted through focusHandler one second after a focus result, to clear the focus indicator.
	 */
	class HideFocusIndicatorRunnable implements Runnable {
		@Override
		public void run() {
			imgFocus.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes itself on the first call, so it runs once. It copies txtLightMode's left edge and
	 * width onto dialogContainer's layout params.
	 */
	class DialogWidthLayoutChangeListener implements View.OnLayoutChangeListener {
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			txtLightMode.removeOnLayoutChangeListener(this);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogContainer.getLayoutParams();
			layoutParams.leftMargin = left;
			layoutParams.width = right - left;
			dialogContainer.requestLayout();
		}
	}

	/**
	 * Used by onCreate's delayed post; it rechecks the flag because the user may have turned
	 * autofocus off during the delay.
	 */
	class ShowAutoFocusDoneRunnable implements Runnable {
		@Override
		public void run() {
			if (autoFocusEnabled) {
				autofocuseDoneView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A change of more than 0.5 on any axis between two readings counts as motion while autofocus
	 * is on. Going from 9.8 to 10.4 on z is a delta of 0.6 and marks focus as needed. The first
	 * event compares a reading with itself, so it never triggers.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		if (!mInitialized) {
			mLastX = x;
			mLastY = y;
			mLastZ = z;

			mInitialized = true;
		}

		float deltaX = Math.abs(mLastX - x);
		float deltaY = Math.abs(mLastY - y);
		float deltaZ = Math.abs(mLastZ - z);

		if (autoFocusEnabled && (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5)) {
			needFocus();
		}
		mLastX = x;
		mLastY = y;
		mLastZ = z;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Polls every 500 ms, starting at once; the null check keeps repeat calls from starting a
	 * second timer.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new AutoFocusCheckTimerTask(), 0, 500);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Runs on the Timer's own thread and only posts the check to the UI thread, where the focus
	 * flags are read and written.
	 */
	private class AutoFocusCheckTimerTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new AutoFocusCheckRunnable());
		}

		/**
		 * Fires autofocus once the device has been still for more than a second. With motion at
		 * time t, the polls at t+500 and t+1000 skip, since the check is strictly greater than
		 * 1000, and a poll at t+1500 fires.
		 */
		class AutoFocusCheckRunnable implements Runnable {
			@Override
			public void run() {
				long now = new Date().getTime();
				if (needFocus && now - lastNeedFocus > 1000) {
					autoFocus();
				}
			}
		}
	}

	/**
	 * Each motion or tap resets lastNeedFocus, so continued movement keeps postponing autofocus.
	 */
	private void needFocus() {
		needFocus = true;

		lastNeedFocus = new Date().getTime();
	}

	/**
	 * Starts a focus run only in auto or macro focus mode, and clears needFocus only then. In any
	 * other mode the flag stays set and every poll checks again. The callback swaps the indicator
	 * image to success or failure and hides it one second later.
	 */
	private void autoFocus() {
		if (getCamera() != null) {
			try {
				String focusMode = getCamera().getParameters().getFocusMode();

				if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
					getCamera().autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
							focusHandler.postDelayed(focusRunnable, 1000);
						}
					});
					needFocus = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the touch rectangle into the camera's focus-area space, switches to auto focus mode
	 * with that single area at weight 1000, and centres the indicator on the raw screen point.
	 * This happens only when the camera supports focus areas. The final needFocus call makes the
	 * poll run autoFocus about a second later, which is when the focus result is shown.
	 */
	private void touchFocus(Rect touchRect, Point touchPoint) {
		if (getCamera() != null) {
			try {
				focusHandler.removeCallbacks(focusRunnable);
				imgFocus.setImageResource(R.drawable.focus);

				Camera.Parameters cameraParameters = getCamera().getParameters();

				if (cameraParameters.getMaxNumFocusAreas() != 0) {
					// Integer mapping: in a 1000 px wide view, a left edge of 480 becomes 480 *
					// 2000 / 1000 - 1000 = -40.
					Rect focusRect = new Rect();

					// map view coordinates to the camera's -1000..1000 focus area space
					focusRect
							.set(touchRect.left * 2000 / mGPUImageView.getWidth() - 1000,
									touchRect.top * 2000 / mGPUImageView.getHeight() - 1000,
									touchRect.right * 2000 / mGPUImageView.getWidth() - 1000,
									touchRect.bottom * 2000 / mGPUImageView.getHeight() - 1000);
					// A touch near an edge reaches past the range, which setParameters rejects.
					focusRect.intersect(-1000, -1000, 1000, 1000);

					ArrayList<Camera.Area> focusAreas = new ArrayList<>();
					focusAreas.add(new Camera.Area(focusRect, 1000));

					cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					cameraParameters.setFocusAreas(focusAreas);
					getCamera().setParameters(cameraParameters);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(touchPoint.x - imgFocus.getWidth()/ 2,  touchPoint.y - imgFocus.getHeight()/ 2, 0, 0);

					imgFocus.setVisibility(View.VISIBLE);
					imgFocus.setLayoutParams(layoutParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
				imgFocus.setImageResource(R.drawable.focus_failed);
				focusHandler.postDelayed(focusRunnable, 1000);
			}
			needFocus();
		}
	}

	/**
	 * Stores the display size in pixels for use as the recording frame size.
	 */
	public void initScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	/**
	 * Request code 100 is matched in onRequestPermissionsResult, which retries capture after a
	 * grant.
	 */
	private boolean checkPermissionsForCapture() {
		boolean hasWriteExternalStoragePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		if (!hasWriteExternalStoragePermission) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
			return false;
		}
		return true;
	}

	/**
	 * Asks for storage and audio together under code 200, whose grant retries toggleRecording.
	 */
	private boolean checkPermissionsForRecord() {
		boolean hasWriteExternalStoragePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		boolean hasRecordAudioPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
		if (!hasWriteExternalStoragePermission || !hasRecordAudioPermission) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO }, 200);
			return false;
		}
		return true;
	}

	/**
	 * Any denied entry makes the request count as failed; an empty grantResults array leaves the
	 * flag true. On success, the action is retried after one second, but only if the preview view
	 * exists. On failure, the info panel explains which permission is missing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		boolean allPermissionsGranted = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				allPermissionsGranted = false;
				break;
			}
		}

		switch (requestCode) {
		case 100:
			if (allPermissionsGranted) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mGPUImageView != null) {
							capture();
						}
					}
				}, 1000);
			} else {
				txtInfo.setText(getString(R.string.capture_permission));
				layInfo.setVisibility(View.VISIBLE);
			}
			break;
		
		case 200:
			if (allPermissionsGranted) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mGPUImageView != null) {
							toggleRecording();
						}
					}
				}, 1000);
			} else {
				txtInfo.setText(getString(R.string.record_permission));
				layInfo.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Hides the info panel and opens this app's system settings page, where the denied permissions
	 * can be granted.
	 */
	public void btnTurnOn_Click(View v) {
		layInfo.setVisibility(View.GONE);

		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}
	
	
	/**
	 * The first back press only closes the permission info panel; otherwise it opens
	 * ZoomEXpert_SplashActivity and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		if (layInfo.getVisibility() == View.VISIBLE) {
			layInfo.setVisibility(View.GONE);
		} else {
			
			
			startActivity(new Intent(MainActivity.this,ZoomEXpert_SplashActivity.class));
			finish();
		}

	}

	/**
	 * Converts using densityDpi / 160; at 480 dpi, 10 dp becomes 30 px.
	 */
	public float dpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Restores 1x zoom and neutral exposure. With zoom 1, updateZoom selects camera index 0 and,
	 * when there is more than one ratio, removes any extra scaling.
	 */
	public void onResetClicked(View v) {
		// 50 is the slider midpoint, which setExposure maps to zero compensation.
		exposureValue = 50;
		currentZoom = 1;
		updateZoom();
		setExposure();
	}
}

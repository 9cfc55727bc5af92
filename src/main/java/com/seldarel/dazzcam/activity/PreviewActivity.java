/*
 * Turns one photo, passed as the "path" intent extra, into a short effect video that the user can
 * preview and save. onCreate decodes the photo at no more than 600 pixels a side and splits it
 * into dark and bright masks. It then asks VideoExporter to render a preview, and the exporter
 * reports back through onExportSuccess, where the isSaving flag decides whether the result is
 * loaded into the VideoSurfaceView or published as the saved file. Picking an effect swaps the
 * fragment shader on the live preview, and the glitch slider feeds sliderValue to both the preview
 * and the next export. Saving renders again into a new output file with the current shader, slider
 * value and masks.
 */
package com.seldarel.dazzcam.activity;

import app.util.AppUtils;
import app.util.FileStorage;
import app.util.ImageThreshold;
import app.util.ProportionUtils;
import app.util.RawResourceReader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldarel.dazzcam.DazzCamApplication;
import com.seldarel.dazzcam.R;
import com.seldarel.dazzcam.customview.VideoSurfaceView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.billing.BillingState;
import app.purchase.PurchaseViewModel;
import app.rating.RatingDialog;
import app.billing2.BillingRepository;

import app.effect.EffectAdapter;
import app.effect.EffectItem;
import app.export.VideoExporter;
import app.tab.TabAdapter;
import app.listener.ExportListener;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.File;
import java.util.List;

public class PreviewActivity extends AppCompatActivity implements ExportListener, EffectAdapter.EffectSelectListener, TabAdapter.TabSelectListener {
  String inputPath = null;
  @BindView(R.id.recyclerview_effects)
  RecyclerView effectRecyclerView;
  @BindView(R.id.tab_recycler_view)
  RecyclerView tabRecyclerView;
  @BindView(R.id.seekbar_glitch)
  IndicatorSeekBar glitchSeekBar;
  Bitmap sourceBitmap;
  VideoExporter exporter;
  private EffectAdapter effectAdapter;
  TabAdapter tabAdapter;
  private VideoSurfaceView videoView;
  private ImageView backButton;
  private ImageView saveButton;
  private ProgressDialog progressDialog;
  /**
   * Path of the preview export, which is deleted in onDestroy; saved output files are not tracked
   * here.
   */
  private String exportedPath = null;
  private int maxSize = 1024;
  private long lastClickTime = 0;
  /**
   * Minimum gap between accepted save taps, in milliseconds, checked against
   * SystemClock.elapsedRealtime in isClickAllowed.
   */
  private long clickIntervalMs = 2_000;
  private PurchaseViewModel viewModel;
  Handler handler = new Handler();
  /**
   * Strength value used by both the live preview and exports; 0.5 matches the seek bar's starting
   * progress of 50.
   */
  private float sliderValue = 0.5f;
  /**
   * Set by startSave and cleared after a saved export, so onExportSuccess can tell a save from the
   * initial preview render.
   */
  private boolean isSaving = false;
  private Bitmap maskBitmap, alphaBitmap;
  /**
   * Appended to output file names so two saves in the same millisecond still get different names.
   */
  int outputCounter = 0;
  int sourceWidth = 500;
  int sourceHeight = 500;
  String outputPath;
  /**
   * Only set on versions above Q, where the output is a MediaStore row; otherwise it stays null
   * and onExportSuccess skips the pending-flag update.
   */
  private Uri outputUri = null;

  /**
   * Posted 1.5 seconds after a successful save and removed in onDestroy so it cannot run once the
   * activity is gone.
   */
  Runnable ratingRunnable = new Runnable() {
    @Override
    public void run() {
      Log.d("Ratingbar", "called--");
      showRatingDialog();
    }
  };

  private void setupTabs() {
    tabAdapter = new TabAdapter(tabRecyclerView, this);
    tabAdapter.setTabSelectListener(this);
    OverScrollDecoratorHelper.setUpOverScroll(tabRecyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
  }

  /**
   * Loads an exported video into the preview view together with the selected effect's shader, then
   * wires the player callbacks.
   */
  private void loadVideo(String path) {
    setVideoSource(RawResourceReader.readRawResource(this, effectAdapter.getSelectedItem().getResId()), path);
    videoView.setPreparedListener(new VideoSurfaceView.PreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // Once prepared, the video is rewound, playback is started through pauseVideo, and the
        // view is resized to the video's proportions.
        seekToStart();
        pauseVideo();
        adjustVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
      }
    });
    videoView.setCompletionListener(new VideoSurfaceView.CompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        // pauseVideo starts playback when nothing is playing, so reaching the end starts the
        // preview again.
        pauseVideo();
      }
    });

    videoView.setVideoPlayingListener(new VideoSurfaceView.PlayingListener() {
      @Override
      public void onFrameRendered() {

      }
    });
  }

  private void initViews() {
    backButton = findViewById(R.id.preview_back);
    saveButton = findViewById(R.id.preview_save);
    videoView = findViewById(R.id.preview_video_view);
    // Shown at once and not cancellable, so it stays up until the first export reports success or
    // failure.
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    progressDialog.setTitle("Processing...");
    progressDialog.show();
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps within clickIntervalMs of the last accepted one are ignored, so one tap burst
        // starts one export.
        if (!isClickAllowed()) return;
        startSave();
      }
    });
    videoView.setVisibility(View.VISIBLE);
  }

  // Restarts playback when the video is not playing.
  private void pauseVideo() {
    if (!videoView.isPlaying()) {
      videoView.getCurrentPosition();
      videoView.startPlayback();
    }
  }

  private void startSave() {
    // Must be set before exporting, because onExportSuccess uses it to treat the result as a saved
    // file rather than a new preview.
    isSaving = true;
    progressDialog.setTitle("Saving...");
    progressDialog.show();
    // Fills outputPath, and outputUri on newer versions, which the export on the next line writes
    // to.
    createOutputFile();
    applyShader(outputPath);
  }

  private void applyShader(String outputFilePath) {
    String shader = RawResourceReader.readRawResource(this, effectAdapter.getSelectedItem().getResId());
    // The shader as read samples through samplerExternalOES; the exporter is given bitmaps, so the
    // sampler type is switched to sampler2D first.
    shader = shader.replace("samplerExternalOES", "sampler2D");
    Log.d("Fragshadercheck", shader + "");
    exporter.export(outputFilePath, sourceBitmap, maskBitmap, alphaBitmap, shader, sliderValue);
  }

  private void seekToStart() {
    videoView.seekTo(0);
  }

  /**
   * The new fragment shader reaches the renderer through the view's event queue rather than being
   * set directly from the calling thread.
   */
  private void setEffect(final String fragShader) {
    Log.d("milo_debug", "setEffectToVideoView: " + fragShader);
    this.videoView.queueEvent(new Runnable() {
      @Override
      public void run() {
        PreviewActivity.this.videoView.setEffectToRenderer(fragShader);
      }
    });
  }

  private void setVideoSource(String fragShader, String path) {
    // A missing file returns here, leaving the view without a source and without a new effect.
    if (!new File(path).exists()) return;
    videoView.setVideoPath(path);
    setEffect(fragShader);
  }

  private void adjustVideoSize(int originalWidth, int originalHeight) {
    int videoHeight, videoWidth, displayWidth, displayHeight;
    displayWidth = getResources().getDisplayMetrics().widthPixels;
    displayHeight = getResources().getDisplayMetrics().heightPixels;
    // The preview area is the screen height minus the toolbar, then 56 percent of that: a 2000
    // pixel screen with a 112 pixel toolbar gives 1888, then 1057.
    displayHeight -= (int) getResources().getDimension(R.dimen.dimen_app_toolbar_height);
    displayHeight = (int) (1.0 * displayHeight * 0.56f);
    videoWidth = ProportionUtils.chooseIfNotBelow(originalHeight, originalWidth, displayHeight, displayWidth);
    videoHeight = ProportionUtils.chooseIfNotExceeded(originalHeight, originalWidth, displayHeight, displayWidth);
    final ViewGroup.LayoutParams lp = videoView.getLayoutParams();
    // Requires the video view's parent to be a RelativeLayout; the size is written into the same
    // params object that is set back.
    final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
    rlp.width = videoWidth;
    rlp.height = videoHeight;
    videoView.setLayoutParams(lp);
  }

  private void showRatingDialog() {
    RatingDialog ratingDialog = new RatingDialog();
    ratingDialog.setContext(this);
    ratingDialog.showRatingDialogIfNeeded();
  }

  private void showGlitchSeekBar(EffectItem selectedItem) {
    glitchSeekBar.setVisibility(View.VISIBLE);
  }

  private void createOutputFile() {
    String fileName = "DazzCam" + System.currentTimeMillis() + (outputCounter++) + ".mp4";
    // Above Q the file is a MediaStore entry whose file path is resolved from the returned uri,
    // and IS_PENDING 1 keeps it hidden until onExportSuccess clears it.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
      String outputUriPath = FileStorage.insertVideoToMediaStore(fileName, this);
      outputPath = outputUriPath;
      outputUri = Uri.parse(outputUriPath);
      outputPath = FileStorage.getRealPathFromUri(this, outputUri);
      ContentValues values = new ContentValues();
      values.put(MediaStore.Video.Media.IS_PENDING, 1);
      getContentResolver().update(outputUri, values, null, null);
    } else {
      outputPath = FileStorage.getVhsCamFilePath(fileName);
    }
  }

  private void refreshState() {
  }

  private void processBitmap(Bitmap bitmap) {
    // Pixels are contrast-stretched between the two values from findRedRange, then split into a
    // dark-only and a bright-only bitmap of the same size and config.
    int[] pix = ImageThreshold.getPixelArray(bitmap);
    Point point = ImageThreshold.findRedRange(pix);
    pix = ImageThreshold.stretchContrast(pix, point.x, point.y);
    Bitmap[] darkBright = {
            ImageThreshold.keepDark(pix, bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()),
            ImageThreshold.keepBright(pix, bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()),
    };
    AppUtils.Companion utils = AppUtils.Companion;
    // The dark image becomes maskBitmap and the bright one alphaBitmap, each passed through
    // createCenteredBitmap at the source bitmap's size.
    maskBitmap = utils.createCenteredBitmap(darkBright[0], bitmap.getWidth(), bitmap.getHeight());
    alphaBitmap = utils.createCenteredBitmap(darkBright[1], bitmap.getWidth(), bitmap.getHeight());
    sourceWidth = sourceBitmap.getWidth();
    sourceHeight = sourceBitmap.getHeight();
    // The preview export target is a path in the video directory above Q and an empty path
    // otherwise; its result reaches onExportSuccess while isSaving is still false.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
      applyShader(FileStorage.getVideoDirFilePath("Video", this));
    } else {
      applyShader("");
    }
  }

  /**
   * Only the three pure rotation tags give a non-zero angle; normal, undefined, flipped and
   * transposed orientations all return 0.
   */
  private int exifToDegrees(int exifOrientation) {
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90;
    }
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180;
    }
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return 270;
    }
    return 0;
  }

  private void hideGlitchSeekBar() {
    glitchSeekBar.setVisibility(View.INVISIBLE);
  }

  private void initEffectList() {
    effectAdapter = new EffectAdapter(effectRecyclerView, this);
    effectAdapter.setEffectSelectListener(this);
    OverScrollDecoratorHelper.setUpOverScroll(effectRecyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
  }

  private void initGlitchSlider() {
    glitchSeekBar.setProgress(50);
    glitchSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
      @Override
      public void onSeeking(SeekParams seekParams) {
        // Progress is divided by 100, so 73 gives 0.73, which goes to the preview at once and is
        // kept for the next export.
        sliderValue = seekParams.progressFloat / 100f;
        videoView.setSliderValue(sliderValue);
        ((TextView) findViewById(R.id.textview_slider)).setText(sliderValue + "");
      }

      @Override
      public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

      }
    });
  }

  /**
   * Tapping the active effect keeps its level; another effect keeps level 0 if it is 0 and
   * otherwise gets -1. Every tap then turns toggling off, selects the position and redraws all
   * items.
   */
  @Override
  public void onEffectSelected(int position) {
    if (position == effectAdapter.getActiveIndex()) {
      effectAdapter.setSelectedLevel(effectAdapter.getSelectedLevel());
    } else {
      if (effectAdapter.getSelectedLevel() == 0) {
        effectAdapter.setSelectedLevel(0);
      } else {
        effectAdapter.setSelectedLevel(-1);
      }
    }
    effectAdapter.setAllowToggle(false);
    effectAdapter.setSelectedIndex(position);
    effectAdapter.notifyDataSetChanged();
  }

  @Override
  public void onSaveFailed() {
    progressDialog.dismiss();
    Toast.makeText(this, "Failed To Create Video", Toast.LENGTH_LONG).show();
    // Calls the superclass back handling directly, so the activity closes without this class's
    // discard dialog.
    super.onBackPressed();
  }

  @Override
  public void onBackPressed() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("");
    builder.setMessage("Do you want to discard this project?");
    // Only YES closes the activity, through the superclass; NO just dismisses the dialog.
    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        PreviewActivity.super.onBackPressed();
      }
    });
    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    builder.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview_new);
    ButterKnife.bind(this);
    // Must run before the early return below, because onDestroy removes the view model's lifecycle
    // observer.
    initViewModel();
    inputPath = getIntent().getStringExtra("path");
    // The activity is both context and ExportListener, so export results come back to this class's
    // listener methods.
    this.exporter = new VideoExporter(this, this);
    initViews();
    initEffectList();
    setupTabs();
    initGlitchSlider();
    // Decoded with a sample size for a 600 by 600 target and rotated upright by EXIF; the result
    // can still exceed 600 a side, which the scaling below handles.
    sourceBitmap = decodeScaledBitmap(inputPath, 600, 600);
    // A photo that is gone or cannot be decoded gives nothing to make a video from.
    if (sourceBitmap == null) {
      onSaveFailed();
      return;
    }
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    float heightRatio = 1;
    float widthRatio = 1;
    if (sourceBitmap.getHeight() > 600) {
      heightRatio = 600 / (float) sourceBitmap.getHeight();
    }
    if (sourceBitmap.getWidth() > 600) {
      widthRatio = 600 / (float) sourceBitmap.getWidth();
    }
    Log.d("DanaImageCheck", "height: " + sourceBitmap.getHeight() + "  width: " + sourceBitmap.getWidth());
    // The smaller ratio keeps the proportions: a 1000 by 750 bitmap gets widthRatio 0.6 and
    // heightRatio 0.8, so it becomes 600 by 450, while one already within 600 keeps ratio 1.
    float ratios = Math.min(heightRatio, widthRatio);
    int finalWidth = (int) (((float) (sourceBitmap.getWidth()) * ratios));
    int finalHeight = (int) (((float) sourceBitmap.getHeight()) * ratios);
    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, finalWidth, finalHeight, true);
    processBitmap(sourceBitmap);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops a pending rating prompt, resets the player and deletes the preview export.
    handler.removeCallbacks(ratingRunnable);
    videoView.reset();
    if (exportedPath != null)
      FileStorage.deleteFile(exportedPath);
    getLifecycle().removeObserver(viewModel.getDatasourceOwner());
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshState();
    videoView.onResume();
  }

  // Pairs with onResume, so the view's render thread rests while the preview is in the background.
  @Override
  protected void onPause() {
    super.onPause();
    videoView.onPause();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.d("VideoTest", "onStop");
  }

  @Override
  public void onEffectChanged(EffectItem effectItem) {
    if (!effectItem.isNone()) {
      showGlitchSeekBar(effectItem);
    } else {
      hideGlitchSeekBar();
    }
    setEffect(RawResourceReader.readRawResource(this, effectItem.getResId()));
  }

  /**
   * Doubles the sample size while both halved dimensions divided by it stay at or above the
   * request. For 4000 by 3000 against 600 by 600 the halves are 2000 and 1500, giving 2, then 4,
   * then stopping as 1500 / 4 = 375, so 4 is returned and the decode is 1000 by 750.
   */
  public int calculateInSampleSize(BitmapFactory.Options op, int reqWidth, int reqHeight) {
    final int height = op.outHeight;
    final int width = op.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  boolean isClickAllowed() {
    if (android.os.SystemClock.elapsedRealtime() - lastClickTime < clickIntervalMs) {
      return false;
    }
    lastClickTime = android.os.SystemClock.elapsedRealtime();
    return true;
  }

  /**
   * Decodes in two passes: the first reads only the bounds for calculateInSampleSize, the second
   * decodes the sampled pixels. Returns null when decoding fails, when the EXIF data cannot be
   * opened, or when rotation throws.
   */
  public Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
    try {
      BitmapFactory.Options op = new BitmapFactory.Options();
      op.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, op);
      int inSampleSize = calculateInSampleSize(op, reqWidth, reqHeight);
      op.inJustDecodeBounds = false;
      op.inSampleSize = inSampleSize;
      Bitmap bp = BitmapFactory.decodeFile(path, op);
      if (bp != null) {
        ExifInterface ei = null;
        try {
          ei = new ExifInterface(path);
        } catch (Exception ignored) {
          return null;
        }
        try {
          // finding orientation
          int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
          Matrix mat = new Matrix();
          mat.postRotate(exifToDegrees(orientation));
          // With angle 0 the matrix is the identity and the size is unchanged; with 90 or 270 the
          // width and height swap.
          bp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), mat, true);
        } catch (Exception e) {
          e.printStackTrace();
          bp = null;
        }
        return bp;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onExportProgress(int progress) {
    Log.d("DanaExportCheck", "progress : " + progress);
  }

  void initViewModel() {
    // Billing data comes from the application object, and the data source owner follows this
    // activity's lifecycle until onDestroy removes it.
    BillingRepository datasource = ((DazzCamApplication) getApplication()).billing.getBillingDatasource();
    PurchaseViewModel.PurchaseViewModelFactory factory = new PurchaseViewModel.PurchaseViewModelFactory(datasource);
    viewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
    getLifecycle().addObserver(viewModel.getDatasourceOwner());
    viewModel.getPurchasedSkusLiveData().observe(this, new Observer<List<String>>() {
      @Override
      public void onChanged(List<String> strings) {
        // An empty purchase list does not trigger a refresh, while any billing state change does.
        if (strings.size() > 0) refreshState();
      }
    });
    viewModel.getPurchaseFlow().observe(this, new Observer<BillingState>() {
      @Override
      public void onChanged(BillingState newState) {
        refreshState();
      }
    });
  }

  @Override
  public void onExportSuccess(String path) {
    try {
      progressDialog.dismiss();
      Log.d("ExportedPath", "path : " + path);
      // The export started from onCreate is the preview, so its path is kept for deletion and
      // loaded into the view.
      if (!isSaving) {
        exportedPath = path;
        loadVideo(path);
      } else {
        if (outputUri != null) {
          // The video is written, so its MediaStore row stops being pending and becomes visible.
          ContentValues values = new ContentValues();
          values.put(MediaStore.Video.Media.IS_PENDING, 0);
          getContentResolver().update(outputUri, values, null, null);
        }
        // Runs on every version; below Q outputUri is null, so this scan is the only step after
        // the export.
        FileStorage.scanMediaFile(this, path);
        Toast.makeText(getApplicationContext(), "File Saved!!", Toast.LENGTH_SHORT).show();
        // The rating prompt follows 1.5 seconds later, and clearing isSaving makes any later
        // result count as a preview unless startSave sets it again.
        handler.postDelayed(ratingRunnable, 1500);
        isSaving = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d("DanaExportCheck", "success");
  }
}

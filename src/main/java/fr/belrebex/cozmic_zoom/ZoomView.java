/*
 * Shows a stack of images, each tied to a scale in meters, and lets the user move through them by
 * dragging, flinging or pinching. ImageIndex keeps the images sorted by meters and maps ids to
 * images and their tag points. ImageCache decodes a sliding window of neighbouring images on
 * background threads. onDraw picks the image for the current meters, fades the next smaller image
 * in over it, draws tags and starts preloading around it. Gestures change meters, clamp it and
 * notify the scale listener. setImageInfo must have added images before setMeters is called.
 */
package fr.belrebex.cozmic_zoom;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import fr.belrebex.cozmic_zoom.lite_2.R;
import fr.belrebex.lib.AppUtils;
import fr.belrebex.lib.CrashReporter;
import fr.belrebex.lib.view.gesture.compat.ScaleDetector;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ZoomView extends FrameLayout {
  public interface OnScaleListener {
    /**
     * Called when the scale changes.
     * @param image id of the current image
     * @param scale current scale in meters
     */
    void onScale(int image, float scale);
  }
  public interface OnTapListener {
    
    /**
     * Called when a point with information or media is tapped.
     * 
     * @param point
     *          point that was tapped
     * @param x
     *          x coordinate in the view where the point is displayed
     * @param y
     *          y coordinate in the view where the point is displayed
     */
    void onTap(PointInfo point, float x, float y);
  }

  /**
   * When a point's linkedImageId equals this value, the point is drawn on its own image. Otherwise
   * linkedImageId is the id of the image holding the linked point with the same nameRes.
   */
  private static final int NO_IMAGE = 0;
  /**
   * A tag drawn on an image. nameRes is its label string and x, y are pixel coordinates in the
   * bitmap. A non-zero infoRes or a non-null media makes the point tappable and gives it an icon.
   */
  public static class PointInfo implements Serializable {
    int nameRes, infoRes, creditRes;
    String media;
    int x, y, linkedImageId;
    
    @Override
    public String toString() {
      StringBuilder str = new StringBuilder();
      str.append("PointInfo(name=").append(nameRes);
      str.append(",info=").append(infoRes);
      str.append(",media=").append(media);
      str.append(",x=").append(x);
      str.append(",y=").append(y);
      str.append(",image=").append(linkedImageId);
      str.append(')');
      return str.toString();
    }
  }

  /**
   * Ordered by meters alone, so two images with the same meters compare equal, and ImageIndex.add
   * rejects the second one.
   */
  public static class ImageInfo implements Comparable<ImageInfo> {
    int id, width, height;
    float meters;

    @Override
    public int compareTo(ImageInfo another) {
      if(meters < another.meters) return -1;
      if(meters > another.meters) return 1;
      return 0;
    }
    @Override
    public String toString() {
      return new StringBuilder().append('[').append(meters).append(']').toString();
    }
  }

  /**
   * Holds decoders for a contiguous range of image indices. Its handler is bound to the thread
   * that creates the view, and decoders post their results there.
   */
  class ImageCache {
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();
    final ZoomView zoomView = ZoomView.this;
    /**
     * Removing an entry also cancels a decode that is still running and recycles its bitmap, so
     * memory is released as the window slides.
     */
    private class DecodedBitmapList extends LinkedList<BitmapDecoder> {
      @Override
      public BitmapDecoder remove(int location) {
        BitmapDecoder res = super.remove(location);
        res.options.requestCancelDecode();
        if(res.bitmap != null) {
          res.bitmap.recycle();
          res.bitmap = null;
        }
        return res;
      }
    }
    /**
     * A one-shot thread that decodes a single image resource into bitmap. Its index is the
     * absolute position in imageIndex.
     */
    class BitmapDecoder extends Thread {
      private Options options = new Options();
      final ImageCache imageCache = ImageCache.this;
      private Bitmap bitmap;
      private int index;
      public BitmapDecoder(int index) {
        this.index = index;
      }
      
      @Override
      public void run() {
        // Decodes at full size with no density scaling, in the pixel format chosen by the colour
        // preference.
        options.inScaled = false;
        options.inPreferredConfig = getBitmapConfig();
        options.inSampleSize = 1;
        int resId = imageIndex.getAt(index).id;
        InputStream is = getResources().openRawResource(resId);
        try {
          bitmap = BitmapFactory.decodeStream(is, null, options);
        }
        catch (OutOfMemoryError e) {
          CrashReporter.logException(e);
          return;
        }
        finally {
          try {
            is.close();
          }
          catch (IOException ignored) {
          }
        }
        // Hands this decoder to the handler's thread once the bitmap is ready.
        handler.post(new InvalidateTask(this));
      }
      @Override
      public String toString() {
        return resourceName(imageIndex.getAt(index).id);
      }
    }

    private DecodedBitmapList window;

    private ImageCache() {}

    /**
     * Starts decoding the images around the given index.
     * @param index index of current image
     */
    public void preload(int index) {
      // The window size is fixed on the first call, at most the number of images; later calls only
      // slide it. Begin is clamped so the window stays inside the image list.
      int desired = window == null ? Math.min(memoryCacheSize(), imageIndex.size()) : window.size();
      // The window is centred on index, then clamped to the list. For example, with desired 4, 10
      // images and index 9: center 2, begin 7 > 6, so begin becomes 6 and the window covers 6..9.
      int center = desired / 2;
      int begin = index - center;
      if(begin < 0) {
        begin = 0;
      }
      else if(begin > imageIndex.size() - desired) {
        begin = imageIndex.size() - desired;
      }
      if(window == null) {
        window = new DecodedBitmapList();
        for(int i = 0; i < desired; ++i) {
          window.add(new BitmapDecoder(begin + i));
        }
      }
      else if(begin == window.get(0).index) {
        return;
      }
      else {
        // Sliding keeps the decoders that overlap and creates new ones only for the uncovered
        // indices. For example, moving begin from 3 to 5 with desired 4: diff 2, end 9, so 7 and 8
        // are added, then the two front entries (3, 4) are removed.
        int diff = Math.abs(window.get(0).index - begin);
        if(begin < window.get(0).index) {
          for(int i = begin + diff - 1; i >= begin; --i) {
            window.add(0, new BitmapDecoder(i));
          }
          for(int i = 0; i < diff; ++i) {
            window.remove(window.size() - 1);
          }
        }
        else {
          int end = begin + desired;
          for(int i = end - diff; i < end; ++i) {
            window.add(new BitmapDecoder(i));
          }
          for(int i = 0; i < diff; ++i) {
            window.remove(0);
          }
        }
      }
      // Decoders are started from the centre outward, alternating. With desired 4 and center 2 the
      // order is slots 2, 1, 3, 0.
      for(int i = 0; i < desired; ++i) {
        // preload with neighbouring layers first
        int slot = i / 2;
        if(slot * 2 == i) {
          slot = center + slot;
        }
        else {
          slot = center - slot - 1;
        }
        BitmapDecoder b = window.get(slot);
        b.index = slot + begin;
        if(b.bitmap == null) {
          b.setPriority(Thread.NORM_PRIORITY);
          // A Thread can be started only once, so decoders that are running or finished are left
          // alone. One that ended without a bitmap is not retried.
          if(b.getState() == Thread.State.NEW) {
            b.start();
          }
        }
      }
    }

    /**
     * Takes a quarter of the memory class (in megabytes) and divides it by the bytes per pixel.
     * For example, 64 MB gives 16, which is 4 images in ARGB_8888 or 8 in RGB_565. Odd results are
     * rounded down to even, and zero becomes 2.
     */
    private int memoryCacheSize() {
      ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
      // use 1/4th of the memory
      int max = am.getMemoryClass() / 4;
      int bytesPerPixel = AppUtils.getBytesPerPixel(getBitmapConfig());
      int desired = max / bytesPerPixel;
      if(desired / 2 * 2 != desired) {
        desired--;
      }
      if(desired == 0) {
        desired = 2;
      }
      return desired;
    }

    /**
     * Converts the absolute index into a window offset. It returns null outside the window or
     * while the slot is still decoding.
     */
    public Bitmap getBitmap(int index) {
      if(window == null) {
        return null;
      }
      index -= window.get(0).index;
      if(index < 0 || index >= window.size()) {
        return null;
      }
      return window.get(index).bitmap;
    }
  }

  private static class ImageIndex {
    private List<ImageInfo> images = new LinkedList<ImageInfo>();
    private SparseArray<ImageInfo> imagesById = new SparseArray<ImageInfo>();
    private SparseArray<List<PointInfo>> pointsByImage = new SparseArray<List<PointInfo>>();
    
    public Collection<PointInfo> getPointsFor(int imageId) {
      List<PointInfo> res = pointsByImage.get(imageId);
      return res == null ? Collections.<PointInfo>emptyList() : res;
    }
    
    /**
     * Returns the first image whose meters is not below the argument, clamped to the last image.
     * For images at 1, 10 and 100: meters 5 gives index 1, meters 10 gives index 1, and meters
     * 1000 gives 3, clamped to 2.
     */
    public int indexForMeters(float meters) {
      ImageInfo temp = new ImageInfo();
      temp.meters = meters;
      int index = Collections.binarySearch(images, temp);
      if(index < 0) {
        index = -index - 1;
      }
      if(index == images.size()) {
        --index;
      }
      return index;
    }
    public ImageInfo getAt(int index) {
      return images.get(index);
    }
    public int size() {
      return images.size();
    }
    /**
     * Inserts at the binary-search position so images stays sorted by meters. A meters value that
     * is already present throws.
     */
    public void add(ImageInfo res) {
      int index = Collections.binarySearch(images, res);
      imagesById.put(res.id, res);
      if(index >= 0) {
        throw new IllegalArgumentException(String.valueOf(res.meters));
      }
      index = -index - 1;
      images.add(index, res);
    }
    public ImageInfo getById(int id) {
      return imagesById.get(id);
    }
    public void addPoint(int imageId, PointInfo pt) {
      List<PointInfo> pts = pointsByImage.get(imageId);
      if(pts == null) {
        pts = new ArrayList<ZoomView.PointInfo>();
        pointsByImage.put(imageId, pts);
      }
      pts.add(pt);
    }
    /**
     * imageId must already have points registered, because its list is iterated directly. Returns
     * null when no point has that nameRes.
     */
    public PointInfo findPoint(int imageId, int nameRes) {
      List<PointInfo> list = pointsByImage.get(imageId);
      for (PointInfo pointInfo : list) {
        if(pointInfo.nameRes == nameRes) {
          return pointInfo;
        }
      }
      return null;
    }
  }

  /**
   * gestureDirection is 1–4 and selects which drag direction increases meters. minMeters and
   * maxMeters bound the unlimited range; outside them onDraw covers the view with the limit
   * message.
   */
  private int gestureDirection = 2, gestureAxis = 3;
  private float meters = 1, minMeters = Float.MIN_VALUE, maxMeters = Float.MAX_VALUE;
  private int currentImageId = NO_IMAGE;
  private ImageIndex imageIndex = new ImageIndex();
  private ImageCache imageCache = new ImageCache();
  private OnScaleListener scaleListener;
  private OnTapListener tapListener;

  /**
   * These start inverted so the first setImageInfo sets both. clampMeters then keeps meters
   * between them.
   */
  private float minScale = Float.MAX_VALUE, maxScale = Float.MIN_VALUE;
  private Scroller scroller;
  private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  /**
   * The same fixed source rectangle is used for every bitmap, whatever its actual size.
   */
  private Rect sourceRect = new Rect(0, 0, 1023, 1023), destRect = new Rect();
  private Rect textBounds = new Rect();
  private boolean showTags = true;
  private GestureDetector gestureDetector;
  private ScaleDetector scaleDetector;

  private StaticLayout limitLayout;

  private TextPaint textPaint;

  private Bitmap infoIcon;

  private Bitmap slideshowIcon;

  public ZoomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.BLACK);
    final Resources res = getResources();
    paint.setTextSize(res.getDimension(R.dimen.font_size_tag));
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    textPaint = new TextPaint(paint);
    textPaint.setTextSize(32);
    textPaint.setAlpha(0x80);
    scroller = new Scroller(context);
    // In the layout editor no detectors or icons are created.
    if(!isInEditMode()) {
      GestureHandler gestureHandler = new GestureHandler();
      gestureDetector = new GestureDetector(getContext(), gestureHandler);
      scaleDetector = new ScaleDetector(getContext(), gestureHandler);
      infoIcon = BitmapFactory.decodeResource(res, R.drawable.view_info);
      slideshowIcon = BitmapFactory.decodeResource(res, R.drawable.view_slideshow);
    }
  }

  /**
   * The colour preference picks the decode format, which also sets how many images memoryCacheSize
   * allows.
   */
  private Bitmap.Config getBitmapConfig() {
    return SettingsActivity.getBooleanPreference(getContext(), R.string.pref_colors_better) ? 
        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
  }

  public ZoomView(Context context) {
    this(context, null);
  }

  public void addPoint(int imageId, PointInfo pt) {
    imageIndex.addPoint(imageId, pt);
  }


  /**
   * Maps a direction code 1–4 to a rotation in degrees. Any other value throws.
   */
  public static int directionToDegrees(int direction) {
    switch(direction) {
    case 1:
      return 0;
    case 2:
      return 180;
    case 3:
      return -90;
    case 4:
      return 90;
    default:
      throw new IllegalArgumentException(String.valueOf(direction));
    }
  }

  public int getCurrentImageId() {
    return currentImageId;
  }

  public int getGestureDirection() {
    return gestureDirection;
  }

  public int getImageCount() {
    return imageIndex.size();
  }

  public float getMeters() {
    return meters;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(imageIndex.size() == 0) return;
    int index = imageIndex.indexForMeters(meters);
    ImageInfo currentImage = imageIndex.getAt(index);
    // currentImageId is refreshed on every draw, and the listeners report it.
    currentImageId = currentImage.id;
    Bitmap bitmap = imageCache.getBitmap(index);
    if(bitmap != null) {
      drawImage(canvas, bitmap, currentImage.meters, 255, imageIndex.getPointsFor(currentImage.id));
    }
    // The next smaller image is drawn on top with an alpha that grows as meters falls. For current
    // 100, bottom 10 and meters 55, alpha is 255*45/90 = 127. Below the bottom image's meters it
    // is fully opaque.
    if(index > 0) {
      ImageInfo bottomImage = imageIndex.getAt(index - 1);
      Bitmap bottomBitmap = imageCache.getBitmap(index - 1);
      if(bottomBitmap != null) {
        int bottomAlpha;
        if(meters < bottomImage.meters) {
          bottomAlpha = 255;
        }
        else {
          bottomAlpha = (int)((255 * (currentImage.meters - meters)) / 
              (currentImage.meters - bottomImage.meters));
        }
        drawImage(canvas, bottomBitmap, bottomImage.meters, bottomAlpha, 
            imageIndex.getPointsFor(bottomImage.id));
      }
    }
    // Preloading runs after each draw, so the cache window follows the image currently shown.
    imageCache.preload(index);
    if(meters < minMeters || meters > maxMeters) {
      int w = getWidth(), h = getHeight();
      paint.setColor(0xff222222);
      paint.setAlpha(0xe6);
      canvas.drawRect(0, 0, w, h, paint);
      paint.setColor(0xffffffff);
      paint.setAlpha(0xff);
      // The limit text is laid out at half the view width and rebuilt only when that width
      // changes.
      if(limitLayout == null || limitLayout.getWidth() != w / 2) {
        limitLayout = buildLimitLayout(w / 2);        
      }
      // The text size is scaled by 0.75 or 1.25 until the layout's height lies between a quarter
      // of the view height and the full view height.
      if(limitLayout.getHeight() > h || limitLayout.getHeight() < .25 * h) {
        while(limitLayout.getHeight() > h) {
          textPaint.setTextSize(textPaint.getTextSize() * .75f);
          limitLayout = buildLimitLayout(w / 2);
        }
        while(limitLayout.getHeight() < .25 * h) {
          textPaint.setTextSize(textPaint.getTextSize() * 1.25f);
          limitLayout = buildLimitLayout(w / 2);
        }
      }
      canvas.save();
      canvas.translate(w / 4, (h - limitLayout.getHeight()) / 2);
      limitLayout.draw(canvas);
      canvas.restore();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean res = gestureDetector.onTouchEvent(event);
    res |= scaleDetector.onTouchEvent(event);
    
    return res;
  }

  public void setGestureDirection(int gestureDirection) {
    this.gestureDirection = gestureDirection;
  }

  public void setImageInfo(ImageInfo image) {
    imageIndex.add(image);
    minScale = Math.min(minScale, image.meters * .8f);
    maxScale = Math.max(maxScale, image.meters);
  }
  
  public void setMeters(float meters) {
    this.meters = meters;
    currentImageId = imageIndex.getAt(imageIndex.indexForMeters(meters)).id;
    invalidate();
  }

  public void setMetersLiteMax(float max) {
    this.maxMeters = max;    
  }
  
  public void setMetersLiteMin(float min) {
    this.minMeters = min;    
  }
  
  public void setOnScaleListener(OnScaleListener scaleListener) {
    this.scaleListener = scaleListener;
  }
  
  public void setOnTapListener(OnTapListener onTapListener) {
    this.tapListener = onTapListener;
  }

  public void setShowTags(boolean showTags) {
    this.showTags = showTags;
    invalidate();
  }

  private StaticLayout buildLimitLayout(int width) {
    return new StaticLayout(
        getResources().getString(R.string.limited_zoom), 
        textPaint, 
        width, 
        Layout.Alignment.ALIGN_CENTER, 1.25f, 0, false);
  }

  /**
   * Draws bitmap scaled by imageMeters / meters around the view centre. For example, an image at
   * 100 m viewed at 50 m is drawn at 2×. Tags are placed with the same scale.
   */
  private void drawImage(Canvas canvas, Bitmap bitmap, float imageMeters, int alpha, 
      Collection<PointInfo> points) {
    int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
    int w = getWidth(), h = getHeight();
    if(w == 0 || h == 0) return;
    float pointScale;
    // The aspect ratios are compared with integer division. Either branch yields a square
    // destination: side h centred horizontally, or side w centred vertically.
    if(w / h < bitmapWidth / bitmapHeight) {
      pointScale = h / (float)bitmapHeight;
      destRect.left = -(h - w) / 2;
      destRect.right = w + (h - w) / 2;
      destRect.top = 0;
      destRect.bottom = h;
    }
    else {
      pointScale = w / (float)bitmapWidth;
      destRect.left = 0;
      destRect.right = w;
      destRect.top = -(w - h) / 2;
      destRect.bottom = h + (w - h) / 2;
    }
    canvas.save();
    final float scale = imageMeters / meters;
    float cx = w / 2, cy = h / 2;
    canvas.scale(scale, scale, cx, cy);
    paint.setAlpha(alpha);
    canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
    canvas.restore();

    if(showTags && points != null) {
      // Tags are hidden at or beyond the limits.
      if(meters <= minMeters || meters >= maxMeters) return;
      for (PointInfo point : points) {
        int imageId = point.linkedImageId;
        float tagScale;
        if(imageId == NO_IMAGE) {
          tagScale = pointScale * scale;
        }
        else {
          // the point is shown at its position on the linked image
          PointInfo linked = imageIndex.findPoint(imageId, point.nameRes);
          // A linked point takes its position and scale from the linked image instead of this one.
          tagScale = imageIndex.getById(imageId).meters * pointScale / meters;
          point = linked;
        }
        // Point coordinates are taken relative to the bitmap centre, then scaled around the view
        // centre.
        float x = cx + (point.x - bitmapWidth / 2) * tagScale;
        float y = cy + (point.y - bitmapHeight / 2) * tagScale;
        String name = getResources().getString(point.nameRes);
        canvas.drawText(name, x, y, paint);
        // Media takes precedence over info when choosing the icon. The icon sits just left of the
        // label's anchor point and is centred on the text height.
        if(!(point.infoRes == 0 && point.media == null)) {
          paint.getTextBounds(name, 0, name.length(), textBounds);
          final Bitmap infoIcon;
          if(point.media != null) {
            infoIcon = this.slideshowIcon;
          }
          else if(point.infoRes != 0) {
            infoIcon = this.infoIcon;
          }
          else {
            infoIcon = null;
          }
          if(infoIcon != null) {
            canvas.drawBitmap(infoIcon, 
                x - infoIcon.getWidth(), 
                y - infoIcon.getHeight() / 2 - textBounds.height() / 2, 
                paint);
          }
        }
      }
    }
  }

  private String resourceName(int resId) {
    return getContext().getResources().getResourceEntryName(resId);
  }

  public ImageInfo getImageInfoById(int imageId) {
    return imageIndex.getById(imageId);
  }

  public ImageInfo getImageInfoAt(int index) {
    return imageIndex.getAt(index);
  }

  /**
   * Each of four accepted symbol strings maps to directions 1–4. null or any other string throws.
   */
  public void setGestureDirection(String direction) {
    if(direction == null) throw new IllegalArgumentException(direction);
    if(direction.equals("\u25b3")) {
      setGestureDirection(1);
    }
    else if(direction.equals("\u25bd")) {
      setGestureDirection(2);
    }
    else if(direction.equals("\u25c1")) {
      setGestureDirection(3);
    }
    else if(direction.equals("\u25b7")) {
      setGestureDirection(4);
    }
    else {
      throw new IllegalArgumentException(direction);
    }
  }

  /**
   * Returns true when meters was outside the range and got clamped. For images at 1 and 1000 m,
   * the range is 0.8 to 1000.
   */
  private boolean clampMeters() {
    if(meters < minScale) {
      meters = minScale;
      return true;
    }
    if(meters > maxScale) {
      meters = maxScale;
      return true;
    }
    return false;
  }

  /**
   * Acts as gesture listener, pinch listener and the Runnable that steps a fling frame by frame.
   * startMeters is the base value that scrolls and flings scale from.
   */
  private class GestureHandler extends SimpleOnGestureListener implements ScaleDetector.Listener, Runnable {
    private float startMeters;
    private boolean scaling = false;
    /**
     * Time when the last scale gesture ended; scrolls and flings shortly
     * after it are ignored.
     */
    private long lastEventTime;
    
    @Override
    public boolean onScaleBegin(ScaleDetector detector) {
      scaling = true;
      return true;
    }
    @Override
    public void onScaleEnd(ScaleDetector detector) {
      lastEventTime = SystemClock.uptimeMillis();
      scaling = false;
    }
    @Override
    public boolean onScale(ScaleDetector detector) {
      // Spreading the fingers gives a factor above 1, which lowers meters.
      meters /= detector.getScaleFactor();
      clampMeters();
      if(scaleListener != null) {
        scaleListener.onScale(currentImageId, meters);
      }
      invalidate();      
      return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
      // Each new touch resets the pinch state, takes the current meters as the scroll base and
      // stops any fling.
      scaling = false;
      lastEventTime = 0;
      startMeters = meters;
      scroller.forceFinished(true);
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // Flings and scrolls are ignored while pinching and for 250 ms after a pinch ends.
      if(scaling || SystemClock.uptimeMillis() - lastEventTime < 250) {
        return false;
      }
      startMeters = meters;
      // The fling starts at the origin with no bounds. run reads the scroller's offset as the
      // distance travelled.
      scroller.fling(
          0, 0, 
          (int)velocityX, (int)velocityY, 
          Integer.MIN_VALUE, Integer.MAX_VALUE, 
          Integer.MIN_VALUE, Integer.MAX_VALUE);
      post(this);
      return true;
    }

    @SuppressLint("FloatMath")
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if(scaling || SystemClock.uptimeMillis() - lastEventTime < 250) {
        return false;
      }
      float ds;
      // Directions 1 to 4 make dragging down, up, right or left, respectively, increase meters.
      if(gestureDirection == 1) ds = e2.getY() - e1.getY();
      else if(gestureDirection == 2) ds = e1.getY() - e2.getY();
      else if(gestureDirection == 3) ds = e2.getX() - e1.getX();
      else ds = e1.getX() - e2.getX();
      // Scaling is exponential in drag distance: 500 px doubles meters from startMeters, and -1000
      // px quarters it.
      meters = startMeters * (float)Math.pow(2., ds * 0.002);
      clampMeters();
      if(scaleListener != null) {
        scaleListener.onScale(currentImageId, meters);
      }
      invalidate();      
      return true;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Always returns false. A hit is reported only through the listener.
      if(!showTags || tapListener == null) return false;
      int w = getWidth(), h = getHeight();
      int currentIndex = imageIndex.indexForMeters(meters);
      Bitmap bitmap = imageCache.getBitmap(currentIndex);
      if(bitmap == null) return false;
      int currentWidth = bitmap.getWidth(), currentHeight = bitmap.getHeight();
      float x = 0, y = 0;
      PointInfo found = null;
      // Checks the current image and then the one below it. The labelled break stops at the first
      // hit.
      search: for(int i = currentIndex; i >= Math.max(0, currentIndex - 1); --i) {
        int currentImageId = imageIndex.getAt(i).id;
        for (PointInfo pt : imageIndex.getPointsFor(currentImageId)) {
          int imageId = pt.linkedImageId;
          if(imageId == NO_IMAGE) {
            imageId = currentImageId;
          }
          else {
            pt = imageIndex.findPoint(imageId, pt.nameRes);
          }
          if(pt.infoRes == 0 && pt.media == null) continue;
          float pointScale = imageIndex.getById(imageId).meters / meters
              * Math.max((float) w / currentWidth, (float) h / currentHeight);
          x = w / 2 + (pt.x - currentWidth / 2) * pointScale;
          y = h / 2 + (pt.y - currentHeight / 2) * pointScale;
          // A tap hits when it falls within half the info icon's width of the icon centre, which
          // lies left of the anchor and half a text height above it.
          float iconSize = infoIcon.getWidth() / 2;
          String name = getResources().getString(pt.nameRes);
          paint.getTextBounds(name, 0, name.length(), textBounds);
          if(Math.abs(e.getX() - (x - iconSize)) <= iconSize && 
              Math.abs(e.getY() - (y - textBounds.height() / 2)) <= iconSize) {
            found = pt;
            break search;
          }
        }
      }
      if(found != null) {
        tapListener.onTap(found, x, y);
      }
      return false;
    }
    
    @SuppressLint("FloatMath")
    @Override
    public void run() {
      // The fling reposts itself every frame until the scroller finishes or clamping stops it.
      if(scroller.isFinished()) {
        return;
      }
      scroller.computeScrollOffset();
      int ds;
      if(gestureDirection == 1) {
        ds = scroller.getCurrY();
      }
      else if(gestureDirection == 2) {
        ds = -scroller.getCurrY();
      }
      else if(gestureDirection == 3) {
        ds = scroller.getCurrX();
      }
      else {
        ds = -scroller.getCurrX();
      }
      // Flings scale at half the drag rate, so 1000 px of scroller offset doubles meters.
      meters = startMeters * (float)Math.pow(2., ds * 0.002 / 2);
      if(clampMeters()) {
        scroller.forceFinished(true);
      }
      if(scaleListener != null) {
        scaleListener.onScale(currentImageId, meters);
      }
      invalidate();      
      post(this);
    }
  }
}

// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo; not served by any registry): only the members the app calls.
// A FrameLayout holding an ImageView. No crop overlay is drawn and the user cannot move a crop window:
// getCroppedImage() returns the centre of the image at the aspect ratio when it is fixed, else the whole image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends FrameLayout {

    public enum ScaleType {
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER),
        CENTER(ImageView.ScaleType.CENTER),
        CENTER_CROP(ImageView.ScaleType.CENTER_CROP),
        CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE);

        final ImageView.ScaleType imageViewScaleType;

        ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }
    }

    private static final String TAG = "CropImageView";

    private final ImageView imageView;
    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio;
    private boolean showCropOverlay = true;
    /** Bumped on every image change, so a slow load does not replace a newer image. */
    private int imageGeneration;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixedAspectRatio = true;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    /**
     * The flag is stored but never read here, so nothing changes on screen, unlike the library,
     * where it shows or hides the crop window.
     */
    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
    }

    public void setScaleType(ScaleType scaleType) {
        imageView.setScaleType(scaleType.imageViewScaleType);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageGeneration++;
        showBitmap(bitmap);
    }

    /** Loads a content: or file: URI on a background thread and shows it on the main thread. */
    public void setImageUriAsync(Uri uri) {
        // A failed load is only logged and leaves the current image in place, unlike the library,
        // which reports the outcome, error included, to an OnSetImageUriCompleteListener.
        final int generation = ++imageGeneration;
        final Context context = getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap loaded = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                loaded = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w(TAG, "Cannot load image " + uri, e);
            }
            final Bitmap result = loaded;
            if (result != null) {
                main.post(() -> {
                    if (generation == imageGeneration) {
                        showBitmap(result);
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        imageGeneration++;
        showBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The image cropped to the centre rectangle of the aspect ratio when it is fixed; null when there is no image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || !fixedAspectRatio) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectRatioY / aspectRatioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectRatioX / aspectRatioY);
        }
        cropWidth = Math.max(cropWidth, 1);
        cropHeight = Math.max(cropHeight, 1);
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }
}

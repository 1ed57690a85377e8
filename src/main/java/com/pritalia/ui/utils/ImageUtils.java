/*
 * Turns picked or captured image URIs into decoded bitmaps that are shrunk toward a size bound and
 * turned upright from EXIF, and loads remote or local images into views through Picasso or Volley.
 * A URI is first resolved to a file path by getFilepathFromURI. decodeSampledBitmapFromUri then
 * decodes that path in two passes, using calculateInSampleSize for the divisor. Photos-provider
 * URIs are first re-saved into the app cache by getUriFromCachedBitmap so the same path-based
 * decoding works. Other helpers blur bitmaps or view snapshots for overlay backgrounds, cut a
 * ringed circular picture, convert between dp and px, and write images to the public Pictures
 * folder or the cache, whose plain files emptyImageCache deletes.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.webservice.service.ServiceSearch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    /**
     * Passed as both the required width and height by getreducedBitmapFromUri; decoding only
     * divides by powers of two, so a result can still be larger than this bound, e.g. 2000x1500
     * for a 4000x3000 source.
     */
    private static final int MAX_SIZE_BITMAP = 1024;

    /**
     * Resolves a URI to a path that BitmapFactory.decodeFile and ExifInterface can open, testing
     * the branches in order, so a file: URI whose text also contains "cache" takes the file
     * branch. Photos-provider URIs and any other unmatched URI fall through to a MediaStore query
     * on the DATA column.
     */
    public static String getFilepathFromURI(Uri data, Context mcontext) {
        // Google photos case
        if (data.toString().startsWith("content://com.google.android.apps.photos.content")) {
            data = Uri.parse(data.toString());
        }
        // uris starting by file://
        else if (data.toString().startsWith("file:")) {
            // If "file:" also appears inside the path itself, only the text after it is returned.
            // Otherwise the path is returned as it is.
            String path = data.getPath();
            int prefix = path.indexOf("file:");
            return prefix >= 0 ? path.substring(prefix + "file:".length()) : path;
        }
        // uris from application cache
        else if (data.toString().contains("cache")) {
            // Returns the whole URI text rather than its path; getUriFromCachedBitmap builds its
            // URI from a bare path with no scheme, so for those URIs this text is already a file
            // path.
            return data.toString();
        }
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        // The query must yield at least one row with the DATA column; the first row's value is
        // read and the cursor is closed before returning.
        Cursor cursor = mcontext.getContentResolver().query(data, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

        String string = cursor.getString(columnIndex);
        cursor.close();
        return string;
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the app cache under fileName, replacing any
     * file with that name, and returns a URI parsed from the bare path. Write failures are only
     * printed, and the path URI is returned anyway.
     */
    public static Uri getUriFromCachedBitmap(Context context, String fileName, Bitmap bm) {
        File file = new File(context.getCacheDir(), fileName);
        OutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String path = file.getPath();
        return Uri.parse(path);
    }

    /**
     * Picks the decode divisor from the bounds left in options by an earlier inJustDecodeBounds
     * pass. Example: a 4000x3000 image with 1024x1024 requested has halves 2000 and 1500; both
     * exceed 1024 at divisor 1, so it becomes 2, then 1000 and 750 do not, so 2 is returned and
     * the decode is 2000x1500. An image already within both bounds returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Each doubling keeps both decoded sides above the requested size, since the loop
                // only continues while half of each side divided by the current divisor still
                // exceeds it.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes the file behind the URI at a reduced size, then turns it upright from its EXIF
     * orientation. The first decode only fills outWidth and outHeight. The second decode, with the
     * computed inSampleSize and inJustDecodeBounds cleared, allocates the pixels, so the flags
     * must change in this order.
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri data, Context mcontext, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        String picturePath = getFilepathFromURI(data, mcontext);

        BitmapFactory.decodeFile(picturePath, options);

        // Calculate inSampleSize
        int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        Bitmap result = BitmapFactory.decodeFile(picturePath, options);

        // If EXIF cannot be read, the IOException is printed and the bitmap is returned unrotated.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(picturePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null && !StringUtils.isEmpty(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
            String myOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // Orientation values other than the three plain rotations leave rotate at 0, and the
            // bitmap is still passed through createBitmap with an unrotated matrix.
            int orientation = myOrientation != null ? Integer.parseInt(myOrientation) : ExifInterface.ORIENTATION_NORMAL;
            int rotate = 0;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
            Matrix matrix = new Matrix();
            // Rotates about the centre with filtering; createBitmap sizes the result to the
            // rotated bounds, so a 90 or 270 turn swaps the sides, e.g. 2000x1500 becomes
            // 1500x2000.
            matrix.setRotate(rotate, result.getWidth() / 2.0f, result.getHeight() / 2.0f);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        return result;
    }

    /**
     * Returns a bitmap reduced toward MAX_SIZE_BITMAP by decodeSampledBitmapFromUri.
     * Photos-provider URIs are opened as a stream and decoded at full size, then saved to the
     * cache file background_profile so the path-based decoder can reopen them; each such call
     * overwrites that one file. Returns null if that stream cannot be opened.
     */
    public static Bitmap getreducedBitmapFromUri(Uri data, Context context) {
        String url = data.toString();
        Bitmap bitmap = null;

        if (url.startsWith("content://com.google.android.apps.photos.content")) {
            // We cached into a file the bitmap
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(Uri.parse(url));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            Bitmap img = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            final Uri uri = getUriFromCachedBitmap(context, "background_profile", img);
            bitmap = decodeSampledBitmapFromUri(uri, context, MAX_SIZE_BITMAP, MAX_SIZE_BITMAP);
        } else {
            bitmap = decodeSampledBitmapFromUri(data, context, MAX_SIZE_BITMAP, MAX_SIZE_BITMAP);
        }
        return bitmap;
    }

    /**
     * Re-encodes the reduced bitmap as a full-quality JPEG held wholly in memory, so the stream
     * yields freshly encoded bytes rather than the original file's.
     */
    public static InputStream getInputStreamFromUri(Uri data, Context context) {
        final Bitmap bitmap = getreducedBitmapFromUri(data, context);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        return new ByteArrayInputStream(bitmapdata);

    }

    /**
     * Uses a new GaussianBlur set to 120 and 5 on each call and returns whatever its render gives
     * for in.
     */
    public static Bitmap blurImage(Bitmap in, Context context) {
        GaussianBlur gaussian = new GaussianBlur(context);
        gaussian.setMaxImageSize(120);
        gaussian.setRadius(5);
        return gaussian.render(in, true);
    }

    /**
     * Blurs in and shows it on imageView under a translucent black or white filter. percentage is
     * written in hexadecimal as the filter's alpha, e.g. 128 gives "80", so the colour is
     * #80000000 with DARKEN; it needs two hex digits, 16 to 255, to form an ARGB colour. The
     * filter is set even when blurring returns null.
     */
    public static Bitmap blurImageWithEffect(boolean isDarken, int percentage, Bitmap in,
            ImageView imageView, Context context) {
        Bitmap bitmap = ImageUtils.blurImage(in, context);
        String alpha = Integer.toString(percentage, 16);
        if (isDarken) {
            imageView.setColorFilter(Color.parseColor("#" + alpha + "000000"), PorterDuff.Mode.DARKEN);
        } else {
            imageView.setColorFilter(Color.parseColor("#" + alpha + "FFFFFF"), PorterDuff.Mode.LIGHTEN);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Creates an empty .jpg in the public Pictures folder, making the folder if it is absent.
     * createTempFile adds characters between prefix and suffix, so two calls in the same second
     * still get distinct files. The timestamp uses the default locale and time zone, and creation
     * failures reach the caller as IOException.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.isDirectory()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
                );

        return image;
    }

    public static Uri galleryAddPic(File photo, Context c) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // the plain absolute path is used, so the scanner finds the real file
        String mPhotoPath = photo.getAbsolutePath();
        File f = new File(mPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        c.sendBroadcast(mediaScanIntent);
        return contentUri;
    }

    /**
     * These shorter overloads fill the missing error, transformations or callback with 0 or null
     * and end in the seven-argument method; a drawable id of 0 means that drawable is not set.
     */
    public static void loadImageIntoView(Context c, ImageView view, String url) {
        loadImageIntoView(c, view, url, 0, null, null);
    }

    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholder) {
        loadImageIntoView(c, view, url, placeholder, null, null);
    }

    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholder, int error) {
        loadImageIntoView(c, view, url, placeholder, error, null, null);
    }

    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholder, Callback callback) {
        loadImageIntoView(c, view, url, placeholder, null, callback);
    }

    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholder, Transformation[] transformations,
                                         final Callback callback) {

        loadImageIntoView(c, view, url, placeholder, 0, transformations, callback);

    }

    /**
     * Builds a Picasso request for the full URL from WebserviceUrlBuilder, sized to the view with
     * the whole image kept inside its bounds. Transformations are applied in array order. A null
     * view makes the call do nothing.
     */
    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholder, int error, Transformation[] transformations,
                                         final Callback callback) {
        if (view != null) {
            RequestCreator rc = Picasso.with(c).load(WebserviceUrlBuilder.getInstance(c).getImageUrl(url))
                    .fit()
                    .centerInside();
            if (transformations != null) {
                for (int i = 0; i < transformations.length; i++) {
                    rc = rc.transform(transformations[i]);
                }
            }
            if (placeholder != 0) {
                rc.placeholder(placeholder);
            }
            if (error != 0) {
                rc.error(error);
            }
            // A null callback is replaced by one whose methods do nothing, so callers never need
            // to supply one.
            rc.into(view, callback == null
                    ? new Callback() {
                @Override
                public void onSuccess() {
                    /** NOTHING **/
                }

                @Override
                public void onError() {
                    /** NOTHING **/
                }
            }
                    : callback);

        }
    }

    /**
     * The same request for a local or content URI, without an error drawable and with the callback
     * passed through as given.
     */
    public static void loadImageIntoView(Context c, ImageView view, Uri uri, int placeholder, Transformation[] transformations,
                                         final Callback callback) {

        RequestCreator rc = Picasso.with(c).load(uri)
                .fit()
                .centerInside();
        if (transformations != null) {
            for (int i = 0; i < transformations.length; i++) {
                rc = rc.transform(transformations[i]);
            }
        }
        if (placeholder != 0) {
            rc.placeholder(placeholder);
        }
        rc.into(view, callback);

    }

    public static void loadImageIntoView(Context c, NetworkImageView view, String url) {
        loadImageIntoView(c, view, url, 0);
    }

    /**
     * Loads through the shared Volley ImageLoader from ServiceSearch, after turning a null url
     * into an empty string before the full URL is built. The listener shows placeholder both while
     * loading and on error, and setImageUrl then binds the view to the same URL and loader.
     */
    public static void loadImageIntoView(Context c, NetworkImageView view, String url, int placeholder) {
        url = url == null ? "" : url;
        final String urlComplete = WebserviceUrlBuilder.getInstance(c).getImageUrl(url);
        ImageLoader imageLoader = ServiceSearch.getInstance().getImageLoader(c);

        imageLoader.get(urlComplete, ImageLoader.getImageListener(view,
                placeholder, placeholder));
        view.setImageUrl(urlComplete, imageLoader);
    }

    /**
     * Deletes each plain file directly inside the app cache folder, such as those written by
     * getUriFromCachedBitmap; subfolders and their contents stay, and failed deletes are ignored.
     */
    public static void emptyImageCache(Context context) {
        File dir = context.getCacheDir();

        File[] files = dir.listFiles();
        for (File child : files) {
            if (!child.isDirectory()) {
                child.delete();
            }
        }

    }

    /**
     * Draws input inside a circle on a transparent canvas 40 pixels wider and taller, then rings
     * it in white. Example: a 200x300 input gives a 240x340 output with diameter 200, centre
     * (120,120) and radius 80. SRC_IN keeps only the bitmap pixels that land on the circle painted
     * just before.
     */
    public static Bitmap cutRoundBitmap(Bitmap input) {
        Bitmap output = Bitmap.createBitmap((input.getWidth() + 40), (input.getHeight() + 40),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int diameter = Math.min(input.getWidth(), input.getHeight());
        final Paint paint = new Paint();
        final Rect src = new Rect(20, 20, diameter, diameter);
        final Rect rect = new Rect(20, 20, diameter, diameter);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        // draw circle
        canvas.drawCircle(diameter / 2 + 20, diameter / 2 + 20, diameter / 2 - 20, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, src, rect, paint);

        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(20);
        // The 20-pixel stroke is centred on the circle's edge, covering radii 70 to 90 in the
        // example above.
        canvas.drawCircle(diameter / 2 + 20, diameter / 2 + 20, diameter / 2 - 20, paint);

        return output;
    }

    /**
     * Snapshots the view through its drawing cache on a white background, so transparent areas
     * come out white. The copy is made before the cache is switched off, because switching it off
     * releases the cached bitmap. The view's background is left transparent afterwards, whatever
     * it was before.
     */
    public static Bitmap getScreenViewBitmap(View v) {
        v.setBackgroundColor(Color.WHITE);
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false); // clear drawing cache
        v.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    /**
     * Blurs a snapshot of src and sets it as dest's background. setBackground only exists from API
     * 16, so older versions use setBackgroundDrawable.
     */
    public static void showOverlayViewWithBlurredBackground(View src, View dest, Context context) {
        Bitmap bitmap = ImageUtils.getScreenViewBitmap(src);

        BlurTransformation blurTransformation = new BlurTransformation(context, 2);
        bitmap = blurTransformation.transform(bitmap);
        if (Build.VERSION.SDK_INT >= 16) {
            dest.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            dest.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        src.setBackgroundColor(Color.TRANSPARENT);
    }

    public static void showOverlayViewWithBlurredBackground(Bitmap bmp, View dest, Context context) {

        BlurTransformation blurTransformation = new BlurTransformation(context, 2);
        // The transformation recycles what it is given, and the caller keeps bmp (the search screen
        // draws it again each time its view is made), so it blurs a copy.
        Bitmap bitmap = blurTransformation.transform(bmp.copy(Bitmap.Config.ARGB_8888, false));
        if (Build.VERSION.SDK_INT >= 16) {
            dest.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } else {
            dest.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Ratio of physical pixels to dp on this display, e.g. 1.5 or 2.0.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Adds 0.5 before truncating, so positive results round to the nearest pixel: 15 dp at density
     * 1.5 gives 22.5 + 0.5, which is 23 px.
     */
    public static int convertDiptoPix(int dip, Context context) {
        float scale = getDensity(context);
        return (int) ((dip * scale) + 0.5f);
    }

    /**
     * Subtracts 0.5 before dividing and truncating, so 23 px at density 1.5 gives 22.5 / 1.5 = 15
     * dp, which reverses the example in convertDiptoPix.
     */
    public static int convertPixtoDip(int pixel, Context context) {
        float scale = getDensity(context);
        return (int) ((pixel - 0.5f) / scale);
    }

    /**
     * Renders view at its current size and saves it as name.jpg in a fixed subfolder of the public
     * Pictures folder, replacing any file with that name. The view must already be laid out,
     * because a zero width or height makes createBitmap throw. Write errors are only printed.
     */
    public static void takeScreenShot(Context context, View view, String name) {

        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sv_NovaLund");
        if (!file.exists()) {
            file.mkdirs();
        }
        String extension = "jpg";
        String path = file.getAbsolutePath() + "/" + name + '.' + extension;
        File imageFile = new File(path);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

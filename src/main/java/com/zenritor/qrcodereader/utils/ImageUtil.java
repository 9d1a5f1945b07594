/*
 * Shrinks and reorients a photo file, then writes the result back to disk. compressImage opens the
 * destination, asks decodeSampledBitmapFromFile for a bitmap and compresses it in the requested
 * format and quality. decodeSampledBitmapFromFile first reads only the image size and picks a
 * power-of-two sample size through calculateInSampleSize. It then decodes at that reduced size and
 * rotates the bitmap by its EXIF orientation tag.
 */
package com.zenritor.qrcodereader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private ImageUtil() {

    }

    /**
     * Reads imageFile, downsamples it, rotates it by its EXIF orientation and writes it to
     * destinationPath. Returns a new File for that same path.
     */
    static File compressImage(File imageFile, int reqWidth, int reqHeight,
            Bitmap.CompressFormat compressFormat, int quality, String destinationPath)
            throws IOException {
        FileOutputStream fileOutputStream;
        File file = new File(destinationPath);
        // Create the parent directories of the destination file
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            decodeSampledBitmapFromFile(imageFile, reqWidth, reqHeight)
                    .compress(compressFormat, quality, fileOutputStream);
        } catch (IOException e) {
            // An image that cannot be read leaves no empty destination file behind.
            if (fileOutputStream != null) {
                file.delete();
            }
            throw e;
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        return new File(destinationPath);
    }


    static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqWidth, int reqHeight)
            throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so a large
        // photo's size is known before its memory is spent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // decodeFile returns null rather than throwing for unreadable or non-image files. This
        // check turns that into an IOException, which compressImage passes on after deleting the
        // partial output.
        if (bmp == null) {
            throw new IOException("Cannot decode " + imageFile);
        }

        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        // By the EXIF standard, orientation values 6, 3 and 8 mean the image must be turned 90,
        // 180 and 270 degrees clockwise. Any other value, including the default 0 when the tag is
        // missing, leaves the matrix as identity.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        Matrix matrix = new Matrix();
        if (orientation == 6) {
            matrix.postRotate(90);
        } else if (orientation == 3) {
            matrix.postRotate(180);
        } else if (orientation == 8) {
            matrix.postRotate(270);
        }
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                matrix, true);

        return bmp;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;


        // Example: a 4000x3000 image with a 1000x1000 request gives halves of 2000 and 1500. At
        // sample 1 both halves reach 1000, so the sample doubles to 2; at sample 2, 1500/2 is 750,
        // so the loop stops. The result is 2 and a decoded size of 2000x1500. Any doubling keeps
        // each side at or above the requested size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}

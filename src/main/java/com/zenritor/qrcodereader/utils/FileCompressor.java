package com.zenritor.qrcodereader.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * Compresses a photo into a smaller JPEG through ImageUtil.compressImage.
 */
public class FileCompressor {

    private static final int MAX_WIDTH = 1280;
    private static final int MAX_HEIGHT = 1280;
    private static final int QUALITY = 80;

    private String mDestinationPath;

    public FileCompressor(Context context) {
        mDestinationPath = new File(context.getCacheDir(), "compressed.jpg").getAbsolutePath();
    }

    /**
     * The screens give the path of a fresh file, which the compressed JPEG is written to.
     */
    public FileCompressor setDestinationDirectoryPath(String destinationPath) {
        mDestinationPath = destinationPath;
        return this;
    }

    public File compressToFile(File imageFile) throws IOException {
        return ImageUtil.compressImage(imageFile, MAX_WIDTH, MAX_HEIGHT, Bitmap.CompressFormat.JPEG,
                QUALITY, mDestinationPath);
    }
}

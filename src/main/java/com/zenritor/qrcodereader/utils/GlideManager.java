package com.zenritor.qrcodereader.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.zenritor.qrcodereader.R;

import java.io.File;

/**
 * <h2>Class for handling the Utils Glide</h2>
 * This class wraps the request building of the&nbsp;{@link
 * com.bumptech.glide.Glide} class
 * This class handles all the mechanism of Glide methods like URl loading,Resource
 * loading,Bitmap Loading,file loading.
 */

public class GlideManager {

    /*global reference of the instance*/
    private static GlideManager sInstance;

    /**
     * <h2>Private Constructor.</h2>
     * Prevents instantiation of the class from outside the context
     */
    private GlideManager() {
    }

    /**
     * <h1>Method for getting the instance of the class</h1>
     * Returns the instance of the class if its available.otherwise it returns a new instance
     *
     * @return it returns an instance of {@link com.zenritor.qrcodereader.utils.GlideManager}
     */
    public static GlideManager getInstance() {
        // Created lazily on first use. The class holds no state, so every method behaves the same
        // on any instance.
        if (sInstance == null) {
            sInstance = new GlideManager();
        }
        return sInstance;
    }

    /**
     * <h1>Load Image with Glide</h1>
     * this method load the Image from Url without place holder
     *
     * @param context   context
     * @param url       image url
     * @param imageView image View
     */

    public void loadImageToUrlWithoutPlaceholder(Context context, String url, ImageView imageView) {
        // DiskCacheStrategy.ALL caches both the original data and the resized result. fitCenter
        // scales the image to fit inside the view and keeps its aspect ratio.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()
                .into(imageView);
    }

    /**
     * <h1>Load Image with Glide</h1>
     * this method load the Image from Url with place holder
     *
     * @param context   context
     * @param url       image url
     * @param imageView image View
     */
    public void loadImageToUrl(Context context, String url, ImageView imageView) {
        // The same drawable serves as placeholder and error image, so a failed load looks the same
        // as one still in progress.
        Glide.with(context).load(url).placeholder(R.drawable.ic_coc_default)
                .error(R.drawable.ic_coc_default).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()
                .into(imageView);
    }

    /**
     * <h1>Load Image with Glide</h1>
     * this method load the Image from File with place holder
     *
     * @param context   context
     * @param file      image file
     * @param imageView image View
     */
    public void loadImageToFile(Context context, File file, ImageView imageView) {
        // SIZE_ORIGINAL decodes at the file's full pixel size instead of the view's size. Large
        // photos therefore cost more memory than the URL loaders.
        Glide.with(context).load(file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .placeholder(R.drawable.ic_coc_default).error(R.drawable.ic_coc_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(imageView);
    }

    /**
     * Same as loadImageToFile, but with no placeholder or error drawable.
     */
    public void loadImageToFileWithoutPlaceHolder(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(imageView);
    }

    /**
     * <h1>Load Image with Glide</h1>
     * this method load the Image from URl with error resource
     *
     * @param context       context
     * @param url           image Url String
     * @param imageView     image View
     * @param errorResource error resource for the load
     */
    public void loadImageToUrl(Context context, String url, ImageView imageView,
            int errorResource) {
        // No placeholder is set. The caller's errorResource is shown only when the load fails.
        Glide.with(context).load(url).error(errorResource).diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter().into(imageView);
    }

    /**
     * <h1>Load the Image as Bitmap to the ImageView</h1>
     * this method load the Image to got as [Byte | Bitmap]from server and set it to the Image View.
     * <p>
     * here error resource is taken as the default resource
     *
     * @param context   context
     * @param bitmap    byte content from the server
     * @param imageView image View to load the content
     */
    public void loadImageToBitmap(Context context, byte[] bitmap, ImageView imageView) {
        // No fitCenter here, so the ImageView's own scale type decides the fit. On failure it
        // shows icon_default, not the ic_coc_default used by the URL loaders.
        Glide.with(context).load(bitmap).error(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * <h1>Load the Image From Resource to the ImageView</h1>
     * this method load the Image from res folder to the image view
     * <p>
     * here error resource is taken as the default resource
     *
     * @param context   context
     * @param resource  Image resource
     * @param imageView image View to load the content
     */
    public void loadImageToResource(Context context, int resource, ImageView imageView) {
        // The error drawable is icon_default, the same one loadImageToBitmap uses.
        Glide.with(context).load(resource)
                .error(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()
                .into(imageView);
    }
}

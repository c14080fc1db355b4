/*
 * Makes every request this manager builds an AppRequestBuilder, and keeps its default options
 * typed as AppRequestOptions, so callers can chain the app-specific builder and option types. The
 * override of as() creates the builders. asBitmap, asDrawable and both load overloads reach it
 * through the superclass and only narrow the result's type.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager
extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder as(Class resourceClass) {
        // Passes this manager and its Glide instance and context to the app builder, so the
        // builder works against this manager.
        return new AppRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public RequestBuilder asBitmap() {
        // The cast holds because the superclass creates its builder through the overridden as().
        return (AppRequestBuilder)super.asBitmap();
    }

    @Override
    public RequestBuilder asDrawable() {
        return (AppRequestBuilder)super.asDrawable();
    }

    @Override
    public RequestBuilder load(File file) {
        // Loads are typed as drawables; a caller that wants a bitmap must start from asBitmap() or
        // asBitmapRequest() instead.
        return (AppRequestBuilder)this.asDrawable().load(file);
    }

    @Override
    public RequestBuilder load(String string) {
        return (AppRequestBuilder)this.asDrawable().load(string);
    }

    @Override
    public void setRequestOptions(RequestOptions options) {
        // Options already of the app type are stored as given. Any other options are copied onto a
        // fresh AppRequestOptions, so the stored defaults always have the app type.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyRequestOptions(options));
        }
    }

    /**
     * Same builder as asBitmap(), but typed as AppRequestBuilder<Bitmap>, so callers need no cast.
     */
    public AppRequestBuilder<Bitmap> asBitmapRequest() {
        return (AppRequestBuilder)super.asBitmap();
    }

    public AppRequestBuilder<Drawable> asDrawableRequest() {
        return (AppRequestBuilder)super.asDrawable();
    }
}

/*
 * Narrows the return type of Glide's chained option setters to AppRequestOptions, so a chain
 * started from this class keeps its app type and can be stored by AppRequestManager without
 * rewrapping. Each override delegates to RequestOptions and casts the result. The cast holds
 * because the superclass returns either this object or a copy made through clone(), whose runtime
 * class stays AppRequestOptions. No option state is kept here; all of it lives in the superclass.
 */
package app.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {
    @Override
    public AppRequestOptions skipMemoryCache(boolean flag) {
        return (AppRequestOptions)super.skipMemoryCache(flag);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions)super.useAnimationPool(flag);
    }

    /**
     * AppRequestManager.setRequestOptions calls this to copy a plain options object onto a new
     * app-typed instance; it does the same as apply() below.
     */
    public AppRequestOptions applyRequestOptions(BaseRequestOptions<?> options) {
        return (AppRequestOptions)super.apply(options);
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions)super.apply(options);
    }

    @Override
    public AppRequestOptions autoClone() {
        // After autoClone, later setters work on a copy rather than on this object, so callers
        // must keep the value each setter returns.
        return (AppRequestOptions)super.autoClone();
    }

    @Override
    public AppRequestOptions clone() {
        // clone goes through super.clone so the copy is also an AppRequestOptions.
        return (AppRequestOptions)super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions)super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions)super.downsample(strategy);
    }

    @Override
    public AppRequestOptions error(int value) {
        // The int is a resource id for the drawable shown when the load fails.
        return (AppRequestOptions)super.error(value);
    }

    /**
     * Locks these options through the superclass and returns them as AppRequestOptions.
     */
    @Override
    public AppRequestOptions lock() {
        return (AppRequestOptions)super.lock();
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions)super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions)super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        // Sizes are in pixels and replace the size Glide would otherwise take from the target.
        return (AppRequestOptions)super.override(width, height);
    }

    @Override
    public AppRequestOptions placeholder(int value) {
        // The int overload takes a drawable resource id; the Drawable overload below takes the
        // drawable itself.
        return (AppRequestOptions)super.placeholder(value);
    }

    @Override
    public AppRequestOptions placeholder(Drawable drawable) {
        return (AppRequestOptions)super.placeholder(drawable);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.priority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        // The type parameter ties the value to the option's declared type, so a mismatched value
        // is rejected at compile time.
        return (AppRequestOptions)super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(Key key) {
        // The key becomes part of the cache key, so changing it makes Glide treat the same source
        // as a new cache entry.
        return (AppRequestOptions)super.signature(key);
    }
}

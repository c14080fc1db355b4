package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Request builder handed out by AppRequestManager for every typed request.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}

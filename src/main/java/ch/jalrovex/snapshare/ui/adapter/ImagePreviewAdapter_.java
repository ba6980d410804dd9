/*
 * Subclass that copies the Context given to getInstance_ or rebind into the inherited context
 * field through init_, so item views are built with that context.
 */
package ch.jalrovex.snapshare.ui.adapter;

import android.content.Context;

public final class ImagePreviewAdapter_ extends ImagePreviewAdapter {
    private Context context_;

    private ImagePreviewAdapter_(Context context) {
        this.context_ = context;
        init_();
    }

    public static ImagePreviewAdapter_ getInstance_(Context context) {
        return new ImagePreviewAdapter_(context);
    }

    private void init_() {
        this.context = this.context_;
    }

    public void rebind(Context context) {
        this.context_ = context;
        init_();
    }
}

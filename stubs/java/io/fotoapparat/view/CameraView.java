package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the camera library's preview view (the library is not served): shows the stand-in
 * camera's picture.
 */
public class CameraView extends ImageView {

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

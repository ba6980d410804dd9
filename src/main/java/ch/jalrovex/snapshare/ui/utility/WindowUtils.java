/*
 * Reports the screen's width and height in pixels from the display metrics of the injected
 * context, read anew on each call.
 */
package ch.jalrovex.snapshare.ui.utility;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Size of the device's screen in pixels.
 */
@EBean(scope = EBean.Scope.Singleton)
public class WindowUtils {

    @RootContext
    Context context;

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

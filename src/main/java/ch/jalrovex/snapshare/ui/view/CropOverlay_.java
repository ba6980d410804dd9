/*
 * Subclass that fills in windowUtils in its constructor and has the first onFinishInflate notify
 * this instance's own notifier that its views are ready. build constructs an instance and runs
 * that step at once, for use from code instead of layout inflation.
 */
package ch.jalrovex.snapshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ch.jalrovex.snapshare.ui.utility.WindowUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CropOverlay_
    extends CropOverlay
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CropOverlay_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static CropOverlay build(Context context, AttributeSet attrs) {
        CropOverlay_ instance = new CropOverlay_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Installs this view's notifier only while windowUtils is looked up, then puts the
        // previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        windowUtils = WindowUtils_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the notification to once per instance; the parent's onFinishInflate
        // still runs every time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}

/*
 * Subclass whose build constructs the button and runs onFinishInflate right away. The first call
 * notifies this instance's own notifier; later calls only pass through to the parent.
 */
package ch.jalrovex.snapshare.ui.view;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomRadioButton_
    extends CustomRadioButton
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CustomRadioButton_(Context context) {
        super(context);
        init_();
    }

    public static CustomRadioButton build(Context context) {
        CustomRadioButton_ instance = new CustomRadioButton_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Installs this instance's notifier and restores the previous one straight away, with nothing
     * filled in between.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Casts the found view, unchecked, to whatever type the caller expects.
        return ((T) findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}

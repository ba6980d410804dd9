/*
 * Extends SnapShareActivity to fill in its dependencies and views and to move several of its
 * methods onto the UI thread. onCreate sets prefManager and bus and calls redirect. After
 * super.onCreate it loads activity_snap_share, and every setContentView variant then fires
 * onViewChanged, which binds the views, attaches the two click handlers and finally calls init.
 * Overrides such as delayPlaceholder or showToastCenter do not do their work at once; they queue
 * the parent's version on the UI thread, some after a fixed delay. IntentBuilder_ builds and
 * starts intents that open this activity.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.bean.event.CantConnectToServersEvent;
import ch.jalrovex.snapshare.repository.store.PrefManager_;
import ch.jalrovex.snapshare.ui.view.SnapVideoView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class SnapShareActivity_ extends SnapShareActivity implements HasViews, OnViewChangedListener {

    /**
     * This notifier belongs to this instance; it holds the listener registered in init_ and is
     * fired after each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this instance's notifier is the current one, so
        // registerOnViewChangedListener adds this activity to it and not to another one; the
        // previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so prefManager, bus and the redirect call all happen before
        // the parent's onCreate body.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout after the notifier swap triggers onViewChanged, so views are bound
        // and init runs only once the layout exists.
        setContentView(R.layout.activity_snap_share);
    }

	// Inject dependencies and register for view callbacks
    private void init_(Bundle savedInstanceState) {
        prefManager = new PrefManager_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = SessionBean.getInstance(this);
        // Called only after prefManager and bus have been assigned.
        redirect();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant fires the notifier after the content is set, so
        // onViewChanged rebinds every view field to the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up by id; an id missing from the layout leaves its field null.
        button_scan = (Button) hasViews.internalFindViewById(R.id.button_scan);
        video = (SnapVideoView) hasViews.internalFindViewById(R.id.video);
        placeholder = (ImageView) hasViews.internalFindViewById(R.id.placeholder);
        videoFailImage = (ImageView) hasViews.internalFindViewById(R.id.videoFailImage);
        replay_video = (Button) hasViews.internalFindViewById(R.id.replay_video);
        video_layout = (RelativeLayout) hasViews.internalFindViewById(R.id.video_layout);
        logo_layout = (LinearLayout) hasViews.internalFindViewById(R.id.logo_layout);
        View view_scan = button_scan;
        // Listeners are attached only when the view exists; a click on button_scan calls
        // button_scan() and a click on replay_video calls replay_video().
        if (view_scan != null) {
            view_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    button_scan();
                }
            });
        }
        View view_replay_video = replay_video;
        if (view_replay_video != null) {
            view_replay_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    replay_video();
                }
            });
        }
        // init runs last, so every view field and listener is already in place when it starts.
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's assignment decides the type; a view of another
        // class fails with ClassCastException where it is assigned.
        return (T) findViewById(id);
    }

    public static SnapShareActivity_.IntentBuilder_ intent(Context context) {
        return new SnapShareActivity_.IntentBuilder_(context);
    }

    public static SnapShareActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SnapShareActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    void delayPlaceholder() {
        // The parent's delayPlaceholder is queued on the UI thread to run 200 ms later, so this
        // call returns at once.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.delayPlaceholder();
            }
        }, 200);
    }

    @Override
    void checkIfVideoIsPlaying() {
        // Uses the same deferral as delayPlaceholder: the parent's check runs on the UI thread 200
        // ms after this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.checkIfVideoIsPlaying();
            }
        }, 200);
    }

    @Override
    void restartVideo() {
        // The restart is deferred by 1000 ms, five times the delay of the two other timed methods.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.restartVideo();
            }
        }, 1000);
    }

    @Override
    @Subscribe
    public void showNoConnection(final CantConnectToServersEvent cantConnectToServersEvent) {
        // Otto delivers an event on the thread that posted it, so the parent's handler is queued
        // on the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.showNoConnection(cantConnectToServersEvent);
            }
        }, 0);
    }

    @Override
    void setUpFadeOutAnimation(final View myView, final long fadeTime) {
        // With a delay of 0 the parent's fade is queued on the UI thread and runs on a later turn
        // of the main loop, not inside this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.setUpFadeOutAnimation(myView, fadeTime);
            }
        }, 0);
    }

    @Override
    void setUpFadeInAnimation(final View myView, final long fadeTime) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.setUpFadeInAnimation(myView, fadeTime);
            }
        }, 0);
    }

    @Override
    void showFailVideoImage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.showFailVideoImage();
            }
        }, 0);
    }

    @Override
    void showToastCenter(final String msg) {
        // Both toast overloads queue the parent's version on the UI thread, so they can be called
        // from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.showToastCenter(msg);
            }
        }, 0);
    }

    @Override
    void showToastCenter(final String msg, final int milliseconds) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SnapShareActivity_.super.showToastCenter(msg, milliseconds);
            }
        }, 0);
    }

    /**
     * Builds intents that target SnapShareActivity_; this builder adds no extras of its own.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SnapShareActivity_.IntentBuilder_> {

        /**
         * Only the fragment constructor sets this field; when it is set, the result goes back to
         * that fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SnapShareActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context used for the intent and for
            // PostActivityStarter.
            super(fragment.getActivity(), SnapShareActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts through the fragment if one was given, otherwise through the context when it
            // is an Activity, so that requestCode and lastOptions apply.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(
                            (Activity) context, intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so the activity
                    // is started plainly and requestCode is dropped.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}

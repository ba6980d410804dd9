/*
 * Concrete activity behind BaseActivity. It supplies the bus before the parent's onCreate
 * registers with it, and it reports each setContentView to a view-change notifier. It also
 * reroutes every UI-thread helper through UiThreadExecutor, so callers on any thread end up
 * running the parent's code on the main thread. The nested IntentBuilder_ starts this activity
 * from a Context or a support Fragment and decides how a request code is honoured.
 */
package ch.jalrovex.snapshare.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.bean.event.CantConnectToServersEvent;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseActivity_
    extends BaseActivity
    implements HasViews
{

    /**
     * Notified after each setContentView, so listeners bound to views can look them up once the
     * layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry points for building a start intent, either from a Context or from a support Fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong type for a given id fails with ClassCastException
        // at the caller, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Must run before super.onCreate, because BaseActivity.onCreate registers this activity on
        // bus immediately and would otherwise meet a null field.
        bus = SessionBean.getInstance(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed only while creation runs, and the previous one is
        // put back afterwards. Other activities being created therefore keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the layout is attached, so view lookups in listeners succeed; the other two
        // overloads do the same.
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
    void setUpFadeInAnimation(final View v, final long mSecs) {
        // Posted with an empty id and zero delay, so the parent's fade runs on the main thread at
        // the next chance, even when called from a background thread. The other wrappers below
        // follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseActivity_.super.setUpFadeInAnimation(v, mSecs);
            }

        }
        , 0L);
    }

    @Override
    void setUpFadeOutAnimation(final View v, final long mSecs) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseActivity_.super.setUpFadeOutAnimation(v, mSecs);
            }

        }
        , 0L);
    }

    @Subscribe
    @Override
    public void showNoConnection(final CantConnectToServersEvent cantConnectToServersEvent) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseActivity_.super.showNoConnection(cantConnectToServersEvent);
            }

        }
        , 0L);
    }

    @Override
    void showToastCenter(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseActivity_.super.showToastCenter(text);
            }

        }
        , 0L);
    }

    @Override
    void showToastCenter(final String text, final int length) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseActivity_.super.showToastCenter(text, length);
            }

        }
        , 0L);
    }

    /**
     * Intent builder bound to BaseActivity_; startForResult picks the launcher according to what
     * the builder was created from.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BaseActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as context, and the fragment is kept so the
            // result is delivered back to it.
            super(fragment.getActivity(), BaseActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Built from a fragment: the fragment launches the activity, so its own
            // onActivityResult receives requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // lastOptions carries any start options set on the builder into the launch.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A plain Context cannot receive a result, so requestCode is dropped and the
                    // activity is only started.
                    context.startActivity(intent);
                }
            }
            // Returned so callers can chain steps after the launch, such as a transition.
            return new PostActivityStarter(context);
        }

    }

}

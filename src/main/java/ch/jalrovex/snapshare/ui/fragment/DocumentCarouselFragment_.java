/*
 * Generated subclass that performs the injection and threading DocumentCarouselFragment declares.
 * onCreate injects the bus, adapter and DAO and registers for view changes; once the view exists,
 * onViewChanged binds recyclerView and schedules init. viewDestroyed_ tracks whether a view is
 * alive, so delayed or touch-driven calls are dropped after onDestroyView. Delayed methods run on
 * the UI thread through UiThreadExecutor after 500 ms.
 */
package ch.jalrovex.snapshare.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;
import ch.jalrovex.snapshare.ui.adapter.ImagePreviewAdapter_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DocumentCarouselFragment_
    extends DocumentCarouselFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true because no view exists until onCreateView; only onCreateView clears it and
     * onDestroyView sets it again.
     */
    private volatile boolean viewDestroyed_ = true;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        ottoBus = SessionBean.getInstance(getActivity());
        imagePreviewAdapter = ImagePreviewAdapter_.getInstance_(getActivity());
        imagePreviewFileDao = ImagePreviewFileDao_.getInstance_(getActivity());
        register();
    }

    @Override
    void endRotation() {
        // Runs the real endRotation on the UI thread 500 ms later; unlike init, it runs even if
        // the view was destroyed meanwhile.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DocumentCarouselFragment_.super.endRotation();
            }
        }
        , 500);
    }

    @Override
    void handleTouch(final MotionEvent event) {
        if (!viewDestroyed_) {
            super.handleTouch(event);
        }
    }

    @Override
    void init() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Checked when the task runs, not when it is scheduled, because the view can be
                // destroyed during the 500 ms wait.
                if (!viewDestroyed_) {
                    DocumentCarouselFragment_.super.init();
                }
            }
        }
        , 500);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T)contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registration in init_ attaches this fragment to it;
        // restoring the previous one afterwards leaves other components' notifiers intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the declared layout when the parent returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_document_carousel, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing recyclerView together with the flag keeps late callbacks from touching a
        // detached view.
        recyclerView = null;
        viewDestroyed_ = true;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up recyclerView in the new content view, then schedules init, which does its work
        // after 500 ms if the view still exists.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DocumentCarouselFragment_.FragmentBuilder_, DocumentCarouselFragment>
    {


        @Override
        public DocumentCarouselFragment build() {
            DocumentCarouselFragment_ fragment_ = new DocumentCarouselFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}

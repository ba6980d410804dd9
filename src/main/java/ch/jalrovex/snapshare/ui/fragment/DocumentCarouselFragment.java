/*
 * Shows image previews from ImagePreviewFileDao in a horizontal, snapping RecyclerView and reports
 * which item is in focus. Setup runs 500 ms after the views exist: it attaches the layout manager,
 * offset decorator, snap helper and adapter, then a scroll listener that records the first fully
 * visible position and tells the focus listener. That remembered position is what a tap opens in
 * ZoomActivity when the click listener is built for preview mode. In editing mode, raw touches are
 * forwarded to the item view under the finger instead.
 */
package ch.jalrovex.snapshare.ui.fragment;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao;
import ch.jalrovex.snapshare.ui.activity.ZoomActivity_;
import ch.jalrovex.snapshare.ui.adapter.ImagePreviewAdapter;
import ch.jalrovex.snapshare.ui.view.decorator.RecyclerViewItemOffsetDecorator;
import ch.jalrovex.snapshare.ui.view.helper.RecyclerTouchListener;
import ch.jalrovex.snapshare.ui.view.helper.RecyclerViewSnapHelper;
import ch.jalrovex.snapshare.ui.view.listener.ClickListener;
import ch.jalrovex.snapshare.ui.view.listener.DocumentPropertiesHeaderAddPictureListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_document_carousel)
public class DocumentCarouselFragment
        extends BaseFragment
        implements View.OnTouchListener {

    private final static String TAG = DocumentCarouselFragment.class.getSimpleName();
    private final RecyclerViewSnapHelper snapHelper = new RecyclerViewSnapHelper();

    @ViewById
    RecyclerView recyclerView;

    @Bean
    ImagePreviewAdapter imagePreviewAdapter;

    @Bean
    ImagePreviewFileDao imagePreviewFileDao;

    private View previousView;
    private boolean rotationInMotion;
    private int previousCenterViewPosition = 0;
    private RecyclerTouchListener recyclerTouchListener;
    private final RecyclerViewItemOffsetDecorator offsetDecorator = new RecyclerViewItemOffsetDecorator();
    public interface OnFocusedItemPositionChangedListener {
        void focusedItemPositionChanged(int focusedItemPosition);
    }
    private OnFocusedItemPositionChangedListener onFocusedItemPositionChangedListener;
    private DocumentPropertiesHeaderAddPictureListener documentPropertiesHeaderAddPictureListener;

    public void setDocumentPropertiesHeaderAddPictureListener(DocumentPropertiesHeaderAddPictureListener documentPropertiesHeaderAddPictureListener) {
        this.documentPropertiesHeaderAddPictureListener = documentPropertiesHeaderAddPictureListener;
    }

    public void setOnFocusedItemPositionChangedListener(OnFocusedItemPositionChangedListener onFocusedItemPositionChangedListener) {
        this.onFocusedItemPositionChangedListener = onFocusedItemPositionChangedListener;
    }
    public void scrollViewToEnd() {
        int size = imagePreviewAdapter.getItemCount();
        // Jumps to the last image; with an empty adapter there is no position to scroll to, so
        // nothing happens.
        if (size > 0) {
            recyclerView.scrollToPosition(size-1);
        }
    }

    /**
     * Switches to editing: touches go through onTouch to the item views, the tap listener built by
     * setupRecyclerTouchListener is removed, and adapter and decorator are put into editing mode.
     */
    public void enableEditing() {
        recyclerView.setOnTouchListener(this);
        recyclerView.removeOnItemTouchListener(recyclerTouchListener);
        imagePreviewAdapter.setEditingEnabled(true);
        offsetDecorator.setEditingEnabled(true);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        handleTouch(event);
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and snaps
        // normally.
        return false;
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void handleTouch(final MotionEvent event) {
        // Remembering the hit view lets a drag that started on an item keep being delivered to
        // that item.
        final View v = recyclerView.findChildViewUnder(event.getX(), event.getY());

        if (v != null) {
            v.onTouchEvent(event);
            previousView = v;
        } else {
            // Events can go beyond prev/next boundaries.
            if (previousView != null) {
                previousView.onTouchEvent(event);
            }
        }
    }

    @AfterViews
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(delay = 500)
    void init() {
        // The custom layout manager lays out far beyond the screen, so neighbouring previews are
        // already built when the user swipes.
        recyclerView.setLayoutManager(new PreCachingLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(offsetDecorator);
        snapHelper.attachToRecyclerView(recyclerView);

        imagePreviewAdapter.setCarouselTag(getTag());
        imagePreviewAdapter.setItems(imagePreviewFileDao.getImages());
        recyclerView.setAdapter(imagePreviewAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The first completely visible item counts as focused; NO_POSITION, returned when
                // no item is fully shown, is ignored. The position is stored only while a focus
                // listener is set, so without one previousCenterViewPosition keeps its last value.
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (onFocusedItemPositionChangedListener != null && pos != RecyclerView.NO_POSITION) {
                    onFocusedItemPositionChangedListener.focusedItemPositionChanged(pos);
                    previousCenterViewPosition = pos;
                }
            }
        });
    }

    public ImagePreviewAdapter getImagePreviewAdapter() {
        return imagePreviewAdapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Clears rotationInMotion half a second after being called, through the generated delayed
     * UI-thread task.
     */
    @UiThread(delay = 500)
    void endRotation() {
        rotationInMotion = false;
    }

    public class PreCachingLayoutManager extends LinearLayoutManager {
        /**
         * Default number of pixels laid out beyond the visible area, used whenever no positive
         * extraLayoutSpace was given.
         */
        private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 60000;
        private int extraLayoutSpace = -1;
        private Context context;

        public PreCachingLayoutManager(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            // Only a positive value overrides the default: the initial -1 or a call like
            // setExtraLayoutSpace(0) both yield 60000.
            if (extraLayoutSpace > 0) {
                return extraLayoutSpace;
            }
            return DEFAULT_EXTRA_LAYOUT_SPACE;
        }

        public void setExtraLayoutSpace(int extraLayoutSpace) {
            this.extraLayoutSpace = extraLayoutSpace;
        }

        public PreCachingLayoutManager(Context context, int extraLayoutSpace) {
            super(context);
            this.context = context;
            this.extraLayoutSpace = extraLayoutSpace;
        }

        public PreCachingLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
        }
    }

    /**
     * Builds the tap listener but does not attach it; fromPreview chooses between opening the zoom
     * view and haptic feedback. A null sharing flag additionally opens the document preview, so
     * the header listener must be set beforehand.
     */
    public void setupRecyclerTouchListener(final boolean fromPreview, final Boolean sharing) {
        recyclerTouchListener = new RecyclerTouchListener(getContext(), new ClickListener() {
            @Override
            public void onClick() {
                if (fromPreview) {
                    // Opens zoom at the position recorded by the scroll listener, which is 0
                    // before any scroll.
                    ZoomActivity_
                            .intent(getContext())
                            .imagePosition(previousCenterViewPosition)
                            .start();
                } else {
                    // Short 100 ms vibration; getSystemService may return no Vibrator, hence the
                    // null check.
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null) {
                        v.vibrate(100);
                    }
                    if (sharing == null) {
                        documentPropertiesHeaderAddPictureListener.openDocumentPreview();
                    }
                }
            }

            @Override
            public void onLongClick() {
            }
        });
    }
}

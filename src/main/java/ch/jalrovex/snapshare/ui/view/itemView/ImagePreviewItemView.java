/*
 * Shows one image of a paged set in a carousel, sized to the screen width and the carousel's
 * height. bind stores the image data and waits for the next layout pass. adjustLayout then sizes
 * the view and calls loadImage, which sizes the inner image and takes a scaled bitmap from the
 * shared cache or decodes the file. setImage shows that bitmap, and endRotation snaps the angle to
 * a quarter turn and fits the image and page panel. Bus events reload the bitmap when its path
 * changes or resize the view for its own carousel, and clicks open zoom or post a delete.
 */
package ch.jalrovex.snapshare.ui.view.itemView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.bean.AppBean;
import ch.jalrovex.snapshare.bean.event.ImageInfoEvent;
import ch.jalrovex.snapshare.bean.event.ImagePreviewResizeNeededEvent;
import ch.jalrovex.snapshare.bean.event.PositionedImageInfoEvent;
import ch.jalrovex.snapshare.model.ImageInfo;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao;
import ch.jalrovex.snapshare.ui.activity.ZoomActivity_;
import ch.jalrovex.snapshare.ui.utility.ImageUtils;
import ch.jalrovex.snapshare.ui.utility.WindowUtils;
import ch.jalrovex.snapshare.ui.view.itemView.base.BaseItemView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("ConstantName")
@EViewGroup(R.layout.item_view_image_preview)
public class ImagePreviewItemView extends BaseItemView {
	private final static String TAG = ImagePreviewItemView.class
		.getSimpleName();
	@ViewById
	ImageView imageView;
	@ViewById
	ImageView deleteImage;
	@ViewById
	RelativeLayout multiplePagePanel;
	@ViewById
	RelativeLayout img_preview;
	@ViewById
	TextView pageCounter;
	@Bean
	AppBean bus;
	@Bean
	WindowUtils windowUtils;

	@Bean
	ImagePreviewFileDao imagePreviewFileDao;
	private ImageInfo imageInfo;
	private String carouselTag;
	private Bitmap bmpScaled;
	private boolean editingEnabled;
	private int position;
	private int max;
	private boolean rotationInMotion;
	/**
	 * Spacing on both sides, hence twice the dimension; it is taken off width and height wherever
	 * the image box is sized.
	 */
	private int margin = getResources().getDimensionPixelSize(R.dimen
		.preview_image_spacing) * 2;
	/**
	 * Height of the options strip, taken off the height left for the image.
	 */
	private int optionsHeight = getResources().getDimensionPixelSize(R.dimen
		.image_preview_options_size);

	public ImagePreviewItemView(final Context context) {
		super(context);
	}

	/**
	 * Only a view on screen hears the bus: the carousel drops and recycles its views.
	 */
	void register() {
		bus.register(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		register();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		bus.unregister(this);
	}

	/**
	 * Fits the container into the screen width and the given height, each less the margin, then
	 * sets the view to that width plus the margin. loadImage(false) reuses a cached bitmap.
	 */
	private synchronized void adjustLayout(final int newHeight) {
		final Pair<Integer, Integer> sizes = ImageUtils.calculateImageContainerSizeOnScreen
			(imageInfo, windowUtils.getScreenWidth() - margin,
				newHeight - margin, editingEnabled);

		getLayoutParams().width = sizes.first + margin;
		getLayoutParams().height = newHeight;
		Log.d(TAG, "adjustLayout W: " + getLayoutParams().width + " H: " + getLayoutParams().height);
		loadImage(false);
	}

	private void correctLayout() {
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so it runs once, on the first layout after bind,
				// when getHeight returns the measured height.
				ImagePreviewItemView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Log.d(TAG, "correctLayout");
				adjustLayout(ImagePreviewItemView.this.getHeight());
			}
		});
	}

	/**
	 * Sets the image to the nearest quarter turn and fits it and the page panel in a single step.
	 */
	private synchronized void endRotation() {
		rotationInMotion = false;

		final RelativeLayout.LayoutParams imageParams =
			(RelativeLayout.LayoutParams) imageView.getLayoutParams();
		final RelativeLayout.LayoutParams panelParams =
			(RelativeLayout.LayoutParams) multiplePagePanel.getLayoutParams();

		final int originalWidth = imageView.getWidth();
		final int originalHeight = imageView.getHeight();

		final float originalAngle = imageView.getRotation();
		// Rounds half away from zero to a multiple of 90: 100 gives 145/90 = 1, so 90; 40 gives 0;
		// -50 gives -95/90 = -1, so -90.
		final float endAngle = (int) ((originalAngle + Math.signum(originalAngle) * 45) / 90) * 90;
		// Stored negated because loadImage rotates the view by the negated stored angle. It is
		// stored before the sizes, since getImageSizesOnScreen reads imageInfo.
		imageInfo.setRotationAngle(-endAngle);
		final Pair<Integer, Integer> imageSizeOnScreen = getImageSizesOnScreen();

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(final float interpolatedTime, final Transformation
				transformation) {
				imageParams.width = originalWidth + (int) ((imageSizeOnScreen.first -
					originalWidth) * interpolatedTime);
				imageParams.height = originalHeight + (int) ((imageSizeOnScreen.second -
					originalHeight) * interpolatedTime);
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

				final float currentAngle = originalAngle + (endAngle - originalAngle) *
					interpolatedTime;

				// Rotation turns the image about its centre but keeps its layout box. At a quarter
				// turn, a 300x200 box shows the image 300 tall, reaching 50 below the box. A
				// bottom margin of (300-200)/2 = 50 keeps the panel under it, and the panel takes
				// the box height as its width.
				float offset = (imageParams.width - imageParams.height) / 2;
				if ((currentAngle % 180) == 0) {
					panelParams.width = imageParams.width;
					imageParams.setMargins(0, 0, 0, 0);
				} else {
					panelParams.width = imageParams.height;
					imageParams.setMargins(0, 0, 0, (int) offset);
				}

				panelParams.addRule(RelativeLayout.BELOW, R.id.imageView);

				imageView.setLayoutParams(imageParams);
				imageView.setRotation(currentAngle);

				multiplePagePanel.setLayoutParams(panelParams);
				Log.d(TAG, "endRotation W: " + imageParams.width + " H: " + imageParams.height);
				Log.d(TAG, "endRotation W2: " + panelParams.width + " H2: " + panelParams.height);
			}
		};
		// With zero duration the transformation is applied at interpolated time 1, so the end size
		// and angle are set at once.
		animation.setDuration(0);
		imageView.startAnimation(animation);
	}

	/**
	 * Layout size less margin, and height also less the options strip: 1000x800 with margin 32 and
	 * options 96 leaves 968x672.
	 */
	private Pair<Integer, Integer> getImageSizesOnScreen() {
		final int maxWidth = getLayoutParams().width - margin;
		final int maxHeight = getLayoutParams().height - margin - optionsHeight;
		return ImageUtils.calculateImageSizeOnScreen(imageInfo,
			maxWidth, maxHeight);
	}

	private void loadImage(final boolean force) {
		// Unsaved images or invalid dimensions leave the current bitmap as it is.
		if (!imageInfo.isSaved() || !imageInfo.getImageWidthHeight().isValid()) {
			return;
		}
		// The counter is 1-based: position 0 of 3 reads 1 / 3.
		pageCounter.setText((position + 1) + " / " + max);
		Pair<Integer, Integer> imageSizeOnScreen = getImageSizesOnScreen();

		//Set page size

		final RelativeLayout.LayoutParams params =
			(RelativeLayout.LayoutParams) imageView.getLayoutParams();
		params.width = imageSizeOnScreen.first;
		params.height = imageSizeOnScreen.second;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imageView.setLayoutParams(params);
		imageView.setRotation(-imageInfo.getRotationAngle());
		HashMap<String, Bitmap> cachedImages = imagePreviewFileDao.getCachedImages();
		// The cache is keyed by path. With force, the cache is skipped and the new bitmap replaces
		// the entry.
		if (cachedImages.containsKey(imageInfo.getPath()) && !force) {
			bmpScaled = cachedImages.get(imageInfo.getPath());
		} else {
			//Bitmap decoding
			Bitmap bmp = null;
			try {
				bmp = BitmapFactory.decodeFile(imageInfo.getPath());
			} catch (OutOfMemoryError e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			// A failed decode ends here with nothing shown or cached; an out-of-memory error is
			// reported to Crashlytics first.
			if (bmp == null) {
				return;
			}
			bmpScaled = Bitmap.createScaledBitmap(bmp, imageSizeOnScreen.first, imageSizeOnScreen
				.second, false);
			cachedImages.put(imageInfo.getPath(), bmpScaled);
		}
		setImage(bmpScaled);
	}

	private synchronized void startRotation() {
		rotationInMotion = true;

		final RelativeLayout.LayoutParams params =
			(RelativeLayout.LayoutParams) imageView.getLayoutParams();
		final int originalWidth = imageView.getWidth();
		final int originalHeight = imageView.getHeight();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(final float interpolatedTime, final Transformation
				transformation) {
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.width = originalWidth - (int) (originalWidth / 3 * interpolatedTime);
				params.height = originalHeight -
					(int) (originalHeight / 3 * interpolatedTime);
				imageView.setLayoutParams(params);
			}
		};
		animation.setDuration(300);
		imageView.startAnimation(animation);
	}

	/**
	 * Sizing and loading wait for the next layout pass. The event handlers read imageInfo, so bind
	 * must run before they fire.
	 */
	public void bind(final ImageInfo imageInfo, final boolean editingEnabled, final String
		carouselTag, int position, int max) {
		this.imageInfo = imageInfo;
		this.editingEnabled = editingEnabled;
		this.carouselTag = carouselTag;
		this.position = position;
		this.max = max;
		correctLayout();
	}

	@Subscribe
	@UiThread
	public void imageChanged(final ImageInfoEvent imageInfoEvent) {
		final ImageInfo newImageInfo = imageInfoEvent.getImageInfo();
		// Only a change to this view's path applies; force makes loadImage decode the file again
		// instead of reusing the cache.
		if (newImageInfo != null && newImageInfo.getPath() != null && newImageInfo.getPath().equals
			(imageInfo.getPath())) {
			bmpScaled = null;
			loadImage(true);
		}
	}

	@Subscribe
	@UiThread
	public void imagePreviewResizeNeeded(ImagePreviewResizeNeededEvent
										  imagePreviewResizeNeededEvent) {
		// Views of other carousels share the bus and ignore the event.
		if (!imagePreviewResizeNeededEvent.getCarouselTag().equals(carouselTag)) {
			return;
		}
		Log.d(TAG, "imagePreviewResizeNeeded");
		adjustLayout(imagePreviewResizeNeededEvent.getNewDocumentCarouselHeight());
	}

	@Click
	@SuppressWarnings("unused")
	void imageView() {
		ZoomActivity_.intent(getContext()).imagePosition(position).start();
	}

	@UiThread
	void setImage(Bitmap bm) {
		imageView.setImageBitmap(bm);
		endRotation();
	}

	@Click
	public void deleteImage() {
		// Only posts the position and image; this view does not remove itself.
		bus.post(new PositionedImageInfoEvent(position, imageInfo));
	}
}

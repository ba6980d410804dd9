/*
 * Singleton subclass that wires ImagePreviewFileDao to the application context and the SessionBean
 * bus. It routes the background and UI-thread methods through the AndroidAnnotations executors.
 */
package ch.jalrovex.snapshare.repository.file;

import android.content.Context;
import android.graphics.Bitmap;

import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.model.ImageInfo;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagePreviewFileDao_ extends ImagePreviewFileDao {
  private static ImagePreviewFileDao_ instance_;

  private Context context_;

  private ImagePreviewFileDao_(Context context_) {
    this.context_ = context_;
  }

  public static ImagePreviewFileDao_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context ties the singleton to the app rather than to whichever context the
      // first caller passed in.
      instance_ = new ImagePreviewFileDao_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    bus = SessionBean.getInstance(context_);
    context = context_;
  }

  @Override
  public void delete(final int index) {
    // Queued under the same serial key as write, so a delete waits until earlier writes and
    // deletes have finished; any error goes to the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "modification_lock") {
      @Override
      public void execute() {
        try {
          ImagePreviewFileDao_.super.delete(index);
        } catch (Throwable throwable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

  @Override
  void showError() {
    // Posts the Toast to the main thread with no delay.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ImagePreviewFileDao_.super.showError();
      }
    }
    , 0L);
  }

  @Override
  public void write(final Bitmap bitmap, final Bitmap processedBitmap, final String imageCaptureSessionId,
      final ImageInfo imageInfo) {
    // Returns at once; the write runs later on a background thread, in queue order with the other
    // modification_lock tasks.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "modification_lock") {
      @Override
      public void execute() {
        try {
          ImagePreviewFileDao_.super.write(bitmap, processedBitmap, imageCaptureSessionId, imageInfo);
        } catch (Throwable throwable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }
}

/*
 * Lazily creates the single ImageLogoDao instance, bound to the application context. The
 * view-change notifier is cleared while the instance is built and restored afterwards; init_ has
 * nothing to wire.
 */
package ch.jalrovex.snapshare.repository.file;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageLogoDao_ extends ImageLogoDao {
  private static ImageLogoDao_ instance_;

  private Context context_;

  private ImageLogoDao_(Context context_) {
    this.context_ = context_;
  }

  public static ImageLogoDao_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ImageLogoDao_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
  }
}

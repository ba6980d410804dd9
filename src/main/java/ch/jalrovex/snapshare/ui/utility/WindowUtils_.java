/*
 * Keeps one WindowUtils_ per process: the first getInstance_ call builds it with the application
 * context and puts that context into the inherited field. Later calls return the same object,
 * whatever context they pass.
 */
package ch.jalrovex.snapshare.ui.utility;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Process-wide singleton bound to the application context.
 */
public final class WindowUtils_ extends WindowUtils {
  private static WindowUtils_ instance_;

  private Context context_;

  private WindowUtils_(Context context_) {
    this.context_ = context_;
  }

  public static WindowUtils_ getInstance_(Context context) {
    if (instance_ == null) {
      // The view-change notifier is cleared while the instance is built and restored afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new WindowUtils_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    context = context_;
  }
}

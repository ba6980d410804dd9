/*
 * Builds an ImagePreviewProcessor from a plain Context by filling its file DAO and event bus
 * fields in the constructor, so the instance returned by create is ready to use.
 */
package ch.jalrovex.snapshare.usecase;

import android.content.Context;

import ch.jalrovex.snapshare.bean.SessionBean;
import ch.jalrovex.snapshare.repository.file.ImagePreviewFileDao_;

public final class ContextImagePreviewProcessor extends ImagePreviewProcessor {
  private Context context;

  private ContextImagePreviewProcessor(Context context) {
    this.context = context;
    initDependencies();
  }

  public static ContextImagePreviewProcessor create(Context context) {
    return new ContextImagePreviewProcessor(context);
  }

  private void initDependencies() {
    previewFileDao = ImagePreviewFileDao_.getInstance_(context);
    // The SessionBean instance is stored in the AppBean-typed eventBus field that processImage
    // posts to.
    eventBus = SessionBean.getInstance(context);
  }
}

package ch.jalrovex.snapshare.repository.file;

import android.content.Context;

/**
 * Built fresh per getInstance_ call; the preview DAO it receives is the process-wide singleton.
 */
public final class ImageFileDao_ extends ImageFileDao {
  private Context context_;

  private ImageFileDao_(Context context_) {
    this.context_ = context_;
    init_();
  }

  public static ImageFileDao_ getInstance_(Context context) {
    return new ImageFileDao_(context);
  }

  private void init_() {
    imagePreviewFileDao = ImagePreviewFileDao_.getInstance_(context_);
    context = context_;
  }

  public void rebind(Context context_) {
    this.context_ = context_;
    init_();
  }
}

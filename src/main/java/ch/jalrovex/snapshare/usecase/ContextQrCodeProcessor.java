/*
 * Builds a QrCodeProcessor from a plain Context by setting its transfer DAO in the constructor, so
 * the instance returned by create can call process right away.
 */
package ch.jalrovex.snapshare.usecase;

import android.content.Context;

import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper_;

public final class ContextQrCodeProcessor extends QrCodeProcessor {
  private Context context;

  private ContextQrCodeProcessor(Context context) {
    this.context = context;
    initTransferDao();
  }

  public static ContextQrCodeProcessor create(Context context) {
    return new ContextQrCodeProcessor(context);
  }

  private void initTransferDao() {
    transferDao = TransferDaoWrapper_.getInstance_(context);
  }
}

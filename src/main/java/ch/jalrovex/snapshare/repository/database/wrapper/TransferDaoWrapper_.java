/*
 * Builds a TransferDaoWrapper whose transferDao comes from the Transfer DAO of the DatabaseHelper
 * that OpenHelperManager hands out for the context. Each getInstance_ call returns a new wrapper,
 * and rebind reruns the setup with a new context.
 */
package ch.jalrovex.snapshare.repository.database.wrapper;

import android.content.Context;
import android.util.Log;

import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.repository.database.DatabaseHelper;
import ch.jalrovex.snapshare.repository.database.dao.TransferDao;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public final class TransferDaoWrapper_ extends TransferDaoWrapper {
  private Context context_;

  private DatabaseHelper databaseHelper_;

  private TransferDaoWrapper_(Context context_) {
    this.context_ = context_;
    init_();
  }

  public static TransferDaoWrapper_ getInstance_(Context context) {
    return new TransferDaoWrapper_(context);
  }

  private void init_() {
    databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
    try {
      // On failure only a log entry is written; transferDao stays null, or keeps its earlier value
      // after a rebind.
      transferDao = new TransferDao(databaseHelper_.getDao(Transfer.class));
    } catch (SQLException e) {
      Log.e("TransferDaoWrapper_", "Could not create DAO transferDao", e);
    }
  }

  public void rebind(Context context_) {
    this.context_ = context_;
    init_();
  }
}

/*
 * Builds a DocumentDaoWrapper with its collaborators set: a new ImageFileDao and a DocumentDao
 * over the Document DAO of the DatabaseHelper that OpenHelperManager supplies. getInstance_
 * returns a new object on each call, and rebind repeats the setup for another context.
 */
package ch.jalrovex.snapshare.repository.database.wrapper;

import android.content.Context;
import android.util.Log;

import ch.jalrovex.snapshare.model.database.Document;
import ch.jalrovex.snapshare.repository.database.DatabaseHelper;
import ch.jalrovex.snapshare.repository.database.dao.DocumentDao;
import ch.jalrovex.snapshare.repository.file.ImageFileDao_;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public final class DocumentDaoWrapper_ extends DocumentDaoWrapper {
  private Context context_;

  private DatabaseHelper databaseHelper_;

  private DocumentDaoWrapper_(Context context_) {
    this.context_ = context_;
    init_();
  }

  public static DocumentDaoWrapper_ getInstance_(Context context) {
    return new DocumentDaoWrapper_(context);
  }

  private void init_() {
    imageFileDao = ImageFileDao_.getInstance_(context_);
    databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
    try {
      // If the DAO cannot be created, the error is only logged, and documentDao stays null or
      // keeps its earlier value after a rebind.
      documentDao = new DocumentDao(databaseHelper_.getDao(Document.class));
    } catch (SQLException e) {
      Log.e("DocumentDaoWrapper_", "Could not create DAO documentDao", e);
    }
  }

  public void rebind(Context context_) {
    this.context_ = context_;
    init_();
  }
}

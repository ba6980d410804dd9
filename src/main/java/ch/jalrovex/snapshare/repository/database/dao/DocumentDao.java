/*
 * Typed ORMLite access to Document rows keyed by a Long id; it adds nothing to
 * RuntimeExceptionDao, which rethrows SQL failures as unchecked exceptions.
 */
package ch.jalrovex.snapshare.repository.database.dao;

import ch.jalrovex.snapshare.model.database.Document;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class DocumentDao extends RuntimeExceptionDao<Document, Long> {

    private static final String TAG = DocumentDao.class.getSimpleName();

    public DocumentDao(Dao<Document, Long> dao) {
        super(dao);
    }
}

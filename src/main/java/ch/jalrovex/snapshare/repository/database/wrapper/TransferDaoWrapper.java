/*
 * Thin layer over TransferDao that offers a read by public key and a write that inserts or
 * updates.
 */
package ch.jalrovex.snapshare.repository.database.wrapper;

import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.repository.database.DatabaseHelper;
import ch.jalrovex.snapshare.repository.database.dao.TransferDao;

import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EBean
public class TransferDaoWrapper {

    @OrmLiteDao(helper = DatabaseHelper.class)
    TransferDao transferDao;

    public Transfer read(String publicKey) {
        return transferDao.read(publicKey);
    }

    public void write(Transfer transfer) {
        // createOrUpdate updates the row when a transfer with the same id exists and inserts a new
        // row otherwise.
        transferDao.createOrUpdate(transfer);
    }

}

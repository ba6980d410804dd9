/*
 * Writes one Transfer through TransferDaoWrapper and reads it back by id through a second wrapper
 * instance. It checks that the list, numeric, nullable and JSON fields survive the database round
 * trip, and that an unknown id reads as null.
 */
package ch.jalrovex.snapshare.repository.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.jalrovex.snapshare.model.database.Connection;
import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper;
import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper_;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferDaoWrapperTest {

    @Test
    public void transferIsStoredAndReadBackOnTheShippedSchema() {
        TransferDaoWrapper dao = TransferDaoWrapper_.getInstance_(RuntimeEnvironment.getApplication());
        // The assertions below tie 2048 to the size limit in KB, 3 to the document count limit and
        // 0 to the current count; the accepted types go in as a list and must come back in the
        // same order.
        Transfer transfer = new Transfer("t-1", "dest", "receiver-1", "Tax return", "Please send it",
                new Connection("account-1"), 0, 2048, 3, "{\"case\":7}", new Date(),
                Arrays.asList("image/*", "application/pdf"));

        dao.write(transfer);
        // a fresh wrapper reads the row from the database, not the written object
        Transfer read = TransferDaoWrapper_.getInstance_(RuntimeEnvironment.getApplication()).read("t-1");

        assertEquals(Arrays.asList("image/*", "application/pdf"), read.getAcceptedTypes());
        assertEquals("receiver-1", read.getReceiverId());
        assertEquals(Long.valueOf(3), read.getMaxDocumentCount());
        assertEquals(Long.valueOf(2048), read.getMaxDocumentSizeKB());
        assertNull("a count of 0 is stored as no limit", read.getCurrentDocumentCount());
        assertEquals("{\"case\":7}", read.getMetadata());
        // Reading an id that was never written gives null rather than throwing.
        assertNull(dao.read("unknown"));
    }
}

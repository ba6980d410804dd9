/*
 * Handles a scanned QR code by registering a new account with a random password, saving the
 * returned id, token and password in shared preferences, and wrapping the account id in a
 * Connection. When the code carries a transfer id, the transfer is fetched from the hub API and
 * stored locally, linked to that connection. The outcome is returned as a ConnectionResult pairing
 * the connection with a ProcessResult.
 */
package ch.jalrovex.snapshare.usecase;

import ch.jalrovex.snapshare.model.database.Connection;
import ch.jalrovex.snapshare.model.database.Transfer;
import ch.jalrovex.snapshare.repository.api.AuthApiManager;
import ch.jalrovex.snapshare.repository.api.HubApiManager;
import ch.jalrovex.snapshare.repository.api.dto.CreateAccountResponseDto;
import ch.jalrovex.snapshare.repository.api.dto.CreateConnectionDto;
import ch.jalrovex.snapshare.repository.api.dto.QRCodeDto;
import ch.jalrovex.snapshare.repository.api.dto.TransferDto;
import ch.jalrovex.snapshare.repository.database.wrapper.TransferDaoWrapper;
import ch.jalrovex.snapshare.repository.store.SharedPrefStore;

import java.util.UUID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class QrCodeProcessor {

    @Bean
    TransferDaoWrapper transferDao;

    /**
     * An inner class, so instances can only be created through a QrCodeProcessor; equality and
     * hashing use both fields.
     */
    public class ConnectionResult {

        private Connection connection;

        private ProcessResult result;

        ConnectionResult(Connection connection, ProcessResult result) {
            this.connection = connection;
            this.result = result;
        }

        /**
         * equals checks this in both directions, so a subclass that overrides canEqual is never
         * equal to a plain ConnectionResult.
         */
        protected boolean canEqual(Object other) {
            return other instanceof ConnectionResult;
        }

        public Connection getConnection() {
            return connection;
        }

        public ProcessResult getResult() {
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ConnectionResult)) {
                return false;
            }
            ConnectionResult other = (ConnectionResult) o;
            if (!other.canEqual(this)) {
                return false;
            }
            Connection thisConnection = getConnection();
            Connection otherConnection = other.getConnection();
            // This is a null-safe comparison: two null connections count as equal.
            if (thisConnection == null ? otherConnection != null : !thisConnection.equals(otherConnection)) {
                return false;
            }
            ProcessResult thisResult = getResult();
            ProcessResult otherResult = other.getResult();
            if (thisResult == null ? otherResult != null : !thisResult.equals(otherResult)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Null fields contribute 43; with both fields null the hash is (1*59+43)*59+43 = 6061.
            final int PRIME = 59;
            int hash = 1;
            Connection thisConnection = getConnection();
            hash = hash * PRIME + (thisConnection == null ? 43 : thisConnection.hashCode());
            ProcessResult thisResult = getResult();
            hash = hash * PRIME + (thisResult == null ? 43 : thisResult.hashCode());
            return hash;
        }

        @Override
        public String toString() {
            return "QrCodeProcessor.ConnectionResult(connection=" + getConnection() + ", result=" + getResult() + ")";
        }

    }

    /**
     * A null code returns null rather than a ConnectionResult, so callers must check for both.
     */
    public ConnectionResult process(QRCodeDto qrCode) {
        if(qrCode == null) {
            return null;
        }

        // A fresh random password is used for each call; it is saved only if registration
        // succeeds.
        String password = UUID.randomUUID().toString();

        //Create new Connection
        CreateAccountResponseDto createAccountResponse = AuthApiManager.getInstance().register(new CreateConnectionDto(password, "Android", ""));

        //If new connection was established
        if(createAccountResponse != null) {
            //Write values to SharedPreferences
            SharedPrefStore.writeId(createAccountResponse.getId());
            // The credentials are persisted before the transfer is fetched, so a later transfer
            // failure still leaves the new account stored.
            SharedPrefStore.writeToken(createAccountResponse.getToken());
            SharedPrefStore.writePassword(password);

            Connection connection = new Connection(createAccountResponse.getId());

            //If there is an transfer to handle / id is set
            if(qrCode.getId() != null) {
                // Yields REDIRECT when the transfer was saved, or ERROR with a non-null connection
                // when fetching it failed.
                ProcessResult result = storeTransfer(qrCode, connection);
                return new ConnectionResult(connection, result);
            }

            //No transfer to handle, exit here
            return new ConnectionResult(connection, ProcessResult.OK);
        }
        else {
            // A failed registration writes nothing to preferences and returns no connection.
            return new ConnectionResult(null, ProcessResult.ERROR);
        }
    }

    /**
     * A null hub response returns ERROR without writing anything; otherwise the transfer is saved
     * and REDIRECT is returned.
     */
    private ProcessResult storeTransfer(QRCodeDto qrCode, Connection connection) {
        TransferDto apiTransfer = HubApiManager.getInstance().getTransfer(qrCode.getId());
        //If api request was not successful
        if(apiTransfer == null) {
            return ProcessResult.ERROR;
        }

        // The local record copies the API fields and links the transfer to the newly created
        // connection.
        Transfer transfer = new Transfer(apiTransfer.getRequestId(), apiTransfer.getDestinationId(), apiTransfer.getReceiverId(), apiTransfer.getDescription(), apiTransfer.getNote(), connection, apiTransfer.getSentDocCount(),
                apiTransfer.getMaxDocSize(), apiTransfer.getMaxDocCount(), apiTransfer.getMetadata(), apiTransfer.getExpiresAt(), apiTransfer.getAcceptedTypes());
        transferDao.write(transfer);

        return ProcessResult.REDIRECT;
    }

    /**
     * Outcome codes: process returns OK when registration succeeded with no transfer, REDIRECT
     * when a transfer was stored, and ERROR when either network step failed.
     */
    public enum ProcessResult {
        OK,
        REDIRECT,
        EXPIRED_OR_ALREADY_USED,
        REQUEST_TIMEOUT,
        NETWORK_ERROR,
        ERROR,
        SERVERS_DOWN;
    }

}

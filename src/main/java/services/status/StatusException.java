package services.status;

import com.google.android.gms.common.api.Status;

/**
 * Wrapper for Google status codes
 */
public class StatusException extends Exception {
    protected final Status status;

    /**
     * Create a new exception based on a status code.
     *
     * @param status The status of a play services client.
     */
    public StatusException(Status status) {
        // The message is "code: message". A null status message leaves just "code: ". The status
        // must not be null, since it is read here.
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }

    /**
     * Retrieve the status this exception was created from.
     *
     * @return The status.
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Retrieve the status code of this exception.
     *
     * @return The status code.
     */
    public int getStatusCode() {
        // Always read from the stored status.
        return status.getStatusCode();
    }
}

package app.core;

/**
 * Base of the app's own unchecked errors.
 */
public class BaseError extends RuntimeException {

    public BaseError(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Application error type that passes its message to `BaseError`.
 */
package app.error;

import app.core.BaseError;

public class AppError extends BaseError {

    public AppError(String detailMessage) {
        super(detailMessage);
    }
}

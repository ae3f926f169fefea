/*
 * An unchecked exception that carries an OfdErrorType, whose description becomes the message, so
 * callers can catch it and branch on the kind of error.
 */
package kd.imc.aws.ofd.config.exception;

import kd.imc.aws.ofd.util.OfdErrorType;

public class ConvertException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private OfdErrorType errorType;

    public ConvertException(OfdErrorType errorType) {
        // No cause, suppression off and no stack trace recorded.
        super(errorType.getDescription(), null, false, false);
        this.errorType = errorType;
    }

    public ConvertException(OfdErrorType errorType, String errMsg) {
        super(errorType.getDescription(), null, false, false);
        this.errorType = errorType;
    }

    public OfdErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(OfdErrorType errorType) {
        this.errorType = errorType;
    }
}

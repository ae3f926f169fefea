/*
 * An unchecked exception that carries an error code beside its message, read back with
 * getErrorCode.
 */
package kd.imc.rim.common.message.exception;

/**
 * 消息服务异常，带错误码
 */
public class MsgException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public MsgException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}

/*
 * Error types for message-service calls, each a code with a message text; InvoiceCheckUtils builds
 * its failure results from EMPTY_PARAM.
 */
package kd.imc.rim.common.message.constant;

/**
 * 消息服务错误类型
 */
public enum ErrorType {

    EMPTY_PARAM("1001", "参数为空");

    private final String code;
    private final String name;

    ErrorType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

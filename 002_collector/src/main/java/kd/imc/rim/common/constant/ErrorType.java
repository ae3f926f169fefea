/*
 * Pairs each interface error type with a numeric-string code and a message text, read through
 * getCode and getName.
 */
package kd.imc.rim.common.constant;

/**
 * 接口错误类型
 */
public enum ErrorType {

    FAIL("9999", "请求参数格式有误"),
    PARAM_NULL("1001", "请求参数为空");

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

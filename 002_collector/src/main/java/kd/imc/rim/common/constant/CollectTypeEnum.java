/*
 * Lists invoice collection modes, each with a string code; the only mode here is the message
 * service, code 9.
 */
package kd.imc.rim.common.constant;

/**
 * 发票采集方式
 */
public enum CollectTypeEnum {

    // 消息服务
    MSG_SERVICE("9");

    private final String code;

    CollectTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

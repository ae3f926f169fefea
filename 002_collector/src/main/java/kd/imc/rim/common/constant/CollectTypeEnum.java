package kd.imc.rim.common.constant;

/**
 * 发票采集方式
 */
public enum CollectTypeEnum {

    MSG_SERVICE("9", "消息服务");

    private final String code;
    private final String name;

    CollectTypeEnum(String code, String name) {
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

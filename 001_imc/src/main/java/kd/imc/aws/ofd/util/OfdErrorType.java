/*
 * Enum of error kinds raised during OFD conversion, each carrying a fixed Chinese description
 * string.
 */
package kd.imc.aws.ofd.util;

/**
 * OFD转换错误类型
 */
public enum OfdErrorType {

    CREATE_QR_CODE_ERROR("生成二维码图片失败");

    private final String description;

    OfdErrorType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

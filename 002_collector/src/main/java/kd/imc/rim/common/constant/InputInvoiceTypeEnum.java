/*
 * Maps each stored input invoice type code, a Long, to the type string the interface uses, and
 * back again, by scanning the five constants in order. A type needs checking exactly when it has
 * such a mapping, so any code outside these five gives false.
 */
package kd.imc.rim.common.constant;

/**
 * 进项发票类型：保存的类型编码（Long）与接口的发票类型（aws）对照，均需查验
 */
public enum InputInvoiceTypeEnum {

    VAT_ELECTRIC_ORDINARY(1L, "1"),
    VAT_ELECTRIC_SPECIAL(2L, "2"),
    TOLL(15L, "15"),
    // 数电票，没有发票代码
    ELECTRIC_ORDINARY(26L, "26"),
    ELECTRIC_SPECIAL(27L, "27");

    private final Long code;
    private final String awsType;

    InputInvoiceTypeEnum(Long code, String awsType) {
        this.code = code;
        this.awsType = awsType;
    }

    public Long getCode() {
        return code;
    }

    /**
     * 接口发票类型对应的保存类型，没有时为null
     */
    public static Long getInvoiceTypeByAwsType(String awsType) {
        for (InputInvoiceTypeEnum type : values()) {
            // equals is called on the constant's string, so a null awsType matches nothing and
            // returns null instead of throwing.
            if (type.awsType.equals(awsType)) {
                return type.code;
            }
        }
        return null;
    }

    /**
     * 保存类型对应的接口发票类型，没有时为null
     */
    public static String getAwsType(Long invoiceType) {
        for (InputInvoiceTypeEnum type : values()) {
            // type.code is never null, so a null invoiceType returns null; getAwsType(15L), for
            // example, gives "15".
            if (type.code.equals(invoiceType)) {
                return type.awsType;
            }
        }
        return null;
    }

    /**
     * needCheck(26L) is true and needCheck(3L) is false.
     */
    public static boolean needCheck(Long invoiceType) {
        return getAwsType(invoiceType) != null;
    }
}

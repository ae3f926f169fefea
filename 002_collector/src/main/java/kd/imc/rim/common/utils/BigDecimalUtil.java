/*
 * Converts any value to a BigDecimal from its trimmed text.
 */
package kd.imc.rim.common.utils;

import java.math.BigDecimal;

/**
 * 数值转换
 */
public class BigDecimalUtil {

    /**
     * 转为BigDecimal，空值为0
     */
    public static BigDecimal transDecimal(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Non-numeric text throws NumberFormatException, which InvoiceCheckUtils relies on to
        // reject amounts; " 1.50 " becomes 1.50.
        return new BigDecimal(value.toString().trim());
    }
}

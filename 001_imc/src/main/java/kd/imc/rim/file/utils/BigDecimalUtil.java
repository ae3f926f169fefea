package kd.imc.rim.file.utils;

/**
 * 与 kd.imc.rim.common.utils.BigDecimalUtil 同一实现
 */
public class BigDecimalUtil extends kd.imc.rim.common.utils.BigDecimalUtil {
}

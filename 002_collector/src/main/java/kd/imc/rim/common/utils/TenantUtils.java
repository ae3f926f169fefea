/*
 * Reads the tenant id from the current request context and returns it as the tenant number.
 */
package kd.imc.rim.common.utils;

import kd.bos.context.RequestContext;

/**
 * 租户
 */
public class TenantUtils {

    public static String getTenantNo() {
        return RequestContext.get().getTenantId();
    }
}

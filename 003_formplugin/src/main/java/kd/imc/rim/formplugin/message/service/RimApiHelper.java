/*
 * Resolves an organisation id for open-API requests from the first usable of three inputs, with up
 * to two single-row queries on bos_org.
 */
package kd.imc.rim.formplugin.message.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.rim.common.utils.BigDecimalUtil;
import kd.imc.rim.common.utils.StringUtils;

/**
 * 开放接口的公共方法
 */
public class RimApiHelper {

    /**
     * 组织：给定的组织id，否则按组织编码（bos_org.number），再按税号（bos_org.tax_no）查找；没有时为null
     */
    public static Long getOrgId(Object orgId, String orgNumber, String taxNo) {
        // A non-blank explicit id wins, and neither query runs. It goes through
        // BigDecimalUtil.transDecimal and then longValue, which drops any fraction.
        if (orgId != null && !StringUtils.isEmpty(orgId.toString())) {
            return BigDecimalUtil.transDecimal(orgId).longValue();
        }
        DynamicObject org = null;
        if (!StringUtils.isEmpty(orgNumber)) {
            org = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("number", "=", orgNumber)});
        }
        // The tax number is tried only when no org number was given or that number matched no row.
        if (org == null && !StringUtils.isEmpty(taxNo)) {
            org = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("tax_no", "=", taxNo)});
        }
        return org == null ? null : org.getLong("id");
    }
}

/*
 * Queries rim_invoice for the requested fields under a single filter and returns the matching rows
 * as a DynamicObjectCollection.
 */
package kd.imc.rim.common.invoice.query;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 发票查询
 */
public class InvoiceQueryService {

    public DynamicObjectCollection findByFilter(String fields, QFilter filter) {
        return QueryServiceHelper.query("rim_invoice", fields, new QFilter[]{filter});
    }
}

/*
 * Checks the header-to-field maps of the tax Excel resolver constants: invoice and item headers,
 * the Auth and Deduct variants, and the hasFiledName lookup.
 */
package kd.imc.rim.common.invoice.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaxExcelResolverTest {

    @Test
    void headersMapToInvoiceFields() {
        assertEquals("invoiceNo", TaxExcelResolverConstant.getInvoiceResolver().get("发票号码"));
        assertEquals("totalAmount", TaxExcelResolverConstant.getInvoiceResolver().get("价税合计"));
        assertEquals("goodsName", TaxExcelResolverConstant.getInvoiceResolverItem().get("货物或应税劳务名称"));
        assertEquals("salerTaxNo", TaxExcelAuthResolverConstant.getInvoiceResolver().get("销售方纳税人识别号"));
        assertEquals("buyerName", TaxExcelAuthResolverConstant.getCustomsInvoiceResolver().get("纳税人名称"));
        assertEquals("checkFlag", TaxExcelDeductResolverConstant.getInvoiceResolver().get("是否勾选*"));
        assertNull(TaxExcelResolverConstant.getInvoiceResolver().get("无此列"));
    }

    @Test
    void itemMapGivesItsOwnFieldsForSharedHeaders() {
        assertEquals("seq", TaxExcelResolverConstant.getInvoiceResolver().get("序号"));
        assertEquals("xh", TaxExcelResolverConstant.getInvoiceResolverItem().get("序号"));
        assertEquals("invoiceAmount", TaxExcelResolverConstant.getInvoiceResolver().get("金额"));
        assertEquals("detailAmount", TaxExcelResolverConstant.getInvoiceResolverItem().get("金额"));
    }

    @Test
    void keyMatchesOnlyAsItsWholeText() {
        assertEquals("eleInvoiceNo", TaxExcelResolverConstant.getInvoiceResolver().get("数电票号码,全电发票号码"));
        assertNull(TaxExcelResolverConstant.getInvoiceResolver().get("数电票号码"));
        assertNull(TaxExcelDeductResolverConstant.getInvoiceResolver().get("是否勾选"));
    }

    @Test
    void hasFiledNameAnswersForTheAuthMapOnly() {
        assertTrue(TaxExcelAuthResolverConstant.hasFiledName("销售方纳税人识别号"));
        assertFalse(TaxExcelAuthResolverConstant.hasFiledName("海关缴款书号码"));
        assertFalse(TaxExcelAuthResolverConstant.hasFiledName(null));
    }
}

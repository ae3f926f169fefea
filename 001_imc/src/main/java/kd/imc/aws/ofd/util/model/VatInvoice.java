/*
 * Mutable holder for invoice header values and item rows, with every amount and date kept as
 * captured text. Field names double as the named regex groups that
 * InvoiceReadUtils.setPatternMatchValue writes by reflection. Renaming a field without renaming
 * its group makes that write throw IllegalArgumentException.
 */
package kd.imc.aws.ofd.util.model;

import java.util.List;

/**
 * 发票：票面信息与商品明细，字段名同发票JSON
 */
public class VatInvoice {

    /**
     * Set only through the constructor or the setter. The readers shown do not fill it.
     */
    private String invoiceType;
    private String invoiceCode;
    private String invoiceNo;
    /**
     * Holds the captured 年/月/日 text until formatDate rewrites it as yyyy-MM-dd, if it parses.
     */
    private String invoiceDate;
    private String checkCode;
    private String buyerName;
    private String buyerTaxNo;
    private String salerName;
    private String salerTaxNo;
    /**
     * Taken from the 合计 line, with any minus sign kept.
     */
    private String invoiceAmount;
    /**
     * Taken from the second amount on the 合计 line.
     */
    private String totalTaxAmount;
    /**
     * Taken from the amount after (小写)¥.
     */
    private String totalAmount;
    private String drawer;
    /**
     * Rows of text right of the code-area label, concatenated with no separator.
     */
    private String remark;
    /**
     * Replaced as a whole by setModelItemData, not appended to.
     */
    private List<VatInvoiceItem> items;

    public VatInvoice() {
    }

    public VatInvoice(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(String totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<VatInvoiceItem> getItems() {
        return items;
    }

    public void setItems(List<VatInvoiceItem> items) {
        this.items = items;
    }
}

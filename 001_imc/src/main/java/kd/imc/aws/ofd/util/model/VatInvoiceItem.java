/*
 * One item row, with every value kept as text. InvoiceReadUtils fills the fields by reflection
 * using the names in its header-keyword table, appending when several blocks fall in one column.
 * Field names must therefore stay in step with that table.
 */
package kd.imc.aws.ofd.util.model;

/**
 * 发票商品明细行
 */
public class VatInvoiceItem {

    /**
     * May grow when name-only continuation rows are merged into this item.
     */
    private String goodsName;
    private String specModel;
    private String unit;
    private String num;
    private String unitPrice;
    private String detailAmount;
    private String taxRate;
    private String taxAmount;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpecModel() {
        return specModel;
    }

    public void setSpecModel(String specModel) {
        this.specModel = specModel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDetailAmount() {
        return detailAmount;
    }

    public void setDetailAmount(String detailAmount) {
        this.detailAmount = detailAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }
}

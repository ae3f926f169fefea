/*
 * Keyword tables shared by the PDF and OFD invoice readers. They hold the key lists naming regex
 * groups for setPatternMatchValue, the single characters of vertically printed labels, and the
 * layout keywords that may match labels joined by column.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.util.Arrays;
import java.util.List;

/**
 * 发票解析用到的关键词
 */
public class DigitalPdfConstants {

    public static final String EN_COLON = ":";

    public static final String CN_COLON = "：";

    /**
     * Each key list should name groups in the regex it is used with; names missing from that regex
     * are skipped.
     */
    public static final List<String> AMOUNT_KEYS = Arrays.asList("totalAmount");

    public static final List<String> INVOICE_CODE_KEYS = Arrays.asList("invoiceCode", "invoiceNo", "invoiceDate");

    public static final List<String> DRAWER_KEYS = Arrays.asList("drawer");

    /**
     * 竖排标签的单字：购买方(信息)、销售方(信息)、密码区
     */
    public static final List<String> SPECIAL_KEYS = Arrays.asList("购", "买", "方", "信", "息", "销", "售", "密", "码", "区");

    public static final List<String> SPECIAL_STR_KEYS = Arrays.asList("税率", "税率/征收率");

    /**
     * 按列拼接的标签可匹配的关键词
     */
    public static final List<SpecialCodeEnum> SPECIAL_ENUMS = Arrays.asList(SpecialCodeEnum.BUYER_INFO,
            SpecialCodeEnum.SALER_INFO, SpecialCodeEnum.CODE_AREA, SpecialCodeEnum.TAX_RATE);

    /**
     * 竖排标签的单字，所在行不与其他行合并
     */
    public static final List<String> INFO_KEYS = Arrays.asList("购", "买", "方", "信", "息", "销", "售", "密", "码", "区", "备", "注");
}

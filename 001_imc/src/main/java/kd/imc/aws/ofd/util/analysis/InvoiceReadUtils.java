/*
 * Shared helpers that turn positioned text from OFD or PDF invoice pages into invoice fields.
 * Header values come from named-group regexes over the page text and are written into VatInvoice
 * by reflection, using the group names as field names. Item rows are split into columns by
 * comparing each block's x position with the midpoints between header cells, then appended into
 * VatInvoiceItem fields. setModelItemData then folds name-only continuation rows into the item
 * before them. Build the header list with getItemHeadList before calling getItemByXList, because
 * only that strips the spaces from header text that keyword matching relies on.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.aws.ofd.util.model.VatInvoiceItem;

import org.apache.commons.lang3.StringUtils;

/**
 * ofd与pdf发票解析共用的方法
 */
public class InvoiceReadUtils {

    /**
     * 商品明细表头关键词与字段，按顺序匹配
     */
    private static final String[][] ITEM_HEAD_FIELDS = {{"名称", "goodsName"}, {"规格", "specModel"},
            {"单位", "unit"}, {"数量", "num"}, {"单价", "unitPrice"}, {"金额", "detailAmount"}, {"税率", "taxRate"},
            {"税额", "taxAmount"}};

    /**
     * 按正则的命名分组给发票字段赋值，每个字段取第一处匹配
     *
     * @return 本次匹配到的值
     */
    public static JSONObject setPatternMatchValue(VatInvoice invoice, String text, String regex, List<String> keys) {
        // Keeps only the first value seen for each key across all finds. With an alternation
        // regex, each find fills just one alternative's group, so the loop gathers every key over
        // several finds.
        JSONObject matched = new JSONObject();
        if (text == null) {
            return matched;
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            for (String key : keys) {
                // Matcher.group(String) throws IllegalArgumentException for a group name absent
                // from the pattern, so keys not written as <key> in the regex are skipped here.
                if (regex.contains("<" + key + ">") && !matched.containsKey(key) && matcher.group(key) != null) {
                    matched.put(key, matcher.group(key));
                }
            }
        }
        // Values overwrite the invoice fields, not append. A key that names no VatInvoice field
        // makes setField throw IllegalArgumentException.
        matched.forEach((key, value) -> setField(invoice, key, (String) value, false));
        return matched;
    }

    /**
     * 合计行：金额、税额（数字前有¥）
     */
    public static void setInvoiceAmount(VatInvoice invoice, String text) {
        // For text "合计¥100.00¥13.00" this sets invoiceAmount to "100.00" and totalTaxAmount to
        // "13.00". A minus sign is kept for negative invoices.
        setPatternMatchValue(invoice, text,
                "合计¥(?<invoiceAmount>-?[\\d.]+)¥(?<totalTaxAmount>-?[\\d.]+)",
                java.util.Arrays.asList("invoiceAmount", "totalTaxAmount"));
    }

    /**
     * yyyy年M月d日 转为 yyyy-MM-dd，其他格式原样返回
     */
    public static String formatDate(String date) {
        if (StringUtils.isBlank(date)) {
            return date;
        }
        try {
            // One-digit month and day are zero-padded in the output. Text that cannot be parsed
            // from its start as 年/月/日 throws ParseException and is returned as given.
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy年M月d日").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * 行内横坐标在 [leftX, rightX) 之间的内容，rightX 为空时不限右边界
     *
     * @param separator 内容之间的分隔，为空时直接拼接
     */
    public static String getLineText(List<TextCode> rowCells, BigDecimal leftX, BigDecimal rightX, String separator) {
        List<String> contents = new ArrayList<>(rowCells.size());
        for (TextCode code : rowCells) {
            // The left bound is inclusive and the right bound exclusive, so a block starting
            // exactly at rightX belongs to the next range.
            if (code.getX().compareTo(leftX) >= 0 && (rightX == null || code.getX().compareTo(rightX) < 0)) {
                contents.add(code.getContent());
            }
        }
        // A null separator becomes "", so the contents are concatenated directly.
        return String.join(StringUtils.defaultString(separator), contents);
    }

    public static String replaceSpaceToEmpty(String str) {
        // Removes ASCII whitespace, the ideographic space U+3000 and the no-break space U+00A0.
        // Null input becomes "" so callers can use startsWith or contains safely.
        return str == null ? "" : str.replaceAll("[\\s\u3000\u00A0]", "");
    }

    /**
     * 明细表头，按横坐标排列
     */
    public static List<TextCode> getItemHeadList(List<TextCode> rowCells) {
        List<TextCode> headList = new ArrayList<>(rowCells.size());
        for (TextCode code : rowCells) {
            // Builds new blocks with stripped content and the same geometry, leaving the caller's
            // row unchanged.
            headList.add(new TextCode(code.getX(), code.getY(), code.getWidth(), replaceSpaceToEmpty(code.getContent())));
        }
        return headList;
    }

    /**
     * 按表头的列把一行内容放入明细：内容的中点落在哪两列表头中点的分界之间，就属于哪一列
     *
     * @param byLeftX 为true时用内容的起始横坐标代替中点
     */
    public static VatInvoiceItem getItemByXList(List<TextCode> rowCells, List<TextCode> headList, boolean byLeftX) {
        VatInvoiceItem item = new VatInvoiceItem();
        for (TextCode code : rowCells) {
            // Boundaries lie halfway between adjacent header centres. With header centres at 10
            // and 30 the boundary is 20, so a block centred at 25 goes to column 1. Blocks before
            // the first boundary fall in column 0, and blocks past the last boundary fall in the
            // last column.
            BigDecimal x = byLeftX ? code.getX() : center(code);
            int column = 0;
            while (column < headList.size() - 1
                    && x.compareTo(center(headList.get(column)).add(center(headList.get(column + 1))).divide(BigDecimal.valueOf(2))) >= 0) {
                column++;
            }
            String head = headList.get(column).getContent();
            // The first keyword contained in the header wins, so table order matters. A header
            // containing none of the keywords drops the block. Appending joins several blocks that
            // land in the same column.
            for (String[] headField : ITEM_HEAD_FIELDS) {
                if (head.contains(headField[0])) {
                    setField(item, headField[1], code.getContent(), true);
                    break;
                }
            }
        }
        return item;
    }

    /**
     * 只有名称的行接续上一行的名称，其余行作为明细放入发票
     */
    public static void setModelItemData(VatInvoice invoice, List<VatInvoiceItem> items) {
        List<VatInvoiceItem> itemList = new ArrayList<>(items.size());
        for (VatInvoiceItem item : items) {
            // A row counts as name-only when every field other than goodsName is null or empty.
            boolean nameOnly = StringUtils.isAllEmpty(item.getSpecModel(), item.getUnit(), item.getNum(),
                    item.getUnitPrice(), item.getDetailAmount(), item.getTaxRate(), item.getTaxAmount());
            // A name-only row is joined onto the previous item's name, which handles names wrapped
            // over several lines. A leading name-only row with text starts a new item. A row with
            // all fields empty is dropped.
            if (nameOnly && !itemList.isEmpty()) {
                VatInvoiceItem last = itemList.get(itemList.size() - 1);
                last.setGoodsName(StringUtils.defaultString(last.getGoodsName()) + StringUtils.defaultString(item.getGoodsName()));
            } else if (!nameOnly || StringUtils.isNotEmpty(item.getGoodsName())) {
                itemList.add(item);
            }
        }
        // Replaces the invoice's whole item list with the merged rows.
        invoice.setItems(itemList);
    }

    private static BigDecimal center(TextCode code) {
        // Horizontal centre is x plus half the width. Dividing by 2 always terminates, so
        // BigDecimal.divide cannot throw here.
        return code.getX().add(code.getWidth().divide(BigDecimal.valueOf(2)));
    }

    private static void setField(Object bean, String name, String value, boolean append) {
        try {
            // getDeclaredField looks only at the bean's own class, so field names must match
            // VatInvoice or VatInvoiceItem exactly. When appending, the old value is joined to the
            // new text by string concatenation.
            Field field = bean.getClass().getDeclaredField(name);
            field.setAccessible(true);
            Object old = field.get(bean);
            field.set(bean, append && old != null ? old + value : value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }
}

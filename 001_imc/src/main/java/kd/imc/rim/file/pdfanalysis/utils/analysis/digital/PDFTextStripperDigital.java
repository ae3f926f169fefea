/*
 * Collects the text PDFBox extracts into rows keyed by y and then x. Each text run is grouped into
 * word-like segments before storage. A sorted copy, which drops some stray characters, is returned
 * by getCoordinateMap.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.imc.aws.ofd.util.analysis.OfdReadUtils;
import kd.imc.aws.ofd.util.model.TextCode;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

/**
 * @description 将pdf提取的内容存到Map
 * 数电pdf
 */
public class PDFTextStripperDigital extends PDFTextStripper {

    public PDFTextStripperDigital() throws IOException {
        super();
    }
    // 按y、x坐标存放提取的内容
    private final Map<BigDecimal, Map<BigDecimal, TextCode>> coordinateMap = new TreeMap<>();

    /**
     * Rebuilds a new map from the collected segments on every call; the stored map itself is not
     * changed.
     */
    public Map<BigDecimal, Map<BigDecimal, TextCode>> getCoordinateMap(){
        return  sortMap();
    }

    @Override
    protected void writeString(String string, List<TextPosition> textPositions) {
        if (StringUtils.isBlank(string)) return;
        BigDecimal firstX = null;
        BigDecimal firstY = null;
        BigDecimal totalWidth = BigDecimal.ZERO;
        float lastFontSize = 0;

        StringBuilder sb = new StringBuilder();
        // 记录倾斜文字的字号，这些字号的文字不提取
        Map<Float, String> notNeedMap = new HashMap<>();
        // 找出不需要的字体
        for (TextPosition text : textPositions) {
            // 大小
            float fontSize = text.getFontSize();

            if (notNeedMap.containsKey(fontSize)) {
                continue;
            }
            // 透过字符在文本矩阵的倾斜度判断是否需要提取
            Matrix textMatrix = text.getTextMatrix();
            if (textMatrix.getShearX() == 0 && textMatrix.getShearY() == 0) {
                continue;
            }
            notNeedMap.put(fontSize, "");
        }
        for (TextPosition text : textPositions) {
            String content = text.getUnicode().trim();
            if (StringUtils.isBlank(content)) {
                continue;
            }
            // 大小
            float fontSize = text.getFontSize();
            if (notNeedMap.containsKey(fontSize)) {
                continue;
            }
            // 宽度
            BigDecimal width = BigDecimal.valueOf(text.getWidthDirAdj()).setScale(0, RoundingMode.HALF_UP);
            // X,Y
            BigDecimal x = BigDecimal.valueOf(text.getXDirAdj()).setScale(0, RoundingMode.HALF_UP);
            BigDecimal y = BigDecimal.valueOf(text.getYDirAdj()).setScale(0, RoundingMode.HALF_UP);

            if (firstY == null || firstX == null) {
                firstY = y;
                firstX = x;
            }
            if (lastFontSize != 0) {
                // 字号相近
                if (BigDecimal.valueOf(lastFontSize).subtract(BigDecimal.valueOf(fontSize)).abs().compareTo(BigDecimal.valueOf(0.6)) <= 0) {
                    if (y == null || firstY == null) {
                        continue;
                    }
                    if (x == null || firstX == null) {
                        continue;
                    }
                    // 因为 有的部分字间距非常大 所以 x距离设大点
                    if (y.subtract(firstY).abs().compareTo(BigDecimal.valueOf(3)) <= 0
                    // 字间距 超过20 就不加
                            && x.subtract(firstX.add(totalWidth)).abs().compareTo(BigDecimal.valueOf(20)) <= 0
                            ) {
                        // Example: a segment starting at x=100 with width 10 ends at 110; a
                        // character at x=115, width 5, is 5 away, so it joins and totalWidth
                        // becomes 115+5-100=20.
                        totalWidth = x.add(width).subtract(firstX);
                        sb.append(content);
                        lastFontSize = fontSize;
                        continue;
                    }
                }
                // 不含金额符号时，宽度减短、x右移进行错位处理
                if (!sb.toString().contains("¥"))
                {
                    totalWidth = totalWidth.subtract(new BigDecimal("2"));
                    x = x.add(new BigDecimal("2"));
                }
            }
            OfdReadUtils.setSortContentData(coordinateMap, firstX, firstY, totalWidth, OfdReadUtils.replaceSpecailChar(sb.toString()), 2);
            firstY = y;
            firstX = x;
            totalWidth = width;
            sb = new StringBuilder(content);
            lastFontSize = fontSize;
        }
        // Stores the last open segment, which the loop never writes.
        OfdReadUtils.setSortContentData(coordinateMap, firstX, firstY, totalWidth, OfdReadUtils.replaceSpecailChar(sb.toString()), 2);
    }


    /**
     * Walks rows and cells in map order, tracking the average character width of the last kept
     * cell in the row. A lone "发" of width 7 is skipped when that average is 20 or no cell has
     * been kept yet in the row. Kept cells are re-inserted with the helper's last argument set to
     * 5 instead of 2.
     */
    private Map<BigDecimal, Map<BigDecimal, TextCode>> sortMap(){
        Map<BigDecimal, Map<BigDecimal, TextCode>> currentMap = new TreeMap<>();
        for (Map.Entry<BigDecimal, Map<BigDecimal, TextCode>> entry : coordinateMap.entrySet()) {
            Map<BigDecimal, TextCode> codeMap = entry.getValue();
            // 上一次内容的平均字宽
            BigDecimal lastWidth = BigDecimal.ZERO;
            for (Map.Entry<BigDecimal, TextCode> xEntry : codeMap.entrySet()) {
                TextCode code = xEntry.getValue();
                String content = code.getContent();
                BigDecimal width = code.getWidth();

                // 坐标错位预防：宽度为7的单独“发”字，且上一次平均字宽为20或无上一次内容时跳过
                if("发".equals(content)
                        && width.compareTo(BigDecimal.valueOf(7L)) == 0
                        && (lastWidth.compareTo(BigDecimal.valueOf(20L)) == 0 || lastWidth.compareTo(BigDecimal.ZERO) == 0)  ){
                    continue;
                }
                // Example: "发票" with width 20 gives an average of 20/2=10.
                lastWidth = width.divide(BigDecimal.valueOf(content.length()), 0,RoundingMode.HALF_UP);
                OfdReadUtils.setSortContentData(currentMap, code.getX(), code.getY(), code.getWidth(), code.getContent(), 5);
            }
        }
        return currentMap;
    }
}

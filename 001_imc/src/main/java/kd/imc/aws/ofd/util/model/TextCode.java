/*
 * Immutable text block holding a position, a width and the content read from a page. Rows are
 * ordered and banded by y, while x and width give the block's horizontal span for column matching.
 */
package kd.imc.aws.ofd.util.model;

import java.math.BigDecimal;

/**
 * 文本块：坐标、宽度和内容
 */
public class TextCode {

    /**
     * Left edge. Column code uses x plus half the width as the block's centre.
     */
    private final BigDecimal x;
    private final BigDecimal y;
    private final BigDecimal width;
    private final String content;

    public TextCode(BigDecimal x, BigDecimal y, BigDecimal width, String content) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.content = content;
    }

    public BigDecimal getX() {
        return x;
    }

    public BigDecimal getY() {
        return y;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public String getContent() {
        return content;
    }
}

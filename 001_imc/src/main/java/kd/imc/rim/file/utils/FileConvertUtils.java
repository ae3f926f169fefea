/*
 * Turns OFD invoices into a PDF or a JPG, and the first page of a PDF into an image, then stores
 * the result in the attachment file service. An OFD is first converted into an XML string whose
 * root holds one svg element per page. Each svg is rasterised by Batik at twice 96 dpi, then
 * either drawn full-page into a PDF page sized from the svg's millimetre size, or encoded as an
 * image. Every public method logs any exception and returns an empty string, so callers must treat
 * empty as failure.
 */
package kd.imc.rim.file.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.ofd.OfdConvertUtil;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 发票文件转换（ofd转pdf、ofd转图片、pdf转图片），结果存入附件服务，返回其地址，失败时为空
 */
public class FileConvertUtils {

    private static final Log LOGGER = LogFactory.getLog(FileConvertUtils.class);

    /**
     * 渲染倍数：svg按96dpi计，渲染为192dpi
     */
    private static final int SCALE = 2;

    /**
     * 72 points per inch divided by 25.4 mm per inch, about 2.835, so a 210 mm wide page becomes
     * about 595.3 points.
     */
    private static final float POINTS_PER_MM = 72 / 25.4f;

    public static String ofd2pdf(byte[] ofd) {
        // A random UUID name and a null url make upload store a new file under rim/.
        return ofd2pdf(ofd, UUID.randomUUID() + ".pdf", null);
    }

    /**
     * ofd转pdf，url为空时存为新文件
     */
    public static String ofd2pdf(byte[] ofd, String fileName, String url) {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Each svg element the converter returns becomes one PDF page, in the order returned.
            for (Element svg : ofdPages(ofd, -1)) {
                BufferedImage image = render(svg);
                // The page size comes from the svg's millimetre size, not from the raster, so
                // SCALE changes only the sharpness.
                PDPage page = new PDPage(new PDRectangle(mm(svg.attributeValue("width")) * POINTS_PER_MM,
                        mm(svg.attributeValue("height")) * POINTS_PER_MM));
                document.addPage(page);
                PDImageXObject pdfImage = LosslessFactory.createFromImage(document, image);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    // The image is stretched over the whole media box, and the stream must be
                    // closed before document.save so the drawing is written.
                    stream.drawImage(pdfImage, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                }
            }
            document.save(out);
            return upload(out.toByteArray(), fileName, url);
        } catch (Exception e) {
            LOGGER.error("ofd转pdf失败", e);
            return "";
        }
    }

    public static String ofd2image(byte[] ofd) {
        return ofd2image(ofd, 0, UUID.randomUUID() + ".jpg", null);
    }

    /**
     * ofd的一页（从0开始）转为jpg，url为空时存为新文件
     */
    public static String ofd2image(byte[] ofd, int pageIndex, String fileName, String url) {
        try {
            // Only the first svg returned for pageIndex is used, and when there is none ofdPages
            // throws, so the caller gets an empty string.
            return upload(write(render(ofdPages(ofd, pageIndex).get(0)), "jpg"), fileName, url);
        } catch (Exception e) {
            LOGGER.error("ofd转图片失败", e);
            return "";
        }
    }

    /**
     * pdf首页转为图片（format为图片格式，如jpg），存为新文件
     */
    public static String pdf2image(byte[] pdf, String format) {
        return pdf2imageAndUpload(pdf, UUID.randomUUID() + "." + format, null);
    }

    /**
     * pdf首页转为图片（格式取文件名后缀），url为空时存为新文件
     */
    public static String pdf2imageAndUpload(byte[] pdf, String fileName, String url) {
        try (PDDocument document = PDDocument.load(pdf)) {
            // Renders page 0 at 96 × 2 = 192 dpi, the same scale as the OFD rendering.
            BufferedImage image = new PDFRenderer(document).renderImageWithDPI(0, 96 * SCALE, ImageType.RGB);
            // The format is the text after the last dot, so "a.png" gives "png". A name with no
            // dot gives an empty format, write finds no writer, and the result is an empty string.
            return upload(write(image, StringUtils.substringAfterLast(fileName, ".")), fileName, url);
        } catch (Exception e) {
            LOGGER.error("pdf转图片失败", e);
            return "";
        }
    }

    private static List<Element> ofdPages(byte[] ofd, int pageIndex) throws Exception {
        List<Element> pages = new ArrayList<>(DocumentHelper.parseText(OfdConvertUtil.ofdToSvgStr(ofd, true, pageIndex))
                .getRootElement().elements("svg"));
        if (pages.isEmpty()) {
            throw new IOException("no page " + pageIndex);
        }
        return pages;
    }

    /**
     * 用Batik渲染一页svg，白底
     */
    private static BufferedImage render(Element svg) throws TranscoderException {
        // The anonymous transcoder cannot assign a local variable, so writeImage leaves the
        // rendered image in this one-element holder.
        BufferedImage[] result = new BufferedImage[1];
        ImageTranscoder transcoder = new ImageTranscoder() {
            @Override
            public BufferedImage createImage(int width, int height) {
                return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            }

            @Override
            public void writeImage(BufferedImage image, TranscoderOutput output) {
                result[0] = image;
            }
        };
        transcoder.addTranscodingHint(ImageTranscoder.KEY_BACKGROUND_COLOR, Color.WHITE);
        // Target width in pixels is millimetres at 96 dpi times SCALE: 210 mm gives 210 × 96 /
        // 25.4 × 2 ≈ 1587 px. Only the width is set.
        transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, mm(svg.attributeValue("width")) * 96 / 25.4f * SCALE);
        transcoder.transcode(new TranscoderInput(new StringReader(svg.asXML())), null);
        return result[0];
    }

    private static byte[] write(BufferedImage image, String format) throws IOException {
        // Redraws onto an opaque RGB copy with white under any transparent pixels, so that formats
        // without alpha, such as jpg, can be written.
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgb.createGraphics();
        graphics.drawImage(image, 0, 0, Color.WHITE, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when it has no writer for the format name.
        if (!ImageIO.write(rgb, format, out)) {
            throw new IOException("no writer for " + format);
        }
        return out.toByteArray();
    }

    private static float mm(String length) {
        // Accepts "210mm" or "210". Any other unit fails to parse, and the caller's catch then
        // returns an empty string.
        return Float.parseFloat(length.replace("mm", ""));
    }

    /**
     * 存入附件服务：给定url时覆盖该文件，否则以文件名存为新文件
     */
    private static String upload(byte[] content, String fileName, String url) {
        // For example, "abc.pdf" with no url is stored at "rim/abc.pdf". The method returns
        // whatever the file service gives back.
        String target = StringUtils.isEmpty(url) ? "rim/" + fileName : url;
        return FileServiceFactory.getAttachmentFileService().upload(target, content);
    }
}

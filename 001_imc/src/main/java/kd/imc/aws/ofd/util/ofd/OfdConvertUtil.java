/*
 * Renders the pages of an OFD package as SVG markup. The byte array is unzipped into a map from
 * path to bytes, and OFD.xml leads to the document file. The document's CommonData supplies
 * template pages, the default page box and, when images are wanted, resource files mapping media
 * IDs to paths. Each selected page becomes one svg element under an svgs root, sized by its own or
 * the default physical box, with template content drawn before page content. Text objects become
 * text or per-character tspan nodes, image objects become PNG data URIs, and package paths are
 * resolved relative to the file that refers to them.
 */
package kd.imc.aws.ofd.util.ofd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import kd.imc.aws.ofd.util.ExportQrCode;
import kd.imc.rim.common.utils.FileUtils;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * ofd转换：页面转为svg（文字，按需包含图片）
 */
public class OfdConvertUtil {

    private static final String SVG_NS = "http://www.w3.org/2000/svg";

    private static final String XLINK_NS = "http://www.w3.org/1999/xlink";

    /**
     * 每毫米的像素数（96dpi），svg的变换矩阵以像素为单位
     */
    private static final BigDecimal PX_PER_MM = new BigDecimal("96").divide(new BigDecimal("25.4"), 6, RoundingMode.HALF_UP);

    /**
     * ofd转为svg：根节点下每个svg子节点为一页，坐标与字号单位为mm
     *
     * @param withImage 是否包含图片（转为png的base64）
     * @param pageIndex 页码（从0开始），-1为全部页
     */
    public static String ofdToSvgStr(byte[] ofd, boolean withImage, int pageIndex) throws IOException, DocumentException {
        // unzip throws IOException when the archive has no OFD.xml.
        Map<String, byte[]> files = unzip(ofd);
        Element ofdRoot = readXml(files, "OFD.xml");
        // OFD.xml sits at the package root, so a relative DocRoot is used as is.
        String docPath = resolve("OFD.xml", ofdRoot.element("DocBody").elementTextTrim("DocRoot"));
        Element docRoot = readXml(files, docPath);
        Element commonData = docRoot.element("CommonData");

        Map<String, String> templates = new HashMap<>();
        for (Element template : commonData.elements("TemplatePage")) {
            // Maps template IDs to their files, resolved against the document file's folder.
            templates.put(template.attributeValue("ID"), resolve(docPath, template.attributeValue("BaseLoc")));
        }
        // With images off, the empty map makes addObjects skip every image object.
        Map<String, String> medias = withImage ? readMedias(files, docPath, commonData) : new HashMap<>();
        // The box is four space-separated numbers; indexes 2 and 3 (width and height) size each
        // page.
        String pageBox = commonData.element("PageArea").elementTextTrim("PhysicalBox");

        Document svgDoc = DocumentHelper.createDocument();
        Element root = svgDoc.addElement("svgs");
        List<Element> pages = docRoot.element("Pages").elements("Page");
        for (int i = 0; i < pages.size(); i++) {
            // Any negative pageIndex, such as -1, keeps every page.
            if (pageIndex >= 0 && pageIndex != i) {
                continue;
            }
            String pagePath = resolve(docPath, pages.get(i).attributeValue("BaseLoc"));
            Element page = readXml(files, pagePath);
            String[] box = StringUtils.split(pageBox);
            // A page's own PhysicalBox overrides the document default.
            if (page.element("Area") != null && page.element("Area").element("PhysicalBox") != null) {
                box = StringUtils.split(page.element("Area").elementTextTrim("PhysicalBox"));
            }
            Element svg = root.addElement(QName.get("svg", SVG_NS));
            svg.addNamespace("xlink", XLINK_NS);
            svg.addAttribute("width", box[2] + "mm");
            svg.addAttribute("height", box[3] + "mm");
            // 模板在页面内容之下
            for (Element template : page.elements("Template")) {
                String templatePath = templates.get(template.attributeValue("TemplateID"));
                // A TemplateID with no matching TemplatePage is skipped.
                if (templatePath != null) {
                    addObjects(svg, readXml(files, templatePath).element("Content"), files, medias);
                }
            }
            addObjects(svg, page.element("Content"), files, medias);
        }
        return svgDoc.asXML();
    }

    /**
     * 图片转为png
     */
    public static byte[] imageToPng(byte[] image) throws IOException {
        // ImageIO.read returns null when no registered reader understands the bytes, so that case
        // is turned into an IOException.
        BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(image));
        if (bufferedImage == null) {
            throw new IOException("unsupported image");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage, "png", out);
        return out.toByteArray();
    }

    private static void addObjects(Element svg, Element parent, Map<String, byte[]> files, Map<String, String> medias) {
        // Pages or templates without a Content element add nothing.
        if (parent == null) {
            return;
        }
        // Only direct children are read; layers and page blocks reach their objects through the
        // recursive call.
        for (Element object : parent.elements()) {
            if ("TextObject".equals(object.getName())) {
                addText(svg, object);
            } else if ("ImageObject".equals(object.getName())) {
                String mediaPath = medias.get(object.attributeValue("ResourceID"));
                // An image is dropped when its resource ID is unknown or its file is absent from
                // the package.
                if (mediaPath != null && files.containsKey(mediaPath)) {
                    // Boundary is "x y width height" in mm, copied straight to the image
                    // attributes.
                    String[] boundary = StringUtils.split(object.attributeValue("Boundary"));
                    Element image = svg.addElement(QName.get("image", SVG_NS));
                    image.addAttribute("x", boundary[0] + "mm");
                    image.addAttribute("y", boundary[1] + "mm");
                    image.addAttribute("width", boundary[2] + "mm");
                    image.addAttribute("height", boundary[3] + "mm");
                    image.addAttribute("preserveAspectRatio", "none");
                    // The file suffix goes to ExportQrCode.getImageBase64, while the data URI
                    // always declares PNG.
                    String suffix = StringUtils.substringAfterLast(mediaPath, ".").toLowerCase();
                    image.addAttribute(QName.get("href", "xlink", XLINK_NS),
                            "data:image/png;base64," + ExportQrCode.getImageBase64(files.get(mediaPath), suffix));
                }
            } else {
                // 图层、页块
                addObjects(svg, object, files, medias);
            }
        }
    }

    /**
     * 每段文字一个text节点，带DeltaX时每个字一个tspan（x为字的位置）；
     * 有CTM时坐标相对文字对象，平移量（含外框位置）放入变换矩阵
     */
    private static void addText(Element svg, Element textObject) {
        // The Boundary origin is added to every TextCode position unless a CTM takes it over.
        String[] boundary = StringUtils.split(textObject.attributeValue("Boundary"));
        BigDecimal offsetX = new BigDecimal(boundary[0]);
        BigDecimal offsetY = new BigDecimal(boundary[1]);
        String transform = null;
        String ctm = textObject.attributeValue("CTM");
        // A CTM is "a b c d e f". Its translation plus the boundary origin is converted from mm to
        // px, because the transform matrix works in px. For example, a boundary x of 10 with e of
        // 0 gives e = 10 × 3.779528 = 37.795280. The offsets are then zeroed, so text x and y stay
        // relative to the object.
        if (StringUtils.isNotBlank(ctm)) {
            String[] m = StringUtils.split(ctm);
            BigDecimal e = offsetX.add(new BigDecimal(m[4])).multiply(PX_PER_MM);
            BigDecimal f = offsetY.add(new BigDecimal(m[5])).multiply(PX_PER_MM);
            transform = "matrix(" + m[0] + " " + m[1] + " " + m[2] + " " + m[3] + " " + e.toPlainString() + " "
                    + f.toPlainString() + ")";
            offsetX = BigDecimal.ZERO;
            offsetY = BigDecimal.ZERO;
        }
        BigDecimal x = BigDecimal.ZERO;
        BigDecimal y = BigDecimal.ZERO;
        for (Element textCode : textObject.elements("TextCode")) {
            // An absent X or Y keeps the previous TextCode's value, so later codes continue from
            // the last position.
            if (textCode.attributeValue("X") != null) {
                x = new BigDecimal(textCode.attributeValue("X"));
            }
            if (textCode.attributeValue("Y") != null) {
                y = new BigDecimal(textCode.attributeValue("Y"));
            }
            String content = textCode.getText();
            // An empty TextCode emits nothing but has still updated x and y above.
            if (StringUtils.isEmpty(content)) {
                continue;
            }
            Element text = svg.addElement(QName.get("text", SVG_NS));
            text.addAttribute("x", offsetX.add(x).toPlainString() + "mm");
            text.addAttribute("y", offsetY.add(y).toPlainString() + "mm");
            // The Size attribute is used directly as the font size in mm.
            text.addAttribute("font-size", textObject.attributeValue("Size") + "mm");
            if (transform != null) {
                text.addAttribute("transform", transform);
            }
            List<BigDecimal> deltas = readDeltaX(textCode.attributeValue("DeltaX"));
            if (deltas.isEmpty()) {
                text.setText(content);
                continue;
            }
            // Each character gets its own x position, and delta i moves the position from
            // character i to character i+1.
            BigDecimal glyphX = offsetX.add(x);
            // Code points keep surrogate pairs together as one glyph.
            int[] codePoints = content.codePoints().toArray();
            for (int i = 0; i < codePoints.length; i++) {
                Element tspan = text.addElement(QName.get("tspan", SVG_NS));
                tspan.addAttribute("x", glyphX.toPlainString() + "mm");
                tspan.setText(new String(codePoints, i, 1));
                // When there are fewer deltas than characters, the remaining characters share the
                // last position.
                if (i < deltas.size()) {
                    glyphX = glyphX.add(deltas.get(i));
                }
            }
        }
    }

    /**
     * DeltaX：字间距，"g 次数 间距" 为重复的间距
     */
    private static List<BigDecimal> readDeltaX(String deltaX) {
        List<BigDecimal> deltas = new ArrayList<>();
        // StringUtils.split returns null for null input, which the loop condition guards.
        String[] tokens = StringUtils.split(deltaX);
        for (int i = 0; tokens != null && i < tokens.length; i++) {
            // For example, "g 3 2.5 1" expands to 2.5, 2.5, 2.5, 1.
            if ("g".equals(tokens[i])) {
                int count = Integer.parseInt(tokens[i + 1]);
                for (int j = 0; j < count; j++) {
                    deltas.add(new BigDecimal(tokens[i + 2]));
                }
                i += 2;
            } else {
                deltas.add(new BigDecimal(tokens[i]));
            }
        }
        return deltas;
    }

    /**
     * 多媒体资源：资源ID对应的文件路径
     */
    private static Map<String, String> readMedias(Map<String, byte[]> files, String docPath, Element commonData)
            throws DocumentException {
        Map<String, String> medias = new HashMap<>();
        // DocumentRes files are read before PublicRes files, so a later duplicate media ID
        // overwrites an earlier one.
        List<Element> resList = new ArrayList<>(commonData.elements("DocumentRes"));
        resList.addAll(commonData.elements("PublicRes"));
        for (Element res : resList) {
            String resPath = resolve(docPath, res.getTextTrim());
            // Resource entries whose file is not in the package are skipped.
            if (!files.containsKey(resPath)) {
                continue;
            }
            Element resRoot = readXml(files, resPath);
            String baseLoc = resRoot.attributeValue("BaseLoc");
            // Appending "/" makes resolve treat BaseLoc as a folder. With resource file
            // Doc_0/DocumentRes.xml and BaseLoc Res, base becomes Doc_0/Res/, and a MediaFile
            // image.png resolves to Doc_0/Res/image.png.
            String base = StringUtils.isEmpty(baseLoc) ? resPath : resolve(resPath, baseLoc + "/");
            Element multiMedias = resRoot.element("MultiMedias");
            if (multiMedias == null) {
                continue;
            }
            for (Element media : multiMedias.elements("MultiMedia")) {
                medias.put(media.attributeValue("ID"), resolve(base, media.elementTextTrim("MediaFile")));
            }
        }
        return medias;
    }

    private static Map<String, byte[]> unzip(byte[] ofd) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ofd))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // The leading slash is removed so keys match what resolve produces. Directory
                    // entries are not stored.
                    files.put(StringUtils.removeStart(entry.getName(), "/"), FileUtils.getByte(zip));
                }
            }
        }
        if (!files.containsKey("OFD.xml")) {
            throw new IOException("not an OFD file");
        }
        return files;
    }

    private static Element readXml(Map<String, byte[]> files, String path) throws DocumentException {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            throw new DocumentException("missing " + path);
        }
        // Package XML is decoded as UTF-8.
        return DocumentHelper.parseText(new String(bytes, java.nio.charset.StandardCharsets.UTF_8)).getRootElement();
    }

    /**
     * 相对路径按所在文件的目录解析，"/"开头为包内绝对路径
     */
    private static String resolve(String basePath, String loc) {
        // A leading slash marks a package-root path and is removed to match the zip keys.
        if (loc.startsWith("/")) {
            return loc.substring(1);
        }
        // A base file at the package root has no folder, so loc is returned unchanged.
        String dir = basePath.contains("/") ? basePath.substring(0, basePath.lastIndexOf('/') + 1) : "";
        return dir + loc;
    }
}

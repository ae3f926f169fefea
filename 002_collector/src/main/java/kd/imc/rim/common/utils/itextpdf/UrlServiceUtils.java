/*
 * Builds attachment preview addresses and returns attachment streams as they are.
 */
package kd.imc.rim.common.utils.itextpdf;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 附件地址
 */
public class UrlServiceUtils {

    /**
     * 附件的预览地址：系统属性 attachment.preview.url 之后接附件路径
     */
    public static String getAttachmentPreviewUrl(String url) {
        try {
            // The path is URL-encoded as UTF-8 and appended to the configured prefix, so a/b.pdf
            // becomes the prefix followed by a%2Fb.pdf.
            return System.getProperty("attachment.preview.url", "/attachment/preview.do?path=") + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 附件的解码流：附件服务按原样存放文件，流原样返回
     */
    public static InputStream getAttachmentDecodedStream(InputStream in) {
        return in;
    }
}

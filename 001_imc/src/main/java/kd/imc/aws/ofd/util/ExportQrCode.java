/*
 * Turns image bytes into a Base64 string of PNG data. Bytes marked with the jb2 suffix are decoded
 * with the PDFBox JBIG2 reader and re-encoded as PNG through ImageIO. All other bytes go to
 * OfdConvertUtil.imageToPng. In either case the resulting bytes are Base64-encoded.
 */
package kd.imc.aws.ofd.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.config.exception.ConvertException;
import kd.imc.aws.ofd.util.ofd.OfdConvertUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.jbig2.JBIG2ImageReader;
import org.apache.pdfbox.jbig2.JBIG2ImageReaderSpi;
import org.apache.pdfbox.jbig2.io.DefaultInputStreamFactory;

public class ExportQrCode {
    private static Log LOGGER = LogFactory.getLog(ExportQrCode.class);
    private static final String SUFFIX_JB2 = "jb2";

    /**
     * 获取图片的base64字符串
     */
    public static String getImageBase64(byte[] imageByte, String fileSuffix) {

        // Exact, case-sensitive match: a suffix of "JB2", or a null suffix, takes the other
        // branch.
        if(SUFFIX_JB2.equals(fileSuffix)) {
            try (InputStream inputStream = new ByteArrayInputStream(imageByte);
                    ImageInputStream imageInputStream = new DefaultInputStreamFactory().getInputStream(inputStream);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
            ){
                ImageReader imageReader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());

                imageReader.setInput(imageInputStream);

                // Only image index 0 is read, with default parameters, so a stream holding several
                // pages yields just the first.
                BufferedImage bufferedImage = imageReader.read(0, imageReader.getDefaultReadParam());
                ImageIO.write(bufferedImage, "PNG", out);
                imageByte = out.toByteArray();


            } catch (Exception e) {
                // Any failure in decoding or writing is logged with its exception, then reported
                // as a ConvertException carrying CREATE_QR_CODE_ERROR.
                LOGGER.error(OfdErrorType.CREATE_QR_CODE_ERROR.getDescription(), e);
                throw new ConvertException(OfdErrorType.CREATE_QR_CODE_ERROR);
            } 
        }else {
            try {
                imageByte = OfdConvertUtil.imageToPng(imageByte);
            } catch (IOException e) {

            }
        }
        return Base64.encodeBase64String(imageByte);
    }

}

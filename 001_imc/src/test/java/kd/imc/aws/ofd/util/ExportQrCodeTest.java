/*
 * Checks that ExportQrCode.getImageBase64 returns Base64 PNG data for a JBIG2 image and for common
 * image formats, passes bytes that are no image through unchanged, and throws ConvertException
 * with CREATE_QR_CODE_ERROR for unreadable bytes declared as jb2. The JBIG2 input is built here. A
 * 32 × 32 black-and-white image is compressed as CCITT T.6 by the JDK TIFF writer, and its
 * compressed strip is cut out of the TIFF and wrapped in hand-written JBIG2 segments.
 */
package kd.imc.aws.ofd.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import kd.imc.aws.ofd.config.exception.ConvertException;

import org.junit.jupiter.api.Test;

class ExportQrCodeTest {

    @Test
    void jbig2ComesBackAsPng() throws Exception {
        BufferedImage image = decode(ExportQrCode.getImageBase64(jbig2(qrLike()), "jb2"));
        assertEquals(32, image.getWidth());
        // (4, 4) lies inside the black square filled from 2 to 11 and (30, 30) lies in the white
        // margin, so both colours survived decoding.
        assertEquals(Color.BLACK.getRGB(), image.getRGB(4, 4));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(30, 30));
    }

    @Test
    void otherImagesComeBackAsPng() throws Exception {
        for (String format : new String[]{"jpg", "bmp", "png"}) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each format gets the same RGB copy of the binary sample, whose height is 32.
            ImageIO.write(toRgb(qrLike()), format, out);
            assertEquals(32, decode(ExportQrCode.getImageBase64(out.toByteArray(), format)).getHeight());
        }
        // bytes that are no image are encoded as they are
        assertArrayEquals(new byte[]{1, 2, 3}, Base64.getDecoder().decode(ExportQrCode.getImageBase64(new byte[]{1, 2, 3}, "png")));
    }

    @Test
    void bytesThatAreNotJbig2Throw() {
        ConvertException e = assertThrows(ConvertException.class, () -> ExportQrCode.getImageBase64(new byte[]{1, 2, 3}, "jb2"));
        assertEquals(OfdErrorType.CREATE_QR_CODE_ERROR, e.getErrorType());
    }

    private static BufferedImage decode(String base64) throws IOException {
        byte[] png = Base64.getDecoder().decode(base64);
        // Every successful result must start with the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        return ImageIO.read(new ByteArrayInputStream(png));
    }

    private static BufferedImage qrLike() {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.BLACK);
        // A 10 × 10 black square at (2, 2) on white gives pixels with known colours to check after
        // decoding.
        g.fillRect(2, 2, 10, 10);
        g.dispose();
        return image;
    }

    private static BufferedImage toRgb(BufferedImage image) {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, null);
        return rgb;
    }

    /** A JBIG2 file of one page: an MMR generic region, its T.6 data written by the JDK's TIFF writer. */
    static byte[] jbig2(BufferedImage image) throws IOException {
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("CCITT T.6");
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(tiff)) {
            writer.setOutput(out);
            writer.write(null, new javax.imageio.IIOImage(image, null, null), param);
        }
        ByteBuffer buffer = ByteBuffer.wrap(tiff.toByteArray());
        // A TIFF starts with "II" for little-endian or "MM" for big-endian, and the offset of its
        // first IFD sits at byte 4.
        buffer.order(buffer.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int ifd = buffer.getInt(4);
        int offset = 0;
        int length = 0;
        // After a 2-byte count, each IFD entry takes 12 bytes: tag, type, count and a value field.
        // When the type is 3 (SHORT), only the first two bytes of that field are the value. Tags
        // 273 and 279 give the strip offset and the strip byte count, which locate the compressed
        // data.
        for (int i = 0; i < buffer.getShort(ifd); i++) {
            int entry = ifd + 2 + i * 12;
            int tag = buffer.getShort(entry) & 0xffff;
            int value = buffer.getShort(entry + 2) == 3 ? buffer.getShort(entry + 8) & 0xffff : buffer.getInt(entry + 8);
            if (tag == 273) {
                offset = value;
            } else if (tag == 279) {
                length = value;
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x97, 'J', 'B', '2', 0x0D, 0x0A, 0x1A, 0x0A, 0x01});
        out.writeInt(1);
        // page information
        segment(out, 0, 48, 19);
        out.writeInt(image.getWidth());
        out.writeInt(image.getHeight());
        out.writeLong(0);
        out.writeByte(0);
        out.writeShort(0);
        // immediate lossless generic region, MMR coded
        segment(out, 1, 39, 18 + length);
        out.writeInt(image.getWidth());
        out.writeInt(image.getHeight());
        out.writeLong(0);
        out.writeByte(0);
        out.writeByte(1);
        // Copies only the compressed strip, without the TIFF structure around it.
        out.write(tiff.toByteArray(), offset, length);
        // end of page
        segment(out, 2, 49, 0);
        return bytes.toByteArray();
    }

    private static void segment(DataOutputStream out, int number, int type, int length) throws IOException {
        // Each header holds a 4-byte number, the type byte, a zero byte, a byte 1 and a 4-byte
        // data length, all written big-endian by DataOutputStream.
        out.writeInt(number);
        out.writeByte(type);
        out.writeByte(0);
        out.writeByte(1);
        out.writeInt(length);
    }
}

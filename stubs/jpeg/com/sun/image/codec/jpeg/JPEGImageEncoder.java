/*
 * スタンドイン: JDK(Java 7以降)から削除された旧JPEGエンコーダAPIの代わり。
 * javax.imageio のJPEGライタで、setQualityで指定された画質(指定がなければライタの既定画質)で書き出す。
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

    OutputStream dest;

    JPEGImageEncoder(OutputStream dest) {
        this.dest = dest;
    }

    /**
     * @param bi 書き出す画像
     * @return 画質未指定のパラメタ
     */
    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
        return new JPEGEncodeParam();
    }

    /**
     * 画像をJPEGで書き出す。destは閉じない。
     */
    public void encode(BufferedImage bi, JPEGEncodeParam param) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam wp = writer.getDefaultWriteParam();
        // Only the quality reaches the writer here. The stub drops setQuality's second argument,
        // which in the old API forced baseline quantization tables.
        if (param.quality >= 0) {
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionQuality(param.quality);
        }
        ImageOutputStream ios = ImageIO.createImageOutputStream(dest);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(bi, null, null), wp);
        } finally {
            writer.dispose();
            ios.close();
        }
    }
}

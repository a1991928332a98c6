/*
 * スタンドイン: JDK(Java 7以降)から削除された旧JPEGエンコーダAPIの代わり。
 * 画質を覚えておくだけのパラメタ。
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    /* 画質 0.0～1.0，負ならライタの既定画質 */
    float quality = -1f;

    /**
     * @param quality 画質 0.0～1.0
     * @param option このスタンドインでは使わない
     */
    public void setQuality(float quality, boolean option) {
        this.quality = quality;
    }
}

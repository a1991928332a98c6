/*
 * スタンドイン: JDK(Java 7以降)から削除された旧JPEGエンコーダAPIの代わり。
 * Omatomekun.omatomechu(OmatomekunGUI) が呼ぶメンバーだけを持ち、
 * 実際の書き出しは javax.imageio のJPEGライタに任せる。
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    /**
     * @param dest 書き出し先
     * @return destへ書き出すエンコーダ
     */
    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest);
    }
}

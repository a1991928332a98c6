import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 合成画像の下端に入れるロゴ
 * 横幅width，縦12pixelの帯に著作権表示を描く
 */
public class Logo {

    /**
     * @param width ロゴの横幅
     * @return 横width，縦12のロゴ画像
     */
    public BufferedImage logo(int width) {
        BufferedImage logoImg = new BufferedImage(width, 12, BufferedImage.TYPE_INT_BGR);
        Graphics2D g = logoImg.createGraphics();
        // 暗い帯に白い文字
        g.setColor(Color.darkGray);
        g.fillRect(0, 0, width, 12);
        g.setColor(Color.white);
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        // The baseline at y=10 sits inside the 12-pixel strip; any text wider than width is
        // clipped.
        g.drawString("copyright yamada 2004 http://omatome.example", 2, 10);
        g.dispose();
        return logoImg;
    }
}

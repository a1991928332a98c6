/*
 * Checks composition rules through the window and in command-line mode. The rules covered are JPEG
 * quality choices and PNG output, a 24-bit BMP whose pixel data starts at a later offset, the
 * error dialog for an unwritable target, and default sizes when zero is entered. The tests also
 * cover adding a missing extension, the keep-aspect option, the file-name option and the logo
 * strip in console output. Each GUI test builds its own images folder, chooses it, then calls
 * compose with size, per-line count, format and save name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.TextArea;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * 合成の規則(出力書式，BMP読込，大きさの既定値，拡張子，オプション)とコマンドラインモード
 */
public class OmatomekunTest extends GuiTestSupport {

    @Test
    public void consoleModeWritesResultWithLogoStrip() throws Exception {
        makeImages(images);
        // Locates the folder or jar holding the compiled Omatomekun class, so the child JVM runs
        // the same classes.
        String classes = new File(Omatomekun.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Runs with arguments 100 100 4 and the images folder as working directory; the result is
        // expected there as result1.jpg.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classes, "Omatomekun", "100", "100", "4")
                .directory(images).redirectErrorStream(true)
                .redirectOutput(new File(out, "console.log")).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        BufferedImage result = ImageIO.read(new File(images, "result1.jpg"));
        // Four 100-pixel tiles per line give 400. Six files need two rows of 100, and the 12-pixel
        // logo strip makes 212.
        assertEquals(400, result.getWidth());
        assertEquals(212, result.getHeight());
        // 帯は暗い灰色で，その上に白い文字
        assertTrue(near(result.getRGB(398, 206), 0x404040));
        // Near-white pixels in strip rows 200 to 211 are counted as evidence that text was drawn.
        int bright = 0;
        for (int x = 0; x < 400; x++)
            for (int y = 200; y < 212; y++)
                if (near(result.getRGB(x, y), 0xffffff)) bright++;
        assertTrue(bright > 20);
    }

    @Test
    public void jpegQualityLabelsAndPngOutput() throws Exception {
        // Random noise compresses poorly, so the JPEG file size tracks the quality setting.
        BufferedImage noise = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                noise.setRGB(x, y, r.nextInt(0xffffff));
        write(noise, "png", new File(images, "noise.png"));
        chooseFolder(gui, images);
        compose(gui, "64", "64", "1", "JPG出力(最低画質25)", out, "q25.jpg");
        compose(gui, "64", "64", "1", "JPG出力(最高画質100)", out, "q100.jpg");
        assertTrue(new File(out, "q25.jpg").length() < new File(out, "q100.jpg").length());
        assertEquals(64, ImageIO.read(new File(out, "q100.jpg")).getWidth());

        compose(gui, "64", "64", "1", "PNG出力(無圧縮)", out, "sheet.png");
        byte[] head = Files.readAllBytes(new File(out, "sheet.png").toPath());
        // A PNG file begins with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // identify the format.
        assertEquals("PNG", new String(head, 1, 3));
    }

    @Test
    public void bmp24IsReadRightWayUpWithPaddedRows() throws Exception {
        File d = new File(images, "d.bmp");
        write(bmpPattern(), "bmp", d);
        // 同じ絵で，新しい版のヘッダのように画素が154バイト目から始まるもの
        byte[] b = Files.readAllBytes(d.toPath());
        // Copies the 54-byte header and moves the pixel data 100 bytes later. Byte 10 is the low
        // byte of the little-endian pixel-data offset; the old offset 54 leaves the higher bytes
        // zero, so one byte holds 154.
        byte[] late = new byte[b.length + 100];
        System.arraycopy(b, 0, late, 0, 54);
        System.arraycopy(b, 54, late, 154, b.length - 54);
        late[10] = (byte) 154;
        Files.write(new File(images, "e.bmp").toPath(), late);
        chooseFolder(gui, images);
        // Tiles of 10 by 6, two per line, match the source size, so no scaling happens and a 20x6
        // sheet holds d.bmp and e.bmp side by side.
        compose(gui, "10", "6", "2", "PNG出力(無圧縮)", out, "bmp.png");
        BufferedImage sheet = ImageIO.read(new File(out, "bmp.png"));
        BufferedImage expected = bmpPattern();
        // Both tiles must equal the pattern pixel for pixel; x % 10 maps the second tile back, so
        // a row read upside down or misaligned fails here.
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 6; y++)
                assertEquals(x + "," + y, expected.getRGB(x % 10, y), sheet.getRGB(x, y));
    }

    @Test
    public void unwritableOutputIsReportedInErrorDialog() throws Exception {
        write(solid(30, 20, RED), "png", new File(images, "a.png"));
        chooseFolder(gui, images);
        press(gui, "KAISHI");
        // The folder gone is never created, so writing into it fails.
        saveAs(new File(out, "gone"), "sheet.jpg");
        Dialog error = dialog("エラー発生！");
        String text = ((TextArea) find(error, c -> c instanceof TextArea)).getText();
        assertTrue(text, text.contains("画像書き込み失敗。"));
    }

    @Test
    public void zeroSizesFallBackAndMissingExtensionIsAdded() throws Exception {
        write(solid(30, 20, RED), "png", new File(images, "a.png"));
        chooseFolder(gui, images);
        // Zero for width, height and per-line count is expected to fall back to 320, 240 and 5.
        // The name with no extension is expected to gain .png.
        compose(gui, "0", "0", "0", "PNG出力(無圧縮)", out, "noext");
        BufferedImage sheet = ImageIO.read(new File(out, "noext.png"));
        assertEquals(320 * 5, sheet.getWidth());
        assertEquals(240, sheet.getHeight());
    }

    @Test
    public void keepingAspectPacksNarrowTile() throws Exception {
        // With aspect kept, a 40x100 tile and a 100x100 tile are expected to give a sheet 141 wide
        // and 100 high, narrower than the 200 that two full tiles take.
        write(solid(40, 100, RED), "png", new File(images, "narrow.png"));
        write(solid(100, 100, BLUE), "png", new File(images, "square.png"));
        chooseFolder(gui, images);
        onEdt(() -> gui.tateyoko.setSelected(true));
        compose(gui, "100", "100", "2", "PNG出力(無圧縮)", out, "aspect.png");
        BufferedImage sheet = ImageIO.read(new File(out, "aspect.png"));
        assertEquals(141, sheet.getWidth());
        assertEquals(100, sheet.getHeight());
    }

    @Test
    public void fileNameOptionDrawsNameOnTile() throws Exception {
        write(solid(30, 20, RED), "png", new File(images, "a.png"));
        chooseFolder(gui, images);
        onEdt(() -> gui.fname.setSelected(true));
        compose(gui, "100", "40", "1", "PNG出力(無圧縮)", out, "name.png");
        BufferedImage sheet = ImageIO.read(new File(out, "name.png"));
        // The top-right pixel is expected to be exact red from a.png. Some pure white in rows 20
        // to 39 is taken as the drawn file name.
        assertEquals(0xff0000, sheet.getRGB(95, 2) & 0xffffff);
        int white = 0;
        for (int x = 0; x < 100; x++)
            for (int y = 20; y < 40; y++)
                if ((sheet.getRGB(x, y) & 0xffffff) == 0xffffff) white++;
        assertTrue(white > 5);
    }
}

/*
 * Shared base for the GUI tests. Before each test it makes images and out folders under a per-test
 * temporary folder and builds the OmatomekunGUI on the event thread; after each test it disposes
 * every window. Static helpers write sample images, poll a condition with a timeout, search
 * component trees and showing windows, click buttons without blocking on modal dialogs, and answer
 * the folder chooser and the save dialog. compose ties these together: it fills in the fields,
 * presses KAISHI, answers the save dialog and waits for the completion message.
 */
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * テストの手助け: 窓を開き，画像フォルダを作り，ボタンを押し，モーダルダイアログに答える
 */
class GuiTestSupport {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File images;
    File out;
    OmatomekunGUI gui;

    @Before
    public void openWindow() throws Exception {
        images = tmp.newFolder("images");
        out = tmp.newFolder("out");
        // The window is built on the event dispatch thread, as Swing expects.
        onEdt(() -> gui = new OmatomekunGUI());
    }

    @After
    public void disposeAll() throws Exception {
        onEdt(() -> {
            // Disposes every window, dialogs left open included, so none carries over into the
            // next test.
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;

    // PNG, GIF, JPEG, 24BitBMP(横10), 8BitBMP, 画像でない.jpg の6つ
    static void makeImages(File dir) throws Exception {
        write(solid(30, 20, RED), "png", new File(dir, "a.png"));
        write(solid(30, 20, GREEN), "gif", new File(dir, "b.gif"));
        write(solid(30, 20, BLUE), "jpeg", new File(dir, "c.jpg"));
        write(bmpPattern(), "bmp", new File(dir, "d.bmp"));
        // An 8-bit gray source gives a BMP that is not 24-bit, which the compose tests expect to
        // be reported rather than drawn.
        BufferedImage gray = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
        write(gray, "bmp", new File(dir, "e.bmp"));
        // Plain text under a .jpg name, so the extension alone admits a file that no reader can
        // decode.
        Files.write(new File(dir, "f.jpg").toPath(), "not an image".getBytes());
    }

    static BufferedImage solid(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                img.setRGB(x, y, rgb);
        return img;
    }

    // 色が場所で変わる10x6の画像，行は30バイトで32バイトに詰められる
    static BufferedImage bmpPattern() {
        BufferedImage img = new BufferedImage(10, 6, BufferedImage.TYPE_3BYTE_BGR);
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 6; y++)
                img.setRGB(x, y, (x * 25 << 16) | (y * 40 << 8) | (200 - x * 10));
        return img;
    }

    static void write(BufferedImage img, String format, File f) throws Exception {
        // ImageIO.write returns false when there is no writer for the format, which would
        // otherwise leave the sample file missing.
        if (!ImageIO.write(img, format, f)) fail("no writer for " + format);
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Polls up to 600 times at 50 ms, about 30 seconds. A null or Boolean.FALSE result means not
     * yet; any other value, such as a found component or TRUE, is returned.
     */
    static <T> T waitFor(String what, Supplier<T> s) throws Exception {
        for (int i = 0; i < 600; i++) {
            T t = s.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
        // fail throws, so this return is only there for the compiler.
        return null;
    }

    /**
     * Depth-first and pre-order: a container is tested before its children, and the first match in
     * component order wins. root itself is never tested.
     */
    static Component find(Container root, Predicate<Component> p) {
        for (Component c : root.getComponents()) {
            if (p.test(c)) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, p);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Window.getWindows also lists hidden and disposed windows, so only showing ones are tested.
     */
    static Window showing(Predicate<Window> p) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && p.test(w)) return w;
        return null;
    }

    static Dialog dialog(String title) throws Exception {
        // Waits for a showing dialog whose title equals title exactly.
        return (Dialog) waitFor(title, () -> showing(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle())));
    }

    // ボタンを押す(モーダルダイアログで止まらないようにinvokeLaterで)
    static void press(Container root, String command) throws Exception {
        // Matches Swing and AWT buttons by action command, waiting until one exists. An AWT Button
        // with no command set reports its label, so labels such as ok and download also match.
        Component b = waitFor(command, () -> find(root, c ->
                (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand()))
                || (c instanceof Button && command.equals(((Button) c).getActionCommand()))));
        // An AWT Button has no doClick, so an ACTION_PERFORMED event is dispatched to it directly.
        // The caller returns before the click runs, so it should follow with a waitFor.
        SwingUtilities.invokeLater(() -> {
            if (b instanceof AbstractButton) ((AbstractButton) b).doClick();
            else b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ((Button) b).getActionCommand()));
        });
    }

    static void chooseFolder(OmatomekunGUI gui, File dir) throws Exception {
        press(gui, "openFolder");
        // Finds the showing window that contains a JFileChooser, whatever dialog class wraps it.
        Window w = waitFor("chooser", () -> showing(x -> find(x, c -> c instanceof JFileChooser) != null));
        JFileChooser fc = (JFileChooser) find(w, c -> c instanceof JFileChooser);
        onEdt(() -> {
            // approveSelection closes the chooser with the approve option, as if the user had
            // confirmed this folder.
            fc.setSelectedFile(dir);
            fc.approveSelection();
        });
        // The label is expected to show the chosen absolute path with a trailing separator once
        // the folder is taken.
        waitFor("folder", () -> gui.label.getText().equals(dir.getAbsolutePath() + File.separator));
        onEdt(() -> { }); // openFolderの処理が終わるまで待つ
    }

    // 保存ダイアログに答える
    static void saveAs(File dir, String name) throws Exception {
        FileDialog fd = (FileDialog) waitFor("save dialog", () -> showing(w -> w instanceof FileDialog));
        onEdt(() -> {
            // Sets the directory with a trailing separator and the file name, then hides the
            // dialog so that its modal show returns as if the user had chosen them.
            fd.setDirectory(dir.getAbsolutePath() + File.separator);
            fd.setFile(name);
            fd.setVisible(false);
        });
    }

    // 大きさと書式を窓に入れて合成し，完了を待つ
    static void compose(OmatomekunGUI gui, String yoko, String tate, String lines, String format,
                        File outDir, String name) throws Exception {
        onEdt(() -> {
            gui.yoko.setText(yoko);
            gui.tate.setText(tate);
            gui.lines.setText(lines);
            gui.output.setSelectedItem(format);
            // Clearing label2 stops the wait below from matching a completion message left by an
            // earlier compose.
            gui.label2.setText("");
        });
        press(gui, "KAISHI");
        saveAs(outDir, name);
        waitFor("compose", () -> gui.label2.getText().startsWith("画像合成完了"));
    }

    // 各色成分の差が40以内
    static boolean near(int rgb, int expected) {
        // Checks blue, green and red through shifts 0, 8 and 16, ignoring alpha. For example,
        // 0x28ff28 is near GREEN, but 0x29ff00 is not, since 0x29 is 41.
        for (int shift = 0; shift <= 16; shift += 8)
            if (Math.abs((rgb >> shift & 0xff) - (expected >> shift & 0xff)) > 40) return false;
        return true;
    }
}

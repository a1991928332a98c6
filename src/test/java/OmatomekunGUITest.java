/*
 * Drives the main window and the image-selection window through the shared helpers, using the six
 * sample images written before each test. It checks the title and icon sizes, and the image count
 * after choosing a folder and after the GIF toggle. It also checks that picked images are composed
 * in pick order, that cancel goes back to the whole folder, the selection window's painting and
 * its empty ok, and that a composed sheet comes with an error dialog naming the unreadable files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * 窓から使う仕事: 起動，フォルダ選択，種類の切り替え，画像選択，合成
 */
public class OmatomekunGUITest extends GuiTestSupport {

    @Before
    public void setUp() throws Exception {
        makeImages(images);
    }

    @Test
    public void windowOpensWithTitleAndImageButtons() throws Exception {
        assertTrue(gui.isShowing());
        assertEquals("御まとめ君 2.62", gui.getTitle());
        for (String command : new String[] {"openFolder", "selectPict", "KAISHI"}) {
            JButton b = (JButton) find(gui, c -> c instanceof JButton && command.equals(((JButton) c).getActionCommand()));
            assertEquals(48, b.getIcon().getIconWidth());
        }
    }

    @Test
    public void choosingFolderCountsImagesAndGifToggleRecounts() throws Exception {
        chooseFolder(gui, images);
        // All six sample files are counted, including the text file f.jpg and the 8-bit e.bmp.
        assertEquals("6個の画像を補足", gui.label2.getText());
        press(gui, "GIF");
        // Five after toggling GIF, with b.gif the only one dropped.
        waitFor("recount", () -> gui.label2.getText().equals("5個の画像を補足"));
        String[] names = ImgFileNameServer.getFileNameArray();
        for (int i = 0; i < 5; i++) assertTrue(!names[i].endsWith(".gif"));
    }

    @Test
    public void pickedImagesAreComposedInPickedOrderAndCancelTakesAllAgain() throws Exception {
        SelectImageGUI sg = openSelectWindow();
        pick(sg, "c.jpg");
        pick(sg, "a.png");
        pick(sg, "d.bmp");
        // The right list holds c.jpg, a.png and d.bmp, so removing index 2 drops d.bmp and leaves
        // two pictures.
        onEdt(() -> sg.list2.setSelectedIndex(2));
        press(sg, "←");
        press(sg, "ok");
        waitFor("picked", () -> gui.label2.getText().equals("2個の画像を選択しました。"));

        // Width 20 times 5 per line gives the 100-pixel sheet width checked below.
        compose(gui, "20", "20", "5", "PNG出力(無圧縮)", out, "picked.png");
        assertEquals("画像合成完了。>> 2枚の画像を合成。", gui.label2.getText());
        BufferedImage sheet = ImageIO.read(new File(out, "picked.png"));
        assertEquals(100, sheet.getWidth());
        // Tiles are 20 wide, so x=10 falls in the first tile (c.jpg, blue) and x=30 in the second
        // (a.png, red). x=50 falls in the third, which holds no picture and is expected to be mid
        // gray.
        assertTrue(near(sheet.getRGB(10, 10), BLUE));
        assertTrue(near(sheet.getRGB(30, 10), RED));
        assertTrue(near(sheet.getRGB(50, 10), 0x808080));

        press(gui, "selectPict");
        // Excludes the earlier selection window, so only the newly opened one is accepted.
        SelectImageGUI again = (SelectImageGUI) waitFor("select window", () -> showing(w -> w instanceof SelectImageGUI && w != sg));
        press(again, "cancel");
        waitFor("cancel", () -> gui.label2.getText().equals("フォルダの全ての画像を合成します。"));
        compose(gui, "20", "20", "5", "PNG出力(無圧縮)", out, "all.png");
        // Six, so cancel brought back every file in the folder, the unreadable ones included in
        // the count.
        assertEquals("画像合成完了。>> 6枚の画像を合成。", gui.label2.getText());
    }

    @Test
    public void selectWindowPaintsListsAndOkWithoutPickSelectsNone() throws Exception {
        SelectImageGUI sg = openSelectWindow();
        onEdt(() -> sg.list.setSelectedIndex(0));
        press(sg, "今選択している画像を見る");
        BufferedImage shot = new BufferedImage(sg.getWidth(), sg.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Paints the window into an offscreen image on the event thread, so its pixels can be read
        // without a screen capture.
        onEdt(() -> sg.paint(shot.getGraphics()));
        // A point 5 pixels inside the list's top-right corner, converted to window coordinates to
        // index the snapshot. The list background there is expected to be cyan.
        Point p = SwingUtilities.convertPoint(sg.list, sg.list.getWidth() - 5, 5, sg);
        assertEquals(Color.cyan.getRGB(), shot.getRGB(p.x, p.y));

        press(sg, "ok");
        // ok with nothing moved to the right list is expected to report zero selected and close
        // the window.
        waitFor("ok", () -> gui.label2.getText().equals("0個の画像を選択しました。"));
        waitFor("closed", () -> !sg.isDisplayable());
    }

    // フォルダを選び，画像選択の窓を開いて注意ダイアログを閉じる
    SelectImageGUI openSelectWindow() throws Exception {
        chooseFolder(gui, images);
        press(gui, "selectPict");
        SelectImageGUI sg = (SelectImageGUI) waitFor("select window", () -> showing(w -> w instanceof SelectImageGUI));
        // Dismisses the notice dialog expected to appear along with the selection window.
        press(dialog("注意して下さい。>> ファイルを選択してください。"), "了解");
        return sg;
    }

    // 左のリストで名前の行を選んで→を押す
    void pick(SelectImageGUI sg, String name) throws Exception {
        onEdt(() -> {
            JList list = sg.list;
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (name.equals(list.getModel().getElementAt(i))) list.setSelectedIndex(i);
        });
        press(sg, "→");
        // press returns before the move runs, so this waits until the name reaches
        // listDataSelected.
        waitFor(name, () -> {
            for (String s : sg.listDataSelected) if (name.equals(s)) return true;
            return false;
        });
    }

    @Test
    public void composeWritesSheetAndReportsUnreadableFiles() throws Exception {
        chooseFolder(gui, images);
        onEdt(() -> gui.fname.setSelected(true));
        // 50 wide and 4 per line give 200. Six files in rows of four make two rows of 40, giving a
        // height of 80.
        compose(gui, "50", "40", "4", "JPG出力(中画質50)", out, "sheet.jpg");
        assertEquals("画像合成完了。>> 6枚の画像を合成。", gui.label2.getText());
        BufferedImage sheet = ImageIO.read(new File(out, "sheet.jpg"));
        assertEquals(200, sheet.getWidth());
        assertEquals(80, sheet.getHeight());

        // The error dialog is expected to name both files that could not be drawn, with the
        // not-24-bit message for e.bmp.
        Dialog error = dialog("エラー発生！");
        String text = ((TextArea) find(error, c -> c instanceof TextArea)).getText();
        assertTrue(text, text.contains("f.jpg"));
        assertTrue(text, text.contains("e.bmp"));
        assertTrue(text, text.contains("24BitBMPではないようです。"));
    }
}

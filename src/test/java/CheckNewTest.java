/*
 * Exercises the update check and the download against a local HTTP server, which runs as a
 * separate Java process on a free port and serves files from a temporary folder. Each test sets
 * the JVM's http.proxyHost and http.proxyPort, so proxy-honouring HTTP requests made in this JVM
 * go to that server. Tests write koushin.txt with a version and a zip address, press CHECK, and
 * answer the dialog that appears. One test instead runs its own HTTP/1.0 socket that sends no
 * Content-Length.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JButton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * バージョンチェックと新しいバージョンのダウンロード，相手は stubs/UpdateServer.java
 */
public class CheckNewTest extends GuiTestSupport {

    /**
     * A class rule keeps one folder for the whole class, so the server started once can serve it
     * to every test.
     */
    @ClassRule
    public static TemporaryFolder www = new TemporaryFolder();
    static Process server;
    static int port;
    static File served;

    /**
     * Binding port 0 lets the OS pick a free port. The socket is closed before returning, so the
     * number is only likely, not certain, to still be free.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        File root = www.getRoot();
        served = new File(root, "omatomekun");
        served.mkdirs();
        port = freePort();
        // Launches the server source file with the test's own Java. The working directory must
        // therefore contain stubs/UpdateServer.java, and the server's output goes to server.log in
        // the served root.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/UpdateServer.java", String.valueOf(port), root.getPath())
                .redirectErrorStream(true).redirectOutput(new File(root, "server.log")).start();
        // Polls until the server accepts a connection; null tells waitFor it is not ready yet.
        waitFor("server", () -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return null;
            }
        });
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // Reset before each test, because noServerGivesNoDialogAndNoException repoints the proxy
        // port at a closed port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Writes koushin.txt at the served root with the version on line one and the zip address on
     * line two. The address's host does not matter, since requests go through the proxy.
     */
    void koushin(String version) throws Exception {
        Files.write(new File(served, "koushin.txt").toPath(),
                (version + "\nhttp://update-host.example/omatomekun/omatome.zip\n").getBytes());
    }

    @Test
    public void newerVersionOffersDownloadAndSavesServedFile() throws Exception {
        // 2.70 is above the 2.62 shown in the window title, so the newer-version dialog is
        // expected.
        koushin("2.70");
        byte[] zip = new byte[150000];
        new Random(2).nextBytes(zip);
        Files.write(new File(served, "omatome.zip").toPath(), zip);

        // A file already present lets the test check that the download replaces the old content.
        Files.write(new File(out, "omatome.zip").toPath(), "old download".getBytes());

        press(gui, "CHECK");
        Dialog d = dialog("新しいバージョンがあります");
        assertNotNull(find(d, c -> c instanceof Button && "cancel".equals(((Button) c).getLabel())));
        press(d, "download");
        saveAs(out, "omatome.zip");
        waitFor("download", () -> gui.label2.getText().startsWith("完了 >> "));
        assertArrayEquals(zip, Files.readAllBytes(new File(out, "omatome.zip").toPath()));
    }

    @Test
    public void downloadWithoutLengthHeaderSavesWholeFile() throws Exception {
        byte[] zip = new byte[150000];
        new Random(3).nextBytes(zip);
        try (ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // 長さを言わずに送って切るHTTP/1.0の相手
            new Thread(() -> {
                while (!ss.isClosed()) {
                    try (Socket s = ss.accept()) {
                        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        while (!r.readLine().isEmpty()) { }
                        s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                        s.getOutputStream().write(zip);
                    } catch (Exception e) { }
                }
            }).start();
            File saved = new File(out, "nolength.zip");
            // Calling run() rather than start() makes the download finish on this thread, so the
            // file is complete before it is compared.
            new OmatomekunGUI.HeavyThread("http://127.0.0.1:" + ss.getLocalPort() + "/omatome.zip", saved.getPath(), gui).run();
            assertArrayEquals(zip, Files.readAllBytes(saved.toPath()));
            waitFor("done", () -> gui.label2.getText().startsWith("完了 >> "));
        }
    }

    @Test
    public void sameVersionSaysLatestAndOkCloses() throws Exception {
        // The same version as the window title, so the latest-version dialog is expected.
        koushin("2.62");
        press(gui, "CHECK");
        Dialog d = dialog("最新のバージョンです");
        press(d, "ok");
        waitFor("close", () -> !d.isShowing());
    }

    @Test
    public void noServerGivesNoDialogAndNoException() throws Exception {
        // A port just released has nothing listening, so the check's request cannot connect.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
        JButton check = (JButton) find(gui, c -> c instanceof JButton && "CHECK".equals(((JButton) c).getActionCommand()));
        // doClick runs through invokeAndWait, which returns only after the click handler finishes,
        // so no dialog showing right afterwards means none was opened. press would return before
        // the click ran.
        onEdt(() -> check.doClick());
        assertNull(showing(w -> w instanceof Dialog));
        assertTrue(gui.isShowing());
    }
}

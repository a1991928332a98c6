/*
 * スタンドイン: バージョンチェックとダウンロードの相手になる更新サーバーの代わり。
 * jarには入らない。起動: java stubs/UpdateServer.java PORT FOLDER
 * 127.0.0.1:PORT で待ち受け，GETのパスにあたるFOLDER以下のファイルを返す。
 * プロキシ経由の形 (GET http://ホスト/パス HTTP/1.1) も受け付ける。
 * DownLoaderはヘッダ名 "Content-Length" をそのままの綴りで探すので，応答は自前で書く。
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

    static File folder;

    public static void main(String[] args) throws Exception {
        folder = new File(args[1]);
        ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("UpdateServer 127.0.0.1:" + args[0] + " " + folder.getAbsolutePath());
        while (true) {
            Socket s = ss.accept();
            new Thread(() -> answer(s)).start();
        }
    }

    // 1つの要求に答える
    static void answer(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            // ヘッダは読み捨てる
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            }
            String path = request[1];
            // 絶対URLならホスト部分を除く
            if (path.startsWith("http://")) {
                int slash = path.indexOf('/', 7);
                path = (slash < 0) ? "/" : path.substring(slash);
            }
            File f = new File(folder, path);
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            String status = f.isFile() ? "200 OK" : "404 Not Found";
            System.out.println(request[0] + " " + request[1] + " -> " + status);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}

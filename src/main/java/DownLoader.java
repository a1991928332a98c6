/*
 * Downloads one URL into a local file and reports progress through the GUI's setString.
 * getFileSize opens a connection only to read the Content-Length header, then disconnects.
 * download reuses that size if already known and otherwise calls getFileSize; it then opens a
 * fresh connection and copies the body in 64 KiB chunks into a file that is truncated first. The
 * save path must be set with setSavefile before download runs. Failures are printed and appended
 * to the error string rather than thrown.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * DownLoaderクラスへ指定されたURLのファイルをダウンロード
 */
public class DownLoader {

    private String URLAddress;
    private URLConnection connection;
    /**
     * Zero means unknown, which suppresses percentage output in download.
     */
    private long fullsize = 0;    //ダウンロードファイルサイズ
    /**
     * Accumulates across calls to download on the same instance.
     */
    private long nowsize = 0; //ダウンロード済みファイルサイズ
    private HttpURLConnection urlconn;
    private boolean isCnct = false; //接続是非
    private String error;//エラーメッセージ
    private String savefile;
    OmatomekunGUI og;

    public DownLoader(String url, OmatomekunGUI gui) {
        URLAddress = url;
        og=gui;
    }

    /*
     * URLの設定
     */
    public int setURL(String url){
        URLAddress = url;
        return 0;
    }
    public int setSavefile(String sf){
        savefile = sf;
        return 0;
    }

    //ダウンロードファイルサイズ取得
    public long getFileSize() {

        cnct(); //接続
        if (isCnct == false) {
            fullsize = 0;
            return -1;
        }
        String key = "Content-Length";
        Map headerField = urlconn.getHeaderFields();
        try {
            // ヘッダ値は "[12345]" の形式なので括弧を除く
            String s = headerField.get(key).toString();
            // Header values are lists whose string form looks like [4096], so the brackets are cut
            // off to parse 4096. A missing header makes get return null, and the resulting
            // exception leaves fullsize unchanged.
            fullsize = Long.parseLong(s.substring(1, s.length() - 1));
        } catch (Exception e) {
            System.out.println("ファイルサイズ取得失敗 404? " + e);
            error += e;
        }
        discnct();  //切断
        if (fullsize < 0) {
            return -1;
        }
        return fullsize;
    }


    private boolean cnct() {    //接続
        try {
            urlconn = (HttpURLConnection) (new URL(URLAddress)).openConnection();
            urlconn.setRequestMethod("GET");
            urlconn.setInstanceFollowRedirects(false);
            urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
            urlconn.connect();
            isCnct = true;
            return true;
        } catch (Exception e) {
            System.out.println("コネクト失敗:(cnct)" + e);
            error += e;
            isCnct = false;
            return false;
        }
    }

    private boolean discnct() { //切断
        isCnct = true;
        if (isCnct != false) {
            try {
                urlconn.disconnect();
                isCnct = false;
                return false;
            } catch (Exception e) {
                System.out.println("ディスコネクト失敗:(cnct)" + e);
                error += e;
                isCnct = true;
                return true;
            }
        } else {
            System.out.println("ディスコネクト失敗:(cnct)");
            isCnct = false;
            return false;
        }
    }

    /*
     * ダウンロード
     */
    public void download() {
        long size = 65536;//ファイルの切り分け
        long dblock = 0, cnt;
        if (fullsize > 0) {
            cnt = fullsize / size + 1;
        } else {
            // cnt is only used to decide whether to abort. A size of 100000 gives
            // (100000+65536)/65536 = 2, a failed lookup of -1 gives 65535/65536 = 0 and stops
            // here, and a reported size of 0 still gives 1.
            cnt = (getFileSize() + size) / size; //取得失敗(-1)なら0
        }
        if(cnt<1){
            System.out.println("ダウンロード失敗 404? ");
            og.setString("ダウンロード失敗 404? ");
            return;
        }
        int readsize;    //読み込んだバイト数
        try {

            // ファイルの指定 ダウンロードファイル名の設定
            RandomAccessFile fl = new RandomAccessFile(new File(savefile),"rw");

            if (URLAddress == null) {
                return;
            }
            // A new connection is needed because getFileSize disconnects the one it used.
            cnct();

            BufferedInputStream in = new BufferedInputStream(urlconn.getInputStream());

            // Truncates the file so bytes from a longer earlier file do not remain past the new
            // end.
            fl.setLength(0);//上書き

            byte[] b = new byte[(int) size];    //ダウンロードデータ

            // read returns up to 65536 bytes per call, and only readsize bytes are written, since
            // the final chunk is usually shorter.
            while ((readsize = in.read(b, 0, (int) size)) != -1) {
                fl.write(b, 0, readsize);//ファイル書き込み
                nowsize += readsize;
                if (fullsize > 0) { //サイズ不明なら進行状況は出さない
                    // Multiplying before dividing in long arithmetic keeps an integer percent; for
                    // example, 32768 of 65536 bytes prints 50.
                    og.setString("ダウンロード中："+nowsize * 100 / fullsize + "％");
                    System.out.println("ダウンロード中：" + nowsize * 100 / fullsize + "％");
                }
                dblock++;
            }
            in.close();
            fl.close();
            og.setString("完了 >> "+savefile);
            System.out.println("ファイル書き込み完了 >> " + savefile);

            discnct(); //切断

        } catch (FileNotFoundException fe) {
            System.out.println("ダウンロード失敗 or ファイル書き込み失敗" + fe);
            og.setString("ダウンロード失敗 or ファイル書き込み失敗" + fe);
            error += fe;
        } catch (Exception t) {
            System.out.println("ファイル書き込み失敗" + t);
            og.setString("ファイル書き込み失敗" + t);
            error += t;
        }
    }

    /**
     * @param args
     * the command line arguments
     */ 
    public static void main(String[] args) {
    }
}

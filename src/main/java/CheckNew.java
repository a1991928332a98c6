/*
 * Checks a server for a newer release. It GETs a text resource, reads the first line as a version
 * number and compares it with the version given at construction. When the remote one is higher,
 * the second line is read as the download address and passed to the GUI's download dialog;
 * otherwise the no-download dialog is shown.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class CheckNew {

    double version;
    /**
     * Set only in the newer-version branch, so the no-download dialog receives whatever an earlier
     * call left, or null on a first call.
     */
    String downURL;
    OmatomekunGUI og;

    public CheckNew(double ver) {
        version=ver;
    }

    public double versionCheck(String url,OmatomekunGUI gui){
        og=gui;
        try{
            HttpURLConnection urlconn=(HttpURLConnection)(new URL(url)).openConnection();
            urlconn.setRequestMethod("GET");
            urlconn.setInstanceFollowRedirects(false);
            urlconn.setRequestProperty("Accept-Language", "ja;q=0.7,en;q=0.3");
            urlconn.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
            // 1行目: 最新バージョン番号, 2行目: ダウンロードURL
            String newVer=reader.readLine();
            // For example, running 1.2 against a first line of 1.3 takes the download branch and
            // returns 1.3. An empty response makes readLine return null and parseDouble throw,
            // which lands in the catch.
            if(version<Double.parseDouble(newVer)){
                downURL=reader.readLine();
                System.out.println("古いバージョン"+Double.parseDouble(newVer)+"<"+version);        
                System.out.println("DL-URL : "+downURL);
                reader.close();
                urlconn.disconnect();
                og.downloadDialg(downURL);
                return Double.parseDouble(newVer);
            }else{
                System.out.println("最新バージョン"+Double.parseDouble(newVer)+"=>"+version);        
                reader.close();
                urlconn.disconnect(); 
                og.notdownloadDialg(downURL);
            }
        }catch(Exception e){
            System.out.println(e);
        }
        // Returned both when no update is needed and after any caught exception.
        return 0.0;
    }//versionCheck end




    public int exit(){
        try{
            this.finalize();
        }catch(Exception e){
            System.out.println(e);
        } catch (Throwable e){
            System.out.println(e);
        }
        return 0;
    }


    public static void main(String[] args) throws MalformedURLException, ProtocolException, IOException {
    }
}

/*
 * Holds a process-wide static list of image file names found in the configured source folder,
 * filtered by extension and by the per-format enable flags of OmatomekunConfig, plus a parallel
 * array of selection order. A scan (the static method named like the class, or resetConfig) must
 * run first, since it allocates the arrays and sets the count and folder that every lookup reads.
 * When the configuration's sentaku flag is nonzero, the selection-aware lookups map a position to
 * the file chosen at that position instead of the listing index.
 */
import java.io.File;

public class ImgFileNameServer {
    /**
     * Number of valid leading entries; both arrays are sized to the whole folder listing, so slots
     * past this count stay null or zero.
     */
    static int numberOfImgFiles;
    static String[] imgFiles;
    /**
     * Per-file selection order: 0 means unselected, and n above 0 means chosen n-th.
     */
    static int[] imgFilesSelect;
    /**
     * Prepended to names as-is with no separator added, so a folder of /img/ yields /img/a.jpg,
     * while /img would yield /imga.jpg.
     */
    static String fol;

    /**
     * Assigned only by the scan named like the class, not by resetConfig; the selection-aware
     * methods read it, so that scan must have run before them.
     */
    static OmatomekunConfig om;

    /**
     * A static method, not a constructor, despite the name; it stores the configuration and
     * returns how many files matched.
     */
    public static int ImgFileNameServer(OmatomekunConfig omc) {
        om = omc;
        File dir = new File(omc.getSrcDir());
        fol=omc.getSrcDir();
        String[] tmp = dir.list();
        // File.list returns null when the path is not a readable directory, which here becomes an
        // empty listing and a count of 0.
        if (tmp == null) tmp = new String[0]; //フォルダが無い・読めない
        imgFiles = new String[tmp.length];
        imgFilesSelect = new int[tmp.length];

        numberOfImgFiles = 0;

        for (int i = 0; i < tmp.length; i++) {
            // indexOf above 0 accepts the extension anywhere after the first character, so
            // a.jpg.bak matches, while a name starting with .jpg does not, and mixed case such as
            // .Jpg matches no branch. Branches are tried in order and only the first one whose
            // flag is also 1 applies, so each name is stored at most once.
            if (((tmp[i].indexOf(".jpg", 0) > 0) ||
                    (tmp[i].indexOf(".jpeg", 0) > 0) ||
                    (tmp[i].indexOf(".JPG", 0) > 0) ||
                    (tmp[i].indexOf(".JPEG", 0) > 0)) && (omc.getJpeg() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            } else if (((tmp[i].indexOf(".tif", 0) > 0) ||
                    (tmp[i].indexOf(".tiff", 0) > 0) ||
                    (tmp[i].indexOf(".TIF", 0) > 0) ||
                    (tmp[i].indexOf(".TIFF", 0) > 0)) && (omc.getTiff() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            } else if (((tmp[i].indexOf(".bmp", 0) > 0) ||
                    (tmp[i].indexOf(".BMP", 0) > 0)) && (omc.getBmp() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            } else if (((tmp[i].indexOf(".png", 0) > 0) ||
                    (tmp[i].indexOf(".PNG", 0) > 0)) && (omc.getPng() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            } else if (((tmp[i].indexOf(".gif", 0) > 0) ||
                    (tmp[i].indexOf(".GIF", 0) > 0)) && (omc.getGif() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            }
        }
        System.out.println(numberOfImgFiles +"個のファイルを取得。");
        return numberOfImgFiles;
    }

    /**
     * Repeats the same scan with a new configuration but leaves om as it was.
     */
    public static int resetConfig(OmatomekunConfig omc) {
        File dir = new File(omc.getSrcDir());
        fol = omc.getSrcDir();
        String[] tmp = dir.list();
        if (tmp == null) tmp = new String[0]; //フォルダが無い・読めない
        imgFiles = new String[tmp.length];
        imgFilesSelect = new int[tmp.length];

        numberOfImgFiles = 0;

        for (int i = 0; i < tmp.length; i++) {
            if (((tmp[i].indexOf(".jpg", 0) > 0) ||
                    (tmp[i].indexOf(".jpeg", 0) > 0) ||
                    (tmp[i].indexOf(".JPG", 0) > 0) ||
                    (tmp[i].indexOf(".JPEG", 0) > 0)) && (omc.getJpeg() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            } else if (((tmp[i].indexOf(".tif", 0) > 0) ||
                    (tmp[i].indexOf(".tiff", 0) > 0) ||
                    (tmp[i].indexOf(".TIF", 0) > 0) ||
                    (tmp[i].indexOf(".TIFF", 0) > 0)) && (omc.getTiff() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            } else if (((tmp[i].indexOf(".bmp", 0) > 0) ||
                    (tmp[i].indexOf(".BMP", 0) > 0)) && (omc.getBmp() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            } else if (((tmp[i].indexOf(".png", 0) > 0) ||
                    (tmp[i].indexOf(".PNG", 0) > 0)) && (omc.getPng() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            } else if (((tmp[i].indexOf(".gif", 0) > 0) ||
                    (tmp[i].indexOf(".GIF", 0) > 0)) && (omc.getGif() == 1)) {
                imgFiles[numberOfImgFiles] = tmp[i];
                imgFilesSelect[numberOfImgFiles] = 0;
                numberOfImgFiles++;

            }
        }
        System.out.println(numberOfImgFiles +"個のファイルを取得。");
        return numberOfImgFiles;
    }
    
    /**
     * ファイルのパスを返す
     * @param ファイルナンバー
     * @return 指定したナンバーのファイル名
     */
   public static String getImgFileName(int i) {
        // An index at or past the count returns an empty string.
        if (i >= numberOfImgFiles) {
           return "";

        } else if (fol != ".") {
            return fol + imgFiles[i];
        } else {
            return imgFiles[i];
        }
    }
   
    /**
     * ファイル名のみ
     * @param ファイルナンバー
     * @return 指定したナンバーのファイル名
     */
    public static String getImgOnlyFileName(int i) {
        if (i >= numberOfImgFiles) {
           return "";

        } else {
            return imgFiles[i];
        }
    }
    
    /**
     * 選択されたファイル名のパス
     * @param ファイルナンバー
     * @return 選択されたファイルのパス
     */
    public static String getImgSelFileName(int i) {
        if (i >= numberOfImgFiles) {
           return "";

        } else if(om.getSentaku()==0){
            if (i >= numberOfImgFiles) {
                return "";

            } else if (fol != ".") {
                return fol + imgFiles[i];
            } else {
                return imgFiles[i];
            }
        } else {
            // Searches for the entry whose stored order equals i+1, so i = 0 returns the file
            // selected first.
            int j = -1;
            for (j = 0; j < numberOfImgFiles; j++) {
                if (imgFilesSelect[j] == i+1) {
                    break;
                }
            }
            if (fol != ".") {
                return fol + imgFiles[j];
            } else {
                return imgFiles[j];
            }
        }
    }

    
        /*
         * ファイル名のみ
         * @param ファイルナンバー
         * @return 指定したナンバーのファイル名
         */
        public static String getImgFileOnlyName(int i) {
            if (i >= numberOfImgFiles) {
               return "";

            } else {
                return imgFiles[i];
            }
    }
    

    /**
     * @param int dummy
     *                  ダミー処理
     * @return  ファイルの個数
     */
    public static int getNumberOfImgFiles(int i) {
        return numberOfImgFiles;

    }

    /**選択された個数
     * ファイルの個数
     * @param int dummy
     *          ダミー処理
     * @return ファイルの個数
     */
    public static int getNumberOfSelImgFiles(int i) {
        // In selection mode only entries with a positive order are counted.
        if(om.getSentaku()==0){
            return numberOfImgFiles;
        }else
        return getSelectedImgFileNumber();

    }

    /**ファイルパスを返す
     * @return ファイルパス
     */
    public static String getImgFilePath() {
        return fol;

    }

    /**選択
     * 選択状態にセット
     * @param i ファイルナンバー
     * @param j 選択順
     */
    public static void setImgFileSelect(int i, int j) {
        // j is the 1-based order later matched by getImgSelFileName; for example, the third pick
        // is stored as 3.
        imgFilesSelect[i] = j;
    }

    /**選択解除
     * int i
     *      選択状態を解除
     */
    public static void setImgUnFileSelect(int i) {
        imgFilesSelect[i] = 0;
    }

    /**選択した個数を返す
     * 選択状態の画像ファイル数を返す
     * @return 選択個数
     */
    public static int getSelectedImgFileNumber() {
        int i = 0;
        for (int j = 0; j < numberOfImgFiles; j++) {
            if (imgFilesSelect[j] > 0) {
                i++;
            }
        }
        return i;
    }

    /**
     * Returns the internal array itself, including null slots past the count, so changes made by
     * the caller alter this shared state.
     */
    public static String[] getFileNameArray() {
        return imgFiles;
    }


    /**
     * Resets the configuration to defaults, points it at the root folder and scans it; the call
     * through an instance still runs the static method.
     */
    public static void main(String[] args) {
        OmatomekunConfig config = new OmatomekunConfig();
        config.init();
        config.setSrcDir("/");
        ImgFileNameServer ims=new ImgFileNameServer();
        ims.ImgFileNameServer(config);
    }
}

/**
 * 設定内容を保持するクラス オブジェクト指向を無視して各変数は static
 * setXXX で設定する
 */
class OmatomekunConfig {
    /* 画像ファイルが保存されているフォルダ名 */
    static String srcDir;
    /* 出力ファイル名(フルパス) */
    static String outFile;
    /* TIFFの許可،0不可,1可(初期設定は不可) */
    static int tiff;
    /* BMPの許可， 0不可,1可(初期設定は可) */
    static int bmp;
    /* GIFの許可，0不可,1可(初期設定は可) */
    static int gif;
    /* JPEGの許可，0不可,1可(初期設定は可) */
    static int jpeg;
    /* PNGの許可、0不可,1可(初期設定は可) */
    static int png;
    /* 出力後のフォーマット(jpeg or png or gif) */
    static String outFormat;
    /* 出力後の縦のサイズ */
    static int tate;
    /* 出力後の横のサイズ */
    static int yoko;
    /* 出力後の横の行数 */
    static int lines;
    /* ロゴ表示(0:不表示 1:表示) */
    static int logo;
    /* 画像ファイルの高品質設定可，0不可,1可(初期設定は不可) */
    static int hinshitu;
    /* 画像ファイルの選択性設定可，0不可,1可(初期設定は不可) */
    static int sentaku;
    /* 画像ファイル名の表示(0:不表示 1:表示) */
    static int name;
    /*縦優先*/
    static int tateyoko;
    /*スペース*/
    static int sukima;

    /**
     * デフォルト状態の設定
     *  引数はない
     */
    public void init() {
        srcDir = ".";		// カレントフォルダ
        outFile = "result1.jpg"; 	// 出力ファイル名
        tiff = 0;		// TIFF読込不可，0不可,1可
        bmp = 1;		// BMP読込可，0不可,1可
        gif = 1;		// GIF読込可，0不可,1可
        jpeg = 1; 	// JPEG読込可,0不可,1可
        png = 1; 		// PNG読込可,0不可,1可
        outFormat = "jpeg";	// 出力フォーマット
        tate = 240;		// 縦サイズ pixel
        yoko = 340;		// 横サイズ pixel
        lines = 5; 	// 横の列数
        logo = 0;		// ロゴ表示 0:不表示 1:表示
        hinshitu = 0;// 画像ファイルの高品質設定可 0不可,1可
        sentaku=0;// 画像ファイルの選択性設定 0不可,1可
        name=0;//ファイル名を描く
        tateyoko=0;//縦優先，横優先
        sukima=0;
    }

    // 以後，Setter,Getter.

    /**
     * @param srcdir 画像ファイルの元フォルダ
     */
    public void setSrcDir(String srcdir) {
        srcDir = srcdir;
    }

    /**
     * @param outfile ファイル名
     */
    public void setOutFile(String outfile) {
        outFile = outfile;
    }

    /**
     * @param tiff TIFFの許可/不許可
     */
    public void setTiff(int tiff) {
        OmatomekunConfig.tiff = tiff;
    }

    /**
     * @param bmp BMPの許可/不許可
     */
    public void setBmp(int bmp) {
        OmatomekunConfig.bmp = bmp;
    }

    /**
     * @param gif GIFの許可/不許可
     */
    public void setGif(int gif) {
        OmatomekunConfig.gif = gif;
    }

    /**
     * @param jpeg JPEGの許可/不許可
     */
    public void setJpeg(int jpeg) {
        OmatomekunConfig.jpeg = jpeg;
    }

    /**
     * @param png PNGの許可/不許可
     */
    public void setPng(int png) {
        OmatomekunConfig.png = png;
    }

    /**
     * @param outFormat 出力フォーマット
     */
    public void setOutFormat(String outFormat) {
        OmatomekunConfig.outFormat = outFormat;
    }

    /**
     * @param tate 縦サイズの設定
     */
    public void setTate(int tate) {
        OmatomekunConfig.tate = tate;
    }

    /**
     * @param yoko 横サイズの設定
     */
    public void setYoko(int yoko) {
        OmatomekunConfig.yoko = yoko;
    }

    /**
     * @param lines 横列数の設定
     */
    public void setLines(int lines) {
        OmatomekunConfig.lines = lines;
    }

    /**
     * @param logo ロゴマーク表示/不表示
     */
    public void setLogo(int logo) {
        OmatomekunConfig.logo = logo;
    }

    /**
     * @param name ファイル名を描く，描かない
     */
    public void setName(int name) {
        OmatomekunConfig.name = name;
    }

    /**
     * @param hinshitu 画像ファイルの高品質設定
     */
    public void setHinshitu(int hinshitu) {
        OmatomekunConfig.hinshitu = hinshitu;
    }

    /**
     * @param sentaku 画像ファイルの選択性設定
     */
    public void setSentaku(int sentaku) {
        OmatomekunConfig.sentaku = sentaku;
    }

       /**
     * @param tateyo 縦優先，横優先
     */
    public void setTateYoko(int tateyo) {
        OmatomekunConfig.tateyoko = tateyo;
    }

         /**
     * @param suki スペース
     */
    public void setSukima(int suki) {
        OmatomekunConfig.sukima = suki;
    }


    /**
     * @return srcDir
     */
    public String getSrcDir() {
        return srcDir;
    }

    /**
     * @return outFile
     */
    public String getOutFile() {
        return outFile;
    }

    /**
     * @return tiff
     */
    public int getTiff() {
        return tiff;
    }

    /**
     * @return bmp
     */
    public int getBmp() {
        return bmp;
    }

    /**
     * @return gif
     */
    public int getGif() {
        return gif;
    }

    /**
     * @return jpeg
     */
    public int getJpeg() {
        return jpeg;
    }

    /**
     * @return png
     */
    public int getPng() {
        return png;
    }

    /**
     * @return outFormat
     */
    public String getOutFormat() {
        return outFormat;
    }

    /**
     * @return tate
     */
    public int getTate() {
        return tate;
    }

    /**
     * @return yoko
     */
    public int getYoko() {
        return yoko;
    }

    /**
     * @return lines
     */
    public int getLines() {
        return lines;
    }

    /**
     * @return logo
     */
    public int getLogo() {
        return logo;
    }

    /**
     * @return name
     */
    public int getName() {
        return name;
    }

    /**
     * @return hinshitu
     */
    public int getHinshitu() {
        return hinshitu;
    }

    /**
     * @return sentaku
     */
    public int getSentaku() {
        return sentaku;
    }

    /**
     * @return tateyoko
     */
    public int getTateYoko() {
        return tateyoko;
    }

        /**
     * @return sukima
     */
    public int getSukima() {
        return sukima;
    }

    /**
     * @param args cmd
     */
    public static void main(String[] args) {
        new OmatomekunGUI();
    }
}

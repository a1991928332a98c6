/*
 * Builds and runs a Swing window that collects settings for merging the image files of a chosen
 * folder into one output image, and starts that merge. The constructor lays out the controls, then
 * creates the shared OmatomekunConfig and the ImgFileNameServer scanner built from it. Every
 * control reports to the single actionPerformed, which branches on the action command string:
 * choosing a folder or toggling an image type rescans; the version check, download and error
 * dialogs share the kakunin field; and KAISHI runs henkan. henkan copies every control's value
 * into config, asks for an output file, and hands an Omatomekun job to a HeavyThread so the merge
 * runs off the event thread.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The frame is its own ActionListener, so buttons, text fields, the combo box and the AWT dialog
 * buttons all route through actionPerformed and are told apart only by their action command.
 */
public class OmatomekunGUI extends JFrame implements ActionListener {

  //////////////////////////////////////////////////

  // ファイル拡張子指定用

  JToggleButton jpg;
  /**
   * The four type toggles all start selected; their states reach config only as 1/0 flags, copied
   * whenever a folder is chosen, a type is toggled, or henkan runs.
   */
  JToggleButton gif;
  JToggleButton png;
  JToggleButton bmp;

  // ラベル関連

  JLabel label;
  JLabel label2;
  /**
   * The size and per-row fields are parsed only in henkan; pressing Enter in them fires their
   * command, which actionPerformed only logs and shows in label.
   */
  JTextField yoko;
  JTextField tate;
  JTextField lines;

  // 定数

  String title="御まとめ君 2.62";

  // その他 ////////////////////

  Dialog kakunin;
  JToggleButton logo;
  JToggleButton tateyoko;
  JToggleButton fname;
  JToggleButton sukima;

  // プログレス ///////////////////////////

  JLabel prl;
  JProgressBar pb;

  //////////////////////////////////////////////////
  // important objects

  static ImgFileNameServer fs;
  /**
   * One config object is shared with fs, SelectImageGUI and the Omatomekun job, so changes made
   * here are seen by all of them.
   */
  OmatomekunConfig config;
  /**
   * Holds the image count returned by the most recent scan, shown in the status line.
   */
  int NOF;

  String downURL;
  double version=2.62;
  CheckNew cn;
  /**
   * Becomes true once a download thread has been started; after that, a "download" command only
   * closes the dialog.
   */
  boolean downed=false;

  /**
   * Stays null until a folder is chosen, which also disables the type-toggle branch; when set, it
   * ends with File.separator.
   */
  String srcDir;
  
  JComboBox output;


  public OmatomekunGUI(){

	//////////////////////////////////////////////////////////
	// GUIGUIGUIGUIGUIGUIGUIGUIGUIGUIGUIGUIGUIGUIGUIGUIGUIGUI
	//////////////////////////////////////////////////////////

	//Panelesのセットアップ！！

	getContentPane().setLayout(new GridBagLayout());
	// A single constraints object is reused for every add, including those into nested panels, so
	// each block resets the fields it needs; values left from earlier blocks carry over.
	GridBagConstraints gbc=new GridBagConstraints();

	//////////////////////////
	// ボタン //////////

	Container p1=new JPanel();
	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=1;
	gbc.weighty=0;
	getContentPane().add(p1,gbc);

	ClassLoader cl=getClass().getClassLoader();

	ImageIcon folder=new ImageIcon(cl.getResource("folder_button2.png"));
	ImageIcon pick=new ImageIcon(cl.getResource("selectPict.png"));

	JButton folder_button=new JButton(folder);
	folder_button.setActionCommand("openFolder");
	folder_button.addActionListener(this);
	p1.add(folder_button);

	JButton pick_button=new JButton(pick);
	pick_button.setActionCommand("selectPict");
	pick_button.addActionListener(this);
	p1.add(pick_button);

	//////////////////////////////////////////////////////
	// 画像ファイル選択 ///////////////////////////

	JPanel p3=new JPanel();
	gbc.gridx=1;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	// REMAINDER makes the type panel the last cell of row 0, beside the button panel.
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	p3.setBorder(new TitledBorder(new LineBorder(Color.gray,2),"合成する画像の種類",TitledBorder.LEFT,TitledBorder.TOP));
	p3.setLayout(new GridLayout(2,2));
	getContentPane().add(p3,gbc);

	//ボタン類をパネルに追加

	gif=new JToggleButton("GIF",true);
	gif.setActionCommand("GIF");
	gif.addActionListener(this);
	p3.add(gif);

	bmp=new JToggleButton("BMP",true);
	bmp.setActionCommand("BMP");
	bmp.addActionListener(this);
	p3.add(bmp);

	png=new JToggleButton("PNG",true);
	png.setActionCommand("PNG");
	png.addActionListener(this);
	p3.add(png);

	jpg=new JToggleButton("JPG",true);
	jpg.setActionCommand("JPG");
	jpg.addActionListener(this);
	p3.add(jpg);

	/////////////////////////////////////////////
	// フォルダ選択  ///////////////////////

	gbc.gridx=0;
	gbc.gridy=2;
	gbc.weightx=1;
	gbc.weighty=0;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	label =new JLabel("↑画像のあるフォルダを選択しましょう！");
	getContentPane().add(label,gbc);

	/////////////////////////////////////////////
	// ステータス　START  ///////////////////////

	gbc.gridx=0;
	gbc.gridy=3;
	gbc.weightx=1;
	gbc.weighty=0;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	label2=new JLabel("Copyright(c) sample-author 2006 All Rights Reserved. ");
	label2.setHorizontalAlignment(JLabel.RIGHT);
	getContentPane().add(label2,gbc);

	///////////////////////////////////////////////
	// サイズ指定

	Container p2=new JPanel();
	gbc.gridx=0;
	gbc.gridy=4;
	gbc.weightx=1;
	gbc.weighty=1;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	p2.setLayout(new GridLayout(1,2));
	getContentPane().add(p2,gbc);

	Container p2l=new JPanel();
	p2l.setLayout(new GridBagLayout());
	p2.add(p2l);

	JPanel p4=new JPanel();
	// From here the coordinates refer to the nested grid inside p2l, not to the content pane.
	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	p4.setLayout(new GridBagLayout());
	p4.setBorder(new TitledBorder(new LineBorder(Color.gray,2),"サイズ指定",TitledBorder.LEFT,TitledBorder.TOP));
	p2l.add(p4,gbc);

	gbc.gridx=1;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;
	p4.add(new JLabel("横"),gbc);

	// The leading zeros are only display text; Integer.valueOf in henkan reads "0320" as 320.
	yoko=new JTextField("0320");
	gbc.gridx=2;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;
	yoko.setActionCommand("YOKO");
	yoko.addActionListener(this);
	p4.add(yoko,gbc);

	gbc.gridx=3;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;
	p4.add(new JLabel("px  縦"),gbc);

	tate=new JTextField("0240");
	gbc.gridx=4;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;
	tate.setActionCommand("TATE");
	tate.addActionListener(this);
	p4.add(tate,gbc);

	gbc.gridx=5;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;
	p4.add(new JLabel("px"),gbc);

	gbc.gridx=6;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	// The empty label takes the rest of row 0 so that the per-row panel below starts on a new row.
	p4.add(new JLabel(""),gbc);

	// 横列画枚数指定

	Container p41=new JPanel();
	gbc.gridx=0;
	gbc.gridy=1;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	p4.setLayout(new GridBagLayout());
	p4.add(p41,gbc);

	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=1;
	gbc.weighty=1;
	gbc.gridwidth=1;
	gbc.gridheight=1;
	p41.add(new JLabel("行当たり画数"),gbc);

	// Parsed as 5 images per row; henkan replaces values of 0 or less with 5.
	lines=new JTextField("005");
	gbc.gridx=1;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;
	lines.setActionCommand("LINES");
	lines.addActionListener(this);
	p41.add(lines,gbc);

	gbc.gridx=2;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;
	p41.add(new JLabel("個"),gbc);

	// その他の設定

	JPanel p5=new JPanel();
	gbc.gridx=0;
	gbc.gridy=1;
	gbc.weightx=0;
	gbc.weighty=0;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	p5.setLayout(new GridBagLayout());
	p5.setBorder(new TitledBorder(new LineBorder(Color.gray,2),"オプション",TitledBorder.LEFT,TitledBorder.TOP));
	p2l.add(p5,gbc);

	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=0;
	gbc.weighty=1;

	fname=new JToggleButton(" ファイル名挿入 ");
	fname.setActionCommand("FNAME");
	fname.addActionListener(this);
	p5.add(fname,gbc);

	gbc.gridx=0;
	gbc.gridy=1;
	gbc.weightx=0;
	gbc.weighty=1;

	tateyoko=new JToggleButton("縦横比を維持する");
	tateyoko.setActionCommand("TATEYOKO");
	tateyoko.addActionListener(this);
	p5.add(tateyoko,gbc);

	gbc.gridx=0;
	gbc.gridy=2;
	gbc.weightx=0;
	gbc.weighty=1;
	gbc.gridwidth=1;
	gbc.gridheight=1;

	sukima=new JToggleButton("隙間を画像で埋める");
	sukima.setActionCommand("SUKIMA");
	sukima.addActionListener(this);
	p5.add(sukima,gbc);

	/////////////////////////////////////////////////////////////////////////
	// Output Format Combo Box
	/////////////////////////////////////////////////////////////////////////

	gbc.gridx=0;
	gbc.gridy=3;
	gbc.weightx=0;
	gbc.weighty=1;
	gbc.gridwidth=1;
	gbc.gridheight=1;

	// henkan uses the item text as it stands: it is stored in config, and the exact text
	// "PNG出力(無圧縮)" is what selects a .png file name instead of .jpg.
	output=new JComboBox();
	output.addItem("JPG出力(標準画質75)");
	output.addItem("PNG出力(無圧縮)");
	output.addItem("JPG出力(最高画質100)");
	output.addItem("JPG出力(中画質50)");
	output.addItem("JPG出力(最低画質25)");
	output.addActionListener(this);
	output.setActionCommand("OUTPUT");
	output.addActionListener(this);

	p5.add(output,gbc);

	/////////////////////////////////////////////////////////////////////////
	// KAISHIボタンパネル
	/////////////////////////////////////////////////////////////////////////

	Container p6=new JPanel();
	p6.setLayout(new GridBagLayout());
	p2.add(p6);

	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=1;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;

	ImageIcon startB=new ImageIcon(cl.getResource("hachidori_action2.png"));
	JButton kaishi_button=new JButton(startB);
	kaishi_button.setActionCommand("KAISHI");
	kaishi_button.addActionListener(this);
	p6.add(kaishi_button);

	gbc.gridx=0;
	gbc.gridy=1;
	gbc.weightx=1;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;

	JButton check_button=new JButton("バージョンチェック");
	check_button.setActionCommand("CHECK");
	check_button.addActionListener(this);
	p6.add(check_button,gbc);

	//////////////////////////////////////////////////////
	// プログレス ////////////////////////////////////////
	//////////////////////////////////////////////////////

	Container p8=new JPanel();
	gbc.gridx=0;
	gbc.gridy=5;
	gbc.weightx=1;
	gbc.weighty=1;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=GridBagConstraints.REMAINDER;
	p8.setLayout(new FlowLayout());
	getContentPane().add(p8,gbc);

	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=1;
	gbc.weighty=0;
	gbc.gridwidth=1;
	gbc.gridheight=1;

	prl=new JLabel("進捗状況を表示します");

	gbc.gridx=0;
	gbc.gridy=0;
	gbc.weightx=1;
	gbc.weighty=0;
	gbc.gridwidth=GridBagConstraints.REMAINDER;
	gbc.gridheight=1;
	// The range is 1 to 100, and the bar starts full; setProg moves it later.
	pb=new JProgressBar(1,100);
	pb.setValue(100);
	pb.setStringPainted(true);
	p8.add(pb);


	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	this.setTitle(title);

	// The window is shown before config and the scanner exist, so events fired before the
	// constructor returns would find them unset.
	setSize(420,460);
	setVisible(true);

	/////////////////////////////////////////////////
	// configの初期化

	config=new OmatomekunConfig();
	config.init();

	//////////////////////////////////////////////////////////
	// 画像ファイルサーバーの初期化！！

	fs=new ImgFileNameServer();
	fs.ImgFileNameServer(config);

  }

  //////////////////////////////////////////////////////////
  // 文字列をstatus lineに変更
  //////////////////////////////////////////////////////////

  public void setString(String str){

	// substring(0,50) throws for text shorter than 50 characters, and the catch then shows the
	// whole text. For example, a 30-character message is shown in full, while an 80-character one
	// is cut to its first 50 characters.
	try{
	  label2.setText(str.substring(0,50));
	}catch(Exception e){
	  label2.setText(str);
	}
  }

  //////////////////////////////////////////////////////////
  // プログレスの変更
  //////////////////////////////////////////////////////////

  public void setProg(int prog){
	// JProgressBar's default model clamps values, so anything outside 1 to 100 is shown as the
	// nearest bound.
	pb.setValue( prog );
  }

  //////////////////////////////////////////////////////////////
  // 以下、アクションリスナー
  //////////////////////////////////////////////////////////////

  public void actionPerformed(ActionEvent e) {

	// Every command is logged and echoed in label before branching, so later branches that set
	// label overwrite this text.
	System.out.println(e.getActionCommand());
	label.setText("直前のコマンド："+e.getActionCommand());

	/////////////////////////////////////////////////////////////////
	// GIF/BMP/PNG/JPGの切り替え

	if( (e.getActionCommand()=="GIF"||
		 e.getActionCommand()=="BMP"||
		 e.getActionCommand()=="PNG"||
		 e.getActionCommand()=="JPG") && srcDir!=null ){

	  // ボタンを状態に応じて変更

	  config.setSrcDir(srcDir);

	  // gif状態の変更

	  if(gif.isSelected()==true){
		// All four toggles are re-read, not just the one clicked, so config always matches every
		// button after a rescan.
		config.setGif(1);
	  }else{
		config.setGif(0);
	  }

	  // png状態の変更

	  if(png.isSelected()==true){
		config.setPng(1);
	  }else{
		config.setPng(0);
	  }

	  // jpg状態の変更

	  if(jpg.isSelected()==true){
		config.setJpeg(1);
	  }else{
		config.setJpeg(0);
	  }

	  // bmp状態の変更

	  if(bmp.isSelected()==true){
		config.setBmp(1);
	  }else{
		config.setBmp(0);
	  }

	  // 新しい条件で画像を検索しなおす

	  NOF=fs.ImgFileNameServer(config);
	  label2.setText(NOF+"個の画像を補足");

	  fs.resetConfig(this.config);
	}

	////////////////////////////////////////////////////////////////////
	//フォルダ選択

	if( e.getActionCommand()=="openFolder" ){

	  // The chooser accepts directories only; if it is cancelled, getSelectedFile is null and the
	  // method returns before any state changes.
	  JFileChooser fc=new JFileChooser();
	  fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	  fc.showOpenDialog(null);
	  File f=fc.getSelectedFile();
	  if(f==null) return;
	  // The trailing separator lets later code build file paths by appending a file name directly.
	  srcDir=f.getAbsolutePath()+File.separator;
	  config.setSrcDir(srcDir);

	  // gif状態の変更

	  if(gif.isSelected()==true){
		config.setGif(1);
	  }else{
		config.setGif(0);
	  }

	  // png状態の変更

	  if(png.isSelected()==true){
		config.setPng(1);
	  }else{
		config.setPng(0);
	  }

	  // jpg状態の変更

	  if(jpg.isSelected()==true){
		config.setJpeg(1);
	  }else{
		config.setJpeg(0);
	  }

	  // bmp状態の変更

	  if(bmp.isSelected()==true){
		config.setBmp(1);
	  }else{
		config.setBmp(0);
	  }

	  // 新しい条件で画像を検索してみる

	  NOF=fs.ImgFileNameServer(config);
	  label.setText(srcDir);
	  label2.setText(NOF+"個の画像を補足");

	  // 以前の画像が選ばれているかも...

	  config.setSentaku( 0 );

	  // 当然画像も読みなおし

	  fs.resetConfig(config);

	  // Returning here skips the remaining command checks, which cannot match "openFolder" anyway.
	  return;

	}

	////////////////////////////////////////////////////////////////////
	//バージョンチェック

	if(e.getActionCommand()=="CHECK"){
	  // A new checker is made on each click and given the numeric version field along with this
	  // frame.
	  cn=new CheckNew(version);
	  String url="http://update-host.example/omatomekun/koushin.txt";
	  cn.versionCheck(url,this);
	}

	// All four labels close whatever dialog kakunin currently holds; each dialog method overwrites
	// kakunin, so only the most recently opened dialog is disposed.
	if(e.getActionCommand()=="cancel" ||
	   e.getActionCommand()=="ok" ||
	   e.getActionCommand()=="OK" ||
	   e.getActionCommand()=="CANCEL" ){
	  kakunin.dispose();

	  ///////////////////////////////////////////////
	  // ダイアログのdownload
	}else if( e.getActionCommand()=="download" ){

	  // Guards against starting a second download thread after one has already begun.
	  if(downed==true){
		kakunin.dispose();
		return;
	  }

	  kakunin.dispose();
	  // The AWT save dialog is modal, so the code after setVisible runs only once the user has
	  // chosen; getFile is null if the user cancelled.
	  FileDialog fd=new FileDialog(this,"保存先を選択してください.",FileDialog.SAVE);
	  fd.setFile("omatome.zip");
	  fd.setVisible(true);
	  if(fd.getFile()==null) return;

	  label.setText("ダウンロード中");
	  // The target path is the chosen directory plus file name; the download runs on the worker
	  // thread so that the window stays responsive.
	  HeavyThread ht=new HeavyThread( downURL, fd.getDirectory()+fd.getFile(), this );
	  ht.start();

	  downed=true;
	  fd.dispose();
	  return;
	}

	///////////////////////////////////////////////
	// 縦横比を維持する

	else if( e.getActionCommand()=="TATEYOKO" && tateyoko.isSelected()==true ){
	  label.setText("縦横比を維持しながら合成すると少し時間がかかります.");
	  this.setString("↓横のサイズを長めに設定すると綺麗まとめられます.");
	}

	///////////////////////////////////////////////
	// 隙間を埋める

	else if( e.getActionCommand()=="SUKIMA" && sukima.isSelected()==true ){
	  this.setString("次の画像で隙間をうめます.人物画像等には不向きです.");
	}

	///////////////////////////////////////////////
	//画像選択

	else if( e.getActionCommand()=="selectPict" ){

	  // まだディレクトリが選ばれていなければ

	  if( config.getSrcDir() == "" ){
		this.errorDlg("先にディレクトリを選択してください！");
		return;
	  }

	  this.setString("画像選択モードに移行します！");

	  // The selector receives the shared config and scanner, so the images it selects affect the
	  // next merge.
	  new SelectImageGUI(config, fs,this);

	}


	// 回っちゃえ！

	if( e.getActionCommand()=="KAISHI" ){
	  label.setText("合成中：出力先");
	  // henkan returns soon after starting the worker thread, so the merge may still be running
	  // after this branch ends.
	  this.henkan();
	  return;
	}

  }


  //////////////////////////////////////////////////////////////
  // ダイアログ処理
  //////////////////////////////////////////////////////////////

  public void downloadDialg(String newURL){

	// AWT Button uses its label as its action command, so "download" and "cancel" reach the
	// matching branches of actionPerformed. The Dialog(Frame,String) constructor makes a modeless
	// dialog, so setVisible returns at once and downURL is stored before a click can use it.
	kakunin=new Dialog(this,"新しいバージョンがあります");
	kakunin.setLayout(new GridLayout(1,2));

	Button downB=new Button("download");
	kakunin.add(downB);
	downB.addActionListener(this);
	Button cancelB=new Button("cancel");
	kakunin.add(cancelB);
	cancelB.addActionListener(this);

	kakunin.setSize(400,200);

	downB.addActionListener(this);
	cancelB.addActionListener(this);

	kakunin.setVisible(true);
	downURL=newURL;

	return;

  }

  //////////////////////////////////////////////////////////////
  //notDownload

  public void notdownloadDialg(String newURL){

	// Its "ok" button routes to the close branch of actionPerformed.
	kakunin=new Dialog(this,"最新のバージョンです");
	kakunin.setLayout(new GridLayout(2,1));
	kakunin.add(new Label("最新のバージョンです"));
	Button downB=new Button("ok");
	kakunin.add(downB);
	downB.addActionListener(this);

	kakunin.setSize(400 , 200);
	downB.addActionListener(this);

	kakunin.setVisible(true);
	return;

  }

  //////////////////////////////////////////////////////////////
  // エラーダイアログ処理
  //////////////////////////////////////////////////////////////

  public void errorDlg(String ed){

	// The message is placed in a TextArea so that long text, such as an appended exception, can be
	// read in full; "OK" closes the dialog through actionPerformed.
	kakunin=new Dialog(this,"エラー発生！");
	kakunin.setLayout(new GridLayout(2,1));
	TextArea ta=new TextArea(ed);
	kakunin.add(ta);

	Button downB=new Button("OK");
	kakunin.add(downB);
	downB.addActionListener(this);

	kakunin.setSize(400,600);
	kakunin.setVisible(true);

	return;

  }

  //////////////////////////////////////////////////////////////
  // 以下、各種処理
  //////////////////////////////////////////////////////////////

  private void henkan(){

	//////////////////////////////////////////
	// 設定パネルのパラメタをconfigに記録 /////

	config.setSrcDir(srcDir);

	// 横・縦・の情報を反映

	try{
	  // Each size must be above 1, and the row count above 0, or a default is used. For example,
	  // tate "0" or "1" gives 240 and lines "0" gives 5, while any non-numeric text throws
	  // NumberFormatException, shows the error dialog, and returns before any file is asked for.
	  if( Integer.valueOf(tate.getText()).intValue()>1 )config.setTate(Integer.valueOf(tate.getText()).intValue());
	  else config.setTate(240);

	  if( Integer.valueOf(yoko.getText()).intValue()>1 )config.setYoko(Integer.valueOf(yoko.getText()).intValue());
	  else config.setYoko(320);

	  if( Integer.valueOf(lines.getText()).intValue()>0 )config.setLines(Integer.valueOf(lines.getText()).intValue());
	  else config.setLines(5);
	}catch(NumberFormatException nfe){
	  this.errorDlg("サイズには数字を入力してください。\n"+nfe);
	  return;
	}

	// 画像の種類を反映

	if(gif.isSelected()==true){
	  // The type flags are copied again here so that the merge uses the current button states even
	  // if no rescan happened after the last toggle.
	  config.setGif(1);
	}else{
	  config.setGif(0);
	}

	if(png.isSelected()==true){
	  config.setPng(1);
	}else{
	  config.setPng(0);
	}

	if(jpg.isSelected()==true){
	  config.setJpeg(1);
	}else{
	  config.setJpeg(0);
	}

	if(bmp.isSelected()==true){
	  config.setBmp(1);
	}else{
	  config.setBmp(0);
	}

	// 画像の種類が一つも選ばれていなければ中止

	if( jpg.isSelected()==false && png.isSelected()==false && gif.isSelected()==false && bmp.isSelected()==false ) return;

	//////////////////////////////
	// その他オプションの処理 ///////

	config.setLogo(0);

	if( fname.isSelected()==true ){
	  config.setName(1);
	}else{
	  config.setName(0);
	}

	if( sukima.isSelected()==true ){
	  config.setSukima(1);
	}else{
	  config.setSukima(0);
	}

	// The combo text is stored verbatim as the output format.
	config.setOutFormat(output.getSelectedItem().toString() );
	System.out.println(output.getSelectedItem().toString() );

	if( tateyoko.isSelected()==true ){
	  config.setTateYoko(1);
	}else{
	  config.setTateYoko(0);
	}

	//////////////////////////////
	// 保存先を選択 ///////

	FileDialog fd=new FileDialog(this,"保存先選択",FileDialog.SAVE);

	// The suggested name only pre-fills the dialog; the extension is checked again after the user
	// answers.
	if(output.getSelectedItem().toString()=="PNG出力(無圧縮)") fd.setFile("omatomego.png");
	else fd.setFile("omatomego.jpg");

	fd.setVisible(true);
	if(fd.getFile()==null) return;

	// ファイル名の訂正

	String file=fd.getFile();
	System.out.println( file );

	try{

	  // A name counts as having an extension if its 4th- or 5th-last character is '.'. For
	  // example, "a.jpg" and "a.jpeg" are kept as they are, while "result" becomes "result.jpg". A
	  // name shorter than 5 characters, such as "out", makes charAt throw, and the catch appends
	  // ".jpg" or ".png" instead.
	  if( file.charAt( file.length()-4)!='.' && file.charAt( file.length()-5)!='.' ){

		file += ".";

		if(output.getSelectedItem().toString()=="PNG出力(無圧縮)") file+="png";
		else file+="jpg";

	  }

	}catch(Exception exp){

	  if(output.getSelectedItem().toString()=="PNG出力(無圧縮)") file+=".png";
	  else file+=".jpg";

	}

	// The full output path is the chosen directory plus the corrected name.
	config.setOutFile( fd.getDirectory()+file );
	label.setText( "合成中：出力先"+fd.getDirectory()+file );

	// 本処理へ..

	Omatomekun omatomekun=new Omatomekun();
	// The job is handed config and fs before the thread starts; the thread then calls omatomechu
	// with this frame as owner.
	omatomekun.Omatomekun(config,fs);
	new HeavyThread( omatomekun , this).start();

	// This label update runs right after the thread starts, not after the merge finishes.
	label.setText("出力先"+fd.getDirectory()+file);
  }

  ///////////////////////////////////////////////////
  // スレッド処理！！
  ///////////////////////////////////////////////////

  static class HeavyThread extends Thread{

	/**
	 * One thread class serves two jobs, chosen by the constructor used: a merge job, or a download
	 * from url to saveFile.
	 */
	Omatomekun job;
	OmatomekunGUI owner;
	String url="";
	String saveFile="";

	HeavyThread(Omatomekun job,OmatomekunGUI owner){
	  this.job = job;
	  this.owner=owner;
	}

	HeavyThread(String url, String saveFile,OmatomekunGUI owner){

	  this.owner=owner;
	  this.url=url;
	  this.saveFile=saveFile;
	}

	public void run(){

	  // URLが指定されていればダウンロード、なければ合成処理

	  if( this.url!=""){
		System.out.println("hoge");

		// The DownLoader calls run in this order: size query, save target, then download.
		DownLoader dl=new DownLoader(this.url,this.owner);
		dl.getFileSize();
		dl.setSavefile( this.saveFile );
		dl.download();

	  }else{
		job.omatomechu(this.owner);
	  }

	  SwingUtilities.invokeLater(new Runnable(){
		  public void run(){
		  }
		});
	}
  }

  ///////////////////////////////////////////////////////////////

  public static void main(String args[]){

	// Constructing the frame builds and shows the window and initializes config and the scanner;
	// after main returns, the program keeps running because the window is still open.
	new OmatomekunGUI();

  }

}

/*
 * A Swing window lets the user move image file names from a left list of every file into a right
 * list that keeps the chosen order, then hands that order to the shared ImgFileNameServer. The
 * constructor builds both lists from the server's file count, shows the window and then a notice
 * dialog. One actionPerformed serves every button and dispatches on its label. The handlers share
 * listSel, list2Sel and NOS and must keep them consistent, and the renderer reads listSel to grey
 * out files that are already chosen.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;

//画像ファイル選択用GUI
public class SelectImageGUI extends JFrame implements ActionListener                                               {
  
  Dialog alert;
  static Label nedanLabel;
  JList list;
  JList list2;
  /**
   * Per file index, 1 once the file has been moved to the right list and 0 otherwise.
   */
  int [] listSel;
  /**
   * Slot i of the right list holds the file index at chosen position i, or -1; chosen entries are
   * kept packed at the front.
   */
  int [] list2Sel;
  /**
   * Count of chosen files, which is also the next free slot in list2Sel because the entries stay
   * packed.
   */
  int NOS;
  /**
   * Image drawn by paint; it is set only by the preview button.
   */
  Image img;
  static ImgFileNameServer fs;
  String [] listData;
  String [] listDataSelected;
  static OmatomekunGUI om;
  static OmatomekunConfig cn;
  
  public static void main(String[] args){}

  SelectImageGUI(OmatomekunConfig c, ImgFileNameServer f, OmatomekunGUI g){

    // These fields are static, so each new window overwrites the references shared with any
    // earlier one.
    fs=f;
    om=g;
    cn=c;
    JPanel p;

    //ウィンドウのタイトル設定
    setTitle("画像ファイルを選択します。");
    
    //ウィンドウのサイズ変更
    setSize(640,550);
    
    NOS=0;

    p = new JPanel();
  
    System.out.println("[f.getFileNameArray().length]"+f.getFileNameArray().length+"");    


    // All four arrays get the same length, so one index walks all of them in step.
    listData = new String [f.getNumberOfImgFiles(0)];

    for (int i=0;f.getNumberOfImgFiles(0)>i;i++){
      listData[i] = f.getImgFileOnlyName(i);
    }            

    //selection
    listSel=new int[f.getNumberOfImgFiles(0)];
    for (int i=0;f.getNumberOfImgFiles(0)>i;i++){
      listSel[i]=0;
    }           

    listDataSelected = new String [f.getNumberOfImgFiles(0)];
    for (int i=0;f.getNumberOfImgFiles(0)>i;i++){
      // Every right-list row starts as placeholder text until "→" or "←" rebuilds the rows.
      listDataSelected[i] = "選択済みファイルリスト";
    }         
    
    list2Sel=new int[f.getNumberOfImgFiles(0)];
    for (int i=0;f.getNumberOfImgFiles(0)>i;i++){
      list2Sel[i]=-1;
    }

    //JListの作成
    list = new JList();

    list.setListData(listData);
    list.setCellRenderer(new MyCellRenderer());
    list2 = new JList();

    //とりあえず全部表示
    list2.setListData(listDataSelected);
    JScrollPane spane=new JScrollPane();    
    spane.getViewport().setView(list);
    JScrollPane spane2=new JScrollPane();
    spane2.getViewport().setView(list2);
    
    //パネルのレイアウトをBorderLayoutに設定
    BorderLayout bl = new BorderLayout();
    p.setLayout(bl);
    
    //余白量変更
    bl.setHgap(2);
    bl.setVgap(5);
    
    //JPanel1
    
    JPanel p1 = new JPanel();
    // Handlers go by button label, not variable name: forwardButton shows "←" and backButton shows
    // "→".
    p1.setLayout(new GridLayout(3,1));
    Button forwardButton= new Button("←");
    Button cancelButton= new Button("ー");
    Button backButton= new Button("→");
    p1.add(backButton);
    p1.add(cancelButton);
    p1.add(forwardButton);
    
//JPanel2 List1/Button/List2
    spane.setPreferredSize(new Dimension(250, 240));//画面上のサイズを指定しなおす
    spane2.setPreferredSize(new Dimension(250, 240));
    
    JPanel p2 = new JPanel();
    p2.add(spane);
    p2.add(p1);
    p2.add(spane2);
    p.add(p2, BorderLayout.PAGE_START);
    
//JPanel3
//ここでボタンを3つ作っておく
    JPanel p3 = new JPanel();
    Button okButton= new Button("ok");
    Button cancelButton2= new Button("cancel");
    Button showButton= new Button("今選択している画像を見る");
    
    p3.add(showButton);
    p3.add(okButton);
    p3.add(cancelButton2);

    //pにp3を貼り付け
    p.add(p3,BorderLayout.PAGE_END);
    
    getContentPane().add(p);

    setVisible(true);

    //ActionListenerを登録
    //バックボタン
    backButton.addActionListener(this);

    forwardButton.addActionListener(this);

    //プレビューボタン
    showButton.addActionListener(this);

    //キャンセル、ok
    cancelButton2.addActionListener(this);
    okButton.addActionListener(this);
    
    //listに今回の分を設定
    list.setListData(listData);
    list2.setListData(listDataSelected);
    
    //注意ダイアログを表示
    waring();


  }


	
  public void actionPerformed(ActionEvent e) {

    // An AWT Button's action command defaults to its label, so each branch matches one button's
    // text.
    if(e.getActionCommand()=="今選択している画像を見る"){
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      // Preview loads the file at the left list's selected index; repaint then triggers paint to
      // draw it.
      img = toolkit.getImage(fs.getImgFileName(list.getSelectedIndex()));
      repaint();
    }

    for(int i=0;listSel.length>i; i++){
      System.out.println("list2Sel["+i+"]"+","+list2Sel[i]+",,"+"listSel["+i+"]"+","+listSel[i]+"");
    }
    //選択されたファイルを選択したファイルリストに移動
    if(e.getActionCommand()=="→"){
      // Only files not yet chosen are appended at slot NOS, and the server gets the 1-based
      // position NOS+1, so a file cannot appear twice. From empty, choosing files 2 and 5 gives
      // list2Sel [2,5,-1,…], NOS 2, and server positions 1 and 2.
      for(int i=0;list.getSelectedIndices().length>i; i++){
        if(listSel[list.getSelectedIndices()[i]]==0){
          listSel[list.getSelectedIndices()[i]]=1;
          list2Sel[NOS]=list.getSelectedIndices()[i];
          fs.setImgFileSelect(list.getSelectedIndices()[i],NOS+1);
          NOS++;
        }
      }
      // Rebuilds the right list's text: a filled slot shows the file name and a -1 slot shows an
      // empty string.
      for(int i=0;listSel.length>i; i++){
        if(list2Sel[i]!=-1){
          listDataSelected[i]=listData[list2Sel[i]];
        }else{
          listDataSelected[i]="";
        }
      }
      //選択されて（選択の中には登録済み（liatSel]==1の物を含む）
      //　　　リストから選択され、テクスト化されて（liatSel]==0の物も同様）
      //リストにセットする　空白も入っている


      //リストのrefresh
      list.setListData(listData);
      list2.setListData(listDataSelected);
    }

    if(e.getActionCommand()=="←"){
      // Empty rows hold -1 and fail the >=0 test, so selecting them does nothing.
      for(int i=0;list2.getSelectedIndices().length>i; i++){
        if((list2Sel[list2.getSelectedIndices()[i]]>=0)&&
          (listSel[list2Sel[list2.getSelectedIndices()[i]]]==1)){
          listSel[list2Sel[list2.getSelectedIndices()[i]]]=0;
          //NOS用
          fs.setImgUnFileSelect(list2Sel[list2.getSelectedIndices()[i]]);
          //取り消したい選択肢を-1にしておく
          list2Sel[list2.getSelectedIndices()[i]]=-1;
          NOS--;
        }
      }
      
      // Compaction: temp counts the -1 entries seen so far, and each entry moves left by temp.
      // [2,-1,5,-1] becomes 2 at 0, -1 at 1 (temp 1), 5 at 1, -1 at 2 (temp 2).
      int temp=0;
      //-1が末尾に来るように詰める
      for(int i=0;i<list2Sel.length;i++){
        list2Sel[i-temp]=list2Sel[i];
        if(list2Sel[i]==-1){
          temp++;
        }
      }
      // Shifting leaves stale copies in the last temp slots, so they are reset; the example ends
      // as [2,5,-1,-1].
      for(int i=0; i<temp; i++){
        list2Sel[list2Sel.length-temp+i]=-1;
      }
      //テクスト化
      for(int i=0;listSel.length>i; i++){
        if(list2Sel[i]!=-1){
          listDataSelected[i]=listData[list2Sel[i]];
        }else{
          listDataSelected[i]="";
        }
      }

      //リストのrefresh～
      list.setListData(listData);
      list2.setListData(listDataSelected);
    }

    if(e.getActionCommand()=="ok"){
      //フォルダ選択済を全て無視
      for(int i=0;listSel.length>i; i++){
        fs.setImgUnFileSelect(i);
      }
      //list2の選択を代入
      //dummy
          if(list2Sel.length>0 && list2Sel[0]>-1) fs.setImgFileSelect(list2Sel[0],1);
      for(int i=0;list2Sel.length>i; i++){
        if(list2Sel[i]>-1){
          // Position is i+1, so the first right-list row becomes position 1.
          fs.setImgFileSelect(list2Sel[i],i+1);
          System.out.println(list2Sel[i]+","+i+"＼br");
        }
      }
      // Config flag 1 records that a chosen subset is in use.
      om.setString(fs.getSelectedImgFileNumber()+"個の画像を選択しました。");
      cn.setSentaku(1);
      dispose();
    }
    
    if(e.getActionCommand()=="cancel"){
      //フォルダ選択済を全て無視
      for(int i=0;listSel.length>i; i++){
        // Cancel drops every selection and sets the flag to 0, which the message describes as
        // combining every image in the folder.
        fs.setImgUnFileSelect(i);
      }
      om.setString("フォルダの全ての画像を合成します。");
      cn.setSentaku(0);
      dispose();
    }

    // This button sits in the notice dialog, which shares this listener.
    if(e.getActionCommand()=="了解"){
      list.setListData(listData);
      list2.setListData(listDataSelected);
      alert.dispose();
    }

    if(e.getActionCommand()=="ー"){
      // Setting the same data again only makes both lists redraw.
      list.setListData(listData);
      list2.setListData(listDataSelected);
    }
      
  }

  public void valueChanged(ListSelectionEvent lse) {
  }

  private void waring(){    
      // The dialog's button registers this window as its listener, which is why actionPerformed
      // handles "了解".
      alert = new Dialog(this, "注意して下さい。>> ファイルを選択してください。");
      alert.setLayout(new GridLayout(5,1));
      alert.add(new Label("ファイルを選択後OKボタンを押して下さい。"));
      alert.add(new Label("今のところプレビューはbmp未対応です。"));
      alert.add(new Label("リストの一部が見えなくなった場合は「ー」ボタンを押してください。"));
      alert.add(new Label("それでも駄目なときはcancelを押して一度戻ってください。"));
      Button ryokaiButton = new Button("了解");
      alert.add(ryokaiButton);
      ryokaiButton.addActionListener(this);
      alert.setSize(300,150);
      alert.setLocation(200, 400);
      alert.setVisible(true);
  }

  //listに選択された時、色が変わるようにするListCellRenderer
  class MyCellRenderer implements ListCellRenderer{
    /**
     * A new label is built for every cell. Only the left list uses this renderer, so i is a file
     * index into listSel. Selected rows are bold red on cyan, and unselected rows that are already
     * chosen are grey on white.
     */
    public Component getListCellRendererComponent(JList list,Object o,int i,boolean isSelected,boolean cellHasFocus){
      JComponent comp = new JLabel((String)o);
      comp.setOpaque(true);

      //選択されたもの
      if(isSelected == true){

        comp.setFont(new Font("Serif", Font.BOLD, 12));
        //選択された時の配色
        comp.setBackground(Color.cyan);
        comp.setForeground(Color.red);
      }else{
        ///選択されていない時の配色
        //listの色を取得する
        comp.setFont(new Font("Serif", Font.PLAIN, 12));
        comp.setBackground(list.getBackground());
        comp.setForeground(list.getForeground());

        //未選択、且つ、選択済み
        if(listSel[i]==1){
          comp.setFont(new Font("Serif", Font.PLAIN, 12));
          comp.setBackground(Color.white);
          comp.setForeground(Color.gray);
        }
      }
      
      return comp;
    }
  }

  public void paint(Graphics g){
    super.paint(g);
    // Clears a fixed 320×240 area at (180,280), then draws img scaled to that size over a white
    // background.
    g.clearRect(180, 280, 320, 240);
    g.drawImage(img, 180, 280, 320, 240, Color.white, this);
  }

}

/*
 * Tiles a set of image files into one sheet: each file is decoded, scaled to a fixed tile size,
 * copied pixel by pixel into a master canvas at a moving cursor, optionally given a 12-row footer
 * strip from Logo, and written to disk. One of the Omatomekun(...) initialisers must run first,
 * since it fills the static fields that shukusyo and both omatomechu variants read: config, fs,
 * tile size, image count and tiles per row. The GUI variant reads JPEG, hand-parsed BMP and
 * Toolkit-decoded files, and supports a letterbox mode that packs narrow tiles and wraps rows by
 * space. It then crops the canvas and reports collected problems through errorMessage. All state
 * is static, so one assembly at a time can use it.
 */
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;


public class Omatomekun{
	/**
	 * Tiles per row; it is the divisor in the row count and the grid-mode row break, so it must be
	 * at least 1.
	 */
	static int numberOfLines;
	static int numberOfImg;
	/**
	 * Index 0 is the tile width and index 1 the tile height, as every BufferedImage constructor
	 * here uses them.
	 */
	static int[] pixsOfEachImg = new int[2];
	/**
	 * Set by shukusyo(src, selfile) to the unused columns at the right of a letterboxed tile.
	 * omatomechu copies only pixsOfEachImg[0]-offset columns and advances by that much, so it must
	 * be read before the next shukusyo call.
	 */
	static int offset;
	static ImgFileNameServer fs;
	static OmatomekunConfig config;
	/**
	 * Collects per-file error text; the GUI omatomechu resets it to "" and shows it in a dialog at
	 * the end.
	 */
	static String errorMessage;

	/**
	 * Creates a fresh ImgFileNameServer, takes the image count from its ImgFileNameServer(config)
	 * call, copies the layout values from config and returns the count.
	 */
	public static int Omatomekun(OmatomekunConfig config){
		Omatomekun.config = config;
		fs = new ImgFileNameServer();
		numberOfImg = fs.ImgFileNameServer(config);
		numberOfLines = config.getLines();
		pixsOfEachImg[0] = config.getYoko();
		pixsOfEachImg[1] = config.getTate();
		return numberOfImg;
	}

	/**
	 * Same setup, but reuses the caller's name server and takes the count from
	 * getNumberOfSelImgFiles(0).
	 */
	public static int Omatomekun(OmatomekunConfig config,ImgFileNameServer fs){
		Omatomekun.config = config;
		Omatomekun.fs = fs;
		numberOfImg = fs.getNumberOfSelImgFiles(0);
		numberOfLines = config.getLines();
		pixsOfEachImg[0] = config.getYoko();
		pixsOfEachImg[1] = config.getTate();
		return numberOfImg;
	}
	
	public static void putNumberOfLines(int lines){
		numberOfLines = lines;
	}

	public static void putNumberOfImg(int img){
		numberOfImg = img;
	}

	/**
	 * Copies the first two entries, so temp needs a length of at least 2.
	 */
	public static void putPixsOfEachImg(int[] temp){
		pixsOfEachImg[0] = temp[0];
		pixsOfEachImg[1] = temp[1];
	}
	
	/**
	 * Stretches src to exactly the tile size, ignoring aspect ratio; e.g. 800x600 into 200x100
	 * uses ratios 0.25 and about 0.167. Any exception, including a null src, yields a blank black
	 * tile instead.
	 */
	public static BufferedImage shukusyo(BufferedImage src){
		BufferedImage shukusyoImg;
		try{
			// A src of custom type makes getType() return 0, which this constructor rejects; the
			// catch then supplies the blank tile.
			shukusyoImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], src.getType());
			double xRatio = (double)pixsOfEachImg[0] / (double)src.getWidth();
			double yRatio = (double)pixsOfEachImg[1] / (double)src.getHeight();
			AffineTransform a = AffineTransform.getScaleInstance(xRatio, yRatio);
			AffineTransformOp scale = new AffineTransformOp(a,null);
			scale.filter(src,shukusyoImg);

		}catch(Exception e){
			System.out.println("扱えない形式のファイルを検出しました。ファイル形式をお確かめ下さい。");
			System.out.println("このファイルのロックされているか、破損していることが考えられます。\nこのスキップして合成します。");
			errorMessage += "エラー詳細:"+src+"\n";

			shukusyoImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);

		}
		return shukusyoImg;
	}

	/**
	 * Scales src into a tile, letterboxing it on gray when the two scale ratios differ by more
	 * than 10% and the config mode allows it, otherwise stretching. It sets offset for the caller
	 * and can stamp the file name in the bottom-left corner.
	 */
	public static BufferedImage shukusyo(BufferedImage src, String selfile){
		BufferedImage shukusyoImg;
		try{
			shukusyoImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], src.getType());
			double xRatio = (double)pixsOfEachImg[0] / (double)src.getWidth();
			double yRatio = (double)pixsOfEachImg[1] / (double)src.getHeight();

			int border;
			// Example: a 400x300 source into a 100x100 tile gives ratios 0.25 and 0.333, a
			// quotient of 0.75, so the border path is taken.
			if( (xRatio / yRatio) > 1.1 || (xRatio / yRatio) < 0.9){
				border = 1;
			}else{
				border = 0;
			}
			// Letterboxing only happens when getTateYoko() is non-zero, the same mode in which
			// omatomechu wraps rows by space.
			if(config.getTateYoko() == 0) border = 0;

			offset = 0;
			if(border!=0){
				// The gray fill shows through wherever the scaled image does not cover the tile.
				Graphics g = shukusyoImg.createGraphics();
				g.setColor(java.awt.Color.gray);
				g.fillRect(0,0,pixsOfEachImg[0],pixsOfEachImg[1]);
				g.drawImage(shukusyoImg,0,0,null);

				// Height is the limiting side here, so the image is scaled by yRatio and placed at
				// the left. Example: 200x400 into 100x100 gives yRatio 0.25, resizedWidth 50+1=51
				// and offset 49.
				if(xRatio > yRatio){
					int resizedWidth = (int)(src.getWidth() * yRatio)+1;
					BufferedImage dummyImg = new BufferedImage(resizedWidth, pixsOfEachImg[1], src.getType());
					AffineTransform a = AffineTransform.getScaleInstance(yRatio, yRatio);
					AffineTransformOp scale = new AffineTransformOp(a,AffineTransformOp.TYPE_BILINEAR);
					scale.filter(src,dummyImg);

					offset = pixsOfEachImg[0] - dummyImg.getWidth();
					if(offset>pixsOfEachImg[0]) offset = pixsOfEachImg[0]-1;
					int dummyYoko, dummyTate;
					for(dummyYoko=0;dummyYoko<dummyImg.getWidth();dummyYoko++){
						for(dummyTate=0;dummyTate<dummyImg.getHeight();dummyTate++){
							shukusyoImg.setRGB(dummyYoko, dummyTate, dummyImg.getRGB(dummyYoko,dummyTate));
						}
					}
				}

				// Width is the limiting side, so the image is scaled by xRatio and centred
				// vertically while offset stays 0. Example: 400x200 into 100x100 gives a
				// resizedHeight of 50 and an offsetH of 25.
				if(yRatio>xRatio){
					int resizedHeight = (int)(src.getHeight() * xRatio);
					BufferedImage dummyImg = new BufferedImage(pixsOfEachImg[0], resizedHeight, src.getType());
					AffineTransform a = AffineTransform.getScaleInstance(xRatio, xRatio);
					AffineTransformOp scale = new AffineTransformOp(a,AffineTransformOp.TYPE_BILINEAR);
					scale.filter(src,dummyImg);

					int dummyYoko, dummyTate, offsetH;
					offsetH = (int)((pixsOfEachImg[1] - resizedHeight) * 0.5);

					for(dummyYoko=0;dummyYoko<dummyImg.getWidth();dummyYoko++){
						for(dummyTate=0;dummyTate<dummyImg.getHeight();dummyTate++){
							shukusyoImg.setRGB(dummyYoko, (dummyTate+offsetH), dummyImg.getRGB(dummyYoko,dummyTate));
						}
					}
				}
			}else{
				// Ratios are within 10%, or the mode is off, so the image is stretched to the full
				// tile with no offset.
				offset = 0;
				AffineTransform a = AffineTransform.getScaleInstance(xRatio, yRatio);
				AffineTransformOp scale = new AffineTransformOp(a, AffineTransformOp.TYPE_BILINEAR);
				scale.filter(src,shukusyoImg);
			}


        	// Draws the last path segment four times in black, shifted by one pixel diagonally
        	// each way, to form an outline, then once in white on top. The baseline sits 5 pixels
        	// above the tile bottom.
        	if(config.getName() == 1){
				// a path starting with a drive letter and a backslash is split on backslashes
				final Pattern p;
				// charAt(1) and charAt(2) need a name at least 3 characters long; a shorter name
				// throws, and the outer catch returns a blank tile.
				if(selfile.charAt(1)==':' && selfile.charAt(2)=='\\'){
					// The character after the drive is doubled, so a backslash becomes an escaped regex
					// literal that matches one backslash.
					p = Pattern.compile(new String(new StringBuffer(selfile.substring(2,3)).append(selfile.substring(2,3))));
	  			}else{
	  				p = Pattern.compile("[/]");
	  			}
				final String[] item = p.split(selfile);

				// Example: splitting C:\pics\a.jpg on the backslash leaves a.jpg as the last item.
				String nameStr = item[item.length-1];
				Graphics2D g1 = shukusyoImg.createGraphics();
				int strPadding = 5;
				int strBorder = 1;
				g1.setColor(java.awt.Color.black);
				g1.drawString(nameStr, strPadding+strBorder, pixsOfEachImg[1]-strPadding+strBorder);
				g1.drawString(nameStr, strPadding-strBorder, pixsOfEachImg[1]-strPadding+strBorder);
				g1.drawString(nameStr, strPadding+strBorder, pixsOfEachImg[1]-strPadding-strBorder);
				g1.drawString(nameStr, strPadding-strBorder, pixsOfEachImg[1]-strPadding-strBorder);
				g1.setColor(java.awt.Color.white);
				g1.drawString(nameStr, strPadding, pixsOfEachImg[1]-strPadding);
        		g1.drawImage(shukusyoImg,0,0,null);
			}


		}catch(Exception e){
			System.out.println("扱えない形式のファイルを検出しました。ファイル形式をお確かめ下さい。");
			System.out.println("エラー詳細:"+src+"\n");
			System.out.println("このファイルのロックされているか、破損していることが考えられます。\nこのスキップして合成します。");
			errorMessage += "file:"+selfile+"は扱えない形式の様です。申し訳ありません。\n";
			errorMessage += "エラー詳細:"+src+"\n";

			// The blank fallback tile gets offset 0, so layout still advances by a full tile
			// width.
			offset = 0;
			shukusyoImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);

		}
		return shukusyoImg;
	}
	
	/**
	 * Builds the sheet for the GUI, reporting progress and status through gui. It returns 0 on
	 * success or when there are no images, and -1 when the canvas cannot be created or the output
	 * cannot be written.
	 */
	public static int omatomechu(OmatomekunGUI gui){
		BufferedImage masterImg;
		int imaYoko,bottomTate;
		int imaTate,maxYoko=0;
		double per;
		errorMessage = "";

		if(numberOfImg<1){
			errorMessage += "扱えるファイルが一つもありません。\n";
			gui.errorDlg(errorMessage);
			System.out.println("扱えるファイルが一つもありません。");
			return 0;
		}

		System.out.println("メモリを確保中。");
		// Row count rounded up; e.g. 7 images at 3 per row gives 7/3=2, and 2.33>2 raises it to 3.
		int lineNow = numberOfImg / numberOfLines;
		if(((double)numberOfImg / (double)numberOfLines) > lineNow) lineNow = lineNow +1;

		try{
			// Letterbox mode reserves three times the grid height, and the unused area is cropped
			// later from maxYoko and bottomTate. In either mode 12 extra rows are added for the
			// footer only when the total width exceeds 363 and getLogo() is 1.
			if(config.getTateYoko()==1){
				if(pixsOfEachImg[0]*numberOfLines >363 && config.getLogo()==1){
					masterImg = new BufferedImage(pixsOfEachImg[0]*numberOfLines, pixsOfEachImg[1]*lineNow*3+12, BufferedImage.TYPE_INT_BGR);
				}else{
					masterImg = new BufferedImage(pixsOfEachImg[0]*numberOfLines, pixsOfEachImg[1]*lineNow*3, BufferedImage.TYPE_INT_BGR);
				}
			}else{
				if((pixsOfEachImg[0]*numberOfLines) >363 && config.getLogo()==1){
					masterImg = new BufferedImage(pixsOfEachImg[0]*numberOfLines, pixsOfEachImg[1]*lineNow+12, BufferedImage.TYPE_INT_BGR);
				}else{
					masterImg = new BufferedImage(pixsOfEachImg[0]*numberOfLines, pixsOfEachImg[1]*lineNow, BufferedImage.TYPE_INT_BGR);
				}
			}
		}catch(Exception e){
			gui.errorDlg("エラー発生。恐らくjava規定メモリ不足です。\n回避するためにはファイルの数を減らすか、コマンドラインでjarファイルのあるフォルダまで移動後\njava -Xmx512m -jar Omatomekun.jarと入力してください。\nメモリ確保量を増やすことが出来ます。コード-5\nエラー詳細："+e);
			return -1;
		}

		Graphics g = masterImg.createGraphics();
		g.setColor(java.awt.Color.gray);
		g.fillRect(0,0,masterImg.getWidth(),masterImg.getHeight());
		g.drawImage(masterImg,0,0,null);

		BufferedImage srcImg,shukusyoImg;
		// imaNoYoko and imaNoTate are the x,y write cursor in masterImg.
		int imaNoTate=0;
		int imaNoYoko=0;

		int cuImg=0; offset=0;
		while(cuImg<numberOfImg){
			// Grid mode starts a new row after every numberOfLines images; letterbox mode skips
			// this and wraps by remaining width further down.
			if(config.getTateYoko()==0){
				if( (cuImg%numberOfLines) ==0 && cuImg!=0){
					imaNoTate = imaNoTate + pixsOfEachImg[1];
					imaNoYoko = 0;
				}
			}

			// The decoder is chosen by where the extension text appears in the name after its
			// first character, not only at the end.
			if(fs.getImgSelFileName(cuImg).indexOf(".jpg",0)>0 || fs.getImgSelFileName(cuImg).indexOf(".jpeg",0)>0 ||
			   fs.getImgSelFileName(cuImg).indexOf(".JPG",0)>0 || fs.getImgSelFileName(cuImg).indexOf(".JPEG",0)>0){

				try{
					// ImageIO.read returns null for data it has no reader for; shukusyo then fails
					// on the null and substitutes a blank tile.
					srcImg = ImageIO.read(new File(fs.getImgSelFileName(cuImg)));
				}catch(Exception e){
					System.out.println("file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。");
					System.out.println("エラー詳細:"+e);
					if(config.getTateYoko()==1){
						srcImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_BGR);
					}else{
						srcImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);
					}

					errorMessage += "file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。\n";
					errorMessage += "エラー詳細:"+e+"\n";
				}

			}else if(fs.getImgSelFileName(cuImg).indexOf(".bmp",0)>0 || fs.getImgSelFileName(cuImg).indexOf(".BMP",0)>0){

				try{
		        	// The whole file is read into a buffer sized from File.length().
		        	byte[] buf = new byte[(int)new File(fs.getImgSelFileName(cuImg)).length()];
		        	FileInputStream fis = new FileInputStream(fs.getImgSelFileName(cuImg));
		        	fis.read(buf);
		        	fis.close();

					// The first two bytes must hold the expected signature and byte 28 must equal
					// 24; otherwise a placeholder image is used and an error entry is recorded.
					if(buf[0]!=0x42 || buf[1]!=0x4D || buf[28]!=24){
						System.out.println("file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。");
						System.out.println("エラー詳細:24BitBMPではないようです。");

						errorMessage += "file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。\n";
						errorMessage += "エラー詳細:24BitBMPではないようです。\n";

						if(config.getTateYoko()==1){
							srcImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_BGR);
						}else{
							srcImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);
						}
					}else{
						int width,height;
						// Width is a little-endian value in bytes 18-19, and 256 is added when the
						// low byte is negative as a Java byte; e.g. bytes -56 and 0 give
						// 256-56=200.
						if(buf[18]<0){
							width = 256+buf[18]+buf[19]*256;
						}else{
							width = buf[18]+buf[19]*256;
						}
						if(buf[22]<0){
							height = 256+buf[22]+buf[23]*256;
						}else{
							height = buf[22]+buf[23]*256;
						}

						// each BMP row is padded to a multiple of 4 bytes
						int stride = width*3;
						if( ((width*3)%4) != 0 ){
							stride = (width*3)+( 4-((width*3)%4));
						}

						// rows are stored bottom-up in BGR order; flip them and reorder to RGB
						byte[] result = new byte[width*3*height];
						int sy, sx, srcP, desP;
						for(sy=0; sy<height; sy++){
							for (sx=0; sx<width; sx++){
								// Source row sy lands on destination row height-sy-1; with height
								// 4, file row 0 becomes image row 3.
								desP = (sx*3) + (((height-sy-1)*(width*3)));
								// buf[10] and buf[11] give where the pixel data starts in the file, read
								// unsigned like width and height.
								srcP = (buf[10]&0xff) + (buf[11]&0xff)*256 + (sx*3) + (sy*stride);
				 				result[desP+0] = buf[srcP+2];
								result[desP+1] = buf[srcP+1];
								result[desP+2] = buf[srcP+0];
							}
						}

						srcImg = new BufferedImage(width,height,BufferedImage.TYPE_3BYTE_BGR);
						srcImg.getRaster().setDataElements(0,0,width,height,result);
					}

				}catch(Exception e){
					System.out.println("file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。");
					System.out.println("エラー詳細:"+e);
					if(config.getTateYoko()==1){
						srcImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_BGR);
					}else{
						srcImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);
					}

					errorMessage += "file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。\n";
					errorMessage += "エラー詳細:"+e+"\n";
				}
	

	  		}else{
				// Other formats load through Toolkit; MediaTracker blocks until the image has
				// finished loading or failed, and an interrupt just ends the wait.
				Toolkit tk = Toolkit.getDefaultToolkit();
				Image img = tk.createImage(fs.getImgSelFileName(cuImg));
				Panel tmpPanel = new Panel();
				MediaTracker mt = new MediaTracker(tmpPanel);

				mt.addImage(img, 0);
				try{
					mt.waitForID(0);
				}catch(InterruptedException ie){
				}

				try{
					// An image that failed to load reports a width of -1, so this constructor
					// throws and the placeholder is used.
					srcImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
				}catch(Exception ab){
					System.out.println("file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。");
					System.out.println("エラー詳細:"+ab);
					errorMessage += "file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。\n";
					errorMessage += "エラー詳細:"+ab+"\n";
					if(config.getTateYoko()==1){
						srcImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_BGR);
					}else{
						srcImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);
					}
				}

				Graphics srcG = srcImg.createGraphics();
				try{
    				srcG.drawImage(img,0,0,null);
				}catch(Exception ab){
					errorMessage += "file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。\n";
					errorMessage += "エラー詳細:"+ab+"\n";
				}
			}

			System.out.println("file["+(cuImg+1)+"/"+numberOfImg+"]:"+fs.getImgSelFileName(cuImg)+"を合成中。");
			// This call also sets offset, which the wrap test and the copy loop below depend on.
			shukusyoImg = shukusyo(srcImg,fs.getImgSelFileName(cuImg));

			if(config.getTateYoko()==1){
				// Wraps when the space left on this row is smaller than this tile's visible width.
				// Example: a 300-wide canvas with x at 250 and a tile of 100 with offset 40 gives
				// 50 < 60, so it wraps.
				if((masterImg.getWidth()-imaNoYoko) < pixsOfEachImg[0]-offset){
					int tempTate = imaNoTate;
					int tempYoko = imaNoYoko;
					gui.setString("改行処理中");

					// With getSukima() set, the tile is first drawn into the leftover space at the
					// row end; out-of-bounds writes break each row, clipping it at the edge. The
					// main copy below then draws the same tile again on the new row.
					if(config.getSukima()==1){
						for(int sukimaTate=0;sukimaTate<pixsOfEachImg[1];sukimaTate++){
	 						for(int sukimaYoko=0; sukimaYoko<(pixsOfEachImg[0]-offset); sukimaYoko++){
			 					try{
				 					masterImg.setRGB(imaNoYoko, imaNoTate, shukusyoImg.getRGB(sukimaYoko,sukimaTate));
				 				}catch (Exception e){
				 					break;
				 				}
			 					imaNoYoko = imaNoYoko + 1;
			 				}
			 				imaNoYoko = tempYoko;
			 				imaNoTate = imaNoTate + 1;
	 					}
					}

					// Restores the cursor to one tile height below the old row top, at x=0.
					imaNoTate = tempTate + pixsOfEachImg[1];
					imaNoYoko = 0;
					System.out.println("改行");
				}
			}

			// A negative offset or cursor ends the loop, and the sheet is cropped and written with
			// the tiles placed so far.
			if(offset<0){
				System.out.println("offset="+offset+";");
				break;
			}
			if(imaNoYoko<0){
				System.out.println("imaNoYoko="+imaNoYoko+";");
				break;
			}

			// Copies the tile's visible columns row by row; a write outside the canvas is logged
			// and skipped.
			for(int shukusyoTate=0;shukusyoTate<pixsOfEachImg[1];shukusyoTate++){
 				for(int shukusyoYoko=0; shukusyoYoko<(pixsOfEachImg[0]-offset); shukusyoYoko++){
 					try{
	 					masterImg.setRGB(imaNoYoko, imaNoTate, shukusyoImg.getRGB(shukusyoYoko,shukusyoTate));
	 				}catch (Exception e){
	 					System.out.println(offset+"***"+imaNoYoko+","+imaNoTate+","+","+shukusyoYoko+","+shukusyoTate);
	 				}
 					imaNoYoko = imaNoYoko + 1;
 				}
 				// Steps back by the columns just written, returning x to the tile's left edge for
 				// the next row.
 				imaNoYoko = imaNoYoko - pixsOfEachImg[0] + offset;
				imaNoTate = imaNoTate + 1;

				gui.setString("file["+(cuImg+1)+"/"+numberOfImg+"]:"+fs.getImgSelFileName(cuImg)+"を合成中。");
				// Example: the 3rd of 8 images gives 37.5, shown as 37; the value is resent for
				// every tile row.
				per = (double)(cuImg+1)*100/(double)numberOfImg;
				gui.setProg((int)per);
			}
			// Moves the cursor back to the row top and right past this tile, ready for the next
			// one.
			imaNoTate = imaNoTate - pixsOfEachImg[1];
			imaNoYoko = imaNoYoko + pixsOfEachImg[0] - offset;

			// maxYoko records the widest x reached, which sets the cropped width.
			if(imaNoYoko > maxYoko){ maxYoko = imaNoYoko; }

			cuImg++;
		}

		// bottomTate is the bottom edge of the last row of tiles.
		bottomTate = imaNoTate + pixsOfEachImg[1];

		gui.setString("最後の処理中");

		// Letterbox mode crops to the widest x reached and the last row's bottom, each capped at
		// the canvas size, plus 12 rows for the footer when one is drawn.
		if(config.getTateYoko()==1){
			BufferedImage mm;
			if(pixsOfEachImg[0]*numberOfLines >363 && config.getLogo()==1){
				mm = new BufferedImage( (maxYoko<masterImg.getWidth())?maxYoko:masterImg.getWidth(),
										(bottomTate<masterImg.getHeight())?(bottomTate+12):masterImg.getHeight()+12, BufferedImage.TYPE_INT_BGR);
				for(int x=0;x<mm.getWidth();x++){
					// Stopping 12 rows short leaves the footer area free for the logo.
					for(int y=0;y<(mm.getHeight()-12);y++){
						if(y==masterImg.getHeight())break;
						mm.setRGB(x,y,masterImg.getRGB(x,y));
					}
					if(x==masterImg.getWidth())break;
				}

			}else{
				mm = new BufferedImage( (maxYoko<masterImg.getWidth())?maxYoko:masterImg.getWidth(),
										(bottomTate<masterImg.getHeight())?bottomTate:masterImg.getHeight(), BufferedImage.TYPE_INT_BGR);
				for(int x=0;x<mm.getWidth();x++){
					try{
						for(int y=0;y<mm.getHeight();y++){
							if(y==masterImg.getHeight())break;
							try{
								mm.setRGB(x,y,masterImg.getRGB(x,y));
							}catch(Exception e){
								break;
							}
						}
					}catch(Exception e){
						break;
					}
					// Cycles the status text through four spinner characters, one per copied
					// column.
					if(x%4==0){
						gui.setString("最後の処理中 -");
					}else if(x%4==1){
						gui.setString("最後の処理中 \\");
					}else if(x%4==2){
						gui.setString("最後の処理中 |");
					}else if(x%4==3){
						gui.setString("最後の処理中 /");
					}
					if(x==masterImg.getWidth())break;
				}
			}
			masterImg = mm;
		}

		// Writes the last 12 rows of the canvas from logoImg, reading it at every x below the
		// canvas width and y 0 to 11.
		if(pixsOfEachImg[0]*numberOfLines >363 && config.getLogo()==1){
			Logo logo = new Logo();
			BufferedImage logoImg = logo.logo(masterImg.getWidth());
			int logoTate = masterImg.getHeight() - 12;
			imaTate = 0;
			for(; imaTate<12; ){
				int logoYoko = 0;
				for(imaYoko=0; imaYoko<masterImg.getWidth(); ){
					masterImg.setRGB(logoYoko, logoTate, logoImg.getRGB(imaYoko,imaTate));
					imaYoko++;
					logoYoko++;
				}
				imaTate++;
				logoTate++;
			}
		}

		try{
			FileOutputStream out=null;
			// Every format label except the PNG one goes through the JPEG encoder. Quality comes
			// from whichever of the four labels the format matches by ==; with no match, the
			// encoder's default parameters are kept.
			if(config.getOutFormat() != "PNG出力(無圧縮)"){
				out =  new FileOutputStream(config.getOutFile());
				JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
				System.out.println(0.75f+config.getOutFormat());
				JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(masterImg);
				if(config.getOutFormat() == "JPG出力(標準画質75)"){
					param.setQuality(0.75f, false);
				}
				if(config.getOutFormat() == "JPG出力(最高画質100)"){
					param.setQuality(1.00f, false);
				}
				if(config.getOutFormat() == "JPG出力(中画質50)"){
					param.setQuality(0.5f, false);
				}
				if(config.getOutFormat() == "JPG出力(最低画質25)"){
					param.setQuality(0.25f, false);
				}
				try{
					encoder.encode(masterImg, param);
				}finally{
					out.close();
				}
			}else{
				ImageIO.write(masterImg, "png", new File(config.getOutFile())); 
			}

			System.out.println("画像合成完了。>> "+config.getOutFile());
			gui.setString("画像合成完了。>> " + numberOfImg + "枚の画像を合成。");
		}catch(Exception ee){
			System.out.println("画像書き込み失敗。"+ee);
			errorMessage += "画像書き込み失敗。"+ee+"\n";
			gui.errorDlg(errorMessage);
			return -1;
		}

		// Files that fell back to placeholders are still reported in a dialog after a successful
		// write.
		if(errorMessage != "")
			gui.errorDlg(errorMessage);

		return 0;
 	}


	/**
	 * Console grid variant: it stretches every tile to the full width and has no letterbox, name
	 * stamp or crop. It always adds a footer once the total width exceeds 363 and writes with
	 * getOutFormat() as the ImageIO format name.
	 */
	public static int omatomechu(){

		BufferedImage masterImg;
		int imaYoko,imaTate;
		int bottomTate;
		if(numberOfImg<1){
			System.out.println("扱えるファイルが一つもありません。");
			return 0;
		}

		System.out.println("メモリを確保中。");
		int lineNow = numberOfImg / numberOfLines;
		if(((double)numberOfImg / (double)numberOfLines) > lineNow) lineNow = lineNow +1;

		if(pixsOfEachImg[0]*numberOfLines >363){
			masterImg = new BufferedImage(pixsOfEachImg[0]*numberOfLines, pixsOfEachImg[1]*lineNow+12, BufferedImage.TYPE_INT_BGR);
		}else{
			masterImg = new BufferedImage(pixsOfEachImg[0]*numberOfLines, pixsOfEachImg[1]*lineNow, BufferedImage.TYPE_INT_BGR);
		}

		BufferedImage srcImg,shukusyoImg;
		int imaNoTate=0;
		int imaNoYoko=0;

		int cuImg=0;
		while(cuImg<numberOfImg){
			if( (cuImg%numberOfLines) ==0 && cuImg!=0){
				imaNoTate = imaNoTate + pixsOfEachImg[1];
				imaNoYoko = 0;
			}

			if(fs.getImgSelFileName(cuImg).indexOf(".jpg",0)>0 || fs.getImgSelFileName(cuImg).indexOf(".jpeg",0)>0 ||
			   fs.getImgSelFileName(cuImg).indexOf(".JPG",0)>0 || fs.getImgSelFileName(cuImg).indexOf(".JPEG",0)>0){

				try{
					srcImg = ImageIO.read(new File(fs.getImgSelFileName(cuImg)));
				}catch(Exception e){
					System.out.println("file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。");
					System.out.println("エラー詳細:"+e);

					srcImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);
				}

			}else{
				Toolkit tk = Toolkit.getDefaultToolkit();
				Image img = tk.createImage(fs.getImgSelFileName(cuImg));
				Panel tmpPanel = new Panel();
				MediaTracker mt = new MediaTracker(tmpPanel);

				mt.addImage(img, 0);
				try{
					mt.waitForID(0);
				}catch(InterruptedException ie){
				}

				try{
					srcImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
				}catch(Exception ab){
					System.out.println("file:"+fs.getImgSelFileName(cuImg)+"は扱えない形式の様です。申し訳ありません。");
					System.out.println("エラー詳細:"+ab);
					srcImg = new BufferedImage(pixsOfEachImg[0], pixsOfEachImg[1], BufferedImage.TYPE_INT_BGR);
				}

				Graphics srcG = srcImg.createGraphics();
				srcG.drawImage(img,0,0,null);
			}
			System.out.println("file["+(cuImg+1)+"/"+numberOfImg+"]:"+fs.getImgSelFileName(cuImg)+"を合成中。");

			// Tiles are stretched to the full tile size, so each copy below advances exactly
			// pixsOfEachImg[0] columns.
			shukusyoImg = shukusyo(srcImg);

			for(int shukusyoTate=0;shukusyoTate<pixsOfEachImg[1];shukusyoTate++){
 				for(int shukusyoYoko=0; shukusyoYoko<pixsOfEachImg[0]; shukusyoYoko++){
 					masterImg.setRGB(imaNoYoko, imaNoTate, shukusyoImg.getRGB(shukusyoYoko,shukusyoTate));
 					imaNoYoko = imaNoYoko + 1;
 				}
 				imaNoYoko = imaNoYoko - pixsOfEachImg[0];
 				imaNoTate = imaNoTate + 1;

			}
			imaNoTate = imaNoTate - pixsOfEachImg[1];
			imaNoYoko = imaNoYoko + pixsOfEachImg[0];

			cuImg++;
		}
		bottomTate = imaNoTate + pixsOfEachImg[1];

		if(pixsOfEachImg[0]*numberOfLines >363){
			Logo logo = new Logo();
			BufferedImage logoImg = logo.logo(pixsOfEachImg[0]*numberOfLines);
			// bottomTate equals lineNow times the tile height, the first of the 12 extra rows
			// allocated above.
			int logoTate = bottomTate;
			imaTate = 0;
			for(; imaTate<12; ){
				int logoYoko = 0;
				for(imaYoko=0; imaYoko<(pixsOfEachImg[0]*numberOfLines); ){
					masterImg.setRGB(logoYoko, logoTate, logoImg.getRGB(imaYoko,imaTate));
					imaYoko++;
					logoYoko++;
				}
				imaTate++;
				logoTate++;
			}
		}

		try{
			ImageIO.write(masterImg, config.getOutFormat(), new File(config.getOutFile()));
			System.out.println("画像合成完了。>> "+config.getOutFile());
		}catch(Exception ee){
			System.out.println("画像書き込み失敗。"+ee);
		}


		return 0;
 	}

	/**
	 * Expects tile width, tile height and tiles per row as the first three integer arguments; a
	 * missing or non-numeric argument throws before any work is done.
	 */
	public static void main(String[] args){
		OmatomekunConfig config = new OmatomekunConfig();
		config.init();
		config.setYoko(Integer.valueOf(args[0]).intValue());
		config.setTate(Integer.valueOf(args[1]).intValue());
		config.setLines(Integer.valueOf(args[2]).intValue());

		Omatomekun(config);
		omatomechu();
		System.out.println("\nOmatome-Kunはご使用頂きありがとうございます。support : yamada@omatome.example");
		System.out.println("Omatome-KunはGPLソフトウェアです。改変される場合はソースコードを同封してください。");
		System.out.println("copyright yamada 2004 http://omatome.example");
	}
}

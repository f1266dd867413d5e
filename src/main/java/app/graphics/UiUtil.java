package app.graphics;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 通用图形系统所使用的工具类
 */
public class UiUtil{
	
	public static final int screenWidth=176;
	
	public static final int screenHeight=204;

	public static final Font defaultFont=Font.getDefaultFont();
	public static final Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	
	public static final byte softKeyLeft=-21;
	
	public static final byte softKeyRight=-22;
	
	public static final int yellowColor=0xF6FF00;

    public static final int redColor=0xFF0000;

    public static final String[] companyInfo=
        { "样例互动娱乐", 
          "制作工作室",
          "客服电话：",
          "000-00000000",
          "客服邮箱：",
          "service@company",
          ".example"
        };
    
	private static final Random random=new Random();

	public static final UiUtil instance = new UiUtil();
	
	private UiUtil(){	//工具类不要创建对象
	}
	
	/**
	 * img淡化处理
	 * @param img
	 * @param alpha
	 * @return
	 */
	public static Image fadeImage(Image img, int alpha)
	{
		int[] rgbData = new int[img.getWidth() * img.getHeight()];

        img.getRGB(rgbData, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        for (int i = 0; i < rgbData.length; i++)
        {
        	
        	// The unsigned shift gives an alpha of 0 to 255, and dividing by alpha fades it. For
        	// example, 255 with alpha 2 becomes 127. An alpha of 0 throws.
        	rgbData[i] = ((((rgbData[i] >>> 24)) / alpha) << 24) | (rgbData[i] & 0x00ffffff);
        }

        return Image.createRGBImage(rgbData, img.getWidth(), img.getHeight(), true);

	}
	
	/**
	 * 检测两个矩形区域是否相交
	 * @param rect1X
	 * @param rect1Y
	 * @param rect1W
	 * @param rect1H
	 * @param rect2X
	 * @param rect2Y
	 * @param rect2W
	 * @param rect2H
	 * @return
	 */
	public static final boolean rectsIntersect(int rect1X,int rect1Y,int rect1W,int rect1H,int rect2X,int rect2Y,int rect2W,int rect2H){
		// The comparisons include equality, so rectangles whose edges only touch count as
		// intersecting. A rectangle at x=0 with w=10 meets one at x=10.
		if((rect1X+rect1W>=rect2X)&&(rect1X<=rect2X+rect2W)&&(rect1Y+rect1H>=rect2Y)&&(rect1Y<=rect2Y+rect2H))
			return true;
		else
			return false;
	}
	
	/**
	 * 加载指定路径下的图片，该方法为自行加载
	 * @param strPath
	 * @return
	 */
	public static Image loadImage(String strPath){
		Image pImg=null;
		try{
		// Returns null when the image cannot be loaded, so callers must check for it.
		pImg=Image.createImage(strPath);
		}catch(Exception e){
			;
		}
		return pImg;
	}
	
	
	/**
	 * 把字符串数组的某段居中显示在(左右居中，上下传入)
	 * @param g
	 * @param str
	 * @param fontIndex
	 * @param line
	 * @param iY
	 */
	public static final void drawCenteredText(Graphics g,String[] str,int fontIndex,int line,int iY){
		Font font=Font.getDefaultFont();
		int x=(UiUtil.screenWidth-maxLineWidth(str,fontIndex,line,font))/2;
		int y=iY;
		int dy=font.getHeight();
		g.setColor(0xB3B3B3);							//浅灰色
        g.setFont(font);
		int i,j;
		j=0;
		for(i=fontIndex;(i<line)&&(i<str.length);i++){
			String str1=str[i];
			// A "T" anywhere in the string marks it. The first character is dropped and the line
			// is centred on its own. Other lines share one left x taken from the widest line.
			if(str1.indexOf("T")!=-1){
				str1=str1.substring(1,str1.length());
				int centerX=(UiUtil.screenWidth-font.stringWidth(str1))/2;
				g.drawString(str1,centerX,y+dy*j,0);
			}else{
				g.drawString(str1,x,y+dy*j,0);
			}
			j++;
		}
	}
	
	/**
	 * 把字符串数组的某段居中显示在(左右上下居中)
	 * @param g
	 * @param str
	 * @param beginIndex
	 * @param endIndex
	 * @param yOrigin
	 * @param font
	 * @param fontcolor
	 * @param type 居中的算法：1.根据屏幕大小来自动分配每行之间的距离 2.根据字体的高度算出每行之间的距离
	 */
	public static final void drawTextBlock(Graphics g,String[] str,int beginIndex,int endIndex,int yOrigin,Font font,int fontcolor,int type){
		int line=endIndex-beginIndex;						//要显示的行数
		int x=(UiUtil.screenWidth-maxLineWidth(str,beginIndex,endIndex,font))/2;	//计算得出的字符串在屏幕中的x坐标
		int y=yOrigin;
		int fontHeight=font.getHeight();
		// Spacing spreads the lines over the screen between top and bottom margins of yOrigin. For
		// example, (204-2*20)/4 gives 41. If endIndex equals beginIndex, this divides by zero.
		int distance=((UiUtil.screenHeight-yOrigin*2)/line);	//每行之间距离
		//设置文字的颜色和文字
		g.setColor(fontcolor);
		g.setFont(font);
		//逐行绘制字符串
		int i,j;
		j=0;
		for(i=beginIndex;(i<endIndex)&&(i<str.length);i++){
			String str1=str[i];
			if(str1.indexOf("T")!=-1){			//使用标识符"T"来标识该字符串要在屏幕居中显示
				str1=str1.substring(1,str1.length());
				int centerX=(UiUtil.screenWidth-font.stringWidth(str1))/2;
				g.drawString(str1,centerX,y+distance*j,0);
			}else if(str1.indexOf("D")!=-1){
				// A "D" marker drops the first two characters and uses the shared left x.
				str1=str1.substring(2,str1.length());
				g.drawString(str1,x,y+distance*j,0);
			}else{
				// An unmarked line is drawn only when type is 1 or 2.
				if(type==1)
					g.drawString(str1,x,y+distance*j,0);
				else if(type==2)
					g.drawString(str1,x,y+fontHeight*j,0);
				
			}	
			j++;
		}
	}
	
	/**
	 * 获得字符串数组某段中最长（长度）字符串长度
	 * @param str
	 * @param index(开始位置)
	 * @param line(开始位置+行数)
	 * @param font
	 * @return
	 */
	public static final int maxLineWidth(String[] str,int index,int line,Font font){
		int n=index;
		int maxLineWidth=0;	//字符串最长字符串的(长度)宽度
		int lineWidth=0;	//当前字符串的(长度)宽度
		
		// line is an exclusive end index and is also bounded by str.length. Marker characters are
		// stripped before measuring, to match what is drawn.
		for(n=index;(n<line)&&(n<str.length);n++){
			if(str[n].indexOf("T")!=-1)			//使用标识符"T"来标识该字符串要在屏幕居中显示
                lineWidth=font.stringWidth(str[n].substring(1,str[n].length()));
			else if(str[n].indexOf("D")!=-1)
				lineWidth=font.stringWidth(str[n].substring(2,str[n].length()));
            else
                lineWidth=font.stringWidth(str[n]);
			
			if(lineWidth>maxLineWidth)
                maxLineWidth=lineWidth;
		}
		
		return maxLineWidth;
	}
	
	/**
	 * 将源图像的一部分绘制到目标，可以通过srcX,srcY来确定要绘制源图片的点
	 * 要Graphics这里的x,y确定绘制的位置,width,height为宽高
	 * @param g
	 * @param img
	 * @param x
	 * @param y
	 * @param srcX
	 * @param srcY
	 * @param width
	 * @param height
	 */
	public static final void drawImageClipped(Graphics g,Image img,int x,int y,int srcX,int srcY,int width,int height){
		//设置图像的绘制区域,使之只能图像特定区域
		g.setClip(x,y,width,height);
		// Shifting by srcX and srcY puts that source point at (x,y). The clip then shows only a
		// width by height area.
		g.drawImage(img,x-srcX,y-srcY,0);
		// Resets the clip to the full screen, so any clip set before the call is lost.
		g.setClip(0,0,UiUtil.screenWidth,UiUtil.screenHeight);
	}

	/**
	 * 逐列绘制源图像的一部分，使其水平翻转
	 * @param g
	 * @param img
	 * @param x
	 * @param y
	 * @param srcX
	 * @param srcY
	 * @param tiles
	 * @param tilesH
	 */
	public static final void drawTiledImage(Graphics g,Image img,int x,int y,int srcX,int srcY,int tiles,int tilesH){
		for(int i=0;i<tiles;i++){
			g.setClip(x+i,y,1,tilesH);
			// Each 1-pixel column at x+i shows source column srcX+tiles-1-i. With tiles=3, column
			// 0 shows srcX+2 and column 2 shows srcX.
			g.drawImage(img,x+i-srcX-tiles+(i+1),y-srcY,0);
		}
		g.setClip(0,0,UiUtil.screenWidth,UiUtil.screenHeight);
	}
	
	/**
	 * 获得指定范围内的一个整数
	 * @param min
	 * @param max
	 * @return
	 */
	public static final int randomInRange(int min,int max){
		// The remainder lies between -(n-1) and n-1, and abs maps it to 0 to n-1. For example, min
		// 2 and max 5 give 2 to 5.
		return Math.abs(random.nextInt()%((max-min)+1))+min;
	}
	
	/**
	 * 获得指定范围内的一个偏移量
	 * @param min
	 * @param max
	 * @return
	 */
	public static final int randomOffset(int min,int max){
		// Without abs, the result ranges from min-(max-min) to max. For example, 0 and 3 give -3
		// to 3.
		return random.nextInt()%((max-min)+1)+min;
	}

	/**
	 * 分解图片（用于分解Tileset素材等）
	 * @param pImage
	 * @param nRows
	 * @param nColumns
	 * @return
	 */
	public static final Image[] splitImage(Image pImage,int nRows,int nColumns){
		if(pImage==null) return null;						//防止逻辑错误
		Image[] pSubImages=new Image[nRows*nColumns];		//定义一个指定行数和列数的数组
		// Integer division drops leftover edge pixels. A zero count throws.
		int nTilesX=pImage.getWidth()/nColumns;				//每块的宽度
		int nTilesY=pImage.getHeight()/nRows;				//每块的高度
		Graphics g;
		for(int i=0;i<pSubImages.length;i++){				//遍历数组
			pSubImages[i]=Image.createImage(nTilesX,nTilesY);
			g=pSubImages[i].getGraphics();					//获得Graphics
			// Tiles are in row-major order. With i=5 and 4 columns, the tile is column 1, row 1.
			int x=-i%nColumns*nTilesX;						//移动画笔,画指定moveX的部分
			int y=-i/nColumns*nTilesY;						//移动画笔,画指定moveY的部分
			//移动画笔到图像切割点
			g.translate(x,y);
			//将源图片画到分割图片上
			g.drawImage(pImage,0,0,Graphics.LEFT|Graphics.TOP);
		}
		return pSubImages;
	}		

}

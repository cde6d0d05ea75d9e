/*
 * Shows an image file in a scrollable label under a toolbar of fit, actual-size, zoom-in, zoom-out
 * and rotate buttons. setImage reads the file with ImageIO, or converts it from a raw raster when
 * that read throws, then turns it upright by the file's orientation degree and sets it as the
 * label's icon. The field image keeps the unscaled pixels and curZoomLevel tracks the scale on
 * screen. Toolbar clicks go to actionPerformed, which rescales the icon from image and then
 * enables or disables the zoom buttons against the ends of zoomLevels. Dragging over the scroll
 * pane pans the view, and rotating writes the image back to the file and sets the dirty flag.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.image.OImageTool;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ImagePane extends BasePanel implements ActionListener,
		MouseListener, MouseMotionListener {

	/**
	 * Holds canvas as its view. Its size is the box calBestSize fits the image into, and its
	 * scroll bars are what mouseDragged moves.
	 */
	public JScrollPane scrollPane;

	/**
	 * 工具条
	 */
	private OToolBar toolBar;
	/**
	 * 最佳尺寸按钮
	 */
	private OToolBarButton bestSizeBtn;
	/**
	 * 实际大小按钮
	 */
	private OToolBarButton realSizeBtn;
	/**
	 * 缩小按钮
	 */
	private OToolBarButton zoomOutBtn;
	/**
	 * 放大按钮
	 */
	private OToolBarButton zoomInBtn;
	/**
	 * 旋转按钮
	 */
	private OToolBarButton rotateBtn;
	/**
	 * 原始图片
	 */
	private BufferedImage image;
	/**
	 * 打开的原始图片文件
	 */
	private File file;

	/**
	 * Fixed toolbar row height: the title bar base size plus 10. calParameters derives the button
	 * size and vertical gap from it.
	 */
	private int toolBarHeight;
	private int space;
	private int border;
	private int corner;
	/**
	 * Action commands of the five toolbar buttons, by index: 0 fit, 1 actual size, 2 zoom in, 3
	 * zoom out, 4 rotate. actionPerformed matches on the same indexes.
	 */
	private String[] commands = { "best", "real", "zoomin", "zoomout",
			"rotate" };
	/**
	 * Its icon is the image as displayed, possibly scaled. LEFT and TOP alignment keep the image
	 * at the origin of the scrolled view.
	 */
	private JLabel canvas;

	/**
	 * 预设缩放比例
	 */
	private Double[] zoomLevels;
	/**
	 * 当前缩放比例
	 */
	private Double curZoomLevel;

	/**
	 * Last mouse position in a drag. It is set on press, advanced on each drag event and cleared
	 * on release.
	 */
	private Point oldP;

	/**
	 * Set by rotating, because rotating rewrites the file on disk. Read through isDirty and reset
	 * by clearDirty.
	 */
	private boolean dirty = false;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Order matters here. The sizes are read before initComponents and calParameters use
	 * toolBarHeight and space, and the buttons must exist before addComponents puts them in the
	 * toolbar.
	 */
	public ImagePane() {
		space = adapter.getGlobalBaseSize("SPACING");
		border = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		corner = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

		toolBarHeight = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") + 10;

		// One column. Row 0 holds the toolbar, fixed in height by addComponents, and row 1 holds
		// the scroll pane, which takes the rest.
		setLayout(new MigLayout("insets 0,wrap",
				"[grow,center]",
				"[1%,grow,center]0[99%,grow,center]"));

		// 预设放大缩小的比例
		zoomLevels = new Double[] { 0.25, 0.50, 0.75, 1.0, 1.25, 1.75, };
		// 默认显示为100%
		curZoomLevel = 1.0;

		this.setBackground(adapter.getGlobalColor("WHITE"));

		initComponents();

		calParameters();

		addComponents();
	}

	/**
	 * 初始化各个组件
	 */
	public void initComponents() {
		toolBar = new OToolBar();
		bestSizeBtn = new OToolBarButton();
		bestSizeBtn.addActionListener(this);
		bestSizeBtn.setActionCommand(commands[0]);
		bestSizeBtn.setButtonIcons(new Image[] {
				adapter.getGlobalImage("/basic/editor/bestsize_enabled.png"),
				adapter.getGlobalImage("/basic/editor/bestsize_enabled.png"),
				adapter.getGlobalImage("/basic/editor/bestsize_enabled.png") });

		realSizeBtn = new OToolBarButton();
		realSizeBtn.addActionListener(this);
		realSizeBtn.setActionCommand(commands[1]);
		realSizeBtn.setButtonIcons(new Image[] {
				adapter.getGlobalImage("/basic/editor/realsize_enabled.png"),
				adapter.getGlobalImage("/basic/editor/realsize_enabled.png"),
				adapter.getGlobalImage("/basic/editor/realsize_enabled.png") });

		zoomInBtn = new OToolBarButton();
		zoomInBtn.addActionListener(this);
		zoomInBtn.setActionCommand(commands[2]);
		zoomInBtn.setButtonIcons(new Image[] {
				adapter.getGlobalImage("/basic/editor/zoomin_enabled.png"),
				adapter.getGlobalImage("/basic/editor/zoomin_enabled.png"),
				adapter.getGlobalImage("/basic/editor/zoomin_enabled.png") });

		zoomOutBtn = new OToolBarButton();
		zoomOutBtn.addActionListener(this);
		zoomOutBtn.setActionCommand(commands[3]);
		zoomOutBtn.setButtonIcons(new Image[] {
				adapter.getGlobalImage("/basic/editor/zoomout_enabled.png"),
				adapter.getGlobalImage("/basic/editor/zoomout_enabled.png"),
				adapter.getGlobalImage("/basic/editor/zoomout_enabled.png") });

		rotateBtn = new OToolBarButton();
		rotateBtn.addActionListener(this);
		rotateBtn.setActionCommand(commands[4]);
		rotateBtn.setButtonIcons(new Image[] {
				adapter.getGlobalImage("/basic/editor/rotate_enabled.png"),
				adapter.getGlobalImage("/basic/editor/rotate_enabled.png"),
				adapter.getGlobalImage("/basic/editor/rotate_enabled.png") });

		canvas = new JLabel();
		
		// canvas is the viewport view, so the scroll bars appear (AS_NEEDED) once its icon grows
		// past the viewport.
		scrollPane = new JScrollPane(canvas);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL,Color.GRAY));
		scrollPane.setHorizontalScrollBar(new OScrollBar(JScrollBar.HORIZONTAL,Color.GRAY));
		
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		// Presses and drags on the scroll pane drive the panning in mousePressed and mouseDragged.
		scrollPane.addMouseListener(this);
		scrollPane.addMouseMotionListener(this);

		canvas.setHorizontalAlignment(SwingConstants.LEFT);
		canvas.setVerticalAlignment(SwingConstants.TOP);
	}
	
	/**
	 * 计算各个控件的尺寸位置
	 */
	public void calParameters(){
		// Buttons are square and leave space pixels above and below. For example, a title bar of
		// 30 gives toolBarHeight 40; with space 5 the buttons are 30x30 and vOffset is (40-30)/2 =
		// 5.
		int btnWidth = toolBarHeight-2*space;
		bestSizeBtn.setPreferredSize(new Dimension(btnWidth,btnWidth));
		realSizeBtn.setPreferredSize(new Dimension(btnWidth,btnWidth));
		zoomInBtn.setPreferredSize(new Dimension(btnWidth,btnWidth));
		zoomOutBtn.setPreferredSize(new Dimension(btnWidth,btnWidth));
		rotateBtn.setPreferredSize(new Dimension(btnWidth,btnWidth));
		
		bestSizeBtn.setSize(new Dimension(btnWidth,btnWidth));
		realSizeBtn.setSize(new Dimension(btnWidth,btnWidth));
		zoomInBtn.setSize(new Dimension(btnWidth,btnWidth));
		zoomOutBtn.setSize(new Dimension(btnWidth,btnWidth));
		rotateBtn.setSize(new Dimension(btnWidth,btnWidth));
		
		int vOffset = (toolBarHeight-btnWidth)/2;
		
		// FlowLayout's vertical gap of vOffset centres the buttons in the toolbar row.
		toolBar.setLayout(new FlowLayout(FlowLayout.LEFT,space,vOffset));
	}

	/**
	 * 将各个控件添加到容器中
	 */
	public void addComponents() {
		toolBar.add(bestSizeBtn);
		toolBar.add(realSizeBtn);
		toolBar.add(zoomInBtn);
		toolBar.add(zoomOutBtn);
		toolBar.add(rotateBtn);
		// "h N!" fixes the toolbar row at exactly toolBarHeight.
		this.add(toolBar, "growx,cell 0 0,h "+toolBarHeight+"!");
		this.add(scrollPane, "growx,growy,cell 0 1,gapleft 1, gapright 1");
	}

	/**
	 * 读取图片文件并显示
	 * 
	 * @param imagePath
	 *            文件路径
	 */
	public void setImage(String imagePath) {
		// If ImageIO.read throws IOException, createCMYKImage is tried instead. If read returns
		// null because no reader fits, the method returns early: image is then null and the
		// previous icon stays shown.
		file = new File(imagePath);
		if (file != null) {
			try {
				image = ImageIO.read(file);
				if(image==null){
					return; //如果图片不能显示，则作为损坏处理
				}
			} catch (IOException ex) {
				OriLog.getLogger(this.getClass()).error(ex.getMessage());
				OriLog.getLogger(this.getClass()).info("image Color Model is CMYK");
				image = createCMYKImage(imagePath);
			}

			if (image != null) {
				// The file's orientation degree is applied through rotateImage. The lower-cased
				// extension makes png output translucent, so alpha survives.
				int degree = OImageTool.getOrientationDegree(file);
				String exName = OFileTool.getExtensionName(imagePath).toLowerCase();
				image = rotateImage(image,degree,exName);
				canvas.setIcon(new ImageIcon(image));
			} else {
				OriLog.getLogger(this.getClass()).error("image object is null");
			}
		} else {
			OriLog.getLogger(this.getClass()).error("imagePath is null");
		}
	}

	/**
	 * 修复CMYK色彩模式的图片
	 * 
	 * @param imagePath
	 *            CMYK色彩模式的图片路径
	 * @return 返回修复后的图片
	 */
	private BufferedImage createCMYKImage(String imagePath) {
		File f = new File(imagePath);
		// The loop stops at the first JPEG reader that can read rasters. If none can, reader ends
		// as the last one tried.
		Iterator readers = ImageIO.getImageReadersByFormatName("JPEG");
		ImageReader reader = null;
		while (readers.hasNext()) {
			reader = (ImageReader) readers.next();
			if (reader.canReadRaster()) {
				break;
			}
		}
		ImageInputStream input = null;
		BufferedImage bi = null;
		try {
			input = ImageIO.createImageInputStream(f);
			reader.setInput(input);
			Raster raster = reader.readRaster(0, null);
			bi = new BufferedImage(raster.getWidth(), raster.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			// readRaster gives the stored samples unconverted: for the usual Adobe CMYK JPEG, kept
			// as YCCK, that is Y, Cb, Cr of the C, M, Y inks and K inverted. Each pixel is turned
			// back into the inks and then into RGB. On IOException the method returns null.
			int[] p = new int[4];
			for (int y = 0; y < raster.getHeight(); y++) {
				for (int x = 0; x < raster.getWidth(); x++) {
					raster.getPixel(x, y, p);
					// p holds Y, Cb, Cr and inverted K. Worked example: a pixel of 128,128,128,255
					// gives inks of 128,128,128, and each channel is (255-128)*255/255 = 127, so
					// the result is grey 0x7F7F7F.
					double[] inks = { p[0] + 1.402 * (p[2] - 128),
							p[0] - 0.344136 * (p[1] - 128) - 0.714136 * (p[2] - 128),
							p[0] + 1.772 * (p[1] - 128) };
					int rgb = 0;
					for (double ink : inks) {
						// Each step shifts the earlier channels up 8 bits, so the three inks land
						// as red, green and blue. Clamping to 0..255 keeps an out-of-range value
						// from spilling into a neighbouring byte.
						rgb = (rgb << 8) | (int) Math.max(0, Math.min(255, (255 - ink) * p[3] / 255));
					}
					bi.setRGB(x, y, rgb);
				}
			}
		} catch (IOException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		} finally {
			// The stream is closed whether or not the read succeeded. A close failure is only
			// logged.
			if (input != null) {
				try {
					input.close();
				} catch (IOException ex) {
					OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
				}
			}
		}
		return bi;
	}

	/**
	 * 获取打开的图片路径
	 * 
	 * @return 始终返回null
	 */
	public String getImage() {
		String imagePath = null;
		return imagePath;
	}
	
	@Override
	public void paintComponent(Graphics g){
        // Fills a white rounded rectangle and draws a light blue border of width border, then
        // paints the children. Using width-1 and height-1 keeps the outline inside the panel.
        int width = this.getWidth();
        int height = this.getHeight();
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width-1,
                height-1, corner, corner);
        // 绘制背景
        Area bgArea = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, bgArea, adapter.getGlobalColor("WHITE"));
     // 绘制边框
        OriPainter.drawAreaBorderWithSingleColor(g, bgArea, adapter.getGlobalColor("LIGHT_BLUE"), border);
        r2d = null;
        bgArea = null;
        super.paintChildren(g);
	}

	/**
	 * 放大图片
	 * 
	 * @return 当前放大倍率
	 */
	public Double zoomIn() {
		// Moves curZoomLevel to the first preset above it. From 1.0 this gives 1.25, and after a
		// fit of 0.6 it gives 0.75. If no preset is larger, the level becomes the last preset,
		// 1.75, even when it was above that.
		Double zoom = 1.0;
		for (int i = 0; i < zoomLevels.length; i++) {
			if (zoomLevels[i] > curZoomLevel) {
				curZoomLevel = zoomLevels[i];
				break;
			} else if (i == zoomLevels.length - 1) {
				curZoomLevel = zoomLevels[i];
			}
		}
		zoom = curZoomLevel;
		return zoom;
	}

	/**
	 * 缩小图片
	 * 
	 * @return 当前缩小倍率
	 */
	public Double zoomOut() {
		// Mirrors zoomIn: it walks the presets downward to the first one below curZoomLevel, or
		// else settles on 0.25. From 1.0 it gives 0.75.
		Double zoom = 1.0;
		for (int i = zoomLevels.length - 1; i >= 0; i--) {
			if (zoomLevels[i] < curZoomLevel) {
				curZoomLevel = zoomLevels[i];

				break;
			} else if (i == 0) {
				curZoomLevel = zoomLevels[i];
			}
		}
		zoom = curZoomLevel;
		return zoom;
	}

	/**
	 * 按倍率缩放图片
	 * 
	 * @param zoom
	 *            缩放倍率
	 */
	public void zoomImage(Double zoom) {
		if (image == null) {
			return;
		}
		// Sizes truncate toward zero, so 801 px at 0.25 gives 200. Scaling always starts from the
		// unscaled image, so repeated zooms don't compound.
		int width = (int) (image.getWidth() * zoom);
		int height = (int) (image.getHeight() * zoom);

		Icon icon1 = new ImageIcon(image.getScaledInstance(width, height,
				Image.SCALE_DEFAULT));
		canvas.setIcon(icon1);
	}

	/**
	 * 计算最佳尺寸并显示
	 */
	private void calBestSize() {
		if (image == null) {
			return;
		}
		// Takes the smaller of the two ratios so the whole image fits. For an 800x400 image in a
		// 400x300 pane, rateW is 0.5 and rateH is 0.75, so 0.5 is used and the icon becomes
		// 400x200. The level can fall between or beyond the presets.
		double rateW = (double) scrollPane.getWidth()
				/ (double) image.getWidth();
		double rateH = (double) scrollPane.getHeight()
				/ (double) image.getHeight();
		if (rateW >= rateH) {
			zoomImage(rateH);
			curZoomLevel = rateH;
		} else {
			zoomImage(rateW);
			curZoomLevel = rateW;
		}
	}

	/**
	 * After every command, including fit and rotate, the enabled state of the zoom buttons is
	 * recomputed from curZoomLevel. Zoom in is disabled at or above 1.75, and zoom out at or below
	 * 0.25.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(commands[0])) { // 最佳尺寸
			calBestSize();
		} else if (e.getActionCommand().equals(commands[1])) { // 实际大小
			// Resetting the level makes later zoom steps start from 1.0.
			curZoomLevel = 1.0;
			zoomImage(1.0);
		} else if (e.getActionCommand().equals(commands[2])) { // 放大
			zoomImage(zoomIn());
		} else if (e.getActionCommand().equals(commands[3])) { // 缩小
			zoomImage(zoomOut());
		} else if (e.getActionCommand().equals(commands[4])) { // 旋转
			rotateImage();
		}
		
		//设置放大缩小按钮是否可用
		if(curZoomLevel>=zoomLevels[zoomLevels.length-1]){
			zoomInBtn.setEnabled(false);
		}else{
			zoomInBtn.setEnabled(true);
		}
		if(curZoomLevel<=zoomLevels[0]){
			zoomOutBtn.setEnabled(false);
		}else{
			zoomOutBtn.setEnabled(true);
		}
	}

	/**
	 * 关闭图片
	 */
	public void closeImage() {
		// Releases the image and label references. Any Throwable from the direct finalize call is
		// logged, not rethrown.
		image = null;
		canvas = null;
		try {
			this.finalize();
		} catch (Throwable ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}

	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * Shows the move cursor and records the start point. Only differences between successive
	 * points are used, so the origin of the converted coordinates does not matter.
	 */
	public void mousePressed(MouseEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)); 
		oldP = SwingUtilities.convertPoint(null, e.getPoint(), this);
	}

	public void mouseReleased(MouseEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		oldP = null;
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	/**
	 * The image follows the pointer: dragging 10 px right lowers the horizontal value by 10. A bar
	 * is only set when its new value is not negative.
	 */
	public void mouseDragged(MouseEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)); 
		Point newP = SwingUtilities.convertPoint(null, e.getPoint(), this);
        int x = newP.x- oldP.x;//计算横坐标增加量
        int y = newP.y - oldP.y;//计算纵坐标增加量
        
        int vval=this.scrollPane.getVerticalScrollBar().getValue();
        int vval2=this.scrollPane.getVerticalScrollBar().getValue();
        int hval=this.scrollPane.getHorizontalScrollBar().getValue();
        vval=vval2-y;
        if(vval>=0){
        	this.scrollPane.getVerticalScrollBar().setValue(vval);
        }
        hval=hval-x;
        if(hval>=0){
        	this.scrollPane.getHorizontalScrollBar().setValue(hval);
        }

        // Advancing oldP makes each event move the bars by the change since the previous event,
        // not since the press.
        oldP = newP;
	}

	public void mouseMoved(MouseEvent e) {

	}
	
	/**
	 * 将BufferedImage顺时针旋转任意角度
	 * 
	 * @param srcImage
	 *            源图片
	 * @return 旋转后的图片
	 */
	public static BufferedImage rotateImage(BufferedImage srcImage, int angel, String extName) {
		// Draws srcImage turned clockwise by angel degrees about its centre, onto a canvas sized
		// by CalcRotatedSize and centred by the translate. Non-png output is opaque RGB. Example:
		// 400x300 at 90 degrees gives a 300x400 canvas, a translate of (-50, 50) and a rotation
		// about (200, 150).
		int width = srcImage.getWidth(null);// 原始图片宽
		int height = srcImage.getHeight(null);// 原始图片高

		Rectangle rect_des = CalcRotatedSize(new Rectangle(new Dimension(width,
				height)), angel);// 获取被旋转之后的宽高

		BufferedImage transImage = new BufferedImage(rect_des.width,
				rect_des.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = transImage.createGraphics();
		// For png, a translucent compatible image and its own graphics replace the RGB ones before
		// drawing.
		if(extName.equals("png")){
			transImage = g2d.getDeviceConfiguration().createCompatibleImage(rect_des.width, rect_des.height, Transparency.TRANSLUCENT);
			g2d.dispose();
			g2d = transImage.createGraphics();
		}
		g2d.translate((rect_des.width - width) / 2,
				(rect_des.height - height) / 2);
		g2d.rotate(Math.toRadians(angel), width / 2, height / 2);

		g2d.drawImage(srcImage, null, null);
		g2d.dispose();
		return transImage;
	}

	/**
	 * 计算旋转后的图片尺寸
	 * 
	 * @param src
	 *            原图尺寸
	 * @param angel
	 *            旋转角度（顺时针）
	 * @return 旋转后的图片尺寸
	 */
	public static Rectangle CalcRotatedSize(Rectangle src, int angel) {
		// if angel is greater than 90 degree, we need to do some convert
		if (angel >= 90) {
			// An odd count of quarter turns swaps width and height in place on src; the remainder
			// below 90 is left for the geometry below. For example, 270 swaps and leaves 0, while
			// 180 keeps the sizes and leaves 0.
			if (angel / 90 % 2 == 1) {
				int temp = src.height;
				src.height = src.width;
				src.width = temp;
			}
			angel = angel % 90;
		}

		// r is half the diagonal, and len is the chord a corner sweeps when turned by angel about
		// the centre. Each side grows by twice that chord's projection. At 0 degrees len is 0, so
		// the size is unchanged.
		double r = Math.sqrt(src.height * src.height + src.width * src.width) / 2;
		double len = 2 * Math.sin(Math.toRadians(angel) / 2) * r;
		double angel_alpha = (Math.PI - Math.toRadians(angel)) / 2;
		double angel_dalta_width = Math.atan((double) src.height / src.width);
		double angel_dalta_height = Math.atan((double) src.width / src.height);

		int len_dalta_width = (int) (len * Math.cos(Math.PI - angel_alpha
				- angel_dalta_width));
		int len_dalta_height = (int) (len * Math.cos(Math.PI - angel_alpha
				- angel_dalta_height));
		int des_width = src.width + len_dalta_width * 2;
		int des_height = src.height + len_dalta_height * 2;
		return new Rectangle(new Dimension(des_width, des_height));
	}
	
	/**
	 * Turns the current image 90 degrees clockwise, shows it at actual size and writes it over the
	 * opened file in the file's own format. A write failure is only logged, and dirty is set
	 * either way.
	 */
	private void rotateImage(){
		curZoomLevel = 1.0;
		String extName = OFileTool.getExtensionName(file.getName()).toLowerCase();
		image = rotateImage(image,90, extName);
		canvas.setIcon(new ImageIcon(image));
		try {
			ImageIO.write(image, OFileTool.getExtensionName(file.getName()), file);
		} catch (IOException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		dirty = true;
	}
	
	public boolean isDirty(){
		return dirty;
	}
	public void clearDirty(){
		dirty = false;
	}
}

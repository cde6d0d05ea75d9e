/*
 * Draws a user's head image stretched to the component's size, with a translucent white frame on
 * top. When clicking is enabled, the cursor becomes a hand. chooseHeadIcon lets the user pick an
 * image file, crops the central square, scales it to the global head-icon size and passes the
 * result to a handler. setImage and chooseHeadIcon are separate, so the handler decides whether
 * the new image is ever shown here.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

/**
 * 用户头像：按组件大小画出头像；可点击时鼠标为手形，chooseHeadIcon选择新头像
 */
public class OUserHeadIcon extends JComponent {

	private static final long serialVersionUID = 1L;
	private static Logger log = OriLog.getLogger(OUserHeadIcon.class);

	private Image image;

	/**
	 * This flag only switches the cursor; it does not stop chooseHeadIcon from being called.
	 */
	private boolean isNeedClick;

	/**
	 * 选择头像对话框的所在组件
	 */
	private JComponent owner;

	public OUserHeadIcon() {
		this(null);
	}

	public OUserHeadIcon(JComponent owner) {
		this.owner = owner;
		setOpaque(false);
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	public boolean isIsNeedClick() {
		return isNeedClick;
	}

	public void setIsNeedClick(boolean isNeedClick) {
		this.isNeedClick = isNeedClick;
		setCursor(isNeedClick ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
	}

	/**
	 * 选择一张图片作为头像，缩放到头像大小后交给handler；取消或读图失败时不调用
	 */
	public void chooseHeadIcon(String title, BufferedImage current, HeadImageChangeHandler handler) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setFileFilter(new FileNameExtensionFilter("图片", "png", "jpg", "jpeg", "gif", "bmp"));
		// The dialog is centered on the owner when one was given, otherwise on this component.
		// Cancelling or closing the dialog returns without calling the handler.
		if (chooser.showOpenDialog(owner != null ? owner : this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		try {
			// ImageIO.read returns null when no installed reader accepts the file, for example a
			// text file renamed to .png; that case is logged and the handler is not called.
			BufferedImage src = ImageIO.read(file);
			if (src == null) {
				log.error("not an image: " + file);
				return;
			}
			handler.procSelectedImage(scale(src));
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 取图片中央的正方形，缩放到头像大小
	 */
	static BufferedImage scale(BufferedImage src) {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// The sizes are clamped to at least 1, because a BufferedImage cannot be created with a
		// zero or negative dimension.
		int w = Math.max(adapter.getGlobalBaseSize("HEADICON_WIDTH"), 1);
		int h = Math.max(adapter.getGlobalBaseSize("HEADICON_HEIGHT"), 1);
		// For example, a 300x200 source gives side = 200, sx = 50 and sy = 0, so the 200x200
		// square from x = 50 to 250 is drawn into the w x h target. A non-square target stretches
		// that square.
		int side = Math.min(src.getWidth(), src.getHeight());
		int sx = (src.getWidth() - side) / 2;
		int sy = (src.getHeight() - side) / 2;
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, sx, sy, sx + side, sy + side, null);
		g.dispose();
		return dst;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
		// The frame is drawn even when there is no image, so an empty head slot still shows its
		// outline.
		g.setColor(new Color(255, 255, 255, 160));
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}

/*
 * Shows the sync server's address as a QR code for a phone to scan, plus a second view with a
 * fixed download image. After setTimeFlowView, the caller opens it through showWorkpane1. That
 * method reads the address from the view's data sync object, writes the code to a temporary JPEG
 * and reads it back. It places the code above painted instructions, or shows a failure message
 * when the address is empty. One BtnActionListener routes the three frame buttons by action
 * command: refresh rebuilds the first view, download switches to the second, and return goes back,
 * clearing the outgoing reused pane first.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.QRCodeUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.platform.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 二维码显示面板,用于生成二维码、重新生成二维码并下载到手机上.
 * 
 * 
 */
public class QRCodeFrame extends ONormalFrame {
	private UIAdapterUtil mUIAdapter;
	
	/**
	 * Must be set through setTimeFlowView before showWorkpane1, which reads the server address
	 * from it.
	 */
	private TimeFlowView mMainView;

	private JPanel workpane1;
	private JPanel workpane2;
	private JLabel jlpic;
	private JLabel jlpic2;
	private JPanel tips;
	private JPanel tips1;
	private JPanel tips2;
	private JPanel failtip;
	
	/**
	 * Outcome of the last generateQrCode call; showWorkpane1 reads it to choose between the code
	 * label and failtip.
	 */
	private boolean geneResult = true;
	
	/**
	 * The base frame's yes, no and close buttons are reused as download, regenerate and return.
	 */
	private OButtonEx downloadBtn = super.getBtnYes();//下载按钮
	private BtnActionListener listeners = new BtnActionListener();//按钮监听
	private OButtonEx refreshQRBtn = super.getBtnNo();//重新生成二维码按钮
	private OButtonEx returnBtn = super.getBtnClose();//返回按钮
	/**
	 * Preferred size of every painted tip panel.
	 */
	Dimension labelSize = new Dimension(600,80);

	public QRCodeFrame() {
		super("", "", true, new boolean[]{true, true, true});
		init();
	}

	/**
	 * 设置主视图
	 * @param view
	 */
	public void setTimeFlowView(TimeFlowView view) {
		mMainView = view;
	}

	private void init() {
		mUIAdapter = UIAdapterUtil.getInstance();

		// 窗口标题
		setTitle("数据同步");
		setFrameClass("TimeFlowFrame");

		// 窗口不可最大化且不可最小化
		setMaximizable(false);
		setIconifiable(false);

		setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
		Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").height);
		setSize(size);

		workpane1 = new JPanel();
		workpane1.setLayout(new BorderLayout());
		workpane1.setOpaque(false);
		workpane1.setVisible(true);
		
		workpane2 = new JPanel();
		workpane2.setLayout(new BorderLayout());
		workpane2.setOpaque(false);
		workpane2.setVisible(true);
		
		downloadBtn.setText("下载");
		downloadBtn.setActionCommand("download");
		downloadBtn.addActionListener(listeners);
		
		refreshQRBtn.setText("重新生成二维码");
		refreshQRBtn.setActionCommand("refresh");
		refreshQRBtn.addActionListener(listeners);
		
		returnBtn.setText("返回");
		//先移除以前添加的按钮监听事件，然后再添加按钮监听
		removeAllListeners();
		returnBtn.setActionCommand("return");
		returnBtn.addActionListener(listeners);
		
		// The tip panels are built once and reused on every rebuild, while jlpic and jlpic2 are
		// made new each time.
		tips = new TipDrawPanel(labelSize);
		tips2 = new downloadTipDrawPanel(labelSize);
		failtip = new FailurePanel(labelSize);
		
	}
	
	/**
	 * 显示下载和刷新按钮，隐藏返回按钮
	 */
	private void initButton(){
		downloadBtn.setVisible(true);
		refreshQRBtn.setVisible(true);
		returnBtn.setVisible(false);
	}
	
	private void removeAllListeners(){
		ActionListener[] acs = returnBtn.getActionListeners();
		for(int i=0; i < acs.length; i++ ){
			returnBtn.removeActionListener(acs[i]);
		}
	}
	
	/**
	 * 生成二维码
	 */
	private void generateQrCode() {
		jlpic = new JLabel();
		String fileName = "";
		ImageIcon icon = null;
		
		// An empty address marks generation as failed, and no file is written in that case.
		String ipAndPort = mMainView.getDataSync().getServerIpAndPort();
		
		if(ipAndPort .equals("")) {
			geneResult = false;
		}else {
			// 生成二维码图片
			try{
				fileName = Utils.TEMP_DIR;
				// Writes the code into Utils.TEMP_DIR under the base name ipqrcode. The next line
				// reads it back as ipqrcode.jpg, so both names must change together.
				QRCodeUtil.encode(ipAndPort, fileName, "ipqrcode", true);
				// 生成jpg文件时便显示在界面上
				icon = new ImageIcon(ImageIO.read(new File(Utils.TEMP_DIR + "ipqrcode.jpg")));
			}
			catch (Exception ex) 
			{
				log.error(ex);
			}
			// Scaled to a square: the TIMEFLOW.DATASYNC_QRCODE block's width is used for both
			// sides.
			icon.setImage(icon.getImage().getScaledInstance(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATASYNC_QRCODE").width, Image.SCALE_DEFAULT)); 
			jlpic.setHorizontalAlignment(SwingConstants.CENTER); 
			jlpic.setIcon(icon);
			
			// Set again on success because an earlier empty address may have left it false.
			geneResult = true;

		}
	}
	
	
	/**
	 * 显示带二维码窗口
	 */
	public void showWorkpane1(){
		initButton();
		generateQrCode();
		
		// The same failtip instance is added on each failure; the listener's removeAll takes it
		// out before the next rebuild.
		if(geneResult){
			workpane1.add(jlpic, BorderLayout.CENTER);
		}else{
			workpane1.add(failtip, BorderLayout.CENTER);
		}
		workpane1.add(tips, BorderLayout.SOUTH);
		setWorkPane(workpane1);
	}
	
	class TipDrawPanel extends JPanel{

		public TipDrawPanel(Dimension size){
			setPreferredSize(size);
			
			loadRes();
		}
		
		private void loadRes() {
			repaint();
		}
		
		public void paint(Graphics g) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight()); 
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			String noticeMsg1 = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_click");
			String noticeMsg2 = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_mobiletimeflow");
			String noticeMsg3 = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_scan");
			String noticeMsg4 = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_downloadtip");
			String msgOneRow = noticeMsg1 + noticeMsg2 + noticeMsg3;
			
			Graphics2D gtd = (Graphics2D) g;
			
			Font font = mUIAdapter.getGlobalFont("DESCRIPTION_FONT");
			gtd.setFont(font);
			gtd.setColor(Color.BLACK);
			// The three first-row strings are centred as one run, then drawn piece by piece so the
			// middle one can take the highlight colour. With width 600 and a 300-pixel run, the
			// row starts at 150 and the second piece at 150 plus the first piece's width.
			int posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(msgOneRow) / 2;
			int posY = getHeight() / 3;
			gtd.drawString(noticeMsg1, posX, posY);
			
			gtd.setColor(new Color(252, 156, 30));
			posX = posX + gtd.getFontMetrics(font).stringWidth(noticeMsg1);
			gtd.drawString(noticeMsg2, posX, posY);

			gtd.setColor(Color.BLACK);
			posX = posX + gtd.getFontMetrics(font).stringWidth(noticeMsg2);
			gtd.drawString(noticeMsg3, posX, posY);
			
			
			gtd.setColor(Color.BLACK);
			posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(msgOneRow) / 2;
			// The fourth message is not centred on its own; it starts at the row's left edge, one
			// and a half font heights lower. With a 20-pixel line height in an 80-pixel panel, the
			// baseline moves from 26 to 56.
			posY = (int) (posY+ (gtd.getFontMetrics(font).getHeight()) * 1.5);
			gtd.drawString(noticeMsg4, posX, posY);
			
			super.paintChildren(g);
		}
	}
	
	public void showWorkpane2(){
		resetButton();
		// Must run before the adds below, since it replaces jlpic2 with a new label.
		showDownLoadQrCode();
		workpane2.add(jlpic2, BorderLayout.CENTER);
		workpane2.add(tips2, BorderLayout.SOUTH);
		setWorkPane(workpane2);
	}
	
	private void resetButton(){
		refreshQRBtn.setVisible(false);
		downloadBtn.setVisible(false);
		returnBtn.setVisible(true);
	}
	
	
	private void showDownLoadQrCode(){
		jlpic2 = new JLabel();
		ImageIcon icon = null;
		try{
			icon = new ImageIcon(mUIAdapter.getLocalImage("/timeflow/content/datasync/download.png"));
		}catch (Exception ex) 
		{
			log.error(ex);
		}
		
		// Scaled to a fixed 148 by 148 pixels, independent of the layout block used for the server
		// code.
		icon.setImage(icon.getImage().getScaledInstance(148, 148, Image.SCALE_DEFAULT)); 
		jlpic2.setHorizontalAlignment(SwingConstants.CENTER); 
		jlpic2.setIcon(icon);
	}
	
	class downloadTipDrawPanel extends JPanel{

		public downloadTipDrawPanel(Dimension size){
			setPreferredSize(size);
			
			loadRes();
		}
		
		private void loadRes() {
			repaint();
		}
		
		public void paint(Graphics g) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight()); 
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			String noticeMsg1 = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_scanTip");
			String noticeMsg2 = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_mobiletimeflow");
			String noticeMsg3 = mUIAdapter.getLocalString("TimeFlow_DataSync_tip_scanEnd");
			String msgOneRow = noticeMsg1 + noticeMsg2 + noticeMsg3;
			
			Graphics2D gtd = (Graphics2D) g;
			Font font = mUIAdapter.getGlobalFont("DESCRIPTION_FONT");
			gtd.setFont(font);
			gtd.setColor(Color.BLACK);
			int posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(msgOneRow) / 2;
			int posY = getHeight() / 3;
			gtd.drawString(noticeMsg1, posX, posY);
			gtd.setColor(new Color(252, 156, 30));
			posX = posX + gtd.getFontMetrics(font).stringWidth(noticeMsg1);
			gtd.drawString(noticeMsg2, posX, posY);

			gtd.setColor(Color.BLACK);
			posX = posX + gtd.getFontMetrics(font).stringWidth(noticeMsg2);
			gtd.drawString(noticeMsg3, posX, posY);
			
			super.paintChildren(g);
		}
	}
	
	/**
	 * 监听下载、重新生成二维码和返回按钮
	 *
	 */
	class BtnActionListener implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			Object obj = e.getSource();
			// Each branch empties the pane being left before rebuilding, because showWorkpane1 and
			// showWorkpane2 only add to their panes. Refresh regenerates the code file, so a
			// changed server address is picked up.
			if(("refresh").equals(cmd)){
				workpane1.removeAll();
				showWorkpane1();
				revalidate();
			}else if(("download").equals(cmd)){
				workpane1.removeAll();
				showWorkpane2();
			}else if(("return").equals(cmd)){
				workpane2.removeAll();
				showWorkpane1();
			}
		}
	}
	
	/**
	 * Replaces the first view with the failure message alone, without the tips strip.
	 */
	private void showFailureTips(){
		workpane1.removeAll();
		workpane1.add(failtip, BorderLayout.CENTER);
		setWorkPane(workpane1);
	}
	
	class FailurePanel extends JPanel{

		public FailurePanel(Dimension size){
			setPreferredSize(size);
			
			loadRes();
		}
		
		private void loadRes() {
			repaint();
		}
		
		public void paint(Graphics g) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight()); 
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			String noticeMsg1 = mUIAdapter.getLocalString("TimeFlow_Warn_DataSync_IPNULL");
			
			Graphics2D gtd = (Graphics2D) g;
			Font font = mUIAdapter.getGlobalFont("DESCRIPTION_FONT");
			gtd.setFont(font);
			gtd.setColor(Color.BLACK);
			int posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(noticeMsg1) / 2;
			// The message is centred horizontally, with its baseline at half the panel height.
			int posY = getHeight() / 2 ;
			gtd.drawString(noticeMsg1, posX, posY);
		
			super.paintChildren(g);
		}
		
	}

}

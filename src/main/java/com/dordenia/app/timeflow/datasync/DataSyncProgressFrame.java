/*
 * Shows the progress of a sync between mobile and PC in a fixed-size frame and lets the user
 * cancel it. The caller builds the frame with a MobileDataSynchronizer and then passes each
 * DataSyncEvent to dataSyncProgress. That method turns the event into one of three painted message
 * panels and swaps the frame's work pane. A running tip is shown under the device picture with a
 * cancel button; a completion or error panel is shown alone with a close button. The close
 * button's listener and dataSyncProgress share the flag field, so events after a cancel are
 * dropped until a new start event arrives.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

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
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 数据同步进度条显示框架.
 * 
 */
public class DataSyncProgressFrame extends ONormalFrame {
	private UIAdapterUtil mUIAdapter;
	private MobileDataSynchronizer dataSynchronizer;
	
	/**
	 * Passed to closeSync when the user cancels; being static, it is the same for every frame
	 * instance.
	 */
	private static String moduleId = "a3447940-3682-1350-c354-47e751052";
	
	private JPanel workpane;
	private JPanel buspane;
	private JPanel picpane;
	/**
	 * True while progress events should be shown; the close button listener clears it and a type 0
	 * event in dataSyncProgress sets it again.
	 */
	private boolean flag;
	/**
	 * Taken from the base frame during field initialisation. Its text switches between cancel,
	 * close and confirm wording as panels change, but the listener added in init always cancels
	 * the sync.
	 */
	private OButtonEx closeBtn = super.getBtnClose();//取消按钮
	/**
	 * Preferred size shared by every message panel and by the device picture panel.
	 */
	Dimension labelSize = new Dimension(600,80);
	
	/**
	 * Assigned by the CompletePanel and ExceptionPanel constructors and read in their paint
	 * methods, so each new panel refreshes the shared image.
	 */
	private BufferedImage completeIcon;
	private BufferedImage exceptionIcon;

	public DataSyncProgressFrame(MobileDataSynchronizer dataSynchronizer) {
		super("", "", true, new boolean[] {false, false, true});
		this.dataSynchronizer = dataSynchronizer;
		init();
	}

	private void init() {
		flag = true;
		mUIAdapter = UIAdapterUtil.getInstance();
		
		// 窗口标题
		setTitle("数据同步");
		setFrameClass("TimeFlowFrame");
		
		// 窗口不可最大化、不可最小化且不可关闭
		setMaximizable(false);
		setCloseButtonEnabled(false);
		setIconifiable(false);
		setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
		
		Dimension size = new Dimension(mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").width, mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").height);
		setSize(size);
		
		//工作面板
		workpane = new JPanel();
		workpane.setLayout(new BorderLayout());
		workpane.setOpaque(false);
		workpane.setVisible(true); 

		// The frame is opened before the cancel listener and picture panel exist; a tips event
		// reaching showCancelButton needs picpane, so it must come after init returns.
		open();
		
		closeBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dataSynchronizer.closeSync(moduleId);//取消数据同步
				// From here on every event is ignored, including the completion event, until
				// dataSyncProgress sees a start event.
				flag = false;
			}
		});
		
		// Built once and reused by every tips event, unlike buspane, which is replaced on each
		// event.
		picpane = new picPanel(labelSize);
	}
	
	/**
	 * 显示取消按钮
	 */
	private void showCancelButton(){
		closeBtn.setText("取消");
		// The same workpane is reused across events, so it is cleared first; otherwise the
		// previous buspane would stay in the container.
		workpane.removeAll();
		workpane.add(picpane, BorderLayout.CENTER);
		// buspane must already hold the panel for the current event; dataSyncProgress assigns it
		// just before calling here.
		workpane.add(buspane, BorderLayout.SOUTH);
		setWorkPane(workpane);
		validate();
	}

	/**
	 * 显示关闭按钮
	 * @param btnText
	 */
	private void showCloseButton(String btnText){
		closeBtn.setText(btnText);
		workpane.removeAll();
		// Finished and error panels fill the centre alone, without the device picture.
		workpane.add(buspane, BorderLayout.CENTER);
		setWorkPane(workpane);
		validate();
	}

	/**
	 * 显示数据同步进度
	 * @param event 进度事件
	 */
	@SuppressWarnings("unchecked")
	public void dataSyncProgress(DataSyncEvent event)
	{
		if(event.getEventType() == 0)	// 当进行事件开始同步时，将标记是否重新设置为true
		{
			flag = true;
		}
		
		// When flag is false nothing is rebuilt, so the last panel shown stays on screen.
		if(flag){
			String alertMsg = "";
			String alertMsg1 = "";
			String alertMsg2 = "";
			String alertMsg3 = "";
			if(event.getEventType() == 2)	// 所有业务同步完成
			{
				alertMsg = "数据同步已完成！";
				// The data must be a map with Integer values under success_in, fail_in,
				// success_out and fail_out; a missing key fails when its null is unboxed to int.
				HashMap hm = (HashMap) event.getData();
				int successSumIn = (Integer) hm.get("success_in");
				int failSumIn = (Integer) hm.get("fail_in");
				int successSumOut = (Integer) hm.get("success_out");
				int failSumOut = (Integer) hm.get("fail_out");

				// The summary is split over up to four strings because CompletePanel draws each on
				// its own line. For example, 12 in, 5 out and 0 failed leaves alertMsg2 and
				// alertMsg3 empty, so the last two lines draw nothing.
				alertMsg += "成功从移动端同步到PC端" + successSumIn + "条信息";
				alertMsg1 = "，从PC端同步到移动端" + successSumOut + "条信息。";

				// The failure note depends only on inbound failures; fail_out is read but does not
				// change the text.
				if (failSumIn > 0) {
					alertMsg1 = alertMsg1 + "有" + failSumIn + "条信息未能";
					alertMsg2 = "从移动端同步到PC端，原因可能是信息重名或PC";
					alertMsg3 = "端某些信息库节点未启用。";
				}
				
				buspane = new CompletePanel(labelSize, alertMsg, alertMsg1, alertMsg2, alertMsg3);
				showCloseButton("关闭");
				
			}else if (event.getEventType() == 3)	// 数据同步过程中发生异常
			{
				alertMsg = (String) event.getData();
				buspane = new ExceptionPanel(labelSize, alertMsg);
				showCloseButton("确定");
			}
			else	// 其他普通的数据同步事件进度提示
			{
				alertMsg = (String) event.getData();
				buspane = new TipsPanel(labelSize, alertMsg);
				showCancelButton();
			}
				
		}
	}
		
	
	class CompletePanel extends JPanel{
		private String tip;
		private String tip1;
		private String tip2;
		private String tip3;
		
		public CompletePanel(Dimension size, String tip, String tip1, String tip2, String tip3){
			setPreferredSize(size);
			
			completeIcon = (BufferedImage) mUIAdapter.getGlobalImage("/basic/dialog/ok.png");
			
			this.tip = tip;
			this.tip1 = tip1;
			this.tip2 = tip2;
			this.tip3 = tip3;
			
			loadRes();
		}
		
		private void loadRes() {
			repaint();
		}
		
		public void paint(Graphics g) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight()); 
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			Graphics2D gtd = (Graphics2D) g;
			Font font = mUIAdapter.getGlobalFont("DESCRIPTION_FONT");
			gtd.setFont(font);
			gtd.setColor(Color.BLACK);
			// The icon sits left of the centred tip text. With width 600, a 200-pixel tip and a
			// 32-pixel icon, the icon starts at 300 - 100 - 32 = 168.
			int posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(tip) / 2 - completeIcon.getWidth();
			int posY = getHeight() / 4;
			gtd.drawImage(completeIcon, posX, posY,completeIcon.getWidth(),completeIcon.getHeight(), null);
			
			// Continuing the example, the text starts at 300 - 100 + 16 = 216, 16 pixels past the
			// icon's right edge. At height 80 the icon top is 20 and the first baseline is 36. All
			// four lines share this x, which is computed from tip alone.
			posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(tip) / 2 + completeIcon.getWidth() * 1 / 2;
			posY = posY + completeIcon.getHeight() * 1 / 2;
			gtd.drawString(tip, posX, posY);
			
			
			posY = posY + (gtd.getFontMetrics(font).getHeight()) ;
			gtd.drawString(tip1, posX, posY);
			posY = posY + (gtd.getFontMetrics(font).getHeight()) ;
			gtd.drawString(tip2, posX, posY);
			posY = posY + (gtd.getFontMetrics(font).getHeight()) ;
			gtd.drawString(tip3, posX, posY);
			
			super.paintChildren(g);
		}
	}
	
	class TipsPanel extends JPanel{
		private String tip;
		
		public TipsPanel(Dimension size, String tip){
			setPreferredSize(size);			
			this.tip = tip;
			
			loadRes();
		}
		
		private void loadRes() {
			repaint();
		}
		
		public void paint(Graphics g) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight()); 
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			Graphics2D gtd = (Graphics2D) g;
			Font font = mUIAdapter.getGlobalFont("DESCRIPTION_FONT");
			gtd.setFont(font);
			gtd.setColor(Color.BLACK);
			// Text is centred horizontally, with its baseline one third down: 26 for the 80-pixel
			// preferred height.
			int posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(tip) / 2;
			int posY = getHeight() / 3;
			gtd.drawString(tip, posX, posY);
			
			super.paintChildren(g);
		}
	}
	
	class ExceptionPanel extends JPanel{
		private String tip;
		
		public ExceptionPanel(Dimension size, String tip){
			setPreferredSize(size);
			
			exceptionIcon = (BufferedImage) mUIAdapter.getGlobalImage("/basic/dialog/information.png");
			this.tip = tip;

			loadRes();
		}
		
		private void loadRes() {
			repaint();
		}
		
		public void paint(Graphics g) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight()); 
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			Graphics2D gtd = (Graphics2D) g;
			Font font = mUIAdapter.getGlobalFont("DESCRIPTION_FONT");
			gtd.setFont(font);
			gtd.setColor(Color.BLACK);
			// Same icon-then-text layout as CompletePanel, but placed one third down and with a
			// single line.
			int posX = getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(tip) / 2 - exceptionIcon.getWidth();
			int posY = getHeight() / 3;
			gtd.drawImage(exceptionIcon, posX, posY,exceptionIcon.getWidth(),exceptionIcon.getHeight(), null);
			
			posX= getWidth() / 2 - gtd.getFontMetrics(font).stringWidth(tip) / 2 + exceptionIcon.getWidth() * 1 / 2;
			posY= posY + exceptionIcon.getHeight() * 1 / 2;
			gtd.drawString(tip, posX, posY);
			
			super.paintChildren(g);
		}
	}
	

	class picPanel extends JPanel{
		private BufferedImage pcIcon;
		private Image pointIcon;
		private BufferedImage mobileIcon;
		
		public picPanel(Dimension size){
			setPreferredSize(size);
			
			loadRes();
		}
		
		/**
		 * The three images are added as labels in order PC, point and mobile, left to right under
		 * JPanel's default FlowLayout. setOpaque(false) lets the background behind the panel show
		 * around them.
		 */
		private void loadRes(){
			pcIcon = (BufferedImage) mUIAdapter.getLocalImage("/timeflow/content/datasync/pc.png");
			pointIcon = mUIAdapter.getLocalImage("/timeflow/content/datasync/point.gif");
			mobileIcon = (BufferedImage) mUIAdapter.getLocalImage("/timeflow/content/datasync/mobile.png");	
			
			JLabel jl = new JLabel();
			jl.setIcon( new ImageIcon(pcIcon));
			JLabel jl2 = new JLabel();
			jl2.setIcon(new ImageIcon(pointIcon));
			JLabel jl3 = new JLabel();
			jl3.setIcon(new ImageIcon(mobileIcon));
			
			add(jl);
			add(jl2);
			add(jl3);
			setOpaque(false);
		}
		
	}
}

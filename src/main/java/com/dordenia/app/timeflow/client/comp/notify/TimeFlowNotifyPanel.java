/*
 * Panel that shows a fixed image, one label/value row per AlertData, a combo box of re-alert
 * delays read from the after_timelength dictionary, and two buttons. All placement is done by hand
 * in setBounds, because the layout is null. Realert asks the engine to delay the record by the
 * chosen number of minutes and then closes the enclosing frame. Open-detail opens the editor for
 * the record's ISID in the enclosing desktop pane. setNotifyRecord must be called before either
 * button is used.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OImgPanel;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeFlowNotifyPanel extends JPanel implements ActionListener {
	private List<AlertData> listAlertData;
	private String typeAlert;

	private UIAdapterUtil adapter;
	private OComboBox combobox;
	private OButtonEx btnRealert;
	private OButtonEx btnOpenDetail;
	private BufferedImage image;
	private OImgPanel imgPanel;
	private JPanel line;
	private int space;
	private int compH;
	
	private NotifyRecord notifyRecord;

	public TimeFlowNotifyPanel(List<AlertData> listAlertData) {
		// Passes an empty alert type, which gives the default image path; typeAlert must not be
		// null because getImage calls equals on it.
		this("", listAlertData, null);
	}

	public TimeFlowNotifyPanel(String typeAlert, List<AlertData> listAlertData,
			String isid) {
		this.typeAlert = typeAlert;
		this.listAlertData = listAlertData;
		init();
	}

	private void init() {
		setLayout(null);
		setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		// These sizes are read once here and reused by every setBounds call.
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");

		image = getImage();
		imgPanel = new OImgPanel(image, adapter.getGlobalColor("WHITE"));
		add(imgPanel);
		for (int i = 0; i < listAlertData.size(); i++) {
			AlertData alertdata = listAlertData.get(i);
			JLabel labelShowname = createLabel(alertdata.getShowname(),
					adapter.getGlobalFont("DESCRIPTION_FONT"));
			alertdata.setLabelShowname(labelShowname);

			// Each AlertData value must be non-null, since toString is called on it.
			JLabel labelValue = createLabel(alertdata.getValue().toString(),
					adapter.getGlobalFont("SMALL_TITLE_FONT"));
			alertdata.setLabelValue(labelValue);

			add(labelShowname);
			add(labelValue);
		}

		// combobox提醒时间
		Datadict datadict = OISEditorProcessor.lookDatadicts("after_timelength");
		// Dictionary codes must parse as integers. At most the first item with code 0 is removed,
		// so a zero-minute delay is not offered.
		List<DatadictItem> dictItems = datadict.getDictItems();
		for (int i = 0; i < dictItems.size(); i++) {
			int code = Integer.parseInt(dictItems.get(i).getCode());
			if (code == 0) {
				dictItems.remove(i);
				break;
			}
		}
		// The array is sized after the removal, so it holds exactly the remaining items.
		AlertTime[] times = new AlertTime[dictItems.size()];
		for (int i = 0; i < dictItems.size(); i++) {
			String value = dictItems.get(i).getValue();
			int code = Integer.parseInt(dictItems.get(i).getCode());
			// The localized template receives the dictionary value through String.format.
			value = String.format(adapter.getLocalString("TimeFlow_Notify_Combobox_Value"), value);
			times[i] = new AlertTime(value, code);
		}
		combobox = new OComboBox(times);

		btnRealert = new OButtonEx(adapter.getLocalString("TimeFlow_Notify_Button_Realert"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnRealert.setActionCommand("realert");
		btnRealert.addActionListener(this);

		line = createLine();
		add(line);

		btnOpenDetail = new OButtonEx(adapter.getLocalString("TimeFlow_Notify_Button_OpenDetail"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOpenDetail.setActionCommand("openDetail");
		btnOpenDetail.addActionListener(this);

		add(combobox);
		add(btnRealert);
		add(btnOpenDetail);
	}

	private BufferedImage getImage() {
		String imgpath = "/basic/dialog/clander.png";
		if (typeAlert.equals("CLOCK")) {
			imgpath = "/basic/dialog/clander.png";
		}
		Image image = adapter.getGlobalImage(imgpath);
		// The cast requires the adapter to return a BufferedImage; any other Image type throws
		// ClassCastException.
		return (BufferedImage) image;
	}

	private JLabel createLabel(String text, Font font) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		label.setHorizontalAlignment(JLabel.LEFT);
		return label;
	}

	private JPanel createLine() {
		JPanel line = new JPanel();
		line.setOpaque(true);
		line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		add(line);
		return line;
	}

	public int getRealertTime() {
		// Assumes an item is selected; the value is the delay in minutes.
		return ((AlertTime) combobox.getSelectedItem()).getTime();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// skip layout while width is 0.
		if (width == 0) {
			return;
		}

		// left panel.
		int widthLeft = 120;
		
		int offsetx = space * 4;

		// Centers the image vertically above the bottom strip. For example, with height 200, space
		// 5, an image 64 high and a button 30 high: (200-20-64-30)/2 = 43. btnRealert's bounds are
		// set later in this method, so the first layout uses a height of 0.
		int offsety = (height - space * 4 - image.getHeight() - btnRealert.getBounds().height) / 2;
		imgPanel.setBounds(offsetx, offsety, image.getWidth(), image.getHeight());

		// right panel.
		int remindW = width - widthLeft - image.getWidth() - space * 12;
		offsetx += image.getWidth();

		offsetx += space * 4;
		// Centers the rows, budgeting compH+2*space per row, although each row advances by only
		// compH.
		offsety = (height - space * 4 - (compH + space * 2) * listAlertData.size() - btnRealert
				.getBounds().height) / 2;
		for (int i = 0; i < listAlertData.size(); i++) {
			AlertData alertdata = listAlertData.get(i);
			JLabel labelShowname = alertdata.getLabelShowname();
			labelShowname.setBounds(offsetx, offsety, widthLeft, compH);
			JLabel labelValue = alertdata.getLabelValue();
			// The value label sits widthLeft+2*space right of its name label; the offset is then
			// undone so every name label starts at the same x.
			offsetx += space * 2;
			offsetx += widthLeft;
			labelValue.setBounds(offsetx, offsety, remindW, compH);
			offsety += compH;
			offsetx -= widthLeft;
			offsetx -= space * 2;
		}

		// A 1-pixel separator across the full width, just above the button row.
		line.setBounds(0, height - space * 4 - btnOpenDetail.getDefaultSize().height, width, 1);
		// The combo box sits at the bottom left with a fixed width of 200.
		combobox.setBounds(space * 2, height - space * 2 - compH, 200, compH);
		// Open-detail is anchored bottom-right; realert takes the same size, 2*space to its left.
		btnOpenDetail.setBounds(width - space * 2
				- btnOpenDetail.getDefaultSize().width, height - space * 2
				- btnOpenDetail.getDefaultSize().height, btnOpenDetail
				.getDefaultSize().width, btnOpenDetail.getDefaultSize().height);
		btnRealert.setBounds(btnOpenDetail.getBounds().x - space * 2
				- btnOpenDetail.getDefaultSize().width,
				btnOpenDetail.getBounds().y, btnOpenDetail.getDefaultSize().width,
				btnOpenDetail.getDefaultSize().height);
	}

	@Override
	public String toString() {
		String str = "";
		for (int i = 0; i < listAlertData.size(); i++) {
			// Each row becomes "name：value" followed by two spaces.
			str += listAlertData.get(i).getShowname() + "：";
			str += listAlertData.get(i).getValue() + "  ";
		}
		return str;
	}

	/**
	 * The panel must sit inside a JDesktopPane; otherwise the walk reaches a null parent and
	 * throws NullPointerException.
	 */
	private JDesktopPane getDesktopPane() {
		Component comp = getParent();
		while (!(comp instanceof JDesktopPane)) {
			comp = comp.getParent();
		}
		return (JDesktopPane) comp;
	}
	
	/**
	 * Same walk, stopping at the nearest ONormalFrame ancestor.
	 */
	private ONormalFrame getParentFrame(){
		Component comp = getParent();
		while (!(comp instanceof ONormalFrame )) {
			comp = comp.getParent();
		}
		return (ONormalFrame) comp;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Reschedules the record through the engine, then closes the frame so this notification
		// disappears until the next poll sends it again.
		if ("realert".equals(command)) {
			AlertTime alertTime = (AlertTime) combobox.getSelectedItem();
			int delay = alertTime.getTime();
			TimeFlowNotifyEngine.getInstance().delayNotify(notifyRecord,delay);
			
			ONormalFrame frame=getParentFrame();
			
			frame.close();
		} else if ("openDetail".equals(command)) {
			TfExplorerProcessor.openIsEditor(notifyRecord.getISID(),getDesktopPane());
		}
	}

	/**
	 * Combo box entry: toString supplies the displayed text, and time is the delay in minutes
	 * passed to delayNotify.
	 */
	class AlertTime {

		private String showname;
		private int time;
		
		public AlertTime(String showname, int time) {
			this.showname = showname;
			this.time = time;
		}

		public String getShowname() {
			return showname;
		}
		
		public void setShowname(String showname) {
			this.showname = showname;
		}
		
		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		@Override
		public String toString() {
			return showname;
		}
	}

	/**
	 * @return the notifyRecord
	 */
	public NotifyRecord getNotifyRecord() {
		return notifyRecord;
	}

	/**
	 * @param notifyRecord the notifyRecord to set
	 */
	public void setNotifyRecord(NotifyRecord notifyRecord) {
		this.notifyRecord = notifyRecord;
	}
	
}

/*
 * Lets the user pick a date, or date and time, with a spinner, while the chosen value lives in an
 * ODatetimePickerModel where null means no date. Spinner edits flow into the model and out to
 * BlockSelection listeners; model changes flow back into the spinner text under the updating flag,
 * which keeps that echo from counting as a user pick. The clear button sets the model to null and
 * notifies InputClear listeners.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * 日期时间输入：微调框选日期（与时间）；可删除时旁边有清除按钮。
 * getDate/setDate 用 "yyyy-MM-dd HH:mm:ss" 格式的文字；未选日期时 getDate 为空串，微调框不显示日期
 */
public class ODatetimeEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final ODatetimePickerModel model;

	private final JSpinner spinner;

	private final JButton clearButton;

	private final List<InputClearListener> inputClearListeners = new ArrayList<InputClearListener>();

	private final List<BlockSelectionListener> blockSelectionListeners = new ArrayList<BlockSelectionListener>();

	private boolean updating;

	public ODatetimeEditor() {
		// Defaults to date-and-time style, the current moment and no range limits.
		this(DateTimePickerStyle.DATETIME, new Date(), null, null);
	}

	public ODatetimeEditor(DateTimePickerStyle style, Date curDate, Date start, Date end) {
		super(new BorderLayout(2, 0));
		setOpaque(false);
		model = new ODatetimePickerModel(style, curDate, start, end);
		// The model gets curDate as passed; only the spinner needs a non-null start value, so it
		// falls back to now.
		Date initial = curDate != null ? curDate : new Date();
		// 初值落在可选范围内
		if (end != null && initial.after(end)) {
			initial = end;
		}
		if (start != null && initial.before(start)) {
			initial = start;
		}
		// Arrow steps move by one day; a null bound leaves that side open.
		spinner = new JSpinner(new SpinnerDateModel(initial, start, end, Calendar.DAY_OF_MONTH));
		JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner,
				model.getStyle() == DateTimePickerStyle.DATE ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
		// 未选日期时不显示日期；空的文字不改日期，微调从微调框的日期起
		DateFormatter formatter = new DateFormatter(editor.getFormat()) {
			@Override
			public String valueToString(Object value) throws ParseException {
				// Shows empty text while the model holds no date, although the spinner still has a
				// value.
				return model.getDate() == null ? "" : super.valueToString(value);
			}

			@Override
			public Object stringToValue(String text) throws ParseException {
				// Blank text parses to the spinner's current value, so committing an empty field
				// neither throws nor moves the date.
				return text.isEmpty() ? spinner.getValue() : super.stringToValue(text);
			}
		};
		// The same bounds as the spinner make typed dates outside the range invalid.
		formatter.setMinimum(start);
		formatter.setMaximum(end);
		editor.getTextField().setFormatterFactory(new DefaultFormatterFactory(formatter));
		spinner.setEditor(editor);
		spinner.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		add(spinner, BorderLayout.CENTER);
		clearButton = new JButton("×");
		clearButton.setFocusable(false);
		clearButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
		clearButton.setVisible(false);
		add(clearButton, BorderLayout.EAST);
		clearButton.addActionListener(e -> {
			// Clears only the model; the spinner keeps its value and the model listener below
			// blanks the text.
			model.setDate(null);
			InputClearEvent event = new InputClearEvent(ODatetimeEditor.this);
			// Iterates a copy, so a listener can change the live list from
			// getInputClearListenerList during the loop.
			for (InputClearListener l : new ArrayList<InputClearListener>(inputClearListeners)) {
				l.inputCleared(event);
			}
		});
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Writing the text back makes the spinner fire too; this check keeps that from
				// reaching the model or the selection listeners.
				if (!updating) {
					model.setDate((Date) spinner.getValue());
					BlockSelectionEvent event = new BlockSelectionEvent(ODatetimeEditor.this, spinner.getValue());
					for (BlockSelectionListener l : new ArrayList<BlockSelectionListener>(blockSelectionListeners)) {
						l.blockSelectChange(event);
					}
				}
			}
		});
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Held for the write-back only; finally resets it even when setting the value
				// throws.
				updating = true;
				try {
					// 文字总按日期重排，未选日期时为空；未选时微调框的日期多一毫秒（输入的日期没有毫秒），
					// 清除后再输入清除前的日期也是改动，成为选定的日期
					((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setValue(model.getDate() == null
							? new Date(((Date) spinner.getValue()).getTime() + 1) : model.getDate());
				} finally {
					updating = false;
				}
			}
		});
	}

	public ODatetimePickerModel getModel() {
		return model;
	}

	/**
	 * 选定的日期，未选时为空串
	 */
	public String getDate() {
		Date date = model.getDate();
		if (date == null) {
			return "";
		}
		// DATE style zeroes the time, so a model value at 14:22:10 comes back as 00:00:00 on the
		// same day.
		if (model.getStyle() == DateTimePickerStyle.DATE) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			date = c.getTime();
		}
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * 设定日期；null 或空白清空
	 */
	public void setDate(String date) {
		if (date == null || date.trim().isEmpty()) {
			model.setDate(null);
			return;
		}
		try {
			// Tries the full pattern, then the date-only one, which yields midnight; any other
			// text throws IllegalArgumentException and leaves the model as it was.
			model.setDate(new SimpleDateFormat(DATE_FORMAT).parse(date.trim()));
		} catch (ParseException ex) {
			try {
				model.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()));
			} catch (ParseException ex2) {
				throw new IllegalArgumentException("日期格式不正确: " + date, ex2);
			}
		}
	}

	/**
	 * 是否可清除日期
	 */
	public void setEditorCanDelete(boolean canDelete) {
		clearButton.setVisible(canDelete);
	}

	public void addInputClearListener(InputClearListener l) {
		// Ignores null and duplicates, so each listener hears a clear at most once.
		if (l != null && !inputClearListeners.contains(l)) {
			inputClearListeners.add(l);
		}
	}

	public List<InputClearListener> getInputClearListenerList() {
		return inputClearListeners;
	}

	/**
	 * 用户在选择器里选定日期（时间）时通知；程序设定日期时不通知
	 */
	public void addDateTimeSelectListener(BlockSelectionListener l) {
		if (l != null && !blockSelectionListeners.contains(l)) {
			blockSelectionListeners.add(l);
		}
	}

	public List<BlockSelectionListener> getBlockSelectionListenerList() {
		return blockSelectionListeners;
	}

	/**
	 * 日期文字是否为空（null或空白）
	 */
	public boolean dateIsEmpty(String date) {
		return date == null || date.trim().isEmpty();
	}

	/**
	 * Registers on the model itself, so it hears changes from the spinner, the clear button and
	 * setDate alike.
	 */
	public void addChangeListener(ChangeListener l) {
		model.addChangeListener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling a JPanel does not disable its children, so both are switched explicitly.
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
		clearButton.setEnabled(enabled);
	}
}

package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.platform.util.log.OriLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time box, dates are exchanged as strings in "yyyy-MM-dd HH:mm:ss" format
 */
public class DateTimeEditor extends ODatetimeEditor implements CommonEditor,BlockSelectionListener,InputClearListener {
	

	/**
	 * Record whether the component has been modified, false has not been modified, true has been modified
	 */
	protected boolean dirty;
	/**
	 * Constructor
	 */
	public DateTimeEditor() {
		// Implicitly calls the superclass no-argument constructor, so style and dates are the
		// superclass defaults.
		addDateTimeSelectListener(this);
		// Registering itself for both events lets picks and clears mark it dirty; dirty starts
		// false by Java default.
		addInputClearListener(this);
	}
	/**
	 * Constructor
	 * @param dtpStyle 日期选择器的样式
	 * @param curDate 当前日期
	 * @param start 日历上可以选择的开始日期
	 * @param end 日历上可以选择的结束日期
	 */
	public DateTimeEditor(ODatetimePickerModel.DateTimePickerStyle dtpStyle, Date curDate,
			Date start, Date end) {
		super(dtpStyle, curDate, start, end);
		addDateTimeSelectListener(this);
		addInputClearListener(this);
	}
	/**
	 * Initialize the component value
	 * @param data The data to be initialized
	 */
	@Override
	public void setValue(Object data) {
		if (data == null) {
			setDate(null);
		} else {
			// Formatting keeps whole seconds only: a Date at 08:15:30.250 reaches the picker as
			// "... 08:15:30".
			String dateToString = dateToString((Date)data);
			if (dateIsEmpty(dateToString)) {
				setDate(null);
			} else {
				setDate(dateToString((Date)data));				
			}
		}
	}

	/**
	 * Get the value of the component
	 * @return The selected date, or null if the date is empty
	 */
	@Override
	public Object getValue() {
		// A null or empty date string gives null instead of a parse attempt.
		if (this.getDate() == null || dateIsEmpty(this.getDate())) {
			return null;
		} else {
			return stringToDate(this.getDate());
		}
	}

	/**
	 * StringToDate
	 * @param dateString
	 * @return
	 */
	private Date stringToDate(String dateString){
		
		// New SimpleDateFormat per call, since instances are not thread-safe; unparseable text is
		// logged and returns null.
		DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return dateFormat.parse(dateString);
		} catch (ParseException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * DateToString
	 * @param dt
	 * @return
	 */
	public static String dateToString(Date dt){
		DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(dt);
	}
	/**
	 * Call this method to determine whether the value of the component has been modified, true if it has been modified, false if it has not been modified.
	 * @return boolean Whether the value of the data has changed, this value will be cleared after the save action
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Marks the editor as modified when a date is selected.
	 */
	@Override
	public void blockSelectChange(final BlockSelectionEvent bse) {
		
		dirty = true;
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// Checked per interface: a listener implementing both gets both registrations, once each,
		// each only when ReflectUtil.containsMethod accepts eventType.
		if (listener instanceof BlockSelectionListener
				&& !getBlockSelectionListenerList().contains((BlockSelectionListener)listener) 
				&& ReflectUtil.containsMethod(BlockSelectionListener.class, eventType))
			addDateTimeSelectListener((BlockSelectionListener)listener);
		if (listener instanceof InputClearListener
				&& !getInputClearListenerList().contains((InputClearListener)listener) 
				&& ReflectUtil.containsMethod(InputClearListener.class, eventType))
			addInputClearListener((InputClearListener)listener);
	}

	/**
	 * After the data is successfully saved, call this method once to clear the dirty.
	 */
	@Override
	public void clearDirty() {
		dirty = false;
		
	}
	/**
	 * Marks the editor as modified when the input is cleared.
	 */
	@Override
	public void inputCleared(InputClearEvent ice) {
		
		// A cleared field counts as a change.
		dirty = true;
	}

}

package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.platform.util.log.OriLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Birthday edit box; a date string starting with "00" is treated as empty.
 */
public class BirthdayEditor extends ODatetimeEditor implements CommonEditor,BlockSelectionListener{
	
	/**
	 * Record whether the component has been modified, false has not been modified, true has been modified
	 */
	private boolean dirty;
	/**
	 * Constructor
	 */
	public BirthdayEditor() {
		// Arguments follow the (style, current date, start, end) order documented on DateEditor:
		// date-only picking, no preset date, no lower bound, and today as the upper bound.
		super(ODatetimePickerModel.DateTimePickerStyle.DATE,null,null,new Date());
		setEditorCanDelete(true);
		dirty = false;
		// Registering itself for selection events is what marks the editor dirty.
		addDateTimeSelectListener(this);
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
			// The string uses "yyyy-MM-dd HH:mm:ss" with a four-digit year, so any year below 100
			// counts as empty: a Date in year 1 formats as "0001-01-01 00:00:00" and is shown
			// blank.
			String dateToString = dateToString((Date)data);
			if (dateIsEmpty(dateToString)) {
				setDate(null);
			} else {
				setDate(dateToString((Date)data));				
			}
		}
	}
	
	@Override
	public boolean dateIsEmpty(String dateString) {
		// Any string starting with "00" matches; year 100 ("0100-...") is the first year kept.
		if (dateString.startsWith("00") || dateString.startsWith("000") ) {
			return true;
		}
		
		return false;
	}

	/**
	 * Get the value of the component
	 * @return The selected date
	 */
	@Override
	public Object getValue() {
		// No date (the widget gives an empty string) is no birthday; otherwise getDate is parsed
		// with the full date-time pattern, and text in another shape is logged and returned as null.
		return super.dateIsEmpty(getDate()) ? null : stringToDate(getDate());
	}
	
	/**
	 * StringToDate
	 * @param dateString
	 * @return
	 */
	private Date stringToDate(String dateString){
		
		// A new SimpleDateFormat per call, since the class is not thread-safe and keeps state
		// between calls.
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
		// listener is cast without a type check, so it must be a BlockSelectionListener; it is
		// added once, and only if ReflectUtil.containsMethod accepts eventType.
		if (!getBlockSelectionListenerList().contains((BlockSelectionListener)listener)
				&& ReflectUtil.containsMethod(BlockSelectionListener.class, eventType))
			addDateTimeSelectListener((BlockSelectionListener)listener);
	}

	/**
	 * After the data is successfully saved, call this method once to clear the dirty.
	 */
	@Override
	public void clearDirty() {
		dirty = false;
		
	}

}

/*
 * Holds the state of a general settings page: date style, time format, the user's province and
 * city, and two flags for whether date/time or location edits can be saved. Setters compare the
 * new value with the old one. On a real change they tag the shared changeEvent field with a
 * CustomChangeEvent type and broadcast it to every registered ChangeListener through
 * fireStateChanged. Province and city are read from the current DordeniaUser at construction and
 * written back only by saveUpdate. Date style and time format live only in this model, and
 * saveUpdate stores neither.
 */
package com.dordenia.app.setting.model;

import com.dordenia.app.setting.event.CustomChangeEvent;
import com.dordenia.app.setting.util.SysManagerServiceProcessor;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;

import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class GeneralPageModel {
    /**
     * Date display styles, each with a fixed integer code that getDateStyleByCode maps back to the
     * constant.
     */
    public enum DateStyle {
        SHORT(0),//2015/5/14
        LONG(1),//2015年5月14日
        LONGWEEK(2);//2015年5月14日 星期四
        private int code;

        DateStyle(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans values() in declaration order and returns the first style whose code matches, or
         * null when none does; for example, code 1 gives LONG and code 7 gives null.
         */
        public static DateStyle getDateStyleByCode(int code) {
            DateStyle ret = null;
            for (DateStyle c : DateStyle.values()) {
                if (c.getCode() == code) {
                    ret = c;
                    break;
                }
            }
            return ret;
        }
    }


    /**
     * Clock formats, each with a fixed integer code that getTimeFormatByCode maps back to the
     * constant.
     */
    public enum TimeFormat {
        HOUR24(0),//24小时制
        HOUR12(1);//12小时制
        private int code;

        TimeFormat(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for any code other than 0 or 1, so callers must handle a missing format.
         */
        public static TimeFormat getTimeFormatByCode(int code) {
            TimeFormat ret = null;
            for (TimeFormat c : TimeFormat.values()) {
                if (c.getCode() == code) {
                    ret = c;
                    break;
                }
            }
            return ret;
        }
    }

    private DateStyle dateStyle;
    private TimeFormat timeformat;
    /**
     * Set to true by setDateStyle and setTimeformat on a real change; only its own setter clears
     * it.
     */
    private boolean dateTimeCanSave;
    /**
     * Turned on or off by setProvince, which writes this field directly rather than through
     * setLocationCanSave.
     */
    private boolean locationCanSave;
    private String province;//当前用户默认的省份
    private String city;//当前选择的城市

    //for listener
    protected transient CustomChangeEvent changeEvent = new CustomChangeEvent(this);
    /**
     * Stores listeners as class/listener pairs, which fireStateChanged walks two slots at a time.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Starts with short dates, 24-hour time and both save flags off. Province and city come from
     * the current user, so DordeniaSystem must already hold a user.
     */
    public GeneralPageModel() {
        this.dateStyle = DateStyle.SHORT;
        this.timeformat = TimeFormat.HOUR24;
        this.dateTimeCanSave = false;
        this.locationCanSave = false;
        this.province = DordeniaSystem.getInstance().getUser().getProvince();
        this.city = DordeniaSystem.getInstance().getUser().getCity();
    }

    /**
     * Copies only province and city onto the current user object and sends that user to
     * SysManagerServiceProcessor; dateStyle, timeformat and both save flags are left as they are.
     */
    public void saveUpdate() {
        DordeniaUser user = DordeniaSystem.getInstance().getUser();
        user.setProvince(province);
        user.setCity(city);

        SysManagerServiceProcessor.getInstance().updateUserInfo(user);
    }

    public DateStyle getDateStyle() {
        return dateStyle;
    }

    public void setDateStyle(DateStyle dateStyle) {
        DateStyle oldStyle = this.dateStyle;
        this.dateStyle = dateStyle;
        // The argument must be non-null because equals is called on it; setting the same style
        // returns here with no event and no change to dateTimeCanSave.
        if (this.dateStyle.equals(oldStyle)) return;
        // This call fires its own BUTTON-type event first.
        setDateTimeCanSave(true);
        // A new event object is made before tagging, so the BUTTON event that listeners just
        // received does not later read as DATESTYLE.
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.DATESTYLE);
        fireStateChanged();
    }

    public boolean isDateTimeCanSave() {
        return dateTimeCanSave;
    }

    /**
     * Fires a BUTTON event on every call, even when the flag keeps its value.
     */
    public void setDateTimeCanSave(boolean dateTimeCanSave) {
        this.dateTimeCanSave = dateTimeCanSave;
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.BUTTON);
        fireStateChanged();
    }

    public boolean isLocationCanSave() {
        return locationCanSave;
    }

    public void setLocationCanSave(boolean locationCanSave) {
        this.locationCanSave = locationCanSave;
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.BUTTON);
        fireStateChanged();
    }

    public TimeFormat getTimeformat() {
        return timeformat;
    }

    public void setTimeformat(TimeFormat timeformat) {
        TimeFormat oldTF = this.timeformat;
        this.timeformat = timeformat;
        // Follows the same pattern as setDateStyle: a real change yields a BUTTON event and then
        // an HOURS event, while an equal value yields no event.
        if (this.timeformat.equals(oldTF)) return;
        setDateTimeCanSave(true);
        changeEvent = null;
        changeEvent = new CustomChangeEvent(this);
        changeEvent.setType(CustomChangeEvent.ChangeEventType.HOURS);
        fireStateChanged();
    }

    public String getCity() {
        return city;
    }

    /**
     * Fires on every call, changed or not. Because changeEvent is cleared, listeners get a fresh
     * CustomChangeEvent with no type set, and locationCanSave is not touched.
     */
    public void setCity(String city) {
        String oldCity = this.city;
        this.city = city;
        changeEvent = null;
        fireStateChanged();
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        String oldProvince = this.province;
        this.province = province;
        // A null province is stored, but it produces no event and leaves locationCanSave as it
        // was.
        if (this.province == null) return;
        // Choosing the same province again clears locationCanSave with no event. A different one
        // sets it and fires LINKUPDATE, with no BUTTON event because the field is written
        // directly.
        if (this.province.equals(oldProvince)) {
            this.locationCanSave = false;
        } else {
            this.locationCanSave = true;
            changeEvent = null;
            changeEvent = new CustomChangeEvent(this);
            changeEvent.setType(CustomChangeEvent.ChangeEventType.LINKUPDATE);
            fireStateChanged();
        }
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Adds a ChangeListener to this model.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Returns an array of all the <code>ChangeListener</code>s added
     * to this model with addChangeListener().
     *
     * @return all of the <code>ChangeListener</code>s added or an empty
     * array if no listeners have been added
     */
    public ChangeListener[] getChangeListeners() {
        return (ChangeListener[]) listenerList.getListeners(
                ChangeListener.class);
    }

    /************************* change listener **********************************/
    protected void fireStateChanged() {
        // getListenerList returns pairs [class, listener, ...], so i starts at length-2 and steps
        // by 2. With two listeners, i visits 2 and then 0, calling the later-added listener first,
        // and both receive the same changeEvent object.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new CustomChangeEvent(this);
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

}

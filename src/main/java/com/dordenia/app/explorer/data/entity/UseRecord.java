/*
 * Use record of an information slice: use type, id and application, format, event, procedure,
 * destination organization and person, label time, an AssignType saying whether it was system- or
 * user-assigned, and a processed mark. Clone is a field-by-field copy.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.AssignType;
import java.util.Date;

/**
 * 信息片段的使用记录。
 */
public class UseRecord implements Cloneable {

	private String id;
	private String dataid;
	private String usetype;
	private String useid;
	private String useapp;
	/**
	 * An Integer, so it may be null where an int would read as 0.
	 */
	private Integer useFormat;
	private String applyevent;
	private String applyproc;
	private String destorganization;
	private String destpersonname;
	private Date labeltime;
	/**
	 * Null until set; AssignType.getType would turn anything but "system" into USER, but this
	 * setter takes the enum as given.
	 */
	private AssignType syscall;
	private boolean processmark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataid() {
		return dataid;
	}

	public void setDataid(String dataid) {
		this.dataid = dataid;
	}

	public String getUsetype() {
		return usetype;
	}

	public void setUsetype(String usetype) {
		this.usetype = usetype;
	}

	public String getUseid() {
		return useid;
	}

	public void setUseid(String useid) {
		this.useid = useid;
	}

	public String getUseapp() {
		return useapp;
	}

	public void setUseapp(String useapp) {
		this.useapp = useapp;
	}

	public Integer getUseFormat() {
		return useFormat;
	}

	public void setUseFormat(Integer useFormat) {
		this.useFormat = useFormat;
	}

	public String getApplyevent() {
		return applyevent;
	}

	public void setApplyevent(String applyevent) {
		this.applyevent = applyevent;
	}

	public String getApplyproc() {
		return applyproc;
	}

	public void setApplyproc(String applyproc) {
		this.applyproc = applyproc;
	}

	public String getDestorganization() {
		return destorganization;
	}

	public void setDestorganization(String destorganization) {
		this.destorganization = destorganization;
	}

	public String getDestpersonname() {
		return destpersonname;
	}

	public void setDestpersonname(String destpersonname) {
		this.destpersonname = destpersonname;
	}

	public Date getLabeltime() {
		return labeltime;
	}

	public void setLabeltime(Date labeltime) {
		this.labeltime = labeltime;
	}

	public AssignType getSyscall() {
		return syscall;
	}

	public void setSyscall(AssignType syscall) {
		this.syscall = syscall;
	}

	public boolean isProcessmark() {
		return processmark;
	}

	public void setProcessmark(boolean processmark) {
		this.processmark = processmark;
	}

	/**
	 * The label time Date is shared between the clone and the original, so mutating it through one
	 * changes both.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

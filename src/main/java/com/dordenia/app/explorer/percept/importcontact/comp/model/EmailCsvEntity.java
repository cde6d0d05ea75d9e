/*
 * Plain bean for one contact parsed from an email CSV address book; every field is independent,
 * starts as null and has a getter and setter with no validation, so any column absent from a row
 * simply stays null.
 */
package com.dordenia.app.explorer.percept.importcontact.comp.model;

import java.util.Date;

/**
 * 从邮箱导出的CSV通讯录中读出的一个联系人
 */
public class EmailCsvEntity {

	/** 姓名 */
	private String name;

	/** 姓名拼音 */
	private String pinyin;

	/** 生日 */
	private Date birthday;

	/** 性别 */
	private String gender;

	/** 单位 */
	private String company;

	/** 职位 */
	private String position;

	/** 手机 */
	private String mobilePhone;

	/** 备注 */
	private String remark;

	/** 工作邮箱 */
	private String workEmail;

	/** 个人邮箱 */
	private String personalEmail;

	/** 工作地址 */
	private String workAddress;

	/** 家庭地址 */
	private String homeAddress;

	/** 工作电话 */
	private String workPhone;

	/** 家庭电话 */
	private String homePhone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * Birthday is the only field that is not a String, so whoever reads the CSV must already have
	 * turned the text into a Date before calling the setter.
	 */
	public Date getBirthday() {
		return birthday;
	}

	/**
	 * Keeps the caller's Date object rather than a copy, so changing that Date later also changes
	 * this contact.
	 */
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	/**
	 * Phone numbers stay Strings, so leading zeros, plus signs and separators from the CSV survive
	 * exactly as read.
	 */
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getWorkEmail() {
		return workEmail;
	}

	/**
	 * No format check is made; any string, including an empty one, is accepted as an email.
	 */
	public void setWorkEmail(String workEmail) {
		this.workEmail = workEmail;
	}

	public String getPersonalEmail() {
		return personalEmail;
	}

	public void setPersonalEmail(String personalEmail) {
		this.personalEmail = personalEmail;
	}

	public String getWorkAddress() {
		return workAddress;
	}

	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	/**
	 * Like every other setter here, this only stores the value; duplicates between work and home
	 * phone are not detected.
	 */
	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
}

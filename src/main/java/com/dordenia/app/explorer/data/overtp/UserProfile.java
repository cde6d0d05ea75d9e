/*
 * Holds the user profile attached to a time period as a mutable bean. Contact, birth, location and
 * role data sit directly on the profile. Family, study and work details are grouped in the nested
 * Live, School and Work beans, each reached through its own getter and setter. No field is
 * validated or defaulted beyond Java's own null, zero and false.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.Date;

/**
 * 时间段中的用户概况：联系、出生、所在地与生活、学习、工作情况。
 */
public class UserProfile {

	private String email;
	/**
	 * The array is shared, not copied, by both accessors, so writing into the array returned by
	 * getUserhead() changes this profile.
	 */
	private byte[] userhead;
	/**
	 * Also shared by reference: mutating the Date from getBirthday() alters the stored birthday.
	 */
	private Date birthday;
	private String gender;
	private String country;
	private String province;
	private String city;
	private String role;
	/**
	 * Live, School and Work stay null until set, so callers must check for null before reading
	 * their fields; each holds a single record, not a list.
	 */
	private Live live;
	private School school;
	private Work work;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public byte[] getUserhead() {
		return userhead;
	}

	public void setUserhead(byte[] userhead) {
		this.userhead = userhead;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Live getLive() {
		return live;
	}

	public void setLive(Live live) {
		this.live = live;
	}

	public School getSchool() {
		return school;
	}

	public void setSchool(School school) {
		this.school = school;
	}

	public Work getWork() {
		return work;
	}

	public void setWork(Work work) {
		this.work = work;
	}

	/**
	 * 生活状况。
	 */
	public static class Live {

		private String marriage;
		/**
		 * A primitive int, so an unset child count reads as 0 and cannot be told apart from an
		 * explicit 0.
		 */
		private int childsize;

		public String getMarriage() {
			return marriage;
		}

		public void setMarriage(String marriage) {
			this.marriage = marriage;
		}

		public int getChildsize() {
			return childsize;
		}

		public void setChildsize(int childsize) {
			this.childsize = childsize;
		}
	}

	/**
	 * 学习经历。
	 */
	public static class School {

		/**
		 * School and Work each have their own name field, separate from the profile itself, which
		 * has no name field.
		 */
		private String name;
		private String profession;
		private String degree;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getProfession() {
			return profession;
		}

		public void setProfession(String profession) {
			this.profession = profession;
		}

		public String getDegree() {
			return degree;
		}

		public void setDegree(String degree) {
			this.degree = degree;
		}
	}

	/**
	 * 工作情况。
	 */
	public static class Work {

		private String name;
		private String department;
		private String position;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}
	}
}

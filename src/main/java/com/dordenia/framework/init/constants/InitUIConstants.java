package com.dordenia.framework.init.constants;

/**
 * 功能描述： 初始化向导界面常量
 *
 * 
 */
public interface InitUIConstants {

	/**
	 * 用户名标签
	 */
	public static final String REG_USERNAME = "BASE_USERNAME";
	/**
	 * 密码标签
	 */
	public static final String REG_PASSWORD = "BASE_PASSWORD";
	/**
	 * 密码提示问题标签
	 */
	public static final String REG_HINT = "BASE_HINT";
	/**
	 * 密码提示答案标签
	 */
	public static final String REG_HINTANSWER = "BASE_HINTANSWER";
	/**
	 * 用户体验计划标签
	 */
	public static final String REG_USEREXPEPROGRAM = "BASE_USEREXPEPROGRAM";
	/**
	 * 邮箱标签
	 */
	public static final String INFO_EMAIL = "INFO_EMAIL";
	/**
	 * 生日标签
	 */
	public static final String INFO_BIRTHDAY = "INFO_BIRTHDAY";
	/**
	 * 性别标签
	 */
	public static final String INFO_GENDER = "INFO_GENDER";
	/**
	 * 地址标签
	 */
	public static final String INFO_LOCATION = "INFO_LOCATION";
	/**
	 * 生活状态标签
	 */
	public static final String INFO_LIFESTATE = "INFO_LIFESTATE";
	/**
	 * 婚姻标签
	 */
	public static final String INFO_MARITALSTATE = "INFO_MARITALSTATE";
	/**
	 * 子女标签
	 */
	public static final String INFO_CHILDSTATE = "INFO_CHILDSTATE";
	/**
	 * 人生主要阶段标签
	 */
	public static final String PIPS_LIFEDOMAIN = "PIPS_LIFEDOMAIN";
	/**
	 * 头像标签
	 */
	public static final String INFO_HEADICON = "INFO_HEADICON";
	/**
	 * 基础信息标签
	 */
	public static final String BASE = "BSAE";
	/**
	 * 个人信息标签
	 */
	public static final String INFO = "INFO";
	/**
	 * 人生志向标签
	 */
	public static final String PIPS = "PIPS";
	/**
	 * 完成标签
	 */
	public static final String DONE = "DONE";
	/**
	 * 人生志向模板选择标签
	 */
	public static final String PIPS_TEMPLATE_SELECT = "PIPS_TEMPLATE_SELECT";	
}

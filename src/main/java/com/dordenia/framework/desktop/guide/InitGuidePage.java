/*
 * Three-page guide for first run: what the desktop is for, time stages and life areas, then
 * registering or restoring data. BaseGuidePage supplies the behaviour.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.view.BaseGuidePage;

/**
 * 首次运行的指引页
 */
public class InitGuidePage extends BaseGuidePage {

	private static final long serialVersionUID = 1L;

	public InitGuidePage() {
		super(new String[][] {
				{ "欢迎使用", "这是您的个人信息桌面：它按您的生活阶段整理日记、笔记、计划、通讯录等各类信息。" },
				{ "时间阶段与生活领域", "信息按时间阶段与生活领域归类，注册时将按您的情况为您推荐合适的模板。" },
				{ "开始之前", "接下来请注册一个新用户，或者从以前的备份文件恢复您的数据。" } });
	}
}

package com.dordenia.framework.common.nativekit;

import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * c++本地调用
 */
public class ONativeFunctions {

    protected static Logger log = OriLog.getLogger(ONativeFunctions.class);

    static {   
        System.load(new java.io.File("lib/public/" + System.mapLibraryName("OriSystem")).getAbsolutePath());
    }

    /**
     * 激活输入法
     *
     * @param inputLanguage
     * @return
     */
    public native boolean activeInputLanguage(String inputLanguage);

    /**
     * 加载输入法
     *
     * @return
     */
    public native String[] loadInputLanguage();

    /**
     * 得到当前输入法
     *
     * @return
     */
    public native String getCurrentInputLanguage();

    /**
     * 获取当前线程输入法
     *
     * @return
     */
    public native String getCurrentThreadInputLanguage();

    /**
     * 打开软键盘
     */
    public native void startOsk();

    /**
     * 打开语言栏
     */
    public native void startTabtip();

    /**
     * 获取docserver状态
     *
     * @param strName
     * @return
     */
    public native long GetDocServerState(String strName);

    /**
     * 获取正在使用的文档
     *
     * @return
     */
    public native String GetRunningDocs();

    /**
     * 检查是否安装word
     *
     * @return
     */
    public native boolean checkMsWordInstalled();

    /**
     * 检查是否安装PowerPoint
     *
     * @return
     */
    public native boolean checkMsPptInstalled();

    /**
     * 检查是否安装excel
     *
     * @return
     */
    public native boolean checkMsExcelInstalled();

    /**
     * 检查OFFICE是否安装
     *
     * @return
     */
    public native boolean checkOfficeActiveXInstalled();

    // --------------------------------------------
    // 以下为全文检索所需要的方法
    // --------------------------------------------
    /**
     * 初始化分词库
     *
     * @return
     */
    public native int InitFriso();

    /**
     * 释放分词库
     *
     * @return
     */
    public native int FinalizeFriso();

    /**
     * 将字符串中的词语分词
     *
     * @param sTxt : 要被分词的中文字符串
     * @return : 分词结果
     */
    public native String GetSplittedWords(String sTxt);

    /**
     * 向用户自定义词库添加词语
     *
     * @param txt 词语
     * @param option
     * @return
     */
    public native int AddUserAnno(String txt, int option);

    /**
     * 向用户自定义词库动态添加多个词语
     *
     * @param sWords : 词语内容
     * @param iCnt
     * @return
     */
    public native int AddUserAnnos(String sWords, int[] iCnt);

    /**
     * AddUserAnnos方法的增强版
     *
     * @param sWords : 词语内容
     * @param iWords
     * @return
     */
    public native int AddUserAnnoEx(String[] sWords, int[] iWords);

    /**
     * 向黑名单中添加单个词语
     *
     * @param sWord : 额外的词语
     * @return
     */
    public native int AddBlackList(String sWord);

    /**
     * 清除用户添加的用户词语
     *
     */
    public native int ClearUserfile();

    /**
     * 检测词库中是否有该词语
     *
     * @param word
     * @return
     */
    public native int WordExists(String word);

    /**
     * 更新注册表中的DOCTAG
     *
     * @return
     */
    public native int RegAnnoTagToWord();

    /**
     * 生成图片缩略图
     *
     * @param sSrcImgPath
     * @param sDestImgPath
     * @param last
     * @return
     */
    public native boolean CreateThumbnail(String sSrcImgPath, String sDestImgPath, int last);

    /**
     * 获取操作系统版本信息
     *
     * @return
     */
    public native String GetOsVersion();

    /**
     * Get OS build number
     *
     * @return
     */
    public native String GetOsBuildNumber();

    /**
     * 从dll写日志
     *
     * @param msg
     */
    public void LogToDll(String msg) {
        log.error(msg);
    }
}

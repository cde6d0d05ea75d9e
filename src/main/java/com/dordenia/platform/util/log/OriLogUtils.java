/*
 * Static helpers for the logging module: load a properties file, resolve and cache the log server
 * address from it, probe the network with an HTTP request, and ask the service bus whether the
 * user joined the experience program. Every helper logs its failures and returns null or false
 * instead of throwing.
 */
package com.dordenia.platform.util.log;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/** 日志相关工具方法:读取配置、检查网络、查询用户体验计划 */
public class OriLogUtils {
  private static Logger logger = OriLog.getLogger(OriLogUtils.class);

  /** 日志服务器地址(读取配置后缓存) */
  private static String URL_SERVER;

  /** 配置cydow配置文件的地址 */
  private static final String PATH_DORDENIA_CONFIG = "config/cydow.properties";

  /** 上传日志文件地址 */
  public static final String INTERFACE_UPLOADFILE = "ointerface/upLoadLogFile";

  /** 获取服务器URL地址 */
  public static String getServerUrl() {
    // The cached address is reused only when non-empty, so a missing "serverurl" key makes every
    // call read the file again.
    if (URL_SERVER != null && !URL_SERVER.isEmpty()) return URL_SERVER;
    Properties properties = getProperties(PATH_DORDENIA_CONFIG);
    if (properties == null) return null;
    URL_SERVER = properties.getProperty("serverurl");
    return URL_SERVER;
  }

  /**
   * @param filepath 配置文件路径
   */
  public static Properties getProperties(String filepath) {
    InputStream in = null;
    try {
      File file = new File(filepath);
      // A missing file returns null silently, while a read or parse error is logged and falls
      // through to the null at the end.
      if (!file.exists()) return null;
      in = new FileInputStream(file);
      Properties property = new Properties();
      property.load(in);
      return property;
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          logger.error(OriLog.logStack(ex));
        }
      }
    }
    return null;
  }

  /** 通过访问百度的方式检查是否连通网络 */
  public static boolean isInternetReachable() {
    try {
      URL url = new URL("http://www.baidu.com");
      HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
      // The timeout covers only connecting; getContent forces the request, and any failure,
      // offline included, yields false.
      urlConnect.setConnectTimeout(7000);
      urlConnect.getContent();
      return true;
    } catch (Exception e) {
      logger.error(OriLog.logStack(e));
      return false;
    }
  }

  /** 判断当前用户是否参与用户体验计划 */
  public static boolean isJoinUserExpeProgram() {
    boolean isJoin = false;
    try {
      JSONObject Info = new JSONObject();
      Boolean ret =
          (Boolean)
              Service.execute("DordeniaSysManageService.isJoinUserExpeProgram", Info, true);
      // A null service result keeps the default false; exceptions are logged and also give false.
      if (ret != null) isJoin = ret;
    } catch (Exception ex) {
      logger.error(ex);
    }
    return isJoin;
  }
}

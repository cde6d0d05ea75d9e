/*
 * Checks network reachability, reads the locally installed version name, and fetches release
 * information and installer bytes over HTTP. getDownloadPageData downloads a release page, parses
 * it with Jsoup and returns a JSONObject whose returncode and optional version, size, url and
 * filename keys describe the package offered on that page; getDordeniaVesion downloads a package
 * URL fully into memory. Both download methods accept the same optional proxy settings, and every
 * request method releases its HTTP connection in a finally block. The class is reached through a
 * lazily created single instance and keeps no other state.
 */
package com.dordenia.framework.common.vesion;

import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SysConfig;
import com.dordenia.sysplat.common.web.core.ConnectionChecker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DordeniaVesionUtil {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static DordeniaVesionUtil instance;

    private DordeniaVesionUtil() {
    }

    public static DordeniaVesionUtil getInstance() {
        if (instance == null) {
            instance = new DordeniaVesionUtil();
        }
        return instance;
    }

    public boolean checkNetworkConnection() {
        GetMethod getMethod = null;
        try {
            String checkUrl = SysConfig.getParamter(ConnectionChecker.URL_KEY);
            HttpClient httpClient = new HttpClient();
            // Five-second socket read timeout, so a check URL that stops answering gives false
            // instead of blocking.
            httpClient.getParams().setParameter("http.socket.timeout", 5000);
            getMethod = new GetMethod(checkUrl);
            httpClient.executeMethod(getMethod);
            // Only status 200 counts as connected; any other status, and any exception such as a
            // missing URL setting or a refused connection, yields false.
            if (getMethod.getStatusCode() != 200) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }
    }

    public String getCurVersionName() {
        String version = "";
        InputStream in = null;
        try {
            // Resolved against the working directory; with no file the method returns an empty
            // string, without the Dordenia-v prefix.
            File file = new File("./config/Dordenia.txt");
            if (!file.exists()) {
                return "";
            }
            in = new FileInputStream(file);
            Properties property = new Properties();
            property.load(in);
            // Read from the properties key vesion; for example a line vesion = 3.2 gives
            // Dordenia-v3.2 after trimming.
            version = property.getProperty("vesion");
            version = version.trim();
        } catch (Exception ex) {
            Logger.getLogger(DordeniaVesionUtil.class.getName()).log(Level.ERROR, null, ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Logger.getLogger(DordeniaVesionUtil.class.getName()).log(Level.ERROR, null, ex);
                }
            }
        }
        return "Dordenia-v" + version;
    }

    public JSONObject getDownloadPageData(String url, boolean proxy, String ip, int port, String user, String pwd) throws Exception {

        JSONObject ret = new JSONObject();
        // Starts as 1 and stays 1 when the page downloads with status 200, including when it holds
        // no download section; a non-200 status replaces it with that status code and text, and an
        // IOException replaces it with -1.
        ret.put("returncode", 1);

        StringBuilder response = new StringBuilder();

        HttpClient client = new HttpClient();
        client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
        client.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, 5000);
        if (proxy) {
            client.getHostConfiguration().setProxy(ip, port);
            // Proxy credentials are set only when both user and password are non-empty; otherwise
            // the proxy is used without authentication.
            if (user.length() > 0 && pwd.length() > 0) {
                Credentials upcreds = new UsernamePasswordCredentials(user, pwd);
                client.getState().setProxyCredentials(AuthScope.ANY, upcreds);
            }
        }

        HttpMethod method = new GetMethod(url);
        try {
            client.executeMethod(method);
            if (method.getStatusCode() != 200) {
                ret.put("returncode", method.getStatusCode());
                ret.put("returnmsg", method.getStatusText());
                return ret;
            }
            //read the result into a string	   
            InputStreamReader inputStreamReader = new InputStreamReader(method.getResponseBodyAsStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with the platform line separator before the whole text is
                // handed to Jsoup.
                response.append(line).append(System.getProperty("line.separator"));
            }
            inputStreamReader.close();
            reader.close();
        } catch (IOException e) {
            ret.put("returncode", -1);
            ret.put("returnmsg", "网络连接异常，请检查！");
            return ret;
        } finally {
            method.releaseConnection();
        }
        //解析下载页面
        Document doc = Jsoup.parse(response.toString());
        // Only the element with id context is searched; version, size and package links outside it
        // are ignored.
        Element content = doc.getElementById("context");
        if (content == null) {
            // 页面上没有下载内容：不带版本与安装包
            return ret;
        }
        Elements links = content.getElementsByTag("h1");
        for (Element link : links) {
            // Each h1 overwrites the key, so the text of the last h1 becomes the version.
            ret.put("version", link.text());
        }

        links = content.getElementsByTag("p");
        for (Element link : links) {
            String linkText = link.text();
            if (linkText.startsWith("大小：")) {
                // Takes the first paragraph that starts with the three-character size label and
                // keeps what follows it, e.g. 大小：12MB gives 12MB.
                ret.put("size", linkText.substring(3));
                break;
            }
        }

        links = content.getElementsByTag("a");
        for (Element link : links) {
            String linkHref = link.attr("href").trim();
            // The first link ending in .rar, .exe or .zip is the package; the file name is the
            // text after its last equals sign, e.g. down?file=setup.exe gives setup.exe, and an
            // href without one is kept whole because lastIndexOf returns -1.
            if (linkHref.endsWith(".rar") || linkHref.endsWith(".exe") || linkHref.endsWith(".zip")) {
                ret.put("url", linkHref);
                ret.put("filename", linkHref.substring(linkHref.lastIndexOf("=") + 1));
                break;
            }
        }
        return ret;
    }

    public InputStream getDordeniaVesion(String downurl, boolean proxy, String ip, int port, String user, String pwd) {
        InputStream stream = null;
        HttpClient client = new HttpClient();
        //代理设置
        if (proxy) {
            client.getHostConfiguration().setProxy(ip, port);
            if (user.length() > 0 && pwd.length() > 0) {
                Credentials upcreds = new UsernamePasswordCredentials(user, pwd);
                client.getState().setProxyCredentials(AuthScope.ANY, upcreds);
            }
        }
        HttpMethod method = new GetMethod(downurl);

        try {
            client.executeMethod(method);

            if (method.getStatusCode() != 200) {
                return null;
            }
            // The body is read fully into memory before releaseConnection runs in finally, so the
            // returned stream stays readable after the connection is released; a non-200 status or
            // an IOException returns null.
            stream = new ByteArrayInputStream(method.getResponseBody());

        } catch (IOException e) {
            return null;
        } finally {
            method.releaseConnection();
        }
        return stream;
    }
}

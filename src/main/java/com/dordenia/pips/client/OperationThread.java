/*
 * Downloads a file over HTTP GET into an install directory under the working directory, going
 * through a proxy when asked, and writes a running size to the dialog's total label as bytes
 * arrive. The constructor only stores the settings; run does all the work and is built to be
 * handed to a thread. The result is reported through OriPrintf dialogs: a warning with the status
 * on a non-200 reply, a warning with the exception text on an I/O failure, or a success message
 * with the saved path and the elapsed seconds.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.util.OriPrintf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Downloads an install package into the "install" directory, optionally via a proxy,
 * and reports progress on the dialog's total label.
 */
class OperationThread implements Runnable{
    DownloadConfDlg conf = null;
    String downurl = "";
    boolean proxy = false;
    String ip = "";
    int port = 0;
    String user = "";
    String pwd = "";
    String filename = "";
    /**
     * Expected total as display text only; it is appended to every progress string and never
     * parsed or compared.
     */
    String size = "";

    public OperationThread ( DownloadConfDlg _conf,String _downurl, boolean _proxy, String _ip,int _port,String _user,String _pwd,String _filename,String _size )  {
        conf = _conf;
        downurl = _downurl;
        proxy = _proxy;
        ip = _ip;
        port = _port;
        user = _user;
        pwd = _pwd;
        filename = _filename;
        size = _size;
    }
    
    public void run()  {
        HttpClient client = new HttpClient();
        long begtime = System.currentTimeMillis();
        if (proxy) {
            client.getHostConfiguration().setProxy(ip,port);
            // Credentials are set only when both user and password are non-empty; if either is
            // blank, the proxy is used without authentication.
            if(user.length()>0 && pwd.length()>0){
                Credentials upcreds = new UsernamePasswordCredentials(user,pwd);
                client.getState().setProxyCredentials(AuthScope.ANY, upcreds);
            }
        }
        
        HttpMethod method = new GetMethod(downurl);
        File path = new File("install");
        if(!path.exists()){
            // The directory is created before the request so the output file can be opened as soon
            // as a 200 reply arrives.
            path.mkdirs();
        }
        // Resets the label to zero of the expected size before connecting.
        String downsize ="0/"+size;
        conf.m_labTotal.setText(downsize);
        try {
            client.executeMethod(method);
            if (method.getStatusCode() == HttpStatus.SC_OK) {
                FileOutputStream out = new FileOutputStream(new File(path, filename));
                InputStream inputStream = method.getResponseBodyAsStream();
                byte[] b = new byte[8192];
                int j = 0,i=0;
                // progress is counted in 8 KB buffer reads
                while ((j = inputStream.read(b)) != -1) {
                    out.write(b, 0, j);
                    i++;                    
                    // Units switch after 128 reads: at i=128 the label reads 1024 KB, and at i=129
                    // it reads 1 MB because 1032/1024 truncates to 1; it stays at 1 MB until i
                    // reaches 256.
                    if(i>128){
                        downsize =i*8/1024+ " MB / "+size;
                    }else{
                        downsize = i*8 + " KB / "+size;
                    }
                    conf.m_labTotal.setText(downsize);                    
                }
                out.flush();
                out.close();
            } else {
                // A non-200 reply writes no file and returns early, so the success message is
                // skipped, but the finally block still releases the connection.
                OriPrintf.OPTION_WARNING_MESSAGE( conf,"\u4e0b\u8f7d\u5931\u8d25\uff01\nHTTP "+method.getStatusCode()+" "+method.getStatusText());
                return;
            }
        } catch (IOException e) {
        OriPrintf.OPTION_WARNING_MESSAGE( conf,"\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\uff01\n"+e.getMessage());
            return;
        } finally {
            // Runs on success, on a non-200 reply and on IOException, so the connection is always
            // released.
            method.releaseConnection();
        }
        // Reached only after a 200 reply has been fully written; elapsed time is in whole seconds
        // by integer division, so 2500 ms shows as 2.
        OriPrintf.OPTION_SUCCEED(conf,filename+" \u5b89\u88c5\u5305\u6210\u529f\u4e0b\u8f7d\u5230<"+path.getAbsolutePath()+">\u4e0b \uff01\n\u4f7f\u7528\u65f6\u95f4\uff1a"+(System.currentTimeMillis() - begtime) / 1000+" \u79d2\u3002");
    }

}

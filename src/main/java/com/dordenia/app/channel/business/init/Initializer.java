/*
 * Decides at startup whether to wipe the channel collections, based on an erase flag in
 * config/setting.json under the working directory. getInitSetting reads the file and splits it
 * into top-level JSON objects with parseJsonItemsFile. When one object has erase set to true,
 * getInitSetting rewrites the file with that flag set to false before returning true, so the wipe
 * happens on a single start. init then drops the seven entity collections one after another
 * through DataAccessor.
 */
package com.dordenia.app.channel.business.init;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelConstants;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Initializer implements ChannelConstants {

    private Logger logger = OriLog.getLogger(Initializer.class);

    public Initializer() {
        logger.info("Channel Service Initializing...");
    }

    public void init() throws Exception {
        // The erase flag is already cleared in the file before any drop runs, so a failed drop is
        // not retried on the next start.
        boolean forceErase = getInitSetting();

        // Drops run in a fixed order; if one throws, the earlier ones stay dropped, the later ones
        // are skipped, and the exception is logged and rethrown to the caller.
        try {
            if (forceErase) {
                logger.info("Begin to drop collection!");
                DataAccessor.getInstance().dropTable(ChannelAccount.class);
                logger.info("Drop collection:ChannelAccount");

                DataAccessor.getInstance().dropTable(ChannelMessage.class);
                logger.info("Drop collection:ChannelMessage");

                DataAccessor.getInstance().dropTable(CommSessionStatis.class);
                logger.info("Drop collection:CommSessionStatis");

                DataAccessor.getInstance().dropTable(ChannelHandleTask.class);
                logger.info("Drop collection:ChannelHandleTask");

                DataAccessor.getInstance().dropTable(ChannelAppInfo.class);
                logger.info("Drop collection:ChannelAppInfo");

                DataAccessor.getInstance().dropTable(ChannelMessageBarathrum.class);
                logger.info("Drop collection:MessageBarathrum");
                
                DataAccessor.getInstance().dropTable(ChannelContact.class);
                logger.info("Drop collection:ChannelContact");
            }
        } catch (Exception exp) {
            logger.error("Channel init failed!");
            throw exp;
        }
    }

    private boolean getInitSetting() {

        String fileName = System.getProperty("user.dir") + "\\config\\setting.json";

        File confFile = new File(fileName);
        // A missing settings file means no erase.
        if (!confFile.exists()) {
            return false;
        }

        try {
            BufferedReader br = null;

            // A path starting with / is read as a classpath resource; any other path is read from
            // the file system.
            if (fileName.startsWith("/")) {
                InputStream is = Initializer.class.getResourceAsStream(fileName);
                br = new BufferedReader(new InputStreamReader(is));
            } else {
                br = new BufferedReader(new FileReader(fileName));
            }

            StringBuffer fileText = new StringBuffer();
            String line;

            // readLine drops line breaks, so the collected text is a single line, and the
            // rewritten file is written back as one line.
            while ((line = br.readLine()) != null) {
                fileText.append(line);
            }

            logger.info(fileName + " Read:" + fileText);
            br.close();

            if (fileText != null) {
                List<String> list = parseJsonItemsFile(fileText);
                for (String txt : list) {
                     JSONObject dbObject = new JSONObject(txt);
                     String v = (String)dbObject.get("erase");
                     // The value must be the string true in any letter case; the first object that
                     // has it ends the scan.
                     if (v.equalsIgnoreCase("true")) {
                         // Reset the erase flag so the collections are dropped only once
                         String reset = fileText.toString().replaceFirst("\"erase\"\\s*:\\s*\"(?i:true)\"", "\"erase\" : \"false\"");
                     
                         // The rewrite matches "erase" : "true" with any spacing around the colon
                         // and any letter case in the value.
                         PrintStream out = null;
                         try {
                            out = new PrintStream(new FileOutputStream(confFile));
                            out.print(reset);
                         } 
                         finally{
                            if (out != null){
                               out.close();
                            }
                         }
                     
                         return true;
                     } 
                }
            }
        } catch (Exception e) {
            // Any read, parse or write error is logged and treated as no erase.
            logger.error("Channel init failed!" + e.getMessage());
            return false;
        }

        return false;
    }

    private List<String> parseJsonItemsFile(StringBuffer sb) {
        // Splits the text by counting braces: each item runs from just after the previous
        // top-level closing brace to the brace that brings the depth back to 0, so {a}{b{c}} gives
        // {a} and {b{c}}. Every brace character counts, including any inside string values, and
        // text between objects becomes the start of the next item. A null or empty buffer gives an
        // empty list.
        ArrayList<String> dim = new ArrayList<>();

        if (sb != null && sb.length() > 0) {
            int stack = 0;
            int s0 = 0;
            for (int i = 0; i < sb.length(); i++) {
                if (sb.charAt(i) == '{') {
                    stack++;
                }

                if (sb.charAt(i) == '}') {
                    stack--;
                    if (stack == 0) {
                        // The substring end of i + 1 keeps the closing brace in the item.
                        dim.add(sb.substring(s0, i + 1));
                        s0 = i + 1;
                    }
                }
            }
        }

        return dim;
    }
}

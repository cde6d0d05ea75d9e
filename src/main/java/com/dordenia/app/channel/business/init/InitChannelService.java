/*
 * Prepares channel storage at startup. The constructor maps each entity class to a
 * database.collection name on the DataAccessor singleton and then runs Initializer, which may drop
 * those collections. createInitChannelService keeps one shared instance, but the constructor is
 * public, and each direct call repeats both steps.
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
import com.dordenia.app.channel.service.OriChannelService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class InitChannelService implements ChannelConstants {

    private static InitChannelService inst;
    private DataAccessor dataAccessor;
    private Initializer initializer;
    /**
     * Logs under the OriChannelService class name, not this class.
     */
    private Logger logger = OriLog.getLogger(OriChannelService.class);

    public synchronized static InitChannelService createInitChannelService() {
        if (inst == null) {
            inst = new InitChannelService();
        }
        return inst;
    }

    public InitChannelService() {
        dataAccessor = DataAccessor.getInstance();
        // Mapping runs before init(), so every class Initializer drops has already been mapped by
        // then.
        initMongoDB();
        init();
    }

    private void initMongoDB() {
        dataAccessor.map(ChannelMessage.class, "dordenia_tempdb.ChannelMessage");
        dataAccessor.map(ChannelContact.class, "dordenia_tempdb.ChannelContact");
        dataAccessor.map(ChannelAccount.class, "dordenia_sys.ChannelAccount");
        // ChannelDef comes from the platform package and is mapped into the sys database, like
        // ChannelAccount.
        dataAccessor.map(ChannelDef.class, "dordenia_sys.channel".toLowerCase());
        dataAccessor.map(CommSessionStatis.class, "dordenia_tempdb.CommSessionStatis");
        dataAccessor.map(ChannelHandleTask.class, "dordenia_tempdb.ChannelHandleTask");
        dataAccessor.map(ChannelAppInfo.class, "dordenia_tempdb.ChannelAppInfo");
        dataAccessor.map(ChannelMessageBarathrum.class, "dordenia_tempdb.MessageBarathrum");
        
        logger.info("Mapping POJO to Mongo DB!");
    }

    private void init() {
        initializer = new Initializer();
        try {
            initializer.init();
        } catch (Exception ex) {
            // Any Initializer failure is logged and swallowed here, so construction still
            // completes with the mappings in place.
            Logger.getLogger(InitChannelService.class.getName()).log(Level.ERROR, null, ex);
        }
    }
}

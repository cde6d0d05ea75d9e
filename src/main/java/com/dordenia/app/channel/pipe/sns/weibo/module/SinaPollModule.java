/*
 * Polls a Sina Weibo timeline by running XML request scripts against the web session and turns
 * each newly seen feed into a ChannelMessage saved to the distributed database. distrillData must
 * run before poll, because it captures the account and user id that the conversion and save steps
 * read. poll first fetches and stores a batch, then sends a second request bounded by that batch's
 * first and last mids to pick up the feeds in between. A per-instance set of mids stops a feed
 * from being saved twice across both fetches and later polls. Conversion also downloads the
 * sender's avatar to a temp directory and each attachment to the distributed file cache.
 */
package com.dordenia.app.channel.pipe.sns.weibo.module;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.service.ChnlPipeHttpResponse;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;
import com.dordenia.app.channel.pipe.sns.weibo.WeiboFeedExtractor;
import com.dordenia.app.channel.pipe.sns.weibo.bean.Feed;
import com.dordenia.app.channel.pipe.util.Utilies;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wh.runtime.web.HttpClientManager;

// 新浪微博的轮询模块
public class SinaPollModule extends WebModule {

    /**
     * The account whose name and id fill every converted message; it stays null until distrillData
     * runs.
     */
    ChannelAccount ca = null;
    String userId = null;
    /**
     * The mids this instance has already saved. The set grows for the life of the module and is
     * separate from MsgPoolCache.
     */
    private Set<String> cache = new HashSet<String>();

    public SinaPollModule(HttpClientManager client) {
        super(client);
    }

    @Override
    public void distrillData() {
        ca = getContext().getAccount();
        userId = getContext().getUserId();
    }

    /**
     * Returns false when any Exception is thrown along the way, including an empty feed list,
     * where feeds.get(0) throws after nothing was stored.
     */
    public Boolean poll(ChnlPipeActionListener listener) {
        Boolean ret = true;
        try {
            String sScript = readFileCont("res/sina_fetch.xml");// 读取抓取脚本
            Map<String, Object> params = new HashMap<String, Object>();
            // The uid session cookie is passed to the scripts as the _uid parameter.
            String uid = (String) getContext().getSession().getSessionCookie("uid");
            params.put("_uid", uid);// 把uid放入到参数列表中
            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);// 根据xml内部的协议信息进行封装(把uid加上)
            String sres = response.getResponseMessage();// 获得响应的结果
            WeiboFeedExtractor extractor = WeiboFeedExtractor.getInstance();// 获得单例类
            List<Feed> feeds = extractor.fetchFeeds(sres);// 根据微博内容获得feed流

            storeExtractFeeds(feeds);// 保存获取的feeds

            // 根据最新的一条微博和最后得一条微博抓取中间的微博
            String maxid = feeds.get(0).getMid();
            // With a single feed, maxid and endid are the same mid.
            String endid = feeds.get(feeds.size() - 1).getMid();
            loadHiddenFeeds(maxid, endid);// 获取隐藏的tweets
        } catch (Exception ex) {
            ret = false;
        } catch (Throwable e) {
            // 非Exception的错误不改变返回值
        }
        return ret;
    }

    // 抓取中间未能抓取的微博
    protected void loadHiddenFeeds(String maxid, String endid) throws Exception {
        // Uses the same _uid parameter as poll, plus the two bounding mids.
        String sScript = readFileCont("res/sina_fetch2.xml");
        Map<String, Object> params = new HashMap<String, Object>();
        String uid = (String) getContext().getSession().getSessionCookie("uid");
        params.put("_uid", uid);
        params.put("maxid", maxid);
        params.put("endid", endid);
        ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
        String sres = response.getResponseMessage();

        WeiboFeedExtractor extractor = WeiboFeedExtractor.getInstance();
        List<Feed> feeds = extractor.fetchFeeds(sres);
        storeExtractFeeds(feeds);
    }

    // 保存未缓存过的feed
    protected void storeExtractFeeds(List<Feed> feeds) {
        for (Feed feed : feeds) {
            String mid = feed.getMid();
            // The mid is recorded before conversion and saving, so a feed whose save throws is not
            // attempted again by this instance.
            if (cache.contains(mid))
                continue;
            cache.add(mid);

            ChannelMessage msg = convertFeed2Message(feed);

            this.getContext().getDistDatabase().saveChnlMessage(msg, userId);
        }
    }

    // Feed数据转换成通道消息
    private ChannelMessage convertFeed2Message(Feed feed) {
        ChannelMessage msg = new ChannelMessage();

        ChannelMessage.initFlag(msg);

        // The message id is the mid plus "_sinaweibo", e.g. mid "123" gives "123_sinaweibo".
        msg.setMessageID(feed.getMid() + "_sinaweibo");
        msg.setBody(feed.getText());
        msg.setChannelName(ca.getChannelType().getType());
        msg.setAccountId(ca.getId());
        msg.setContentType("text/html");

        msg.setType("received");
        msg.setClazz("Weibo");

        // For example, user name "Li" with idstr "42" gives "Li<42>".
        msg.setFromAddr(feed.getUser().getName() + "<" + feed.getUser().getIdstr() + ">");
        msg.setReceivedDate(feed.getDt());

        List<String> addr = new ArrayList<String>();
        // An account name that already contains angle brackets is used as is. Otherwise it is
        // wrapped as display<account>, using the account name when the display name is blank, so
        // "a@b" with no display name gives "a@b<a@b>".
        if (ca.getAccountname().contains("<") || ca.getAccountname().contains(">")) {
            addr.add(ca.getAccountname());
        } else {
            if (ca.getDisplyname() == null || "".equals(ca.getDisplyname().trim())) {
                addr.add(ca.getAccountname() + "<" + ca.getAccountname() + ">");
            } else {
                addr.add(ca.getDisplyname() + "<" + ca.getAccountname() + ">");
            }
        }
        msg.setToAddr(addr);

        // 下载发送者头像
        try {
            // Any failure while fetching or writing the avatar is swallowed, and the message then
            // carries no extensions.
            String imgsrc = feed.getUser().getThumbnail();
            String fileName = feed.getUser().getIdstr();
            String sScript = readFileCont("res/getimg.xml");
            Map<String, Object> params = new HashMap<>();
            params.put("_url", imgsrc);
            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);

            // mkdir creates only the last directory level, so TEMP_DIR itself has to exist
            // already.
            File headDir = new File(Utilies.TEMP_DIR + "/head");
            if (!headDir.exists()) {
                headDir.mkdir();
            }
            String headname = "head_weibo_" + fileName + ".jpg";
            File headfile = new File(headDir, headname);
            // The image is requested every time but written only when the file is absent, so the
            // first saved avatar for an idstr is kept.
            if (!headfile.exists()) {
                FileOutputStream fos = new FileOutputStream(headfile);
                fos.write(response.getResponseData());
                fos.flush();
                fos.close();
            }

            HashMap<String, Object> exts = new HashMap<String, Object>();
            // Only the file name is stored, and readers have to resolve it against the head
            // directory.
            exts.put("weibo thumbnail pic", headname);
            msg.setExtensions(exts);
        } catch (Exception ex) {
        }

        List<Attachment> attachments = feed.getAttachments();
        try {
            // An exception on one attachment ends the loop: earlier attachments keep their new
            // file ids, later ones keep their original values, and the list is attached to the
            // message either way.
            for (int n = 0; n < attachments.size(); n++) {
                Attachment attach = attachments.get(n);
                String imgsrc = attach.getFileName();
                // For example, "a/b/pic.jpg" gives the name "pic.jpg" and the type "jpg"; a name
                // with no dot uses the whole name as its type.
                String fileName = imgsrc.substring(imgsrc.lastIndexOf("/") + 1);
                String extention = fileName.substring(fileName.lastIndexOf(".") + 1);
                attach.setType(extention);
                attach.setFileName(fileName);
                String sScript = readFileCont("res/getimg.xml");
                Map<String, Object> params = new HashMap<>();
                params.put("_url", imgsrc);
                ChnlPipeHttpResponse response = simulateWebProc(sScript, params);

                ByteArrayInputStream in = new ByteArrayInputStream(response.getResponseData());

                byte[] fileID = getContext().getDistFileSystem().saveBinaryDataToCache(in, extention);

                // The file id is set only when the cache returns one, and filePath keeps the
                // source address the image was fetched from.
                if (fileID != null) {
                    attach.setFileId(fileID);
                    attach.setFilePath(imgsrc);
                }
            }
        } catch (Exception ex) {
        }

        msg.setAttachments(attachments);

        return msg;
    }
}

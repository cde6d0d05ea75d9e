/*
 * Runs the final setup step on a background thread. It reads what earlier screens left in
 * InitUICache and pushes it to the services in a fixed order. It registers the PIPS user, looks it
 * up along with the active time period, then registers a DordeniaUser with one profile. It
 * publishes both users and the period to DordeniaSystem and updates that period with personal
 * details. Last, it marks the chosen life domains active and sends the template's structure
 * parameters. Each stage first posts status text and a progress value from 0 to 4. Finally the
 * cache is cleared and a navigation event is fired.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.PercnodeConfig;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.UserProfile;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.widget.model.InitUICache;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.data.DordeniaUserProfile;
import com.dordenia.framework.utils.PipsServiceProcessor;
import com.dordenia.framework.utils.SysManagerServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OInitExecutePane extends OInitBasePane {

    private static Logger logger = OriLog.getLogger(OInitExecutePane.class);

    private OProgressBar progressBar;

    private UIAdapterUtil adapterUtil;

    private JLabel executeInfo;

    public OInitExecutePane() {
        setLayout(null);
        setOpaque(false);
        adapterUtil = UIAdapterUtil.getInstance();
        progressBar = new OProgressBar();
        // Four steps, matching the progress values 1 to 4 that doInit posts after its initial 0.
        progressBar.setTcount(4);
        progressBar.setOrientation(SwingConstants.VERTICAL);
        progressBar.getUIModel().setForegroundColor(Color.WHITE);
        progressBar.getUIModel().setBackgroundColor(
                adapterUtil.getGlobalColor("SOFT_BLUE1"));
        initComponents();
        calParameters();
        addComponents();
        // The inherited on-screen keyboard is hidden because this pane takes no typed input.
        taskbarKeyboard.setVisible(false);
    }

    private void initComponents() {
        executeInfo = new JLabel();
        executeInfo.setForeground(adapterUtil.getGlobalColor("WHITE"));
        executeInfo.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        executeInfo.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Example: a block 600 by 400 with a 20-pixel body font gives the label at (0,100,600,20). The
     * bar is half the width and centred, at (150,140,300,6), one blank text line below the label.
     */
    private void calParameters() {
        Rectangle rectBlock = adapterUtil
                .getGlobalBlockParams("REGIST_INFO.CENTER");

        int barHeight = 6;
        int barWidth = (int) (rectBlock.getWidth() * 0.5);
        int barX = (int) ((rectBlock.getWidth() - barWidth) / 2);
        int infoY = (int) rectBlock.getHeight() / 4;
        int infoH = adapterUtil.getStringH(adapterUtil
                .getGlobalFont("BODY_FONT"));

        Rectangle executeInfoRect = new Rectangle(0, infoY, (int) rectBlock
                .getWidth(), infoH);
        setCompParams(executeInfo, executeInfoRect);

        Rectangle progressBarRect = new Rectangle(barX, infoY + infoH * 2,
                barWidth, barHeight);
        setCompParams(progressBar, progressBarRect);

    }

    @Override
    public void doInit() {

        // The service calls block, so they run off the Swing thread. Every widget update is handed
        // back through invokeLater.
        Thread t = new Thread(new Runnable() {
            public void run() {

                logger.info("start init execute");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        executeInfo.setText("开始执行初始化操作...");
                        progressBar.setProgress(0);
                        progressBar.repaint();
                    }
                });
                try {
                    // An interrupted pause is only logged, and the sequence carries on.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    logger.error(ex);
                }

                logger.info("start create system user");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        executeInfo.setText("正在创建系统用户...");
                        progressBar.setProgress(1);
                        progressBar.repaint();
                    }
                });
                // 注册系统用户，包括PIPS用户和cydow用户
                PipsServiceProcessor.userRegister(InitUICache.getUserName(),
                        InitUICache.getUserName(), InitUICache.getPassword(),
                        "001", InitUICache.getPipsTemplate().getName());
                // Must follow registration; the user just registered (by its login name) and the
                // active time period come from the service.
                PipsUser pipsuser = PipsServiceProcessor.lookUserInfos(InitUICache.getUserName(), 1);
                // The password is set from the cache on the looked-up object before it is stored
                // in DordeniaSystem.
                pipsuser.setPassword(InitUICache.getPassword());
                TimePeriod tp = PipsServiceProcessor.getActiveTimeperiod();

                DordeniaUser cydowuser = new DordeniaUser();
                cydowuser.setLname(InitUICache.getUserName());
                cydowuser.setUname(InitUICache.getUserName());
                cydowuser.setPwd(InitUICache.getPassword());
                cydowuser.setHint(InitUICache.getHint());
                cydowuser.setHintanswer(InitUICache.getHintAnswer());
                cydowuser.setJoinUserExpeProgram(InitUICache
                        .getUserExpeProgram());
                cydowuser.setActivetp(tp.getTpid());
                String location = InitUICache.getLocation();
                // Location must be "province-city". For "A-B" the province is "A" and the city is
                // "B". Any parts beyond the second are ignored, and a value without '-' throws
                // ArrayIndexOutOfBoundsException.
                cydowuser.setProvince(location.split("-")[0]);
                cydowuser.setCity(location.split("-")[1]);
                // The head image must be a BufferedImage or the cast throws.
                cydowuser.setUserhead(OFileTool.imageToBytes((BufferedImage) InitUICache
                        .getHeadPanel().getImage()));

                DordeniaUserProfile profile = new DordeniaUserProfile();
                profile.setTpid(tp.getTpid());

                // Each state becomes a one-element array such as [{"live":value}], stored as its
                // JSON text.
                JSONArray live = createJSONArray("live", InitUICache
                        .getLifeState());
                profile.setLive(live.toString());

                JSONArray marry = createJSONArray("marry", InitUICache
                        .getMaritalState());
                profile.setMarriage(marry.toString());

                JSONArray child = createJSONArray("child", InitUICache
                        .getChildState());
                profile.setChild(child.toString());
                cydowuser.getProfiles().add(profile);

                // An exception from any service call ends this thread. The later stages, the cache
                // clearing and the navigation event then never run.
                SysManagerServiceProcessor.getInstance().userRegister(
                        cydowuser);

                // Published here so the time period can be read back from DordeniaSystem below.
                DordeniaSystem.getInstance().setUser(cydowuser);
                DordeniaSystem.getInstance().setPipsUser(pipsuser);
                DordeniaSystem.getInstance().setTimePeriod(tp);

                logger.info("start update timeperiod");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        executeInfo.setText("正在更新时间阶段信息...");
                        progressBar.setProgress(2);
                        progressBar.repaint();
                    }
                });
                // Read back from DordeniaSystem, so this is the tp set just above. The null check
                // only skips the update when the service returned no active period.
                TimePeriod curtp = DordeniaSystem.getInstance().getTimePeriod();
                if (curtp != null) {
                    UserProfile userp = new UserProfile();
                    curtp.setProfile(userp);
                    userp.setEmail(InitUICache.getEmail());
                    // The birthday string is parsed with pattern yyyy-MM-dd.
                    userp.setBirthday(OriDate.getDate(InitUICache.getBirthday(),
                            "yyyy-MM-dd"));
                    userp.setGender(InitUICache.getGender());
                    userp.setProvince(location.split("-")[0]);
                    userp.setCity(location.split("-")[1]);
                    BufferedImage head = (BufferedImage) InitUICache
                            .getHeadPanel().getImage();
                    userp.setUserhead(OFileTool.imageToBytes(head));
                    PipsServiceProcessor.updateTimeperiod(curtp);
                }
                logger.info("start update percnode info");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        executeInfo.setText("正在更新信息库参数配置...");
                        progressBar.setProgress(3);
                        progressBar.repaint();
                    }
                });
                List<LifeDomainItem> lds = InitUICache.getLifeDomainItems();
                // The life-domain list must have been put in the cache, since a null list throws
                // here. An empty list skips the whole structure update.
                if (!lds.isEmpty()) {
                    PipsTemplate pt = InitUICache.getPipsTemplate();
                    for (LifeDomainItem ld : lds) {
                        // Marks matching Lifefields active on the template's existing select,
                        // connect and access entities, so both of those entities must already
                        // exist.
                        updateLifeFiled(ld.getName());
                    }
                    Map<String, String> paramMap = new HashMap<String, String>();
                    PercnodeConfig connectEntity = new PercnodeConfig();
                    // The new connect and access entities are given the select entity's lifefield
                    // list and then replace the ones updated in the loop above.
                    connectEntity.setLifefields(pt.getSelectEntity()
                            .getLifefields());
                    connectEntity.setConfigType("connect");
                    connectEntity.setRootType("生活内容");
                    PercnodeConfig accessEntity = new PercnodeConfig();
                    accessEntity.setLifefields(pt.getSelectEntity()
                            .getLifefields());
                    accessEntity.setConfigType("access");
                    accessEntity.setRootType("生活内容");

                    pt.setAccessEntity(accessEntity);
                    pt.setConnectEntity(connectEntity);

                    // Sends the template's select, connect and access values under fixed keys.
                    paramMap.put("nodeselect", pt.getSelect());
                    paramMap.put("nodeconnect", pt.getConnect());
                    paramMap.put("nodeaccess", pt.getAccess());

                    PipsServiceProcessor.updatePIPSStructureParam(paramMap);
                }

                // Every cache read happens before this line, and location is already held in a
                // local. Any read afterwards would return null.
                InitUICache.clearCache();
                logger.info("init execute finished , start go into system");
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        executeInfo.setText("初始化执行完毕，进入系统...");
                        progressBar.setProgress(4);
                        progressBar.repaint();
                        // Fired on the Swing thread after the last status update, handing control
                        // onward with index 0.
                        fireNavigationChanged(new NavigationChangeEvent(
                                OInitExecutePane.this, 0));
                    }
                });
            }
        });
        t.start();

    }

    private JSONArray createJSONArray(String key, String value) {
        JSONArray array = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            array.put(json);
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        } finally {
            // any failure still yields the array built so far
            return array;
        }
    }

    /**
     * Applies the same by-name activation to each of the three lifefield lists of the cached
     * template.
     */
    private void updateLifeFiled(String lifeDomainName) {
        PipsTemplate pt = InitUICache.getPipsTemplate();
        List<Lifefield> lfs = pt.getSelectEntity().getLifefields();
        List<Lifefield> lfc = pt.getConnectEntity().getLifefields();
        List<Lifefield> lfa = pt.getAccessEntity().getLifefields();
        updateAddLifefield(lfs, lifeDomainName);
        updateAddLifefield(lfc, lifeDomainName);
        updateAddLifefield(lfa, lifeDomainName);

    }

    private void updateAddLifefield(List<Lifefield> lfs, String lifeDomainName) {
        for (Lifefield lf : lfs) {
            // Matches on display name, so every Lifefield needs a non-null showName. Only the
            // first match is activated, and no match leaves the list unchanged. Nothing is ever
            // deactivated here.
            if (lf.getShowName().equals(lifeDomainName)) {
                lf.setActive(true);
                break;
            }
        }
    }

    @Override
    public String getNaviTitle() {
        return "4、执行初始化操作";
    }

    @Override
    public String getNaviTip() {
        return "";
    }

}

/*
 * Builds the personal-information step of the initial setup flow as an absolutely positioned Swing
 * panel. The constructor wires a controller and a validation builder, then creates labels, inputs,
 * province/city lists, gender radios and a head-image picker. It then computes each component's
 * bounds from global sizes and adds the components. Email text is checked on every key release
 * through the validation builder, which reports back through invalidate to set the tip label's
 * icon and text. The next button reruns all validators, stores the collected values in InitUICache
 * under INFO_ keys and fires navigation code 1; cancel fires code 2 without checks.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.widget.controller.OInitPerInfoPaneController;
import com.dordenia.framework.init.widget.model.InitUICache;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.ODialogGlassPane;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OUploadIconPanel;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.DefaultValidationBuilder;
import com.dordenia.sysplat.common.tool.validation.Reporter;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/** 初始化页面中的个人信息注册Pane */
public class OInitPerInfoPane extends OInitBasePane implements Reporter, HeadImageChangeHandler
{
    /**
     * Receives IO errors from reading the province resource and parse errors from the birthday
     * listener.
     */
    static private Logger logger = Logger.getLogger(OInitPerInfoPane.class);

    private JLabel lblEmail;

    /**
     * Measured text sizes are filled by the init methods and read by calParameters, so the init
     * methods must run first.
     */
    private int lblEmailWidth, lblEmailHeight;

    private JLabel lblGender;

    private JLabel lblUsername;

    private int lblUsernameWidth, lblUsernameHeight;

    private JLabel lblBirthday;

    private int lblBirthdayWidth, lblBirthdayHeight;

    /**
     * Date editor whose model date is read by getBirthday; it may be cleared, giving a null date.
     */
    private ODatetimeEditor cmbBirthday;

    private JLabel lblCompany;

    private JLabel lblCollege;

    private OTextField ttfEmail;

    private OTextField ttfCompany;

    private OTextField ttfCollege;

    private JLabel lblEmailTip;

    /**
     * Measured from the memo text even though the label starts empty, so its bounds reserve room
     * for the messages invalidate writes later.
     */
    private int lblEmailTipWidth;

    private JLabel lblBirthdayTip;

    private int lblBirthdayTipWidth, lblBirthdayTipHeight;

    // 用户头像panel
    private OUserHeadIcon headPanel;

    /**
     * Its font and text are measured in calParameters, so it must be created in initUserHeadIcon
     * before layout runs.
     */
    private OButtonEx btnSetHeadIcon;

    // 性别单选框
    private ButtonGroup sexGroup;

    private ORadioButton rdoMale, rdoFemale;

    private int rdoHeight;

    private ODialogGlassPane glassPane;

    private OUploadIconPanel oUploadIconPanel;

    // 省市数据文件路径
    private static final String CITY_PATH = "/com/dordenia/framework/widget/resource/city.txt";

    /**
     * Province name to comma-separated city list; the LinkedHashMap keeps file order, so the
     * province combo lists provinces in the order of the resource lines.
     */
    private LinkedHashMap<String, String> mapProvAndCity;

    // 所在地
    private JLabel lblLocation;

    private int lblLocationWidth, lblLocationHeight;

    private OComboBox comboBoxProvince;

    private OComboBox comboBoxCity;

    // 生活状态
    private JLabel lblLifeState;

    private int lblLifeStateWidth, lblLifeStateHeight;

    private OComboBox comboBoxLifeState;

    // 婚姻状态
    private JLabel lblMaritalState;

    private int lblMaritalStateWidth, lblMaritalStateHeight;

    private OComboBox comboBoxMaritalState;

    // 育子情况
    private JLabel lblChildState;

    private int lblChildStateWidth, lblChildStateHeight;

    private OComboBox comboBoxChildState;

    // 星号标志'*'
    private JLabel lblStar;

    // 星号标志的高和宽
    private int lblStarWidth, lblStarHeight;

    /**
     * Full date-time pattern used by BirthdayChangeListener both to parse the editor text and to
     * write clamped dates back.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 滚动条的宽度
    private int scrollBarWidth = 0;

    /**
     * Head icon size; the radio buttons also take half of headWidth as their width.
     */
    int headWidth = 0, headHeight = 0;

    // 间距
    int space = 0;

    // 普通行高度
    int compHeight = 0;

    // 按钮宽
    private int btnWidth = 0;

    // 按钮的高
    private int btnHeight = 0;

    /**
     * Central block from global layout data; only its width is used, giving input fields 25% of
     * it.
     */
    private Rectangle rectBlock;

    /**
     * Holds the single email rule registered in initInputComponents, with this pane as its
     * Reporter.
     */
    DefaultValidationBuilder validatorbuilder;

    private UIAdapterUtil uIAdapterUtil;

    private Map<JComponent, Object> map;

    // 标题高度
    private int titleHeight = 0;

    private OButtonEx btnNext;

    private OButtonEx btnCancel;

    /**
     * Shared listener for input clearing, email focus and the province/city combo actions, told
     * apart by action command.
     */
    private OInitPerInfoPaneController controller;

    /**
     * Null layout because every child gets explicit bounds from calParameters through
     * addComponents.
     */
    public OInitPerInfoPane()
    {
        setLayout(null);
        setOpaque(false);
        init();
    }

    /** 初始化 */
    private void init()
    {
        // Controller and validator must exist before initComponents, because initInputComponents
        // registers both on the email field.
        controller = new OInitPerInfoPaneController(this);
        validatorbuilder = new DefaultValidationBuilder();
        map = new HashMap<JComponent, Object>();
        uIAdapterUtil = UIAdapterUtil.getInstance();
        // Components must exist and be measured before calParameters reads their fonts, texts and
        // sizes, and bounds must be computed before addComponents places them.
        initComponents();
        calParameters();
        addComponents();
    }

    @Override
    public void requestFocusDefault()
    {
        // Puts the caret in the email field, the only required input, marked by the star.
        ttfEmail.requestFocus();
    }

    /** 初始化界面的组件 */
    public void initComponents()
    {
        setLayout(null);
        // A fresh ordered map is filled by initProvienceData before initInputComponents copies its
        // keys into the province combo.
        mapProvAndCity = new LinkedHashMap<String, String>();
        initProvienceData();
        initLabels();
        initInputComponents();
        initUserHeadIcon();
        initSexComponent();
    }

    /** 设置组件的坐标 */
    public void calParameters()
    {
        // Lays out a left column starting at startWidth, where each row's y is a sum of multiples
        // of titleHeight, compHeight and space. Example with titleHeight 20, compHeight 30, space
        // 5: email field y = 20+10 = 30, birthday label y = 20+30+20 = 70, birthday editor y =
        // 40+30+30 = 100. The head image column is placed to the right of the email tip.
        rectBlock = uIAdapterUtil.getGlobalBlockParams("REGIST_INFO.CENTER"); // 获取中央块位置信息

        headWidth = uIAdapterUtil.getGlobalBaseSize("HEADICON_WIDTH");
        headHeight = uIAdapterUtil.getGlobalBaseSize("HEADICON_HEIGHT");
        // 获取间距
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        // 获取普通元件高度
        compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");

        // 获取按钮的宽度
        btnWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");

        // 获取按钮的高度
        btnHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

        // 上传头像按钮的宽度
        int btnSetHeadW = uIAdapterUtil.getButtonW("PAGE", btnSetHeadIcon.getBtnFont(),
                btnSetHeadIcon.getText());
        // Height for the page-level upload button, separate from the function button height used
        // for next and cancel.
        int btnPageHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_PAGE_MIN_HEIGHT");

        // 获取性别单选按钮高度
        rdoHeight = uIAdapterUtil.getGlobalBaseSize("RDO_HEIGHT");

        // 输入列的起始横坐标
        int startWidth = lblStarWidth + 2 * space;

        // 标题高度
        titleHeight = uIAdapterUtil.getStringH(lblEmail.getFont());

        // 输入框的宽度
        int inputFieldWidth = rectBlock.width * 25 / 100;
        // 获取按钮宽
        int buttonWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        // 获取按钮高
        int buttonHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

        // Email的标题
        Rectangle lblEmailRect = new Rectangle(startWidth, 0, lblEmailWidth, lblEmailHeight);
        // Email title sits at row 0; the input column starts at startWidth, star width plus
        // 2*space, leaving the star at x=0 to its left.
        setCompParams(lblEmail, lblEmailRect);

        // 星号标志
        Rectangle lblStarRect = new Rectangle(0, titleHeight + 2 * space, lblStarWidth, lblStarHeight);
        // Star shares the email input row, marking email as the required field.
        setCompParams(lblStar, lblStarRect);
        // Email输入区
        Rectangle ttfEmailRect = new Rectangle(startWidth, titleHeight + 2 * space, inputFieldWidth, compHeight);
        setCompParams(ttfEmail, ttfEmailRect);
        // Email提示区
        Rectangle lblEmailTipRect = new Rectangle(startWidth + 4 * space + inputFieldWidth, titleHeight + 2 * space, lblEmailTipWidth, compHeight);
        // Tip x = startWidth + 4*space + inputFieldWidth; with block width 800, startWidth 20 and
        // space 5, inputFieldWidth is 200 and the tip starts at 240.
        setCompParams(lblEmailTip, lblEmailTipRect);
        // 生日说明
        Rectangle lblBirthdayRect = new Rectangle(startWidth, titleHeight + compHeight + 4 * space, lblBirthdayWidth, lblBirthdayHeight);
        setCompParams(lblBirthday, lblBirthdayRect);

        // 生日输入区
        Rectangle cmbBirthdayRect = new Rectangle(startWidth, 2 * titleHeight + compHeight + 6 * space, inputFieldWidth, compHeight);
        // Birthday editor and its tip share one row, mirroring the email row below an extra title
        // line.
        setCompParams(cmbBirthday, cmbBirthdayRect);
        // 生日提示区
        Rectangle lblBirthdayTipRect = new Rectangle(startWidth + 4 * space + inputFieldWidth, 2 * titleHeight + compHeight + 6 * space, lblBirthdayTipWidth,
                lblBirthdayTipHeight);
        setCompParams(lblBirthdayTip, lblBirthdayTipRect);

        // 性别
        Rectangle lblGenderRect = new Rectangle(startWidth, 2 * titleHeight + 2 * compHeight + 8 * space, lblEmailWidth, lblEmailHeight);
        // Gender label reuses the email label's measured width and height.
        setCompParams(lblGender, lblGenderRect);
        // 男性单选框
        Rectangle rdoMaleRect = new Rectangle(startWidth, 3 * titleHeight + 2 * compHeight + 10 * space, headWidth / 2, rdoHeight + 3 * space);
        // Each radio is headWidth/2 wide; female is shifted right by headWidth/2 + 2*space,
        // leaving a 2*space gap.
        setCompParams(rdoMale, rdoMaleRect);
        // 女性单选框
        Rectangle rdoFemalRect = new Rectangle(rdoMaleRect.x + headWidth / 2 + 2 * space, 3 * titleHeight + 2 * compHeight + 10 * space, headWidth / 2, rdoHeight + 3
                * space);
        setCompParams(rdoFemale, rdoFemalRect);

        // 所在地
        Rectangle lblLocationRect = new Rectangle(startWidth, 3 * titleHeight + 3 * compHeight + 12 * space, lblLocationWidth, lblLocationHeight);
        setCompParams(lblLocation, lblLocationRect);

        // 省份选择框
        Rectangle combProvinceRect = new Rectangle(lblLocationRect.x, 4 * titleHeight + 3 * compHeight + 14 * space, ttfEmailRect.width / 2, compHeight);
        // Province and city each take half the email input width using integer division, so a
        // width of 201 gives two 100-wide combos side by side.
        setCompParams(comboBoxProvince, combProvinceRect);
        // 城市选择框
        Rectangle combCityRect = new Rectangle(combProvinceRect.x + combProvinceRect.width, combProvinceRect.y, combProvinceRect.width,
                combProvinceRect.height);
        setCompParams(comboBoxCity, combCityRect);

        // 生活状态
        Rectangle lblLifeStateRect = new Rectangle(startWidth, 4 * titleHeight + 4 * compHeight + 16 * space, lblLifeStateWidth, lblLifeStateHeight);
        setCompParams(lblLifeState, lblLifeStateRect);
        // 生活状态选择框
        Rectangle combLifeStateRect = new Rectangle(lblLifeStateRect.x, 5 * titleHeight + 4 * compHeight + 18 * space, ttfEmailRect.width, compHeight);
        // Life, marital and child combos take the full input width, each under its own label row.
        setCompParams(comboBoxLifeState, combLifeStateRect);

        // 婚姻状态
        Rectangle lblMaritalStateRect = new Rectangle(startWidth, 5 * titleHeight + 5 * compHeight + 20 * space, lblMaritalStateWidth, lblMaritalStateHeight);
        setCompParams(lblMaritalState, lblMaritalStateRect);
        // 婚姻状态选择框
        Rectangle combMaritalStateRect = new Rectangle(lblMaritalStateRect.x, 6 * titleHeight + 5 * compHeight + 22 * space, ttfEmailRect.width, compHeight);
        setCompParams(comboBoxMaritalState, combMaritalStateRect);

        // 育子情况
        Rectangle lblChildStateRect = new Rectangle(startWidth, 6 * titleHeight + 6 * compHeight + 24 * space, lblChildStateWidth, lblChildStateHeight);
        setCompParams(lblChildState, lblChildStateRect);
        // 育子情况选择框
        Rectangle combChildStateRect = new Rectangle(lblChildStateRect.x, 7 * titleHeight + 6 * compHeight + 26 * space, ttfEmailRect.width, compHeight);
        setCompParams(comboBoxChildState, combChildStateRect);

        // 下一步
        // 获得按钮的位置
        Rectangle rectBtnNext = new Rectangle(startWidth + 2 * space, 8 * titleHeight + 7 * compHeight + 23 * space, buttonWidth, buttonHeight);

        // With titleHeight 20, compHeight 30 and space 5, the child combo spans y 450 to 480 and
        // the buttons row sits at 160+210+115 = 485.
        setCompParams(btnNext, rectBtnNext);
        // 取消
        // 获得按钮的位置
        Rectangle rectBtnCancel = new Rectangle(startWidth + 4 * space + buttonWidth, 8 * titleHeight + 7 * compHeight + 23 * space, buttonWidth, buttonHeight);
        // Next starts at startWidth + 2*space and cancel at startWidth + 4*space + buttonWidth, so
        // the two buttons are 2*space apart.
        setCompParams(btnCancel, rectBtnCancel);

        // 用户名
        int headStartWidth = lblEmailTipRect.x + lblEmailTipRect.width;
        // The head column begins at the right edge of the email tip rectangle and is top-aligned
        // with the email title.
        Rectangle lblUsernameRect = new Rectangle(headStartWidth, lblEmailRect.y, lblUsernameWidth, lblUsernameHeight);
        setCompParams(lblUsername, lblUsernameRect);

        // 用户头像位置
        Rectangle headPanelRect = new Rectangle(lblUsernameRect.x, lblUsernameRect.y + lblUsernameHeight + 4 * space, headWidth, headHeight);
        // Head image sits 4*space below the head title label.
        setCompParams(headPanel, headPanelRect);
        // 上传头像按钮的位置
        Rectangle btnSetHeadIconRect = new Rectangle(lblUsernameRect.x + (headPanelRect.width - btnSetHeadW) / 2, headPanelRect.y + headHeight + 2 * space,
                btnSetHeadW, btnPageHeight);
        // Centers the upload button under the image: with head width 120 and button width 80 the
        // offset is 20; a wider button gives a negative offset.
        setCompParams(btnSetHeadIcon, btnSetHeadIconRect);
    }

    /** 添加界面组件至面板 */
    @Override
    public void addComponents()
    {
        // Bounds come from the map returned by getCompMap; the cast requires each value stored
        // there to be a Rectangle.
        Map<JComponent, Object> map = getCompMap();
        Set<JComponent> set = map.keySet();
        for (JComponent jc : set)
        {
            jc.setBounds((Rectangle) map.get(jc));
            add(jc);
        }
    }

    public void initProvienceData()
    {
        // Reads the resource line by line, expecting province=city1,city2; each line is split on
        // '=' and the second part is kept for updateCity to split on commas.
        InputStreamReader read = new InputStreamReader(this.getClass().getResourceAsStream(CITY_PATH));
        String text = "";
        BufferedReader br = new BufferedReader(read);
        try
        {
            while ((text = br.readLine()) != null)
            {
                String[] cities = text.split("=");
                mapProvAndCity.put(cities[0], cities[1]);
            }
        } catch (IOException ex)
        {
            // On a read error the map keeps the lines read so far and construction continues.
            logger.error(ex);
        }
    };

    /** 初始化用户头像 */
    private void initUserHeadIcon()
    {
        headPanel = new OUserHeadIcon();
        // Clicks on the head image open the chooser, as do clicks on the upload button below it.
        headPanel.setIsNeedClick(true);
        headPanel.setImage(uIAdapterUtil.getGlobalImage("/basic/head/head.png"));
        headPanel.addMouseListener(rdoMale);
        headPanel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Right-button clicks are filtered out inside chooseUserHead.
                chooseUserHead(e);

            }

        });
        btnSetHeadIcon = new OButtonEx("点击上传相片", OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);

        btnSetHeadIcon.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                chooseUserHead(e);
            }
        });
    }

    /** 初始化性别单选按钮组件 */
    private void initSexComponent()
    {
        Font font = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
        Color color = uIAdapterUtil.getGlobalColor("WHITE");

        // The ButtonGroup keeps exactly one of the two radios selected.
        sexGroup = new ButtonGroup();
        rdoMale = new ORadioButton(uIAdapterUtil.getGlobalString("Init_Regist_Label_Men"), uIAdapterUtil.getGlobalBaseSize("RDO_WIDTH"));
        rdoMale.setFont(font);
        rdoMale.setBorderColor(color);
        rdoMale.setForeground(color);

        rdoFemale = new ORadioButton(uIAdapterUtil.getGlobalString("Init_Regist_Label_Women"), uIAdapterUtil.getGlobalBaseSize("RDO_WIDTH"));
        rdoFemale.setFont(font);
        rdoFemale.setBorderColor(color);
        rdoFemale.setForeground(color);
        // Male is preselected, so getSex returns the male label text unless the female radio is
        // chosen.
        rdoMale.setSelected(true);

        sexGroup.add(rdoMale);
        sexGroup.add(rdoFemale);
    }

    /** 初始化标签 */
    private void initLabels()
    {
        Font font = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
        Color color = uIAdapterUtil.getGlobalColor("WHITE");
        // 头像描述
        String title = uIAdapterUtil.getGlobalString("Init_Regist_Label_Guide");
        title = "设置头像：";
        // Shows the head title until setUsername replaces it with the logged-in user's name.
        lblUsername = new JLabel(title);
        lblUsername.setForeground(color);
        lblUsername.setFont(font);
        // The label's layout width comes from this measured text and is not recomputed when
        // setUsername changes the text.
        lblUsernameWidth = uIAdapterUtil.getStringW(font, title);
        lblUsernameHeight = uIAdapterUtil.getStringH(font);

    }

    /** 初始化输入组件 */
    private void initInputComponents()
    {
        Font font = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
        Color color = uIAdapterUtil.getGlobalColor("WHITE");
        // 性别
        lblGender = new JLabel(uIAdapterUtil.getGlobalString("Init_Regist_Label_Gender"));
        lblGender.setForeground(color);
        lblGender.setFont(font);

        // 星星号
        String title = "*";
        // Star size is measured first because startWidth in calParameters depends on it.
        lblStarWidth = uIAdapterUtil.getStringW(font, title);
        lblStarHeight = uIAdapterUtil.getStringH(font);
        lblStar = new JLabel(title);
        lblStar.setForeground(uIAdapterUtil.getGlobalColor("DEEP_YELLOW"));
        lblStar.setFont(font);

        // Email
        title = uIAdapterUtil.getGlobalString("Init_Regist_Label_Mail");
        lblEmail = new JLabel(title);
        lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEmail.setForeground(color);
        lblEmail.setFont(font);
        lblEmailWidth = uIAdapterUtil.getStringW(font, title);
        lblEmailHeight = uIAdapterUtil.getStringH(font);
        // 生日
        title = uIAdapterUtil.getGlobalString("Init_Regist_Label_Birthday");
        lblBirthday = new JLabel(title);
        lblBirthday.setForeground(color);
        lblBirthday.setFont(font);
        lblBirthdayWidth = uIAdapterUtil.getStringW(font, title);
        lblBirthdayHeight = uIAdapterUtil.getStringH(font);

        // 所在地
        title = "所在地：";
        lblLocation = new JLabel(title);
        lblLocation.setForeground(color);
        lblLocation.setFont(font);
        lblLocationWidth = uIAdapterUtil.getStringW(font, title);
        lblLocationHeight = uIAdapterUtil.getStringH(font);

        // 生活状态
        title = "生活状态：";
        lblLifeState = new JLabel(title);
        lblLifeState.setForeground(color);
        lblLifeState.setFont(font);
        lblLifeStateWidth = uIAdapterUtil.getStringW(font, title);
        lblLifeStateHeight = uIAdapterUtil.getStringH(font);

        // 婚姻状态
        title = "婚姻状态：";
        lblMaritalState = new JLabel(title);
        lblMaritalState.setForeground(color);
        lblMaritalState.setFont(font);
        lblMaritalStateWidth = uIAdapterUtil.getStringW(font, title);
        lblMaritalStateHeight = uIAdapterUtil.getStringH(font);

        // 育子情况
        title = "育子情况：";
        lblChildState = new JLabel(title);
        lblChildState.setForeground(color);
        lblChildState.setFont(font);
        lblChildStateWidth = uIAdapterUtil.getStringW(font, title);
        lblChildStateHeight = uIAdapterUtil.getStringH(font);

        /************ 初始化提示Label ************/
        font = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        color = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");

        // Email说明
        title = uIAdapterUtil.getGlobalString("Init_Regist_Memo_Mail");
        // Created with the memo text only to measure it, then cleared, so the tip starts blank and
        // shows just what invalidate writes.
        lblEmailTip = createResultLabel(title, font, uIAdapterUtil.getGlobalColor("WHITE"));
        lblEmailTip.setText("");
        lblEmailTipWidth = uIAdapterUtil.getStringW(font, title);

        // 生日说明
        title = uIAdapterUtil.getGlobalString("Init_Regist_Tip_Birthday");
        // Birthday tip keeps its text visible, using the description font and blue color.
        lblBirthdayTip = createResultLabel(title, font, color);
        lblBirthdayTipWidth = uIAdapterUtil.getStringW(font, title);
        lblBirthdayTipHeight = uIAdapterUtil.getStringH(font);

        /************ 初始化输入框 ************/
        ttfEmail = new OTextField();
        // Registers the only validation rule: the text from ttfEmail's getText must pass IsEmail,
        // with results reported to this pane's invalidate.
        validatorbuilder.that(Cardinality.cardi(ttfEmail, "getText"), IsEmail.isEmail(), this);
        ttfEmail.addInputClearListener(controller);
        ttfEmail.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Revalidates after every key release so the tip icon follows typing.
                validateEmail();
            }
        });

        ttfEmail.addFocusListener(controller);
        cmbBirthday = new ODatetimeEditor(ODatetimePickerModel.DateTimePickerStyle.DATE, null, null, new Date());
        // Allows clearing the date, which is why getBirthday handles a null model date.
        cmbBirthday.setEditorCanDelete(true);

        ttfCompany = new OTextField();
        ttfCollege = new OTextField();
        // 省份选择
        comboBoxProvince = new OComboBox();
        // Action commands let the shared controller tell province changes from city changes.
        comboBoxProvince.setActionCommand("PROVIENCE");
        comboBoxProvince.setFont(font);
        // The placeholder stays as the first province item; initProvience appends the real
        // provinces after it.
        comboBoxProvince.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_Provience"));
        comboBoxProvince.addActionListener(controller);
        comboBoxProvince.getVizModel().setBtnColor(Color.WHITE);
        comboBoxProvince.getVizModel().setArrowColor(Color.BLACK);
        // 城市选择
        comboBoxCity = new OComboBox();
        comboBoxCity.setActionCommand("CITY");
        comboBoxCity.setFont(font);
        comboBoxCity.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_City"));
        comboBoxCity.addActionListener(controller);
        comboBoxCity.getVizModel().setBtnColor(Color.WHITE);
        comboBoxCity.getVizModel().setArrowColor(Color.BLACK);

        // Must run after both combos exist, because it fills the province list and then the city
        // list.
        initProvience();
        // 生活状态
        comboBoxLifeState = new OComboBox();
        // Life, marital and child combos have no listeners; their selected items are read only
        // when next is pressed.
        comboBoxLifeState.setActionCommand("LifeState");
        comboBoxLifeState.setFont(font);
        comboBoxLifeState.addItem("工作");
        comboBoxLifeState.addItem("求学");
        comboBoxLifeState.addItem("其它");
        comboBoxLifeState.getVizModel().setBtnColor(Color.WHITE);
        comboBoxLifeState.getVizModel().setArrowColor(Color.BLACK);

        // 婚姻状态
        comboBoxMaritalState = new OComboBox();
        comboBoxMaritalState.setActionCommand("MaritalState");
        comboBoxMaritalState.setFont(font);
        comboBoxMaritalState.addItem("已婚");
        comboBoxMaritalState.addItem("未婚");
        comboBoxMaritalState.addItem("离异");
        comboBoxMaritalState.getVizModel().setBtnColor(Color.WHITE);
        comboBoxMaritalState.getVizModel().setArrowColor(Color.BLACK);

        // 育子情况
        comboBoxChildState = new OComboBox();
        comboBoxChildState.setActionCommand("ChildState");
        comboBoxChildState.setFont(font);
        comboBoxChildState.addItem("无子女");
        comboBoxChildState.addItem("有子女");
        comboBoxChildState.getVizModel().setBtnColor(Color.WHITE);
        comboBoxChildState.getVizModel().setArrowColor(Color.BLACK);

        // 下一步
        btnNext = new OButtonEx("下一步", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnNext.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // If any rule fails, nothing is cached and navigation does not happen; the tip
                // already shows the error.
                if (validateRegInfo())
                {
                    // 缓存账户信息
                    InitUICache.putDataToCache("INFO_EMAIL", getEmail());
                    InitUICache.putDataToCache("INFO_BIRTHDAY", getBirthday());
                    InitUICache.putDataToCache("INFO_GENDER", getSex());
                    InitUICache.putDataToCache("INFO_LOCATION", getLocationText());
                    InitUICache.putDataToCache("INFO_LIFESTATE", getLifeState());
                    InitUICache.putDataToCache("INFO_MARITALSTATE", getMaritalState());
                    InitUICache.putDataToCache("INFO_CHILDSTATE", getChildState());
                    // Caches the head icon component itself, so later image changes on it are
                    // visible through the cache.
                    InitUICache.putDataToCache("INFO_HEADICON", getHeadPanel());

                    // Code 1 is the forward navigation, fired only after caching.
                    fireNavigationChanged(new NavigationChangeEvent(OInitPerInfoPane.this, 1));
                }
            }
        });

        // 取消
        btnCancel = new OButtonEx("取消", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Code 2 is fired with no validation and no caching.
                fireNavigationChanged(new NavigationChangeEvent(OInitPerInfoPane.this, 2));
            }
        });

    }

    public void initProvience()
    {
        // Provinces are appended after the placeholder, then Beijing is preselected and its cities
        // loaded; if that key is missing, updateCity leaves only the city placeholder.
        Set<String> set = mapProvAndCity.keySet();
        for (String s : set)
        {
            comboBoxProvince.addItem(s);
        }
        comboBoxProvince.setSelectedItem("北京");
        updateCity("北京");
        comboBoxCity.setSelectedItem("北京");
    }

    /**
     * 根据省份数据更新城市选择下拉框的数据
     * 
     * @param provience 省份名称
     */
    synchronized public void updateCity(String provience)
    {
        // Clears and refills the city combo; a missing or empty value leaves only the placeholder,
        // and a value such as x,y gives two items x and y.
        comboBoxCity.removeAllItems();
        String cities = mapProvAndCity.get(provience);
        if (cities == null || cities.isEmpty())
        {
            comboBoxCity.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_City"));
            return;
        }
        String[] cs = cities.split(",");
        for (String s : cs)
        {
            comboBoxCity.addItem(s);
        }
    }

    public void validateEmail()
    {
        // Empty text clears the tip and skips validation, so deleting the whole address shows no
        // error while typing.
        String txt = String.valueOf(ttfEmail.getText());
        if (txt.isEmpty())
        {
            resetEmailTip();
            return;
        }
        // Validates only the email rule by key; validateRegInfo validates every rule.
        String key = validatorbuilder.getKey(ttfEmail, "getText");
        validatorbuilder.validate(key);
    }

    public void resetEmailTip()
    {
        lblEmailTip.setText("");
        lblEmailTip.setIcon(null);
    }

    // 检查数据，看是否需要强制用户修改
    public boolean validateRegInfo()
    {
        // Runs every registered rule; any invalid count above zero blocks the next step.
        validatorbuilder.validate();
        if (validatorbuilder.getInvlidateNum() > 0)
            return false;

        return true;
    }

    /** 缺省结果提示标签 */
    private JLabel createResultLabel(String tipWord, Font font, Color color)
    {
        // Builds a plain label; callers decide whether the initial text stays or is only used for
        // measuring.
        JLabel resLabel = new JLabel(tipWord);
        resLabel.setForeground(color);
        resLabel.setFont(font);
        return resLabel;
    }

    // get/set方法

    public OUserHeadIcon getHeadPanel()
    {
        return headPanel;
    }

    public void setHeadPanel(OUserHeadIcon headPanel)
    {
        this.headPanel = headPanel;

    }

    public String getEmail()
    {
        return ttfEmail.getText();
    }

    public String getCompany()
    {
        return ttfCompany.getText();
    }

    public String getCollege()
    {
        return ttfCollege.getText();
    }

    public String getBirthday()
    {
        // Formats as yyyy-MM-dd, or returns null when the editor was cleared.
        Date birthday = cmbBirthday.getModel().getDate();
        return birthday == null ? null : OriDate.formatDate(birthday, "yyyy-MM-dd");
    }

    public String getSex()
    {
        // Returns the radio's display text, not a code, and that text is what gets cached.
        if (rdoMale.isSelected())
        {
            return rdoMale.getText();
        } else
        {
            return rdoFemale.getText();
        }
    }

    public String getLocationText()
    {
        StringBuilder sb = new StringBuilder();
        // Joins as province-city, for example 北京-北京 by default; if the placeholder is selected,
        // its text is joined as well.
        sb.append(comboBoxProvince.getSelectedItem().toString());
        sb.append("-");
        sb.append(comboBoxCity.getSelectedItem().toString());
        return sb.toString();
    }

    public String getLifeState()
    {
        // The selected display text is returned as is for caching.
        return comboBoxLifeState.getSelectedItem().toString();
    }

    public String getMaritalState()
    {
        return comboBoxMaritalState.getSelectedItem().toString();
    }

    public String getChildState()
    {
        return comboBoxChildState.getSelectedItem().toString();
    }

    public int getBtnWidth()
    {
        return btnWidth;
    }

    public int getBtnHeight()
    {
        return btnHeight;
    }

    /**
     * Validator callback: an empty message means the email passed, so only the ok icon is shown.
     * Otherwise blank input gets the mail-missing message and any other text gets the format
     * error, both in alert orange with the error icon.
     */
    public void invalidate(Cardinality crdnlt, String errormsg)
    {
        if (errormsg.isEmpty())
        {
            lblEmailTip.setText("");
            lblEmailTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png")));
        } else if (ttfEmail.getText() == null || ttfEmail.getText().trim().length() == 0)
        {
            lblEmailTip.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
            lblEmailTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_error.png")));
            lblEmailTip.setText(uIAdapterUtil.getGlobalString("Init_Regist_Tip_MailNull"));
        } else
        {
            lblEmailTip.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
            lblEmailTip.setIcon(new ImageIcon(uIAdapterUtil.getGlobalImage("/basic/widget/input_error.png")));
            lblEmailTip.setText(uIAdapterUtil.getGlobalString("Init_Regist_Tip_MailError"));
        }
    }

    /** 选择用户头像 */
    private void chooseUserHead(MouseEvent e)
    {
        // isMetaDown is true for right-button mouse events, so right-clicks do not open the
        // chooser.
        if (e.isMetaDown())
        {
            return;
        }
        String title = uIAdapterUtil.getGlobalString("Global_HeadCut_Dialog_Title");
        // Passes the current image as a BufferedImage and this pane as handler, so the chosen
        // image comes back through procSelectedImage.
        headPanel.chooseHeadIcon(title, (BufferedImage) headPanel.getImage(), this);
    }

    @Override
    public void procSelectedImage(BufferedImage bi)
    {
        // Replaces the shown image; because next caches this same component, the cache sees the
        // new image too.
        headPanel.setImage(bi);

    }

    /** 设定用户名 */
    public void setUsername()
    {

        // Leaves the head title unchanged when no user is logged in, and repaints either way.
        DordeniaUser user = DordeniaSystem.getInstance().getUser();
        if (user != null)
        {
            lblUsername.setText(user.getUname());
        }
        repaint();
    }

    // 生日改变触发的动作
    private class BirthdayChangeListener implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent e)
        {
            // Parses the editor's text with the full date-time pattern, then clamps a future date
            // to now and a date older than OriDate.dateAdd(now, 1, -150) to that bound by writing
            // it back into the editor.
            String birthdayStr = cmbBirthday.getDate();
            Date birthday = null;
            try
            {
                birthday = simpleDateFormat.parse(birthdayStr);
            } catch (ParseException ex)
            {
                logger.error(ex);
            }
            // 生日晚于当前时间
            if (new Date().compareTo(birthday) < 0)
            {
                cmbBirthday.setDate(simpleDateFormat.format(new Date()));
            } else if (OriDate.dateAdd(new Date(), 1, -150).compareTo(birthday) > 0)
            {
                // 生日早于150年前
                cmbBirthday.setDate(simpleDateFormat.format(OriDate.dateAdd(new Date(), 1, -150)));
            }
        }
    }

    @Override
    public String getNaviTitle()
    {
        // Title and tip for the navigation bar come from global string keys, so they follow the
        // active string resources.
        return uIAdapterUtil.getGlobalString("Init_Regist_Topic_MakeMessage");
    }

    @Override
    public String getNaviTip()
    {
        return uIAdapterUtil.getGlobalString("Init_Regist_Memo_MakeMessage");
    }

}

/*
 * Picks a PIPS template from the cached life and child states and turns its life fields into two
 * groups of items on this page. Active fields form an upper group that wraps into a grid, and
 * inactive fields form a single lower row the user can select. Back, complete and cancel buttons
 * sit below both groups, and every child is placed with absolute bounds. doInit runs the steps in
 * a fixed order (fill lists, create components, compute bounds, add), and each step fills shared
 * fields that the next step reads. Completing caches the selected lower-row items and fires a
 * navigation event.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.PercnodeConfig;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.widget.model.InitUICache;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.PipsServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.Reporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OInitPipsSetPane extends OInitBasePane implements Reporter
{

    private int scrollBarWidth = 0;
    int space = 0;
    int compHeight = 0;

    private int btnWidth = 0;
    private int btnHeight = 0;
    private JPanel panelContent;
	private int lblFourthTitleWidth;
	private int lblFourthTitleHeight;
    private Rectangle panelRect;
    /**
     * Items built from active life fields; calParameters reads index 0 for the seed width and the
     * row height, so layout expects at least one.
     */
    private List<LifeDomainItem> defaultItems;
    /**
     * Items built from inactive life fields; getLifeDomainItems returns only these, and only the
     * selected ones.
     */
    private List<LifeDomainItem> otherItems;
    private UIAdapterUtil uIAdapterUtil;
    private Map<JComponent, Object> map;

    private int titleHeight = 0;
    private javax.swing.JLabel lblFourthTitle;
    private OButtonEx btnLast;
    private OButtonEx btnComplete;
    private OButtonEx btnCancel;
    private int ckbWidth;
    private int ckbHeight;

    public OInitPipsSetPane()
    {
        // With a null layout every child is placed by explicit bounds, which are computed in
        // calParameters.
        this.setLayout(null);
        this.setOpaque(false);
        map = new HashMap<JComponent, Object>();
        uIAdapterUtil = UIAdapterUtil.getInstance();
		taskbarKeyboard.setVisible(false);
    }

    @Override
    public void doInit()
    {
        // Clears the children left from an earlier call so that a repeated doInit does not stack a
        // second set of items and buttons.
        this.removeAll();
        this.revalidate();
        this.repaint();
        defaultItems = new ArrayList<LifeDomainItem>();
        otherItems = new ArrayList<LifeDomainItem>();
        setLifeDomains();
        init();
    }

    private void setLifeDomains()
    {
    	defaultItems.clear();
        otherItems.clear();
        String iconPath = "setNode/%s.png";

        // getRecommendTpl returns null when there are no templates or no name matches, and
        // selectPt is dereferenced right after, so a matching template is expected here.
        PipsTemplate selectPt = getRecommendTpl();
        InitUICache.putDataToCache("PIPS_TEMPLATE_SELECT", selectPt);
        PercnodeConfig selectPc = selectPt.getSelectEntity();
        List<Lifefield> lifeFileds = selectPc.getLifefields();
        LifeDomainItem item = null;
        // Each life field yields one item with two icon paths under setNode/: the translateBase64
        // form of the show name with "_click" appended, and the same form without it.
        for (Lifefield lf: lifeFileds) {
			if (lf.isActive()) {
				item = new LifeDomainItem(lf, lf.getShowName(),
						String.format(iconPath, DordeniaUtil.translateBase64(lf.getShowName()) + "_click"), 
						String.format(iconPath, DordeniaUtil.translateBase64(lf.getShowName())), true, false, false);
				defaultItems.add(item);
			}
			else
			{
				item = new LifeDomainItem(lf, lf.getShowName(),
						String.format(iconPath, DordeniaUtil.translateBase64(lf.getShowName()) + "_click"), 
						String.format(iconPath, DordeniaUtil.translateBase64(lf.getShowName())), false, true, true);
				otherItems.add(item); // select/unselect other life domain item.
			}
			// Both groups share one style: white border and text on deep blue, with the name label
			// skipped when the item has none.
			item.setOpaque(false);
			item.getActive().setBorderColor(uIAdapterUtil.getGlobalColor("WHITE"));
			item.getActive().setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
			if (item.getShowItemName() != null)
			{
				item.getShowItemName().setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
			}
			item.setBackground(uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
		}
    }

    public PipsTemplate getRecommendTpl()
    {
        List<PipsTemplate> pipstpls = PipsServiceProcessor.getAllPIPSTemplates();
        if (pipstpls == null || pipstpls.isEmpty()) {
			return null;
		}

        String life = InitUICache.getLifeState();
        InitUICache.getMaritalState();
        String child = InitUICache.getChildState();

        // Known life-state values are rewritten to the tokens work, student and other; an
        // unmatched value is kept unchanged and still used in the name.
        if (life.equals("\u5de5\u4f5c"))
		{
			life = "work";
		}
		else if (life.equals("\u6c42\u5b66"))
		{
			life = "student";
		}
		else if (life.equals("\u5176\u5b83"))
		{
			life = "other";
		}
		
		// Known child-state values become withoutchild or withchild; any other value passes
		// through unchanged.
		if (child.equals("\u65e0\u5b50\u5973"))
		{
			child = "withoutchild";
		}
		else if (child.equals("\u6709\u5b50\u5973"))
		{
			child = "withchild";
		}
		
        // The name is the two tokens joined, so work and withchild give workwithchild. The first
        // template with exactly that name is returned, and null is returned when none has it.
        String tempPtName = life + child;
        PipsTemplate selectPt = null;
        for (PipsTemplate pt: pipstpls) {
			if (pt.getName().equals(tempPtName)) {
				selectPt = pt;
				break;
			}
		}
        return selectPt;
    }

    private void init()
    {
        // calParameters needs the items, title label and buttons that initComponents creates.
        // addComponents then applies the bounds that calParameters registers.
        initComponents();
        calParameters();
        addComponents();
    }

    public void initComponents()
    {
        panelContent = new JPanel();
        panelContent.setLayout(null);
        panelContent.setOpaque(false);
        // Labels come first because initLifeDomainComponents hides the title label when there are
        // no lower-row items.
        initLabels();
        initLifeDomainComponents();
    }

    private void initLifeDomainComponents()
    {
		uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
        uIAdapterUtil.getGlobalColor("WHITE");
        // Items are added to the pane here, before any bounds exist; the lower row later gets its
        // bounds by setBounds rather than through setCompParams.
        for (LifeDomainItem item : defaultItems)
        {
            add(item);
        }
        if (otherItems == null || otherItems.isEmpty()) {
			// The hidden title still receives bounds in calParameters.
			lblFourthTitle.setVisible(false);
		}
		else
		{
			for (LifeDomainItem item : otherItems)
			{
				add(item);
			}
		}
		btnLast = new OButtonEx("\u4e0a\u4e00\u6b65", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnLast.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireNavigationChanged(new NavigationChangeEvent(OInitPipsSetPane.this, -1));
			}
		});
		btnComplete = new OButtonEx("\u5b8c\u6210", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnComplete.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The selection is cached under PIPS_LIFEDOMAIN before the event carrying 1 is
				// fired, so it is already stored when navigation moves on.
				List<LifeDomainItem> items = getLifeDomainItems();
				InitUICache.putDataToCache("PIPS_LIFEDOMAIN", items);
				fireNavigationChanged(new NavigationChangeEvent(OInitPipsSetPane.this, 1));
			}
		});
		btnCancel = new OButtonEx("\u53d6\u6d88", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				fireNavigationChanged(new NavigationChangeEvent(OInitPipsSetPane.this, 2));
			}
		});
    }

    private void initLabels()
    {
        Font font = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
        Color color = uIAdapterUtil.getGlobalColor("WHITE");
        String title = uIAdapterUtil.getGlobalString("Init_Regist_Memo_PipsSetting1");
		lblFourthTitle = new JLabel(title);
        lblFourthTitle.setForeground(color);
        lblFourthTitle.setFont(font);
        lblFourthTitleWidth = uIAdapterUtil.getStringW(font, title);
        lblFourthTitleHeight = uIAdapterUtil.getStringH(font);
    }

    public List<LifeDomainItem> getLifeDomainItems()
    {
        List<LifeDomainItem> restList = new ArrayList<LifeDomainItem>();
        // Builds a new list each call; it is empty when no lower-row item is selected.
        for (LifeDomainItem item : otherItems)
        {
            if (item.isSelected())
            {
                restList.add(item);
            }
        }
        return restList;
    }
    
	/**
	 * Getter method
	 * @return the btnWidth
	 */
	public  int getBtnWidth()
	{
		// Stays zero until calParameters has run.
		return btnWidth;
	}
	/**
	 * Getter method
	 * @return the btnHeight
	 */
	public  int getBtnHeight()
	{
		return btnHeight;
	}

    public void calParameters()
    {
    	panelRect = uIAdapterUtil.getGlobalBlockParams("REGIST_INFO.CENTER");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		btnWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		btnHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		ckbWidth = uIAdapterUtil.getGlobalBaseSize("RDO_WIDTH");
		ckbHeight = uIAdapterUtil.getGlobalBaseSize("RDO_HEIGHT");
		int buttonWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		int buttonHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        // Clears the component map first so that a repeated layout does not keep bounds from an
        // earlier run.
        getCompMap().clear();
        // Finds the widest item across both lists, seeded from the first upper-row item.
        int maxItemWidth = defaultItems.get(0).getItemWidth();
        for(Iterator<LifeDomainItem> it = defaultItems.iterator(); it.hasNext();)
        {
            LifeDomainItem item = it.next();
            if(item.getItemWidth() > maxItemWidth)
            {
                maxItemWidth = item.getItemWidth();
            }
        }
        for(Iterator<LifeDomainItem> it = otherItems.iterator(); it.hasNext();)
        {
            LifeDomainItem item = it.next();
            if(item.getItemWidth() > maxItemWidth)
            {
                maxItemWidth = item.getItemWidth();
            }
        }
        // Every item is widened to that maximum so that the columns line up in both groups.
        for(Iterator<LifeDomainItem> it = defaultItems.iterator(); it.hasNext();)
        {
            LifeDomainItem item = it.next();
            item.setItemWidth(maxItemWidth);
        }
        for(Iterator<LifeDomainItem> it = otherItems.iterator(); it.hasNext();)
        {
            LifeDomainItem item = it.next();
            item.setItemWidth(maxItemWidth);
        }
        // The upper row wraps at the pane's width; rowsY is how far the wrapped rows push down
        // the title and the lower row.
        int perRow = Math.max(1, (getWidth() + space) / (maxItemWidth + space));
        // Integer division throughout: with a pane width of 500, an item width of 90 and a space
        // of 10, perRow is 510 / 100 = 5, and seven upper items with height 60 give rowsY = 6 / 5
        // * 70 = 70. A pane still at width 0 gives perRow 1, one item per row.
        int rowsY = (defaultItems.size() - 1) / perRow * (defaultItems.get(0).getItemHeight() + space);
        for(int i = 0; i < defaultItems.size(); i++)
        {
            LifeDomainItem item = defaultItems.get(i);
            // Item i goes to column i % perRow and row i / perRow; in the example above, item 6
            // lands at x 100, y 70.
            Rectangle lblLifeDomainItemRect = new Rectangle((i % perRow * (item.getItemWidth() + space)), i / perRow * (item.getItemHeight() + space), item.getItemWidth(), item.getItemHeight());
            setCompParams(item, lblLifeDomainItemRect);
        }
        // With item height 60, space 10 and title height 20, the title sits at y 140 and the lower
        // row at 60 + 20 + 120 = 200 (plus rowsY).
        Rectangle lblFourthTitleRect = new Rectangle(0, rowsY + defaultItems.get(0).getItemHeight() + 8 * space ,lblFourthTitleWidth, lblFourthTitleHeight);
		setCompParams(lblFourthTitle, lblFourthTitleRect);        
        int otherLifeDomainItemY = rowsY + defaultItems.get(0).getItemHeight()+ lblFourthTitleHeight + 12*space;
        // The lower row is a single line starting at x 0 and never wraps: item i is placed at i *
        // (width + space).
        for(int i = 0; i < otherItems.size(); i++)
        {
            LifeDomainItem item = otherItems.get(i);
            Rectangle lblLifeDomainItemRect = new Rectangle((i*(item.getItemWidth() + space)), 
            		otherLifeDomainItemY, item.getItemWidth(), item.getItemHeight());
            // These bounds are set directly instead of through setCompParams; the items were
            // already added in initLifeDomainComponents.
            item.setBounds(lblLifeDomainItemRect);
        }
        // All three buttons share one y, two item heights plus ckbHeight below the lower row. They
        // step right by one button width plus 2 * space, so with a space of 10 and a width of 100
        // they start at x 60, 180 and 300.
        Rectangle rectBtnLast = new Rectangle(6*space,
				otherLifeDomainItemY + 2*defaultItems.get(0).getItemHeight() + ckbHeight,buttonWidth,buttonHeight);
		setCompParams(btnLast, rectBtnLast);
		
		Rectangle rectBtnComplete = new Rectangle(8*space + buttonWidth, 
				otherLifeDomainItemY + 2*defaultItems.get(0).getItemHeight() + ckbHeight,buttonWidth,buttonHeight);
		setCompParams(btnComplete, rectBtnComplete);
		
		Rectangle rectBtnCancel = new Rectangle(10*space + 2*buttonWidth, otherLifeDomainItemY + 2*defaultItems.get(0).getItemHeight() + ckbHeight,buttonWidth,buttonHeight);
		setCompParams(btnCancel, rectBtnCancel);
    }

    @Override
    public void addComponents()
    {
        Map<JComponent, Object> map = getCompMap();
        Set<JComponent> set = map.keySet();
        for(JComponent jc : set)
        {
            // Each map value is cast to Rectangle, so every entry must hold one. Adding a
            // component that is already in this pane moves it rather than duplicating it.
            jc.setBounds((Rectangle)map.get(jc));
            add(jc);
        }

    }

	@Override
	public void invalidate(Cardinality crdnlt, String errormsg)
	{
	}

	@Override
	public String getNaviTitle()
	{
		return uIAdapterUtil.getGlobalString("Init_Regist_Topic_PipsSetting");
	}

	@Override
	public String getNaviTip()
	{
		return uIAdapterUtil.getGlobalString("Init_Regist_Memo_PipsSetting");
	}

}

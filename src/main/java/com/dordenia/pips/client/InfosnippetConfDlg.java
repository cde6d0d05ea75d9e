/*
 * Builds a Swing dialog that creates or edits one info snippet record and turns the form back into
 * a JSON request. initDatas runs first and calls the named PIPSAccessService operations to load
 * the template, the initial values, the stored record and the topic list. jbInit and
 * createMainStruct then build one editor per template field and register it in m_maincomps under
 * its dname, nesting a HashMap for object fields. setDataToGui and the two getDataFromGui methods
 * walk that same map, so any field type added to the builders also needs matching read and write
 * branches. The presence of m_isdata decides between create mode and edit mode throughout.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.client.infosnippet.ISAnnotationMgtPanel;
import com.dordenia.pips.client.infosnippet.ISBinaryPanel;
import com.dordenia.pips.client.infosnippet.ISMainStructMgtPanel;
import com.dordenia.pips.client.infosnippet.ISOtherMgtPanel;
import com.dordenia.pips.client.infosnippet.ISPropertyMgtPanel;
import com.dordenia.pips.client.infosnippet.ISRelationMgtPanel;
import com.dordenia.pips.client.infosnippet.ISShareMgtPanel;
import com.dordenia.pips.client.infosnippet.ISTravelMgtPanel;
import com.dordenia.pips.client.infosnippet.ISUseMgtPanel;
import com.dordenia.pips.tool.gui.DCDateTimePicker;
import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriList;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriPasswordField;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriSubTabbedPane;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.BinaryObject;
import com.dordenia.platform.object.StreamData;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Fills in the OriConfDlg hooks (setCustomData, getDataFromGui, setDataToGui, checkGuiData).
 * Fields that carry an annotype get this dialog as their ActionListener, and CustomActionCommand
 * handles their "annotype:" commands.
 */
public class InfosnippetConfDlg extends OriConfDlg 
{
	/**
	 * Root panel on gridBagLayout1, holding the label row, the info area and the OK and Cancel
	 * column.
	 */
	JPanel panel1 = new JPanel();

	/**
	 * Middle area that stacks the path list, the scrollable main structure and the tab pane
	 * vertically.
	 */
	OriPanel m_pnlInfo = new OriPanel("");   
	
    /**
     * Also handed to every panel that createSubField builds.
     */
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
   
    /**
     * Applied as the window title in setCustomData.
     */
    String m_strTitle = "";
    
    OriButton m_btnOK = new OriButton();
    OriButton m_btnCancel = new OriButton();
    
    /**
     * Filled by checkGuiData(1) with the inherited title, the info category and any semantic
     * entries.
     */
    OriList m_pathlist = new OriList();
    
    /**
     * May be null; supplies the label choices and, in create mode, the name and percclazz.
     */
    JSONObject m_percnode = null;
    
    /**
     * Caption for m_combLname; the selected entry's "name" becomes the saved "label".
     */
    OriLabel   m_labLname = new OriLabel("用户标签");
    OriPanel m_mainstruct = new OriPanel("主体结构");
    
    /**
     * Built only in edit mode when the template lists at least one valid relation type;
     * getRelationVals reads it.
     */
    ISOtherMgtPanel m_otherispnl = null;
    
    OriComboBox m_combLname = new OriComboBox();
    
    OriPanel m_pathpnl = new OriPanel("感知结构");

    /**
     * Tab pane for the annotation, relation, use, share, property, travel and other panels.
     */
    OriSubTabbedPane m_otherpnl = new OriSubTabbedPane();
    
    /**
     * The only sub-panel that is always built, because getDataFromGui and processSystemAnnotation
     * use it without a null check.
     */
    ISAnnotationMgtPanel m_annotationpnl = null;
    /**
     * These five stay null in create mode, so save code must check for null before reading them.
     */
    ISRelationMgtPanel   m_relationpnl = null;
    ISUseMgtPanel        m_usepnl = null; 
    ISShareMgtPanel      m_sharepnl = null;
    ISPropertyMgtPanel   m_propertyopnl = null;
    ISTravelMgtPanel     m_travelpnl = null;
    
    /**
     * The full record fetched by id; null means create mode, and setCustomData and jbInit branch
     * on it.
     */
    JSONObject           m_isdata = null;
    /**
     * Template record: its "mainstruct" array drives createMainStruct and its "relation" array
     * fills m_relation.
     */
    JSONObject           m_isTemplate = null;
    
    /**
     * Name used for the template and concept lookups, sent as "name" when creating, and part of
     * the temp file name for binary fields.
     */
    String               m_inhertitle = null;
    /**
     * Written into mainstruct.infocat on save, since createMainStruct builds no editor for that
     * key.
     */
    String               m_infocat = null;
    JSONArray            m_semantic = null;
    /**
     * Result of initInfoSnippet: its "mainstruct" supplies initial values and its "annotation" key
     * decides whether the annotation tab is shown.
     */
    JSONObject           m_isInitData = null;
    /**
     * Maps each dname to a JComponent, an ISMainStructMgtPanel or a nested HashMap. The form
     * builders write it; setDataToGui and getDataFromGui read it.
     */
    HashMap<String,Object>  m_maincomps = new HashMap<String,Object>();
    
    /**
     * Concept entries whose "sub" strings fill the topic combo box.
     */
    JSONArray            m_topicData = null;
    
    /**
     * Id of the edited record; when it is non-empty getDataFromGui sends "id" instead of "name".
     */
    String               m_id = "";
    
    /**
     * Raw list of relation type strings, one for each template relation marked valid.
     */
    ArrayList             m_relation = new ArrayList();
    
    /**
     * The order of steps matters. Data is loaded, the panels are built from it, the layout adds
     * them as tabs, the choice lists are filled, and only then are stored values pushed into the
     * editors.
     */
    public InfosnippetConfDlg( String strTitle,JSONObject percnode, JSONObject isdata )
    {
    	super();
    	try
    	{
    		m_strTitle = strTitle;
    		m_percnode = percnode;
    		
    		// Must run first, because it sets m_isdata, m_isInitData, m_isTemplate, m_topicData
    		// and m_relation, which everything below reads.
    		initDatas(isdata);
    		// Built in both modes, since saving and system annotations always use it.
    		m_annotationpnl = new ISAnnotationMgtPanel(m_isdata,m_isInitData,m_topicData); 

    		if ( m_isdata != null )
    		{
    			// An empty m_relation leaves m_otherispnl null, and getRelationVals then returns
    			// an empty array.
    			if ( m_relation.isEmpty() == false )
    			{
    				m_otherispnl = new ISOtherMgtPanel(m_isdata,m_relation);
    			}
    			
    			// Taken from the fetched record, not from the argument, because initDatas replaced
    			// m_isdata with the service result.
    			m_id = m_isdata.optString("id");
    			m_relationpnl = new ISRelationMgtPanel(m_isdata);
    			m_propertyopnl = new ISPropertyMgtPanel(m_isdata,m_isTemplate);
    			m_usepnl = new ISUseMgtPanel(m_isdata,m_isTemplate);
    			m_sharepnl = new ISShareMgtPanel(m_isdata,m_isTemplate);
    			m_travelpnl = new ISTravelMgtPanel(m_isdata,m_isTemplate);
    		}	
      
    		// jbInit adds tabs for the panels created above and ends by calling createMainStruct,
    		// which fills m_maincomps.
    		this.jbInit();
    		// Fills m_combLname before setDataToGui tries to select the stored label in it.
    		checkGuiData(1);

    		this.start();  
    		
    		// Returns at once in create mode, when m_isdata is null.
    		setDataToGui(m_isdata);
    	}
    	catch( Exception ex )
    	{
    		// Any failure is logged here and the dialog is left as far as it got.
    		OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Lays out the fixed parts of the dialog and ends by generating the template-driven editors.
     */
    void jbInit() throws Exception 
    {
        panel1.setLayout(gridBagLayout1);

        m_pnlInfo.setLayout(gridBagLayout2);

        // Both buttons are pinned to 70x24 through minimum, preferred and maximum size.
        m_btnOK.setMaximumSize(new Dimension(70, 24));
        m_btnOK.setMinimumSize(new Dimension(70, 24));
        m_btnOK.setPreferredSize(new Dimension(70, 24));
        m_btnOK.setText("确认");
        m_btnOK.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                m_btnOK_actionPerformed(e);
            }
        });
        
        m_btnCancel.setMaximumSize(new Dimension(70, 24));
        m_btnCancel.setMinimumSize(new Dimension(70, 24));
        m_btnCancel.setPreferredSize(new Dimension(70, 24));
        m_btnCancel.setText("取消");
        m_btnCancel.addActionListener(new java.awt.event.ActionListener() 
        {

            public void actionPerformed(ActionEvent e) 
            {
                m_btnCancel_actionPerformed(e);
            }
        });
        
        // Shows three rows: title, category and one semantic entry before scrolling.
        m_pathlist.setVisibleRowCount(3);

        // The main panel is sized to 780x670 inside a 780x680 dialog.
        m_pnlInfo.setPreferredSize(new Dimension(360, 260));
        m_pnlInfo.setMinimumSize(new Dimension(360, 260));
        m_pnlInfo.setOpaque(true);

        panel1.setMinimumSize(new Dimension(780, 670));
        panel1.setPreferredSize(new Dimension(780, 670));

        setMinimumSize(new Dimension(780, 680));
        setPreferredSize(new Dimension(780, 680));
        
        this.add(panel1, BorderLayout.CENTER);
        
        m_mainstruct.setLayout(new GridBagLayout());
        
        OriPanel otherpnl = new OriPanel();
        
        otherpnl.setLayout(new BorderLayout());
        otherpnl.add(m_otherpnl, java.awt.BorderLayout.CENTER);
        
        m_pathpnl.setLayout(new BorderLayout());
        
        m_pathpnl.add(new OriScrollPane(m_pathlist),java.awt.BorderLayout.CENTER);
        // Vertical weights here are 1.0, 3.0 and 1.0, so the main structure gets 3 of every 5
        // extra pixels of height and each of the other two rows gets 1.
        m_pnlInfo.add(m_pathpnl,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        
        m_pnlInfo.add(new OriScrollPane(m_mainstruct),  new GridBagConstraints(0, 1, 1, 1, 1.0, 3.0
                                        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        
        m_pnlInfo.add(otherpnl,  new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
        		                                        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        
        // The annotation tab appears only when the initial data carries an "annotation" key,
        // although the panel itself always exists.
        if ( m_isInitData != null && m_isInitData.has("annotation") )
        {
        	m_otherpnl.addTab("内容标注",m_annotationpnl);
        }
        
        // Record-history tabs exist only in edit mode, matching the panels that the constructor
        // builds only when m_isdata is set.
        if ( m_isdata != null )
        {
        	m_otherpnl.addTab("关联关系",m_relationpnl);
        	m_otherpnl.addTab("使用记录",m_usepnl);
        	m_otherpnl.addTab("共享记录",m_sharepnl);
        	m_otherpnl.addTab("个体属性",m_propertyopnl);
        	m_otherpnl.addTab("游历记录",m_travelpnl);
        	
        	if ( m_otherispnl != null )
        	{
            	m_otherpnl.addTab("其他信息",m_otherispnl);
        	}
        }

        // Grid: the label and combo sit at (0,0) and (1,0), the info panel spans two columns and
        // two rows from (0,1), and OK and Cancel stack in column 2.
        panel1.add(m_labLname,        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_combLname,        new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        panel1.add(m_pnlInfo,        new GridBagConstraints(0, 1, 2, 2, 1.0, 1.0
                                        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        
        panel1.add(m_btnOK,        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        panel1.add(m_btnCancel,        new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
        
        // Adds one row per template field to m_mainstruct and registers the editors in
        // m_maincomps.
        createMainStruct();
    }

    /**
     * For each template field at index i, places a label in column 0 and an editor in column 1 of
     * row i, choosing the editor from the pattern first and from dtype after that.
     */
    private void createMainStruct()
    {
    	// Without a template the main structure panel stays empty and m_maincomps gets no entries.
    	if ( m_isTemplate != null )
    	{
    		JSONArray mainfields = m_isTemplate.optJSONArray("mainstruct");
    		
    		// Initial values for the editors, keyed by dname.
    		JSONObject maininitdata = m_isInitData.optJSONObject("mainstruct");
    		
    		for ( int i = 0; mainfields != null && i < mainfields.length(); i++ )
    		{
    			JSONObject field = (JSONObject)mainfields.optJSONObject(i);
    			
    			String dname = field.optString("dname");
    			String sname = field.optString("sname");
    			
    			// These three keys get no editor because getDataFromGui fills them itself: infocat
    			// from m_infocat, and dformat and dsize from the "dcontent" binary upload.
    			if ( dname.equalsIgnoreCase("dsize") || dname.equalsIgnoreCase("dformat") || dname.equalsIgnoreCase("infocat") )
    				continue;
    			
    			OriLabel lab = new OriLabel(sname);
    			JComponent comp = null;
    			
    			// Skipped fields leave their row index unused; GridBagLayout gives a row with no
    			// components no height, so no gap shows.
    			m_mainstruct.add( lab,  new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0) );
    			
    			String pattern = field.optString("pattern");
    			String dtype   = field.optString("dtype");
    			String annotype = field.optString("annotype");
		  	   	
    			Object initval = null;
    			
    			if ( maininitdata != null )
    			{
        			initval = maininitdata.opt(dname);
    			}
    			
    			// An enum pattern wins over dtype. The text inside "enum(...)" is extracted by the
    			// regex and split into combo items by Utils.changeStringToList.
    			if ( PatternUtils.isContains(pattern, "(enum)"))
    			{
    				String patterns = PatternUtils.getMatchedString("(enum\\s*\\()(.*)(\\s*\\)\\s*$)", pattern).trim();
    		   	   	 
    		   	   	List<String> vals = Utils.changeStringToList(patterns);
    		   	   	 
    		   	   	comp = new OriComboBox(); 
    		   	   	comp.setPreferredSize(new Dimension(120, 24));
    		   	   	comp.setMinimumSize(new Dimension(120, 24));
    		   	   	
    		   	   	// Enum combos get no initial value here; in edit mode setDataToGui selects the
    		   	   	// stored value later.
    		   	   	m_maincomps.put(dname, comp);
    		   	   	
    		   	   	m_mainstruct.add( comp,  new GridBagConstraints(1, i, 1, 1, 1.0, 0.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0) );
		   	   	
    		   	   	for( String val:vals )
    		   	   	{
    		   	   		((OriComboBox)comp).addItem(val);
    		   	   	}
    		   	   	
    		   	   	// Sets the command to "annotype:" followed by the annotype, which
    		   	   	// CustomActionCommand parses to merge the choice into the matching system
    		   	   	// annotation.
    		   	   	if ( annotype.length() > 0 )
    		   	   	{
	    		   	   	((OriComboBox)comp).addActionListener(this);
	    		   	   	((OriComboBox)comp).setActionCommand("annotype:"+annotype);
    		   	   	}
    		    }	
    			 
    			else if ( dtype.equalsIgnoreCase("object") )
    			{
    				// createSubField registers its own nested map under dname in m_maincomps, so
    				// no put is needed here; the subfields come from the field's array stored
    				// under its own dname.
    				OriPanel panel = createSubField(m_maincomps,dname,field.optJSONArray(dname));
    			
    				m_mainstruct.add( panel,  new GridBagConstraints(1, i, 1, 1, 1.0, 1.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    			}
    			else if ( dtype.equalsIgnoreCase("list"))
    			{
    				// List fields become a table panel whose definition comes from the field's
    				// array under dname; its rows are saved as a JSONArray.
    				ISMainStructMgtPanel panel = new ISMainStructMgtPanel(dname,sname,null,field.optJSONArray(dname));

    				m_mainstruct.add( panel,  new GridBagConstraints(1, i, 1, 1, 1.0, 1.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    				
    				m_maincomps.put(dname, panel);
    			}
    			else
    			{
	    			// The topic field is special-cased: one exact sname gets free text, any other
	    			// gets a combo of concept topics.
	    			if ( dname.equalsIgnoreCase("topic"))
	    			{
	    				if ( sname.equalsIgnoreCase("学习科目") )
	    				{
	    					comp = new OriTextField();
	    					
	    					if ( annotype.length() > 0 )
	        		   	   	{
	    	    		   	   	((OriTextField)comp).addActionListener(this);
	    	    		   	   	((OriTextField)comp).setActionCommand("annotype:"+annotype);
	        		   	   	}
	    		   	   	
	    		   	   	    if ( initval!= null )
	    		   	   	    {
	    		   	   	    	((OriTextField)comp).setText(initval.toString());
	    		   	   	    }
	    		   	   	    
	    		   	   	    comp.setName(dname);
	    		   	   	    
	    		   	   	    m_maincomps.put(dname, comp);
	    		   	   	    
	    				    m_mainstruct.add( comp,  new GridBagConstraints(1, i, 1, 1, 1.0, 0.0
	                            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0) );
	    				}	
	    				else
	    				{
	    					// Combo of topics: a blank first item allows no selection, followed by
	    					// each concept's "sub" value.
	    					comp = new OriComboBox(); 
	    			   	   	comp.setPreferredSize(new Dimension(120, 24));
	    			   	   	comp.setMinimumSize(new Dimension(120, 24));
	    			   	   	
	    			   	    m_maincomps.put(dname, comp);
	    			   	    
	    			    	m_mainstruct.add( comp,  new GridBagConstraints(1, i, 1, 1, 1.0, 0.0
	    	                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0) );
	    	    				
	    					((OriComboBox)comp).addItem("");
	    					    
	    					// When getConcept found no concepts, only the blank item is offered.
	    					for ( int j = 0; m_topicData != null && j < m_topicData.length(); j++ )
	    					{
	    						((OriComboBox)comp).addItem(m_topicData.optJSONObject(j).optString("sub"));
	    					}
	    					    
	    			   	   	if ( annotype.length() > 0 )
	        		   	   	{
	    	    		   	   	((OriComboBox)comp).addActionListener(this);
	    	    		   	   	((OriComboBox)comp).setActionCommand("annotype:"+annotype);
	        		   	   	}
	    				}	
	    			}
	    			else
	    			{
	    				// Numeric fields set their dtype on the component so that getDataFromGui
	    				// can pass it to ObjectUtils.ConvertString when reading back.
	    				if ( dtype.equalsIgnoreCase("int") )
	    				{
	    					// The bounds are Integer.MIN_VALUE and Integer.MAX_VALUE written as
	    					// doubles.
	    					comp = new OriNumberField(0,10,-2147483648d,2147483647d);
	    					
	    					((OriNumberField)comp).setDType(dtype);
	    					
	    					if ( initval!= null )
	    		   	   	    {
	    		   	   	    	((OriNumberField)comp).setText(initval.toString());
	    		   	   	    }
	    				}
	    				else
	    				{
	    					if ( dtype.equalsIgnoreCase("long"))
		    				{
		    					// The bounds are Long.MIN_VALUE and Long.MAX_VALUE written as
		    					// double literals.
		    					comp = new OriNumberField(0,10,-9223372036854775808d,9223372036854775807d);
		    					
		    					((OriNumberField)comp).setDType(dtype);
		    					
		    					if ( initval!= null )
		    		   	   	    {
		    		   	   	    	((OriNumberField)comp).setText(initval.toString());
		    		   	   	    }
		    				}
		    				else if ( dtype.equalsIgnoreCase("float"))
		    				{
		    					// The bounds equal -Double.MAX_VALUE and Double.MAX_VALUE.
		    					comp = new OriNumberField(4,14,-1.7976931348623157e+308,1.7976931348623157e+308);
		    					
		    					((OriNumberField)comp).setDType(dtype);
		    					
		    					if ( initval!= null )
		    		   	   	    {
		    		   	   	    	((OriNumberField)comp).setText(initval.toString());
		    		   	   	    }
		    				}
		    				else if ( dtype.equalsIgnoreCase("boolean"))
		    				{
		    					comp = new OriCheckBox("有效");
		    					
		    					// Ticked only when the initial value is Boolean true; any other
		    					// non-null type makes the unboxing cast throw.
		    					if ( initval!= null && (boolean)initval )
		    					{
		    						((OriCheckBox)comp).setSelected(true);
		    					}
		    				}
		    				else if ( dtype.equalsIgnoreCase("datetime") )
		    				{
		    					// A date pattern whose inner text is exactly 10 characters gives a
		    					// date-only picker. For example "yyyy-MM-dd" (10) drops the time,
		    					// while "yyyy-MM-dd HH:mm:ss" (19) keeps it.
		    					boolean hasTime = true;
		    					
		    					if ( PatternUtils.isContains(pattern, "(date)"))
		    			   	   	{
		    			   	   	    String patterns = PatternUtils.getMatchedString("(date\\s*\\()(.*)(\\s*\\)\\s*$)", pattern).trim();
		    			   	   	  
		    			   	   	    if ( patterns.length() == 10 )
		    			   	   	    {
		    			   	   	    	hasTime = false;
		    			   	   	    }
		    			   	   	}
		    					
		    					comp = new DCDateTimePicker(hasTime);
		    					
		    					((DCDateTimePicker)comp).setDType(dtype);
		    					
		    					// A non-empty initial value must be a java.util.Date, because it
		    					// is cast before being formatted.
		    					if ( initval!= null && initval.toString().length() > 0 )
		    		   	   	    {
		    		   	   	    	((DCDateTimePicker)comp).setValue(DateUtils.formatDate((Date)initval,"yyyy-MM-dd HH:mm:ss"));
		    		   	   	    }
		    				}
		    				else if ( dtype.equalsIgnoreCase("password") )
		    				{
		    					// Password editors never receive an initial value here; in edit
		    					// mode setDataToGui fills them.
		    					comp = new OriPasswordField();
		    				}
		    				else if ( dtype.equalsIgnoreCase("binary") )
		    				{
		    					comp = new ISBinaryPanel();
		    					
		    					// Stored bytes are written to a temp file named from m_inhertitle
		    					// and the record's dformat, and the panel shows that path. An
		    					// array of one byte or fewer is ignored.
		    					if ( initval != null )
		    					{
		    						byte[] data = (byte[])initval;
		    						
		    						if ( data != null && data.length > 1 )
		    						{
		    							try
		    							{
		    								// The extension comes from the init data's dformat,
		    								// which is itself never given an editor.
		    								String dformat = maininitdata.optString("dformat");
		    								
		    								String filename = Utils.TEMP_DIR + m_inhertitle + "." + dformat;
		    								
		    								StreamData sd = new StreamData(new ByteArrayInputStream((byte[])data),filename);
		    								sd.writeToFile(filename);
		    								sd.close();
		    								
		    								((ISBinaryPanel)comp).setText(filename,false);
		    							}
		    							catch( Exception ex)
		    							{
		    							}	
		    						}	
		    					}	
		    				}
		    				else
		    				{
			    				comp = new OriTextField();
			    				
			    				if ( annotype.length() > 0 )
			    		   	   	{
			    	    		   	((OriTextField)comp).addActionListener(this);
			    	    		   	((OriTextField)comp).setActionCommand("annotype:"+annotype);
			    		   	   	}
			    			    
			    		   	   	if ( initval!= null )
			    		   	   	{
			    		   	   		((OriTextField)comp).setText(initval.toString());
			    		   	   	}	
		    				}	
	    				}	
	    				
	    				// The binary panel keeps its own size; every other editor is fixed at
	    				// 120x24.
	    				if ( dtype.equalsIgnoreCase("binary") == false )
	    				{
		    				comp.setPreferredSize(new Dimension(120, 24));
		    			   	comp.setMinimumSize(new Dimension(120, 24));
	    				}	
	    			   	
	    			    // Top-level editors are named by their plain dname, while nested ones get
	    			    // "parent.child".
	    			    comp.setName(dname);
	    			   	    
	    			   	m_maincomps.put(dname, comp);
	    			   	    
	    				m_mainstruct.add( comp,  new GridBagConstraints(1, i, 1, 1, 1.0, 0.0
	                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0) );
	    			}	
    			}	
    		}
    	}	
    }  
    
    /**
     * Builds a nested form for an object field using the same rules as createMainStruct, except
     * that it skips only dsize and dformat, sets no initial values and has no topic special case.
     * It returns the panel, and the component map reaches fathercomps as a side effect.
     */
    private OriPanel createSubField(HashMap<String,Object> fathercomps,String fatherdname,JSONArray fields)
    {
    	OriPanel pnl = new OriPanel("");
    	// The shared gridBagLayout1 instance also becomes this panel's layout manager.
    	pnl.setLayout(gridBagLayout1);
    	
    	HashMap<String,Object> comps = new HashMap<String,Object>();
    	
    	// The map is registered before it is filled; later puts still show through because
    	// fathercomps holds the same reference.
    	fathercomps.put(fatherdname, comps);
    	
    	for ( int i = 0; fields != null && i < fields.length(); i++ )
		{
			JSONObject field = (JSONObject)fields.optJSONObject(i);
			
			String dname = field.optString("dname");
			String sname = field.optString("sname");
			
			if ( dname.equalsIgnoreCase("dsize") || dname.equalsIgnoreCase("dformat") )
				continue;
			
			OriLabel lab = new OriLabel(sname);
			JComponent comp = null;
			
			pnl.add( lab,  new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0) );
			
			String pattern = field.optString("pattern");
			String dtype   = field.optString("dtype");
			String annotype = field.optString("annotype");
		  	   	 
			// The enum case reuses the same regex and list conversion as the top level.
			if ( PatternUtils.isContains(pattern, "(enum)"))
			{
				String patterns = PatternUtils.getMatchedString("(enum\\s*\\()(.*)(\\s*\\)\\s*$)", pattern).trim();
		   	   	 
		   	   	List<String> vals = Utils.changeStringToList(patterns);
		   	   	 
		   	   	comp = new OriComboBox(); 
		   	   	comp.setPreferredSize(new Dimension(120, 24));
		   	   	comp.setMinimumSize(new Dimension(120, 24));
		   	   	
		   	   	comps.put(dname, comp);
		   	   	
		   	   	pnl.add( comp,  new GridBagConstraints(1, i, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0) );
   		   	
		   	   	for( String val:vals )
		   	   	{
		   	   		((OriComboBox)comp).addItem(val);
		   	   	}
		   	   	
		   	   	if ( annotype.length() > 0 )
		   	   	{
    		   	   	((OriComboBox)comp).addActionListener(this);
    		   	   	((OriComboBox)comp).setActionCommand("annotype:"+annotype);
		   	   	}
		    }	
			
			else if ( dtype.equalsIgnoreCase("object") )
			{
				// Deeper levels pass the field's own dname, so the child map is keyed "b" in
				// comps.
				pnl.add( createSubField(comps,dname,field.optJSONArray(dname)),  new GridBagConstraints(1, i, 1, 1, 1.0, 1.0
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
			}	
			else if ( dtype.equalsIgnoreCase("list"))
			{
				// Nested list fields are stored as table panels whose rows save as a JSONArray,
				// the same as at the top level.
				ISMainStructMgtPanel panel = new ISMainStructMgtPanel(dname,sname,null,field.optJSONArray(dname));

				pnl.add( panel,  new GridBagConstraints(1, i, 1, 1, 1.0, 1.0
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
				
				comps.put(dname, panel);
			}
			else
			{
				if ( dtype.equalsIgnoreCase("int") )
				{
					comp = new OriNumberField(0,10,-2147483648d,2147483647d);
					
					((OriNumberField)comp).setDType(dtype);
				}
				else
				{
					if ( dtype.equalsIgnoreCase("long"))
    				{
    					comp = new OriNumberField(0,10,-9223372036854775808d,9223372036854775807d);
    					
    					((OriNumberField)comp).setDType(dtype);
    				}
    				else if ( dtype.equalsIgnoreCase("float"))
    				{
    					comp = new OriNumberField(4,14,-1.7976931348623157e+308,1.7976931348623157e+308);
    					
    					((OriNumberField)comp).setDType(dtype);
    				}
    				else if ( dtype.equalsIgnoreCase("boolean"))
    				{
    					comp = new OriCheckBox("有效");
    				}
    				else if ( dtype.equalsIgnoreCase("datetime") )
    				{
    					boolean hasTime = true;
    					
    					if ( PatternUtils.isContains(pattern, "(date)"))
    			   	   	{
    			   	   	    String patterns = PatternUtils.getMatchedString("(date\\s*\\()(.*)(\\s*\\)\\s*$)", pattern).trim();
    			   	   	  
    			   	   	    if ( patterns.length() == 10 )
    			   	   	    {
    			   	   	    	hasTime = false;
    			   	   	    }
    			   	   	}
    					
    					comp = new DCDateTimePicker(hasTime);
    					
    					((DCDateTimePicker)comp).setDType(dtype);
    				}
    				else if ( dtype.equalsIgnoreCase("password") )
    				{
    					comp = new OriPasswordField();
    			    }
    				else if ( dtype.equalsIgnoreCase("binary") )
    				{
    					comp = new ISBinaryPanel();
    				}
    				else
    				{
	    				comp = new OriTextField();
	    				
	    				if ( annotype.length() > 0 )
	    		   	   	{
	    	    		   	((OriTextField)comp).addActionListener(this);
	    	    		   	((OriTextField)comp).setActionCommand("annotype:"+annotype);
	    		   	   	}
    				}	
				}	
				
				if ( dtype.equalsIgnoreCase("binary") == false )
				{
    				comp.setPreferredSize(new Dimension(120, 24));
    			   	comp.setMinimumSize(new Dimension(120, 24));
				}	
			   	    
			   	// With parent "addr" and child "city" the component name becomes "addr.city",
			   	// while the map key stays "city".
			   	comp.setName(fatherdname+"."+dname);
			   	    
			   	comps.put(dname, comp);
			   	    
			   	pnl.add( comp,  new GridBagConstraints(1, i, 1, 1, 1.0, 0.0
	                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0) );
			}	
		}
    	
    	return pnl;
    }
    
    /**
     * Only iType 1 does work, filling the path list and the label combo. Every path, including a
     * caught JSONException, returns null.
     */
    public String checkGuiData(int iType) 
    {
    	if (iType==1 )
    	{   
            try
            {
            	// In create mode m_semantic is null, so only the title and category appear.
            	if ( m_inhertitle != null )
            	{
            		m_pathlist.addItem(m_inhertitle);
            		m_pathlist.addItem(m_infocat);
            	}	
            	
            	for ( int i = 0; m_semantic != null && i < m_semantic.length(); i++ )
            	{
            		m_pathlist.addItem(m_semantic.optString(i));
            	}	
            	
                // From the search and recycle views there is no node, and so no labels.
                JSONArray label = m_percnode == null ? null : m_percnode.optJSONArray("label");
                
                if ( label == null )
                {
                	label = new JSONArray();
                }
                else
                {
                	// Reparsing the text yields a separate array, so inserting the blank entry
                	// below leaves m_percnode's own "label" array unchanged.
                	label = new JSONArray(label.toString());
                }	
                
                // With labels x and y the combo shows "", x, y; the blank entry lets the record be
                // saved with an empty label.
                JSONObject lab = new JSONObject();
                lab.put("name", "");
                label.getList().add(0,lab);
                m_combLname.setValue(label, "name");
              
            	return null;
            }
            catch( JSONException ex)
            {	
            }
        }  
        
        if (iType==2 )
        {
        	return null;
    	}	
        
        return null;
    }	
    
    /**
     * Fetches the template by name into m_isTemplate. A failure prints the stack trace and leaves
     * the previous value in place.
     */
    private void getISTemplate(String name)
	{
		try
		{
			JSONObject cond = new JSONObject();
			cond.put("name", name);
			
			m_isTemplate = (JSONObject)Service.execute("PIPSAccessService.getInfoSnippetFormat", cond);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
    
    /**
     * Looks up the node whose name is the inherited title cut at its last "-", then keeps the
     * matching concept list as m_topicData.
     */
    private void getConcept(String inhertitle)
	{
		try
		{
			int idx = inhertitle.lastIndexOf("-");
			// For example "alpha-beta-gamma" gives "alpha-beta". A title without "-" makes
			// lastIndexOf return -1, substring throws, and m_topicData stays null.
			String name = inhertitle.substring(0, idx);
			
			JSONObject cond = new JSONObject();
			cond.put("name", name);
			
			JSONObject node = (JSONObject)Service.execute("PIPSAccessService.getPercnode", cond);
			
			JSONArray concepts = node.optJSONArray("concept");
			
			if ( concepts != null )
			{
				// Picks from the concepts with getJSONArrayByKey on key "main" and the fixed value
				// on this line.
				m_topicData = concepts.getJSONArrayByKey("main", "领域主题");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
    
    /**
     * Loads every server-side input the dialog needs, in one of two modes: edit when isdata is
     * given, or create from m_percnode.
     */
    private void initDatas(JSONObject isdata)
    {
    	try
		{
    		// In edit mode the argument only supplies the lookup keys (inhertitle, timeperiod and
    		// id); m_isdata is replaced by the record the service returns.
    		if ( isdata != null )
    		{
    			JSONObject cond = new JSONObject();
        		cond.put("name", isdata.optString("inhertitle"));
        		cond.put("tpid", isdata.optString("timeperiod"));
        		
        		m_isInitData = (JSONObject)Service.execute("PIPSAccessService.initInfoSnippet", cond);
        		
        		cond = new JSONObject();
        		cond.put("id", isdata.optString("id"));
        		cond.put("tpid", isdata.optString("timeperiod"));
        		
    			m_isdata = (JSONObject)Service.execute("PIPSAccessService.getInfoSnippet", cond);
    			
        		// The title, category and semantic list come from the fetched record's "property"
        		// object.
        		JSONObject property = m_isdata.optJSONObject("property");
        		
        		m_inhertitle = property.optString("inhertitle");
            	m_infocat = property.optString("infocat");
            	m_semantic = property.optJSONArray("semantic");
    		}	
    		else if ( m_percnode != null )
    		{
    			m_inhertitle = m_percnode.optString("name");
    			
    			JSONObject cond = new JSONObject();
        		
        		cond.put("name", m_inhertitle);
        		
        		m_isInitData = (JSONObject)Service.execute("PIPSAccessService.initInfoSnippet", cond);
            		
    			int idx = m_inhertitle.lastIndexOf("-");
        		
    			// The category is percclazz plus the title's tail from the last "-", keeping the
    			// hyphen. For example percclazz "P" and name "alpha-beta" give "P-beta".
    			m_infocat = m_percnode.optString("percclazz")+m_inhertitle.substring(idx);
    		}	
    		
    		// Both modes load the template and the topic concepts by the same inherited title.
    		getISTemplate(m_inhertitle);
    		getConcept(m_inhertitle);
    		
    		JSONArray relationtpls = m_isTemplate.optJSONArray("relation");
    		
    		// optBoolean defaults to false, so an entry without "valid" is dropped. For example
    		// [{type:a,valid:true},{type:b}] yields [a].
    		for ( int i = 0; relationtpls != null && i < relationtpls.length(); i++ )
    		{
    			boolean valid = relationtpls.optJSONObject(i).optBoolean("valid");
    			
    			if ( valid )
    			{	
    			    m_relation.add(relationtpls.optJSONObject(i).optString("type"));
    			}	
    		}	
		}
    	catch(Exception ex)
    	{	
    		ex.printStackTrace();
    	}	
    }	
    
    /**
     * Sets the dialog title and chooses the create or the update service according to whether a
     * record was loaded.
     */
    public void setCustomData() 
    {
        this.setDisplayMode(2);
        
        this.setTitle(m_strTitle);
        
        if ( m_isdata == null )
        {
        	this.setServiceName("PIPSAccessService.createInfoSnippet");
        }
        else
        {
        	this.setServiceName("PIPSAccessService.updateInfoSnippet");
        }	
    }

    /**
     * Returns the data from the form.
     *
     * @return Object data
     */
    @Override
    public Object getDataFromGui() 
    {
        JSONObject objData = new JSONObject();
        
        try
        {	
        	// An edit sends the id; a new record sends the inherited title as "name".
        	if ( m_id != null && m_id.length() > 0 )
        	{
        		objData.put("id", m_id);
        	}
        	else
        	{
        		objData.put("name", m_inhertitle);
        	}	
        	
        	String label = (String)m_combLname.getSelectedItem("name");
        	objData.put("label", label);
        	
        	JSONObject mainstruct = new JSONObject();
        	
        	objData.put("mainstruct", mainstruct);
        	
        	// No editor is ever registered under "infocat", so the loop below cannot overwrite
        	// this value.
        	mainstruct.put("infocat", m_infocat);
        	
            // HashMap iteration order is unspecified, but each key is written once, so the order
            // does not affect the result.
            for ( Map.Entry<String,Object> map:m_maincomps.entrySet())
            {
            	String dname = map.getKey();
            	Object obj =    map.getValue();
            	
            	// Object fields recurse through the overload, which yields a nested JSONObject.
            	if ( obj instanceof HashMap )
            	{
            		JSONObject subobj = this.getDataFromGui((HashMap<String,Object>)obj);
            		
            		mainstruct.put(dname, subobj);
            	}	
            	else if ( obj instanceof OriMgtPanel )
            	{
            		mainstruct.put(dname, ((OriMgtPanel)obj).getTableModel().getAllValues());
            	}	
            	else if ( obj instanceof JComponent )
            	{
	            	JComponent comp = (JComponent)obj;
	            	
	            	if ( comp instanceof  DCDateTimePicker )
	            	{
	            		String dtype = ((DCDateTimePicker)comp).getDType();
	            		// Text from the picker is converted by ObjectUtils.ConvertString according
	            		// to the dtype stored on the picker at build time.
	            		mainstruct.put(dname,ObjectUtils.ConvertString(dname, ((DCDateTimePicker)comp).getDateTimeString(),dtype)) ;
	            	}   	
	            	else if ( comp instanceof  OriTextField )
	            	{
	            		mainstruct.put(dname, ((OriTextField)comp).getText().trim());
	            	}	
	            	else if ( comp instanceof OriNumberField )
	            	{
	            		String dtype = ((OriNumberField)comp).getDType();
	            		mainstruct.put(dname,ObjectUtils.ConvertString(dname, ((OriNumberField)comp).getText().trim(),dtype)) ;
	            	}	
	            	else if ( comp instanceof OriCheckBox )
	            	{
	            		if ( ((OriCheckBox)comp).isSelected() )
	            		{
	            			mainstruct.put(dname, true);
	            		}
	            		else
	            		{
	            			mainstruct.put(dname, false);
	            		}	
	            	}
	            	else if ( comp instanceof  OriComboBox)
	            	{
	            		mainstruct.put(dname, ((OriComboBox)comp).getSelectedItem());
	            	}
                    else if ( comp instanceof OriPasswordField )
                    {
                    	// The trimmed password is stored as bytes in the platform default charset,
                    	// the same charset setDataToGui uses to decode it.
                    	mainstruct.put(dname, ((OriPasswordField)comp).getPasswordText().trim().getBytes());
                    }
                    else if ( comp instanceof ISBinaryPanel )
                    {
                    	String filename = ((ISBinaryPanel)comp).getText();
                    	
                    	// An empty file path leaves the key out of mainstruct entirely.
                    	if ( filename.length() > 0 )
                    	{	
                    		String application = Utils.getApplication(filename);
                    		
                    		// The file is uploaded to the cache, and the returned id bytes are
                    		// stored in place of the content.
                    		byte[] newfileid = BinaryObject.saveBinaryDataToCache(filename,application);
                    		
                    	    mainstruct.put(dname, newfileid);
                    	    
                    	    // Only "dcontent" also fills "dformat" and "dsize", the two keys
                    	    // createMainStruct skips; the size is read back from the cached stream
                    	    // found by the id.
                    	    if ( dname.equalsIgnoreCase("dcontent") )
                    	    {
                    	    	mainstruct.put("dformat", application);
                    	    	
                    	    	StreamData sd = FileExchange.getInstance().getContextVariable(new String(newfileid),false);
                    	    	mainstruct.put("dsize", sd.getFileSize());
                    	    }
                    	}	
                    }
            	}	
            }	
            
            JSONArray annotation = m_annotationpnl.getTableModel().getAllValues();
            
            // Rows of type "system" are removed walking backwards, so a removal never shifts an
            // index still to be visited. For example [system, user, system] removes index 2, keeps
            // 1, removes 0, and leaves [user].
            for ( int i = annotation.length()-1; i >= 0; i-- )
            {
            	JSONObject obj = annotation.optJSONObject(i);
            	
            	if ( obj.optString("type").equals("system") )
            	{
            		annotation.getList().remove(i);
            	}	
            }	
            
        	objData.put("annotation", annotation);
        	
        	JSONArray userecord = new JSONArray();
        	
        	if ( m_usepnl != null )
        	{
	        	JSONArray newdatas = m_usepnl.getTableModel().getAllValues();
	        	
	        	// Rows without an "id" are the ones added in this session; existing rows are not
	        	// resent, and the key is omitted when there are none.
	        	for ( int i = 0; newdatas != null && i < newdatas.length(); i++ )
	        	{
	        		JSONObject useobj = newdatas.optJSONObject(i);
	        		
	        		if ( useobj.has("id") == false )
	        		{
	        			userecord.put(useobj);
	        		}	
	        	}	
        	}	
        	
        	if ( userecord.length() > 0 )
        	{
        	    objData.put("userecord",userecord);
        	}	
        	
        	if ( m_sharepnl != null )
        	{	
	        	JSONArray sharerecord = new JSONArray();
	        	
	        	JSONArray newdatas = m_sharepnl.getTableModel().getAllValues();
	        	
	        	// Same rule as for use records: only rows without an id are sent.
	        	for ( int i = 0; newdatas != null && i < newdatas.length(); i++ )
	        	{
	        		JSONObject useobj = newdatas.optJSONObject(i);
	        		
	        		if ( useobj.has("id") == false )
	        		{
	            	     sharerecord.put(useobj);
	        		}	
	        	}
	        	
	        	if ( sharerecord.length() > 0 )
	        	{	
	        	    objData.put("sharerecord",sharerecord);
	        	}	
        	}	
        	
        	// A non-null relation panel implies edit mode, so m_isdata below is set.
        	if ( m_relationpnl != null )
        	{
	        	JSONArray relation = new JSONArray();
	        	
	        	JSONArray newdatas = m_relationpnl.getTableModel().getAllValues();
	        	
	        	for ( int i = 0; newdatas != null && i < newdatas.length(); i++ )
	        	{
	        		JSONObject useobj = newdatas.optJSONObject(i);
	        		
	        		if ( useobj.has("id") == false )
	        		{
	            	    relation.put(useobj);
	        		}	
	        	}	
	        	
	        	// Each stored relation id missing from the current rows is sent as a bare {id}.
	        	// For example, stored r1 and r2 with table rows r1 and one new row give [newRow,
	        	// {id:r2}].
	        	JSONArray olddatas = m_isdata.optJSONArray("relation");
	        	
	        	for ( int i = 0; olddatas != null && i < olddatas.length(); i++ )
	        	{
	        		String id = olddatas.optJSONObject(i).optString("id");
	        		
	        		JSONObject old = newdatas.getJSONObjectByKey("id", id);
	        		
	        		if ( old == null )
	        		{
	        			JSONObject  obj = new JSONObject();
	        			obj.put("id",id);
	        			
	        			relation.put(obj);
	        		}		
	        	}	
	        	
	        	if  ( relation.length() > 0 )
	        	{	
	        	    objData.put("relation",relation);
	        	}	
        	}	
        	
        	// Added only when the other-info panel produced rows.
        	JSONArray vals = getRelationVals();
        	
        	if ( vals.length() > 0 )
        	{
        		objData.put("relationval",vals);
        	}	
        }
        catch ( Exception ex)
        {
        	// On any failure the partly built object is still returned after logging.
        	OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        
        return objData;
    }
    
    /**
     * Same conversion as the top-level version for one nested map. Binary fields here store only
     * the cache id, with no dformat or dsize.
     */
    public JSONObject getDataFromGui(HashMap<String,Object> comps)
    {
        JSONObject objData = new JSONObject();
        
        try
        {
            for ( Map.Entry<String,Object> map:comps.entrySet())
            {
            	String dname = map.getKey();
            	Object obj =    map.getValue();
            	
            	if ( obj instanceof HashMap )
            	{
            		JSONObject subobj = this.getDataFromGui((HashMap<String,Object>)obj);
            		
            		objData.put(dname, subobj);
            	}	
            	else if ( obj instanceof OriMgtPanel )
            	{
            		objData.put(dname, ((OriMgtPanel)obj).getTableModel().getAllValues());
            	}	
            	else if ( obj instanceof JComponent )
            	{
	            	JComponent comp = (JComponent)obj;
	            	
	            	if ( comp instanceof  DCDateTimePicker )
	            	{
	            		String dtype = ((DCDateTimePicker)comp).getDType();
	            		
	            		objData.put(dname,ObjectUtils.ConvertString(dname, ((DCDateTimePicker)comp).getDateTimeString(),dtype)) ;
	            	}   	
	            	else if ( comp instanceof  OriTextField )
	            	{
	            		objData.put(dname, ((OriTextField)comp).getText().trim());
	            	}	
	            	else if ( comp instanceof OriNumberField )
	            	{
	            		String dtype = ((OriNumberField)comp).getDType();
	            		
	            		objData.put(dname,ObjectUtils.ConvertString(dname, ((OriNumberField)comp).getText().trim(),dtype)) ;
	            	}	
	            	else if ( comp instanceof OriCheckBox )
	            	{
	            		if ( ((OriCheckBox)comp).isSelected() )
	            		{
	            			objData.put(dname, true);
	            		}
	            		else
	            		{
	            			objData.put(dname, false);
	            		}	
	            	}
	            	else if ( comp instanceof  OriComboBox)
	            	{
	            		objData.put(dname, ((OriComboBox)comp).getSelectedItem());
	            	}
                    else if ( comp instanceof OriPasswordField )
                    {
                    	objData.put(dname, ((OriPasswordField)comp).getPasswordText().trim().getBytes());
                    }
                    else if ( comp instanceof ISBinaryPanel )
                    {
                    	String filename = ((ISBinaryPanel)comp).getText();
                    	
                    	if ( filename.length() > 0 )
                    	{	
                    		objData.put(dname, BinaryObject.saveBinaryDataToCache(filename,Utils.getApplication(filename)));
                    	}	
                    }
            	}	
            }	
        }
        catch( Exception ex)
        {
        	OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }	
        
        return objData;
    }	

    /**
     * Pushes a loaded record into the editors. Without a record or without "mainstruct" it does
     * nothing at all, not even selecting the label.
     */
    public void setDataToGui(JSONObject _obj) 
    {
    	if( _obj == null )
        {
    		return;
        }	
    	
    	JSONObject mainstruct = _obj.optJSONObject("mainstruct");
    	
    	if ( mainstruct == null )
    		return;
    	
    	String label = _obj.optString("label");
    	// Requires the label entries to be present already, which the constructor ensures by
    	// calling checkGuiData(1) first.
    	m_combLname.setSelectedItem("name", label);
        
        for ( Map.Entry<String,Object> data:mainstruct.getMap().entrySet())
        {
        	String  dname = data.getKey();
        	Object  val = data.getValue();
        	
        	Object compobj = m_maincomps.get(dname);
        	
        	// Stored keys with no editor, such as the skipped dsize, dformat and infocat, are
        	// logged and passed over.
        	if ( compobj == null )
        	{
        		OriLog.getLogger(this.getClass()).error("data name is not create ===> "+dname);
        		continue;
        	}	
        	
        	if ( compobj instanceof HashMap )
        	{
        		// Nested values must be JSONObjects, because they are cast before recursing.
        		setDataToGui((HashMap<String,Object>)compobj,dname,(JSONObject)val);
        	}	
        	else if ( compobj instanceof OriMgtPanel )
        	{
        		((OriMgtPanel)compobj).setDataToTable((JSONArray)val);
        	}	
        	else if ( compobj instanceof JComponent )
        	{
	        	JComponent  comp = (JComponent)compobj;
	        	   
	        	// Any Date value is sent to the component as a DCDateTimePicker, so a Date-valued
	        	// key must map to a picker editor.
	        	if ( val instanceof Date )
	        	{
	        		String  dateText = DateUtils.formatDate((Date)val,"yyyy-MM-dd HH:mm:ss");
	        		
	        		((DCDateTimePicker)comp).setValue(dateText);
	        	}	
	        	else
	        	{
	        		if ( comp instanceof  OriTextField  )
	        		{
	            		((OriTextField)comp).setText(val.toString());
	        		}	
	            	else if ( comp instanceof OriNumberField )
	            	{
	            		((OriNumberField)comp).setText(val.toString());
	            	}	
	                else if (  comp instanceof OriCheckBox )
	                {
	                	((OriCheckBox)comp).setSelected((Boolean)val);
	                }	
	                else if (  comp instanceof OriPasswordField )
	                {
	                	((OriPasswordField)comp).setText(val instanceof byte[] ? new String((byte[])val) : val.toString());
	                }	
	                else if (  comp instanceof OriComboBox )
	                {
	                	((OriComboBox)comp).setSelectedItem(val.toString());
	                }	
	                else if ( comp instanceof ISBinaryPanel )
	                {
	                	// The stored bytes are read as a file reference string; this path passes
	                	// true to setText, while the temp-file path in createMainStruct passes
	                	// false.
	                	try
	                	{
	                		String filename = new String((byte[])val);
	                		
	                		((ISBinaryPanel)comp).setText(filename,true);
	                	}
	                	catch(Exception ex)
	                	{
	                		ex.printStackTrace();
	                	}	
	                }
	        	}	
            }
        }
    }
    
    /**
     * Nested version of setDataToGui. Unlike the top level it has no null check, but an unknown
     * key still falls through, since null fails every instanceof test.
     */
    public void setDataToGui(HashMap<String,Object> fathercomps,String fathername,JSONObject obj)
    {
    	for ( Map.Entry<String,Object> data:obj.getMap().entrySet())
        {
        	String  dname = data.getKey();
        	Object  val = data.getValue();
        	
        	Object compobj = fathercomps.get(dname);
        	
        	if ( compobj instanceof HashMap )
        	{
        		setDataToGui((HashMap<String,Object>)compobj,dname,(JSONObject)val);
        	}	
        	else if ( compobj instanceof OriMgtPanel )
        	{
        		((OriMgtPanel)compobj).setDataToTable((JSONArray)val);
        	}	
        	else if ( compobj instanceof JComponent )
        	{
	        	JComponent  comp = (JComponent)compobj;
		        	   
	        	if ( val instanceof Date )
	        	{
	        		String  dateText = DateUtils.formatDate((Date)val,"yyyy-MM-dd HH:mm:ss");
	        		
	        		((DCDateTimePicker)comp).setValue(dateText);
	        	}	
	        	else
	        	{
	        		if ( comp instanceof  OriTextField  )
	        		{
	            		((OriTextField)comp).setText(val.toString());
	        		}	
	            	else if ( comp instanceof OriNumberField )
	            	{
	            		((OriNumberField)comp).setText(val.toString());
	            	}	
	                else if (  comp instanceof OriCheckBox )
	                {
	                	((OriCheckBox)comp).setSelected((Boolean)val);
	                }	
	                else if (  comp instanceof OriPasswordField )
	                {
	                	((OriPasswordField)comp).setText(val instanceof byte[] ? new String((byte[])val) : val.toString());
	                }	
	                else if (  comp instanceof OriComboBox )
	                {
	                	((OriComboBox)comp).setSelectedItem(val.toString());
	                }	
	                else if ( comp instanceof ISBinaryPanel )
	                {
	                	try
	                	{
	                		String filename = new String((byte[])val);
	                		
	                		((ISBinaryPanel)comp).setText(filename,true);
	                	}
	                	catch(Exception ex)
	                	{
	                		ex.printStackTrace();
	                	}	
	                }
	        	}	
            }
        }
    }
    
    /**
     * Turns each other-info row into a relation value: it drops localtitle, serialno and version,
     * then sets vtype "1" and status false.
     */
    private JSONArray getRelationVals()
    {
    	JSONArray vals = new JSONArray();
    	
    	// Without the panel the result is an empty array, which getDataFromGui then leaves out.
    	if ( m_otherispnl != null )
    	{
    		JSONArray otherdatas = m_otherispnl.getTableModel().getAllValues();
    		
    		try
    		{
	    		for ( int i = 0; otherdatas != null && i < otherdatas.length(); i++ )
	    		{
	    			JSONObject valobj = otherdatas.optJSONObject(i);
	
	    			valobj.remove("localtitle");
	    			valobj.remove("serialno");
	    			valobj.remove("version");
	    			
	    			valobj.put("vtype", "1");
	    			
	    			valobj.put("status", false);
	    			
	    	        vals.put(valobj);
	    		}	
    		}	
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}	
    	}	
    	
    	return vals;
    }	

    void m_btnOK_actionPerformed(ActionEvent e)
    {
        // OK and Cancel are delegated to the OriConfDlg handlers.
        actionPerformed_Ok(e, true);
    }

    void m_btnCancel_actionPerformed(ActionEvent e)
    {
        actionPerformed_Cancel(e);
    }

    /**
     * Handles the commands set on fields that carry an annotype and merges the field's current
     * value into that annotation.
     */
    public void CustomActionCommand( ActionEvent _event ) 
    {
    	String cmd = _event.getActionCommand();
    	
        if ( cmd.startsWith("annotype:") )
        {
        	 // "annotype:" is 9 characters long, so "annotype:color" yields "color".
        	 String annotype = cmd.substring(9);
        	 
             Object oTarget = _event.getSource();
    		 String val = null;
        	 
    		 if ( oTarget instanceof OriTextField )
    	   	 {
    			 val = ((OriTextField)oTarget).getText().trim();
    	   	 }
    	   	 else if (  oTarget instanceof OriComboBox )
    	   	 {
    	   		 // A combo with nothing selected gives null, and the merge below is then skipped.
    	   		 val = (String)((OriComboBox)oTarget).getSelectedItem();
    	   	 }	
    	   	
    	   	 if ( val != null )
    	   	 {
    	   	     processSystemAnnotation(annotype,val);
    	   	 }	
        }	
    }   
    
    /**
     * Finds the first non-user annotation row whose name equals the given name and adds each new
     * value to its "val" array, skipping duplicates.
     */
    private void processSystemAnnotation(String name,String val)
    {
    	JSONArray  annos = m_annotationpnl.getTableModel().getAllValues();
    	
    	List<String> newvals = Utils.changeStringToList(val);
    	
    	int idx = -1;
    	
    	JSONObject obj = null;
    	
    	// Old values are never removed, so changing a field only accumulates values in the
    	// annotation.
    	for ( int i = 0; i < annos.length(); i++ )
    	{
    		obj = annos.optJSONObject(i);
    		
    		String  type = obj.optString("type");
    		
    		if ( type.equalsIgnoreCase("user") )
    		{
    			continue;
    		}	
    		
    		String  name1 = obj.optString("name");
    		
    		if ( name1.equals(name) )
    		{
    			JSONArray vals = obj.optJSONArray("val");
    			
    			if ( vals == null )
    			{
    				vals = new JSONArray();
    				
    				try
    				{
    					obj.put("val", vals);
    				}
    				catch(Exception ex)
    				{
    					ex.printStackTrace();
    				}
    			}	
    			
    			// For example, existing [a] merged with new values [a, b] becomes [a, b].
    			for ( String nval:newvals )
    			{
    				if ( vals.getList().contains(nval) == false )
    				{
    					vals.put(nval);
    				}	
    			}	
    			
    			idx = i;
    			break;
    		}
    	}	
    	
    	// When no row matches, idx stays -1 and the table is left unchanged.
    	if ( idx >= 0 )
    	{
    		m_annotationpnl.getTableModel().updateRow(idx, obj);
    	}	
    }	
    
}

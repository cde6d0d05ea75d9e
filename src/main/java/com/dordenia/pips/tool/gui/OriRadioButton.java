/*
 * A radio button that sets a plain 14-point font on construction, registers itself as its own
 * mouse listener, and can be tied to a caption label that marks it as required. A required label
 * turns red and its text is kept in m_labinfo; after that, each setEnabled call recolours the
 * label. clear detaches the label, the model's group, the user data and the action, ancestor,
 * change and item listeners, and finalize runs clear before the superclass finalizer.
 * updateFromProperty and getValue pass the selected state as a Boolean.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;

public class OriRadioButton extends JRadioButton implements MouseListener
{
	protected String m_strHelpInfo = null;
	protected Window m_oWindow = null;
	protected Object m_oUserData = null;
	protected String m_strLeftClickControlID = null;
	protected boolean m_bUpdateSynchronous = true;

    /**
     * Action, change and item listeners are removed both from the button and from its model, while
     * ancestor listeners are removed only from the button.
     */
    public void clear(){
        removeAll();
        m_lab=null;
        
        ButtonModel model = getModel();
        // Only the model's link to its group is cleared here.
        model.setGroup(null);
        m_oUserData=null;
        
        ActionListener actionListeners[];
        actionListeners = getActionListeners();
        if (actionListeners != null) {
            for (int i = actionListeners.length - 1; i >= 0; i--) {
                removeActionListener(actionListeners[i]);
                model.removeActionListener(actionListeners[i]);
            }
        }
        AncestorListener ancestorListener[];
        ancestorListener = getAncestorListeners();
        if (ancestorListener != null) {
            for (int i = ancestorListener.length - 1; i >= 0; i--) {
    	        removeAncestorListener(ancestorListener[i]);
            }
        }
        
        ChangeListener changeListener[];
        changeListener = getChangeListeners();
        if (changeListener != null) {
            for (int i = changeListener.length - 1; i >= 0; i--) {
    	        removeChangeListener(changeListener[i]);
    	        model.removeChangeListener(changeListener[i]);
            }
        }
        
        ItemListener itemListener[];
        itemListener = getItemListeners();
        if (itemListener != null) {
            for (int i = itemListener.length - 1; i >= 0; i--) {
    	        removeItemListener(itemListener[i]);
    	        model.removeItemListener(itemListener[i]);
            }
        }
    }
    @Override
    protected void finalize() throws Throwable{
        clear();
        super.finalize();
    }    
	public OriRadioButton(String _text, boolean _selected) {
		super(_text, _selected);
		init();
	}

	public OriRadioButton(String _text, Icon _icon) {
		super(_text, _icon);
		init();
	}

	public OriRadioButton(String _text, Icon _icon, boolean _selected) {
		super(_text, _icon, _selected);
		init();
	}

	public OriRadioButton(String _text) {
		super(_text);
		init();
	}

	public OriRadioButton() {
		init();
	}

	public OriRadioButton(Icon _icon) {
		super(_icon);
		init();
	}

	public OriRadioButton(Icon _icon, boolean _selected) {
		super(_icon, _selected);
		init();
	}

	/**
	 * Each constructor calls this after the superclass constructor, so the font and mouse listener
	 * are set whatever text, icon or selection was passed.
	 */
	protected void init() {
		setFont(new Font("微软雅黑", Font.PLAIN, 14));
		addMouseListener(this);
	}

	public void setUpdateSynchronous(boolean _flag) {
		m_bUpdateSynchronous = _flag;
	}

	public boolean isUpdateSynchronous() {
		return m_bUpdateSynchronous;
	}

	/**
	 * Only a Boolean changes the selection; null and any other type are ignored, so the String
	 * "true" leaves the button as it was.
	 */
	public void updateFromProperty(Object _value) {
		if (_value == null)
			return;
		if (_value instanceof Boolean) {
			setSelected(((Boolean) _value).booleanValue());
		}

	}

	public Object getValue() {
		return (new Boolean(isSelected()));
	}

	public void setReadOnly(boolean _readOnly) {
	}

	public void setLeftClickControlID(String _id) {
		m_strLeftClickControlID = _id;
	}

	public void setUserData(Object _userData) {
		m_oUserData = _userData;
	}

	public Object getUserData() {
		return m_oUserData;
	}

	public void setHelpInfo(String _info) {
		m_strHelpInfo = _info;
	}

	/**
	 * Walks up the container chain to the first Window and returns null when the chain ends first;
	 * the button must already have a parent, because the loop reads its parent's parent before any
	 * null check.
	 */
	protected Window setupWindow() {
		Container oParent = getParent();
		while (!(oParent instanceof Window)) {
			Container oTemp = oParent.getParent();
			if (oTemp == null) {
				return null;
			}
			oParent = oTemp;
		}
		return (Window) oParent;
	}

	/**
	 * The first Window found is cached in m_oWindow and kept after that; a null result is not
	 * cached, so the search runs again on each call until it finds one.
	 */
	protected boolean isWindowAvailable() {
		if (m_oWindow == null) {
			m_oWindow = setupWindow();
			if (m_oWindow == null) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		if (m_strHelpInfo != null && isWindowAvailable()) {
		}
	}

	public void mouseExited(MouseEvent e) {
		if (m_strHelpInfo != null && isWindowAvailable()) {
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
	private String m_labinfo=null;
	/**
	 * With isMust true the label's text is stored in m_labinfo, which turns on the recolouring in
	 * setEnabled; every call first resets m_labinfo to null, so a non-required or null label turns
	 * it off.
	 */
	public void setLabel(boolean isMust, JLabel lab) {
		m_labinfo=null;
		if(lab!=null){
		    if (isMust) {
		    	m_labinfo=lab.getText();
		    	lab.setForeground(Color.RED);
		    }else{
		    	lab.setForeground(Color.BLACK);
		    }
		}
		m_lab=lab;
	}
	private JLabel m_lab=null;
	/**
	 * Recolours the stored label without replacing it; true also refreshes m_labinfo from the
	 * label's current text, while false leaves m_labinfo set, so later setEnabled calls still
	 * recolour it.
	 */
	public void setLabel(boolean isMust) {
		if(m_lab!=null){
		    if (isMust) {
		    	m_labinfo=m_lab.getText();
		    	m_lab.setForeground(Color.RED);
		    }else{
		    	m_lab.setForeground(Color.BLACK);
		    }
		}
	}

	/**
	 * For a required button the label colour follows the enabled state: enabled shows red, disabled shows black.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(m_labinfo!=null)
			setLabel(enabled);
	}
		
	
	
}

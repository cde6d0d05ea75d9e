/*
 * Provides a JLabel with a fixed default font and color that listens to its own mouse events and
 * keeps a component label and user data object. The only visual behavior it adds is in hover
 * style, where entering the label gives it a raised bevel border and leaving it removes the
 * border. updateFromProperty and getValue map a value to and from the label text.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
*<b>[OriLabel.java]</b><br>
*<br>
*/
public class OriLabel extends JLabel implements MouseListener
{
	/*外观样式*/
	public static final int PLAIN_STYLE = 0;
	public static final int RAISE_STYLE = 1;
	/**
	 * HOVER_STYLE is the only style that the mouse handlers act on; PLAIN_STYLE and RAISE_STYLE
	 * change nothing here.
	 */
	public static final int HOVER_STYLE = 2;

	/*单击控制ID*/
	private String m_strLeftClickControlID = null;

	/*双击控制ID*/
	private String m_strDoubleClickControlID = null;

	/*组件创建时标识*/
	protected Object m_oComponentLabel = "OriLable";

	/**
	 * -1 matches none of the style constants, so a new label shows no hover border until setStyle
	 * is called.
	 */
	protected int m_iCurrentStyle = -1;

	protected Object m_oUserData = null;

	/**
	*[Constructor]<br>
	*缺省Label<br>
	*<br>
	*/
	public OriLabel()
	{
		super();

		init();
	}

	/**
	*[Constructor]<br>
	*Label构造方法<br>
	*<br>
	*@param _text		//字符串<br>
	*/
	public OriLabel(String _text)
	{
		super(_text);

		init();
	}

	/**
		*[Constructor]<br>
		*Label构造方法<br>
		*<br>
		*@param _image
		*@param _horizontalAlignment<br>
		*/
	public OriLabel(Icon _image, int _horizontalAlignment)
	{
		super(_image, _horizontalAlignment);

		init();
	}

	/**
	*[Constructor]<br>
	*Label构造方法<br>
	*<br>
	*@param _image<br>
	*/
	public OriLabel(Icon _image)
	{
		super(_image);

		init();
	}

	/**
		*[Constructor]<br>
		*Label构造方法<br>
		*<br>
		*@param _text
		*@param _icon
		*@param _horizontalAlignment<br>
		*/
	public OriLabel(String _text, Icon _icon, int _horizontalAlignment)
	{
		super(_text, _icon, _horizontalAlignment);

		init();
	}

	/**
		*[Constructor]<br>
		*Label构造方法<br>
		*<br>
		*@param _text
		*@param _horizontalAlignment<br>
		*/
	public OriLabel(String _text, int _horizontalAlignment)
	{
		super(_text, _horizontalAlignment);

		init();
	}

	/**
		*[init]<br>
		*Label构造方法调用<br>
		*/
	protected void init()
	{
		// Called from every constructor after the JLabel setup, so each label listens to itself
		// and starts with a plain 14-point font and black text.
		addMouseListener(this);
		// 新建组件缺省字体
		setFont(new Font("微软雅黑", 0, 14));
		setForeground(Color.black);
	}

	/**
	*[updateFromProperty]<br>
	*<br>
	*@param _value<br>
	*/
	public void updateFromProperty(Object _value)
	{
		// Only a String changes the text; null and any other type leave the label unchanged.
		if( _value == null )
		{
			return;
		}

		if( _value instanceof String )
		{
			setText((String) _value);
		}
	}

	public Object getValue()
	{
		return getText();
	}

	/**
		*[setReadOnly]<br>
		*设置只读模式<br>
		*/
	public void setReadOnly(boolean _readOnly)
	{
	}

	/**
	*[setLeftClickControlID]<br>
	*<br>
	*@param _id
	*/
	public void setLeftClickControlID(String _id)
	{
		m_strLeftClickControlID = _id;
	}

	/**
	*[setDoubleClickControlID]<br>
	*<br>
	*@param _id
	*/
	public void setDoubleClickControlID(String _id)
	{
		m_strDoubleClickControlID = _id;
	}

	public void setStyle(int _style)
	{
		m_iCurrentStyle = _style;
	}

	//MouseListener
	public void mouseClicked(MouseEvent _event)
	{
	}

	public void mouseEntered(MouseEvent _event)
	{
		// The border is added on enter and cleared on exit, so a border set by other code is lost
		// after the first hover in this style.
		if( m_iCurrentStyle == HOVER_STYLE )
		{
			setBorder(BorderFactory.createRaisedBevelBorder());
		}
	}

	public void mouseExited(MouseEvent _event)
	{
		if( m_iCurrentStyle == HOVER_STYLE )
		{
			setBorder(null);
		}
	}

	public void mousePressed(MouseEvent _event)
	{
	}

	public void mouseReleased(MouseEvent _event)
	{
	}

	public void setUserData(Object _userData)
	{
		m_oUserData = _userData;
	}

	public Object getUserData()
	{
		return m_oUserData;
	}

	/**
	* 设置组件标识
	* */
	public void setComponentLabel(Object _label)
	{
		m_oComponentLabel = _label;
	}

	/**
	* 获取组件标识
	* */
	public Object getComponentLabel()
	{
		return m_oComponentLabel;
	}
}

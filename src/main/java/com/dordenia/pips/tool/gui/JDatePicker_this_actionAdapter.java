/*
 * Forwards each action event to the DCDatePicker it was built with, calling that picker's
 * this_actionPerformed method.
 */
package com.dordenia.pips.tool.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDatePicker_this_actionAdapter implements ActionListener {

  DCDatePicker adaptee;

  JDatePicker_this_actionAdapter(DCDatePicker adaptee) {
	this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {

    adaptee.this_actionPerformed(e);
  }
}

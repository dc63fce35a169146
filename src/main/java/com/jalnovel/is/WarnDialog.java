/*
 * Modal dialog that names a remote host and records the user's answer as a trust level, read back
 * with showTrustLevel after show returns: 2 for Accept Session, 1 for Accept Once and 0 for
 * Reject.
 */
package com.jalnovel.is;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WarnDialog extends Dialog implements ActionListener {
  private Button trust, ok, reject;
  /**
   * Stays 0 when the window is closed without pressing a button, which ServerThread handles like
   * Reject.
   */
  private int trustlevel= 0;
 
  public final int showTrustLevel(){
    return trustlevel;
  }
 
 public WarnDialog(Frame parent, String remotehost){
  super(parent, "WARNING: WebPager Remote Connection", true);
  trustlevel= 0;
 
  Panel p1= new Panel();
  p1.add(new Label("Remote Host: "));
  p1.add(new Label(remotehost));
  p1.setBackground(Color.white);
  add(p1, "Center");
 
  Container p2= new Panel();
  ok= new Button("Accept Once");
  ok.addActionListener(this);
  reject= new Button("Reject");
  reject.addActionListener(this);
  trust= new Button("Accept Session");
  trust.addActionListener(this);
  p2.add(trust); 
  p2.add(ok);
  trust.setBackground(Color.red);
  p2.add(reject);
  add(p2, "South");
  pack();

  addWindowListener(new WindowAdapter(){
  public void windowClosing(WindowEvent e){
    setVisible(false);
    dispose();
    }
  });//addwindowlistener

  }//warndialog constructor

  public void actionPerformed(ActionEvent e) {
    if(e.getSource()== trust){
      trustlevel= 2;
    } else if (e.getSource()== ok){
      trustlevel= 1;
    }else if (e.getSource()== reject){
      trustlevel= 0;
    }
    // Every button hides and disposes the dialog, which lets the caller's blocked show return.
    setVisible(false);
    dispose();
  }

} //WarnDialog class

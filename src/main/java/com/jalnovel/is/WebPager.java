/*
 * Runs an AWT control window that opens web pages through the operating system's start command and
 * can also send each address to other hosts on pagerport. URLs read from urlist.txt feed the slide
 * buttons, the URL chooser and the ShowThread autoshow, which share pages and currentpage;
 * tolist.txt lists extra destinations. The buttons, chooser and show go through loadWebPage, which
 * in remote mode first sends the address out and then always opens it locally, and every local
 * open starts a FlashLEDThread. main builds the window, reads both lists and then starts the
 * ServerThread, whose trust list RESET reloads.
 */
package com.jalnovel.is;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class WebPager extends Frame
                      implements ActionListener, MouseListener, ItemListener
{

 /**
  * Assigned in main after construction; the ClearTrust, ShowTrust and RESET handlers use it, so
  * they rely on main having run.
  */
 private ServerThread svthread;

 /**
  * Used both as the port the local ServerThread listens on and as the target port of every send,
  * so all peers must share it.
  */
 private static final int pagerport= 7171; /* Change listening port if needed */ 
 /**
  * Set by the constructor to the address and host name; keeps unknown if the lookup fails.
  */
 private static String localhost= "unknown";

 Choice UrlChooser = new Choice();
 
 private Button b1; private Button b2; private Button b3; private Button b4;
 private Button b5; private Button b6; private Button b7; private Button b8;
 private Button b9; private Button b10; private Button b11; private Button b12;
 private Button b13; private Button b15; private Button b20; private Button b25;
 Label l1; Label l3; Label lslide; 
 Label lpaused; Label lmode; Label lhost; Label lurl;
 TextField tf; TextField ts; TextField thost;  TextField turl; 
 TextArea statustext = new TextArea(3, 25);

 boolean paused= false;
 boolean pausestatus= false;
 /**
  * Decides whether loadWebPage also sends addresses out, whether the ServerThread acts on incoming
  * URLs, and which dot the LED flasher draws.
  */
 boolean remotemode= false;
 boolean showstdio= false;

 String[] headerfields= { "       WebPager      ", "Version 1.01"," by J. Sample 02/11/2001"};
 /**
  * Prefix for Runtime.exec; the constructor replaces it on Windows versions other than 95, 98 and
  * Me.
  */
 String basecommand= "start ";
 /**
  * After getUrlList, pages equals the size of the list it returned; the navigation handlers use it
  * as the index bound.
  */
 int pages= 0;           // total number of pages
 int currentpage=0;      // current page number
 int interval= 3000;     // milliseconds, for show()
 int ledinterval= 200;   // milliseconds, REMOTE FLASHER
 int headers= headerfields.length;
 int headerindex= 0;
 public Vector urllist; // vector of web pages
 private Vector tolist; // vector of to addresses
 /**
  * Created unstarted so isAlive can be checked before the first AutoShow; AutoShow builds a fresh
  * ShowThread each time because a Thread can be started only once.
  */
 ShowThread sht= new ShowThread(this, interval);
 Panel drawpanel;

 public Insets getInsets(){
   return new Insets(24,5,5,5);
 }

 /**
  * Reads urlist.txt into a new Vector skipping blank lines, recounts pages, rebuilds the chooser
  * with a prompt item followed by every URL, and when any URL was read opens the first and sets
  * currentpage to 0. A missing file gives an empty list, and a read error keeps the lines read
  * before it, with pages matching either way.
  */
 private Vector getUrlList(){
   paused=false;
   Vector list= new Vector();
   String line= "";
   pages=0;
   lslide.setText("0");
   BufferedReader reader= null;
   File urlistfile= new File("urlist.txt");
   if(!urlistfile.exists()){
     if(showstdio)System.out.println("File \"urlist.txt\" not found.");
     statustext.append("File \"urlist.txt\" not found. \n");
   } else {
     try{
       reader= new BufferedReader(new FileReader("urlist.txt"));
       while((line= reader.readLine())!=null){
         if(!line.equals("")) {
           list.addElement(line);
           pages++;
         }
       }
       reader.close();
     } catch (IOException ioe){
       if(showstdio)System.out.println("Problem reading file \"urlist.txt\" .");
       statustext.append("Problem reading file \"urlist.txt\" .\n");
     }
   }//else urllist exists
   /* Add url list to the UrlChooser menu */
   UrlChooser.removeAll();
   // itemStateChanged ignores this exact text, so it must stay identical there.
   UrlChooser.add("Select a URL:");
   if(pages > 0){
     loadWebPage ((String)list.elementAt(0));
     currentpage= 0;
     for(int i=0;i<pages;i++)UrlChooser.add((String)list.elementAt(i));
   }//if pages>0
   this.toFront();
   // With an empty list this reads Slide 0 of -1.
   lslide.setText("Slide "+0+" of "+(pages-1));
   return list;
 }
     
 public void mouseClicked(MouseEvent e){
 }

 /**
  * Cycles the header label through headerfields: with three entries headerindex goes 1, 2, 0, and
  * index 0 brings back the bold 16 point title.
  */
 public void mousePressed(MouseEvent e){
   headerindex= ++headerindex % headers;
   if(headerindex== 0) l1.setFont(new Font("TimesRoman", Font.BOLD, 16));
   else l1.setFont(new Font("TimesRoman", Font.PLAIN, 12));
   l1.setText(headerfields[headerindex]);
 }

 /**
  * Builds all controls and registers this frame as their listener; it reads no file and starts no
  * thread, which main does afterwards.
  */
 public WebPager(String title){
  super(title);

  addWindowListener(new WindowAdapter() {
    public void windowClosing(WindowEvent e) {
      System.exit(0);
    }
  });

  try{
    // The address is reverse looked up to get the machine name shown next to it on the top line.
    String hostname= InetAddress.getLocalHost().getHostAddress();
    String machinename= 
    InetAddress.getByName(hostname).getHostName();
    localhost= hostname+" ["+machinename+"]";
  } catch(UnknownHostException une){   }
     
  /* Initialize base command adjust for OS: start is cmd.exe's own on every
     Windows but 95, 98 and Me */
  String OS = System.getProperty("os.name");
  // matches needs the whole name to match, so only those three exact names keep the plain start
  // prefix.
  if(OS.startsWith("Windows") && !OS.matches("Windows (95|98|Me)"))
   basecommand= "cmd.exe /c start ";
 
  UrlChooser.addItemListener(this);
  Container p1= new Panel();
  // Six rows of two hold the twelve components added below.
  p1.setLayout(new GridLayout(6,2,10,10));

  l1= new Label(headerfields[0], Label.CENTER);
  l1.setFont(new Font("TimesRoman", Font.BOLD, 15));
  l1.addMouseListener(this);
  l1.setForeground(Color.yellow);
  l1.setBackground(Color.blue);
  l3= new Label(" Stopped ");
  Label l2= new Label("Time:", Label.RIGHT);
  lslide= new Label("Slide 0 of 0   ");
  lpaused= new Label("Not paused");
  tf= new TextField(String.valueOf(interval), 4);
    turl= new TextField("", 15);
    thost= new TextField("",12);
    lmode= new Label("  LOCAL   ");
    lhost= new Label("Remote Host:");

  b1= new Button("Backward");
  b1.addActionListener(this);
  b2= new Button("Forward");
  b2.addActionListener(this);
  b3= new Button("First Page");
  b3.addActionListener(this);
  b4= new Button("Last Page");
  b4.addActionListener(this);
  b5= new Button("Load List");
  b5.addActionListener(this);
  b6= new Button("AutoShow");
  b6.addActionListener(this);
  b7= new Button("Show List");
  b7.addActionListener(this);
  b8= new Button("PauseShow");
  b8.addActionListener(this);
  b9= new Button("MODE");
  b9.setBackground(Color.red);
  b9.addActionListener(this);
  b10= new Button("Show URL:");
  b10.addActionListener(this);
  b11= new Button("ClearTrust");
  b11.setBackground(Color.white);
  b11.addActionListener(this);
  b12= new Button("ShowTrust");
  b12.setBackground(Color.green);
  b12.addActionListener(this);
  b13= new Button("RESET");
  b13.setBackground(Color.red);
  b13.addActionListener(this);
  b15= new Button("Save Log");
  b15.setBackground(Color.green);
  b15.addActionListener(this);
  b20= new Button("ClearText");
  b20.setBackground(Color.white);
  b20.addActionListener(this);
  b25= new Button("--- EXIT ---");
  b25.setBackground(Color.red);
  b25.addActionListener(this);
  
    p1.add(b9);
    p1.add(lmode);
  p1.add(b5);
  p1.add(b7);
  p1.add(b1);
  p1.add(b2);
  p1.add(b3);
  p1.add(b4);
  p1.add(b6);
  p1.add(l3);
  p1.add(b8);
    p1.add(lpaused);
    p1.validate();

  Container p2= new Panel();
  p2.add(p1);
  add("Center", p2);

  drawpanel= new Panel();
  drawpanel.setBackground(Color.blue);
  drawpanel.add(l1);
  // Clicks anywhere on the blue header area, not only on the label, also cycle the header text.
  drawpanel.addMouseListener(this);
  add("North", drawpanel);

  /* Text fields --- TOP, list, status */
  Panel topfields= new Panel();
  topfields.setBackground(Color.lightGray);
  topfields.setLayout(new GridLayout(7,1));

    Container cpletop= new Panel(); 
    cpletop.add(new Label(localhost)); topfields.add(cpletop);
    
    Container cple0= new Panel();
    cple0.add(lhost);
    cple0.add(thost);
    topfields.add(cple0);

    Container cpleurl= new Panel();
    cpleurl.add(b10);
    cpleurl.add(turl);
    topfields.add(cpleurl);
    topfields.add(UrlChooser);

    Container cple1= new Panel();
    cple1.add(l2); cple1.add(tf); cple1.add(lslide);
    topfields.add(cple1);

  Container cpleA= new Panel();
  cpleA.setLayout(new GridLayout(1,3,5,5));
  cpleA.add(b11); cpleA.add(b12); cpleA.add(b13);
    Container cple3= new Panel();
    cple3.add(cpleA);
    topfields.add(cple3);

  Container cpleB= new Panel();
  cpleB.setLayout(new GridLayout(1,3,5,5));
  cpleB.add(b20); cpleB.add(b15); cpleB.add(b25);
    Container cple2= new Panel();
    cple2.add(cpleB);
    topfields.add(cple2);

    /* FRAME grid cpl */
    Container cpl1= new Panel();
    cpl1.setLayout(new BorderLayout());
    cpl1.add("North",topfields);
    cpl1.add("Center",statustext);
  add("South", cpl1); //Container (Panel) with topfields and status text
  validate(); 
 }//WebPager Constructor

 public void mouseReleased(MouseEvent e){
 }

 /**
  * Selecting an entry passes its text straight to loadWebPage; currentpage and the slide label
  * keep their values.
  */
 public void itemStateChanged(ItemEvent e){
   if(e.getSource() instanceof Choice){
     String url= (String) e.getItem();
     if(!url.equals("Select a URL:"))this.loadWebPage(url);
   }
 }

 public void paint(Graphics g){
  g.setColor(Color.black);
  g.fillRect(0,0,getSize().width,getSize().height);
 }

 /**
  * Reads tolist.txt into a new Vector of destinations, skipping blank lines; a missing file or
  * read error gives an empty or partial list rather than null, so sendRemoteWebPage can always
  * iterate it.
  */
 private Vector getToList(){
  Vector list= new Vector();
  String line= "";
  BufferedReader reader= null;
  File tolistfile= new File ("tolist.txt");
  
  if(tolistfile.exists()){
    try{
      reader= new BufferedReader(new FileReader(tolistfile));
      while((line= reader.readLine())!=null){
        if(!line.equals("")) list.addElement(line);
      }
      reader.close();
      statustext.append("-- tolist.txt found and loaded -- \n");
      return list;
    } catch (IOException ioe){
      if(showstdio)System.out.println("Problem reading \"tolist.txt\" .");
      statustext.append("Problem reading \"tolist.txt\" .\n");
    }
  }else{
    if(showstdio)System.out.println("File \"tolist.txt\" not found");
    statustext.append("File \"tolist.txt\" not found .\n");
  }
  return list;

 }//getToList()


 /**
  * Synchronized on this frame like loadLocalWebPage and sendRemoteWebPage, so calls from the event
  * thread, ShowThread and ServerThread run one at a time; the nested calls reenter the same lock.
  */
 public final synchronized void loadWebPage(String urlreq) {
  if(remotemode) sendRemoteWebPage(urlreq);
  // ALWAYS LOAD LOCAL ADDRESS IN ANY MODE
  loadLocalWebPage(urlreq);
 }//loadWebPage


 /**
  * remotemode is cleared first, so the page getUrlList opens is not sent out; the final setText
  * replaces the log, wiping the messages the reloads just appended.
  */
 private final void pagerReset(){
  remotemode= false;
  svthread.clearTrustList();
  svthread.loadTrustList();
  lmode.setText("  LOCAL   ");
  turl.setText("");
  thost.setText("");
  urllist = getUrlList();
  tolist= getToList();
  statustext.setText("**** RESET ****\n");
  this.toFront();
 }

 
 /**
  * Dispatches on the button label, so renaming a button means changing its string here too.
  */
 public void actionPerformed(ActionEvent evt){
   if(evt.getActionCommand().equals("Show URL:")){
     lslide.setText("Slide TextURL");
     loadWebPage(turl.getText());
   }else if(evt.getActionCommand().equals("MODE")){
     remotemode=!remotemode; 
     if(remotemode){
       lmode.setText("  REMOTE  ");
     } else {
       lmode.setText("  LOCAL   ");
     }
     
   }else if(evt.getActionCommand().equals("Forward")){
     if(pages > 0){
       // Wraps around: with 5 pages, Forward from slide 4 goes to slide 0.
       currentpage= ++currentpage % pages;
       lslide.setText("Slide "+currentpage+" of "+(pages-1));
       loadWebPage ( (String) urllist.elementAt(currentpage) );
     }
   }else if(evt.getActionCommand().equals("Backward")){
     if(pages > 0){
       currentpage--;
       // Backward from slide 0 wraps to the last slide, pages-1.
       if(currentpage < 0 ) currentpage= pages-1;
       lslide.setText("Slide "+currentpage+" of "+(pages-1));
       loadWebPage ( (String) urllist.elementAt(currentpage) );
     }
   }else if(evt.getActionCommand().equals("First Page")){
     if(pages > 0){
       loadWebPage ( (String)urllist.elementAt(0) );
       currentpage=0;
       lslide.setText("Slide "+0+" of "+(pages-1));
     }
   }else if(evt.getActionCommand().equals("Last Page")){
     if(pages > 0){
       loadWebPage(  (String) urllist.elementAt(pages-1) );
       currentpage= pages-1;
       lslide.setText("Slide "+(pages-1)+" of "+(pages-1));
     }
   }else if(evt.getActionCommand().equals("AutoShow")){
     if(!sht.isAlive()){
       try{
         // The Time field is read as milliseconds; a non-number is reported and no show starts.
         sht= new ShowThread(this, Integer.parseInt(tf.getText()));
       }catch(NumberFormatException nfe){
         statustext.append("Time is not a number: "+tf.getText()+"\n");
         return;
       }
       sht.start();
       l3.setText(" Started ...");
     } else {
       // Ends a running show at once, so the show's own closing lines do not run and currentpage
       // stays where the show stopped.
       sht.stop();
       l3.setText(" Stopped ");
       lpaused.setText("Not paused ");
       paused= false;
     }
   }else if(evt.getActionCommand().equals("PauseShow")){
     // Pausing only acts while a show thread is alive; paused records whether it is currently
     // suspended.
     if(sht.isAlive()){
       if(!paused){
         paused=true;
         lpaused.setText("Paused ");
         sht.suspend();
       }else {
         paused=false;
         lpaused.setText("Not paused ");
         sht.resume();
       }       
     }
   }else if(evt.getActionCommand().equals("Load List")){
     urllist = getUrlList();
   }else if(evt.getActionCommand().equals("Show List")){
     // Passes the file name urlist.txt to the same command as a URL, and in remote mode sends that
     // name out too.
     loadWebPage("urlist.txt");
   }else if(evt.getActionCommand().equals("ClearTrust")){
     svthread.clearTrustList();
   }else if(evt.getActionCommand().equals("ShowTrust")){
     svthread.showTrustList();
   }else if(evt.getActionCommand().equals("RESET")){
     pagerReset();
   }else if(evt.getActionCommand().equals("--- EXIT ---")){
     System.exit(0);
   }else if(evt.getActionCommand().equals("ClearText")){
     statustext.setText("");
   }else if(evt.getActionCommand().equals("Save Log")){ /*Write file dialog*/

     FileDialog fd= new FileDialog(this, "Save Log", FileDialog.SAVE);
     BufferedWriter bwriter= null;
     // The dialog is modal, so show returns after the user chooses; cancelling leaves directory or
     // file null and nothing is written.
     fd.setFile("_webpagerlog.txt"); fd.show();
     String dir= fd.getDirectory();
     String fname= fd.getFile();
     if(dir == null || fname == null) return;
     String fullname=dir+fname;
     
      try{
        bwriter= new BufferedWriter(new FileWriter(fullname));
        bwriter.write(statustext.getText());
        bwriter.close();
      }catch(IOException ioe){
        if(showstdio)System.out.println("Problem saving file "+fullname);
        statustext.append("Problem saving file "+fullname+"\n");
      } finally{
        try {
          if(bwriter != null)bwriter.close();
        }catch(IOException ioe) {}
      }
   }
 }
 public void mouseEntered(MouseEvent e){
 }
 public void mouseExited(MouseEvent e){
 }

 /**
  * A new FlashLEDThread starts on every load, so quick successive loads can flash the same dot at
  * once.
  */
 private void flashLoad(){
  Thread ledthread= new FlashLEDThread(this,ledinterval);
  ledthread.start();
 }

 /**
  * Shows the address in the URL field and launches the command without waiting for the process to
  * finish; a failed exec is logged and the LED still flashes.
  */
 public final synchronized void loadLocalWebPage(String address) {
  turl.setText(address);
  try{
   Runtime r= Runtime.getRuntime();  
   // exec splits this string on whitespace, so with the Windows prefix cmd.exe, /c and start
   // become separate arguments ahead of the address.
   r.exec(basecommand + commandArgument(address));
  }catch (IOException e){
    if(showstdio)System.out.println("Problem executing "+basecommand+address);
    statustext.append("Problem executing "+basecommand+address+"\n");
  }
  flashLoad();
 }//loadLocalWebPage

 /* cmd.exe reads its own operators from the line; escape them so the
    address reaches "start" as plain text */
 private String commandArgument(String address){
  if(!basecommand.startsWith("cmd.exe")) return address;
  StringBuffer sb= new StringBuffer();
  for(int i=0; i<address.length(); i++){
   char c= address.charAt(i);
   // Each listed character gets a caret in front of it, so a&b becomes a^&b.
   if("^&|<>()\"%!".indexOf(c) >= 0) sb.append('^');
   sb.append(c);
  }
  return sb.toString();
 }

  
 /**
  * Starts one sendRemoteThread to the Remote Host field when both it and the address are
  * non-empty, then one per tolist entry, all on pagerport; an empty address sends nothing. With
  * the field set and two tolist entries, three threads start.
  */
 public final synchronized void sendRemoteWebPage(String address){
  turl.setText(address);
  String destination= thost.getText();
  if(!address.equals("") && !destination.equals(""))
   new sendRemoteThread(this,address,destination, pagerport).start();
 
  if(address.equals(""))return;
  // FIRE pages to tolist destinations
  for(int i=0; i<tolist.size(); i++){
   destination= ( (String)tolist.elementAt(i) );
   new sendRemoteThread(this,address,destination, pagerport).start();
  }
 }//sendRemoteWebPage


 /**
  * The lists are read while remotemode is still false, so the first page opened is not sent out;
  * svthread is assigned last, and its constructor reads trustlist.txt.
  */
 public static void main(String[] args){
  WebPager app= new WebPager("WebPager");
  app.pack();
  app.setVisible(true);
 
  /* Add Url from file to Vector */
  app.urllist= app.getUrlList();
  app.tolist= app.getToList(); 
  app.toFront();

  //Initialize server thread that listens for Urls from remote hosts
  app.svthread= new ServerThread(app, pagerport);
  app.svthread.start();
 }//main

 /**
  * Sleeps the calling thread, ignoring any interruption.
  */
 void pause(int millisecs){
  try{ 
   Thread.sleep(millisecs);
  }catch (InterruptedException ei){}
 }

}//WebPager class

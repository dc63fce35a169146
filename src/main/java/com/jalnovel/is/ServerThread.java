/*
 * Accepts TCP connections on the given port, reads one URL line from each, and hands it to the
 * parent's loadLocalWebPage only while the parent is in remote mode. Hosts in the trust list load
 * at once; any other host blocks this loop on a modal WarnDialog, and choosing session trust adds
 * that host to the list. The list starts from trustlist.txt and is also cleared, reloaded and
 * shown from the parent's event thread while run reads it here. Every connection is logged to the
 * parent's status text.
 */
package com.jalnovel.is;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

final class ServerThread extends Thread {

  private int port; 
  /**
   * Entries are matched against the String form of the socket's InetAddress, built as remotehost
   * in run, so lines in trustlist.txt must equal that text exactly.
   */
  private volatile Vector trustlist;
  WebPager parent;

  ServerThread(WebPager p, int port){
    parent= p;
    this.port= port;
    trustlist= new Vector();
    loadTrustList();
  }

  /** -- trust list management ---------------------------------** 
  */


  public final void loadTrustList(){
    String line="";
    BufferedReader reader= null;
    File trustfile= new File("trustlist.txt");
    // A missing file adds nothing, so after clearTrustList the list stays empty.
    if(!trustfile.exists()){
      if(parent.showstdio)
        System.out.println("File \"trustlist.txt\" not found");
      parent.statustext.append("File \"trustlist.txt\" not found .\n");
      return;
    }

    try{
      reader= new BufferedReader(new FileReader("trustlist.txt"));
      while((line= reader.readLine())!=null){
        // Blank lines are skipped; duplicate lines are kept as separate entries.
        if(!line.equals("")) trustlist.addElement(line);
      }
      reader.close();
      parent.statustext.append("-- trustlist.txt found and loaded -- \n");
    } catch (IOException ioe){
      if(parent.showstdio)System.out.println("Problem reading \"trustlist.txt\" .");
      parent.statustext.append("Problem reading \"trustlist.txt\" .\n");
    }
 
 }//loadTrustList()


  public void clearTrustList(){
    trustlist.removeAllElements();
    parent.statustext.append("-- trustlist cleared --\n");
  }


  public void showTrustList(){
    parent.statustext.append("------ trustlist ------"+"\n "+trustlist.toString()+"\n");
  }


  
  /** -- Server thread that accepts urls from remote hosts and loads them
         through the parent's loadLocalWebPage method --**/

  public void run(){
    Socket sock= null; 
    // Asks the system to queue about three pending connections while this single loop is busy, for
    // example waiting on a WarnDialog.
    int backlog= 3;

    try {
      ServerSocket servsock= new ServerSocket(this.port, backlog);
      parent.statustext.append("WebPager" + ":" + this.port 
			       + " server started "+ new Date()+"\n");
      while (true){
        try{
          sock= servsock.accept();

          String remotehost= ""+sock.getInetAddress();
          String remoteport= ""+sock.getPort();
          BufferedReader in= new BufferedReader(new InputStreamReader(sock.getInputStream()));
          // Only the first line is read, and the connection is closed before any page is opened.
          String URL= in.readLine();
          in.close();
          sock.close();
          String logmessage="RemoteHost: "+remotehost+"  Port:"+remoteport+"  URL: "+URL;
 
          if(parent.remotemode) {
            if(trustlist.indexOf(remotehost)>=0){
              parent.loadLocalWebPage(URL);
            }else {

             /* Warn user before accepting the URL from an untrusted host */
             WarnDialog wdialog= new WarnDialog(parent, remotehost);
             // The dialog is modal, so show blocks this thread until a button or the window close
             // hides it; a plain window close leaves trust level 0, which loads nothing.
             wdialog.show();
             wdialog.toFront();
  
             /* Trust level 2 = session: remember the host */
             if(wdialog.showTrustLevel()== 2){ 
               trustlist.addElement(remotehost);
               parent.statustext.append("** Add "+remotehost+" to trustlist\n");
               parent.loadLocalWebPage(URL);
             } else if(wdialog.showTrustLevel()== 1){
               parent.loadLocalWebPage(URL);
             }
	   }
          }//if remote mode
          
          if(parent.showstdio)System.out.println(logmessage); 
          parent.statustext.append(logmessage+" "+ new Date()+"\n");

        } catch (IOException ioe) { 
          // A failure on one connection closes that socket and the loop goes on accepting.
          try{ if(sock != null) sock.close(); }catch(IOException ce){}
          if(parent.showstdio){
           System.out.println("IOException on socket: " + ioe);
          }
        }
      }
    } catch (IOException e){
      // Reached only when the ServerSocket cannot be opened, for example when the port is in use;
      // the thread then ends.
      if(parent.showstdio)System.out.println("Problem starting up server: " + e);
      parent.statustext.append("Problem starting server: " + e+"\n");
    }
  }

}//ServerThread

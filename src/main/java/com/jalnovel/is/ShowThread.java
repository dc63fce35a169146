/*
 * Steps the parent once through every URL in urllist with loadWebPage, sleeping interval ms
 * between pages but not after the last, then sets currentpage back to 0 and shows Stopped; an
 * empty list loads nothing.
 */
package com.jalnovel.is;

/* AutoShow presentations */

final class ShowThread extends Thread {
  int interval;
  WebPager parent;

  ShowThread(WebPager parent, int interval){
    this.interval= interval;
    this.parent= parent;
  }

  public void run(){
    parent.currentpage = 0;
    while(parent.currentpage < parent.pages){
      parent.lslide.setText("Slide "+parent.currentpage+" of "+(parent.pages-1));
      parent.loadWebPage( (String) parent.urllist.elementAt(parent.currentpage++));

      if(parent.currentpage == parent.pages )break;
      else
        try{ Thread.sleep(interval);
        }catch( InterruptedException e){}
    }
    parent.currentpage = 0;
    parent.l3.setText(" Stopped ");
  }//run()

}//ShowThread

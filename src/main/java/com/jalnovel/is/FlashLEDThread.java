/*
 * Blinks a small dot at the left of the parent's drawpanel three times, red and higher up in
 * remote mode or green and lower down in local mode, redrawing it blue between flashes so it fades
 * into the panel background.
 */
package com.jalnovel.is;

import java.awt.Color;
import java.awt.Graphics;

/* Flash LED thread provides visual feedback that a page load has
been issued */

final class FlashLEDThread extends Thread {

  int interval;
  WebPager parent;

  FlashLEDThread(WebPager parent, int interval){
    this.interval = interval;    
    this.parent = parent;
  }

  public void run(){
      Graphics g=parent.drawpanel.getGraphics();      
      int size=8;
 
      if(parent.remotemode) {
        for(int i = 1; i<=3; i++){
	  g.setColor(Color.red);
	  g.fillOval(5,7,size,size);
	  // Each of the three cycles sleeps twice, so the default ledinterval of 200 ms keeps the
	  // thread busy for about 3 × 2 × 200 = 1200 ms.
	  try{ Thread.sleep(interval);
	  } catch (InterruptedException e){}
	  g.setColor(Color.blue);	
	  g.fillOval(5,7,size,size);
	  try{ Thread.sleep(interval);
	  } catch (InterruptedException e){}
        }	
      } else {
        for(int i = 1; i<=3; i++){
	  g.setColor(Color.green);
	  g.fillOval(5,20,size,size);
	  try{ Thread.sleep(interval);
	  } catch (InterruptedException e){}
	  g.setColor(Color.blue);	
	  g.fillOval(5,20,size,size);
	  try{ Thread.sleep(interval);
	  } catch (InterruptedException e){}
        }
      }	
      g.dispose();
  }//run()
}//FlashLEDThread

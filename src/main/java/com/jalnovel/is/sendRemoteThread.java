/*
 * Sends one URL as a single text line over a fresh TCP connection on its own thread, and reports
 * progress and failures to the parent WebPager's statustext and, when its showstdio flag is set,
 * to standard output.
 */
package com.jalnovel.is;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;

final class sendRemoteThread extends Thread    
{

	String host;
	String url;
	int port;
	WebPager parent;
	
	sendRemoteThread(WebPager dad, String aURL, String serverIP, int serverPort )
	{
		super();
	 	host=serverIP;
	 	url=aURL;
	 	port=serverPort;
	 	parent=dad;

	}
 	
	public void run()
	{
		try {
		 	// The host string is resolved on each run, so it may be a name or an IP address.
		 	InetAddress serverName=InetAddress.getByName(host);
		 	Socket socket=new Socket(serverName,port);
			java.io.PrintWriter out = new java.io.PrintWriter(socket.getOutputStream());
		
			if (parent.showstdio) System.out.println("Sending "+url+" to "+host);	
			parent.statustext.append("Sending "+url+" to "+host+"\n");
			out.println(url);
			// Flushing before close makes sure the buffered line is written before the socket
			// shuts.
			out.flush();			
			socket.close();
				
		} catch ( ConnectException e ) {
			if (parent.showstdio) System.out.println("sendRemoteWebPage problem : "+host);
			parent.statustext.append("sendRemoteWebPage problem : "+host+"\n");
		} catch ( NoRouteToHostException e ) {
			if (parent.showstdio) System.out.println("sendRemoteWebPage problem : "+host);
			parent.statustext.append("sendRemoteWebPage problem : "+host+"\n");
		} catch ( IOException e ) {
			if (parent.showstdio) {
				System.out.println("sendRemoteWebPage problem : "+e);
			}
				parent.statustext.append("sendRemoteWebPage problem : "+e+"\n");
		}
		
	} // run()	
	
}

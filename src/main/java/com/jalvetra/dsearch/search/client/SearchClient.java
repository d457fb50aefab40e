package com.jalvetra.dsearch.search.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/***
 * 搜索server客户端
 */ 
public class SearchClient {

	/**
	 * Stays true until the connection fails or an exchange hits an I/O error or end of stream.
	 * HeartBeat and the pool both check it.
	 */
	private boolean free = true;//本客户端对象是否空闲的标志
	Socket client = null;
	BufferedReader in = null;
	PrintWriter out = null;
	/**
	 * On failure, client, in and out may stay null, and the client is not free.
	 */
	public SearchClient(String host,int port){
		try {
			client = new Socket(InetAddress.getByName(host), port);
			in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			out = new PrintWriter(client.getOutputStream());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			free = false;
		} catch (IOException e) {
			e.printStackTrace();
			free = false;
		}
		
	}
	public boolean isSocketActive(){
		System.out.println("1:"+client.isClosed()+"  2:"+client.isBound()+"  3:"+client.isConnected()+
				"  4:"+client.isInputShutdown()+" 5:"+client.isOutputShutdown());
		
		return client.isConnected() && !client.isClosed() && !client.isInputShutdown() && !client.isOutputShutdown();
		
	}
	/**
	 * Sends one line, then joins reply lines without separators until "endonechat" (any case).
	 * Without a connection, on I/O error or at end of stream it returns null and marks the client
	 * not free.
	 */
	public String exchange(String putin){
		
		String line = null;
		try {
			if (out == null)
				throw new IOException("未连接到服务端");
			isSocketActive();
			System.out.println(putin);
			out.println(putin);
			out.flush();

			StringBuilder sb = new StringBuilder();
			line = null;
			while ((line = in.readLine()) != null) {
				System.out.println("客户端接收："+line);
				if("endonechat".equalsIgnoreCase(line))
					break;
				else
					sb.append(line);
			}
			if (line == null)
				throw new IOException("服务端已关闭连接");
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			setFree(false);
		}
		return null;
		
	}
	/**
	 * Synchronized with heartBeat so both threads never interleave on one socket. Fields are
	 * joined with "::", for example "req::0::新闻::title::orderby::2::10".
	 */
	public synchronized String query(String reqtype,long productid, String keywords,String fields,String orderby,int pageno,
			 int perpage) {
		//查询
		String req = reqtype+"::"+productid+"::"+keywords
				+"::"+fields+"::"+orderby
				+"::"+pageno+"::"+perpage;
		
		return exchange(req);
	}
	public synchronized void heartBeat(){
		System.out.println("心跳");
		String req = "heartbeat";
		exchange(req);
	}
	
	
	public static void main( String[] args ) 
	{
		SearchClient sc = new SearchClient("localhost",10024);
		
		//启动心跳线程
		HeartBeat hb = new HeartBeat(sc);
		hb.start();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String re = sc.query("req",0, "新闻", "title","orderby",2,10);
		System.out.println("获得的最终输出为："+re);
				
		
	}
	public boolean isFree() {
		return free;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
}

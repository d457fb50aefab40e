/*
 * Background thread that sends a heartbeat through its client every two seconds, stopping once the
 * client is no longer free.
 */
package com.jalvetra.dsearch.search.client;

/***
 * 心跳线程，用于定期向服务器发送心跳消息，澄清自己的可用性问题
 */ 
class HeartBeat 
extends Thread{
	SearchClient clt = null;
	public HeartBeat(SearchClient client){
		this.clt = client;
	}
	public void run(){
		while(clt.isFree()){
			clt.heartBeat();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

package com.jalvetra.dsearch.search.client;

import org.apache.commons.pool.PoolableObjectFactory;

/***
 * 客户端对象池构造工厂类
 */ 
public class ClientPoolFactory 
      implements PoolableObjectFactory {

	/**
	 * Each pooled client opens its own socket to localhost:10024. Connection failures are only
	 * printed, so an object is still returned, but it is not free and fails validation.
	 */
	private static int counter =0;
	public void activateObject(Object obj) throws Exception {
		System.out.println("active了一个客户端对象");
	}

	public void destroyObject(Object obj) throws Exception {
		//关闭被丢弃客户端的连接
		SearchClient sc= (SearchClient)obj;
		if (sc.client!=null){
			sc.client.close();
		}
	}
	public Object makeObject() throws Exception {
		SearchClient sc= new SearchClient("localhost",10024);
		System.out.println("创建了一个客户端对象");
		return sc;
	}

	public void passivateObject(Object obj) throws Exception {
		System.out.println("挂起了一个客户端对象");
	}

	/**
	 * Only clients still marked free pass. exchange clears the flag after an I/O error, so those
	 * clients fail validation.
	 */
	public boolean validateObject(Object obj) {
		if (obj==null){
		     return false;
		}
		SearchClient sc= (SearchClient)obj;
		return sc.isFree();
	}

}

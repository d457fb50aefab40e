/*
 * Holds one process-wide pool of search clients, built once in the static initializer from
 * ClientPoolFactory and handed out by getClientPool. The main method borrows a client, runs a
 * sample query, prints the reply and returns the client, looping until an exception ends it.
 */
package com.jalvetra.dsearch.search.client;

import java.util.NoSuchElementException;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.StackObjectPool;

/***
 * 客户端连接对象池的操作类
 */ 
public class SearchClientPoolHandler {

	private final static ObjectPool clientPool;
	static{
		// StackObjectPool keeps at most 100 idle clients and creates new ones through the factory
		// when none is idle.
		PoolableObjectFactory factory = new ClientPoolFactory();
		// 创建基于Stack的对象池
		clientPool = new StackObjectPool(factory, 100);
	}

	public static ObjectPool getClientPool() {
		return clientPool;
	}
	
	
	public static void main( String[] args ) 
	{
		ObjectPool pool = getClientPool();
		long i = 0;
		
		try {
			
			for(;;){
				System.out.println(i++);
				SearchClient sc = (SearchClient)pool.borrowObject();
				String re = sc.query("req",0, "新闻", "title","orderby",2,10);
				System.out.println(re);
				pool.returnObject(sc);
				Thread.sleep(0);
			}
			
		} catch (NoSuchElementException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
}

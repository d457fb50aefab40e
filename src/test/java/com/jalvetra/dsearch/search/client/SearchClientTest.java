/*
 * Exercises SearchClient, HeartBeat and the client pool against an in-process line server on port
 * 10024. The server is started once before every test and closed after all of them. Each line it
 * reads is appended to the shared received list, and tests compare counts in that list taken
 * before and after their own calls. How the server replies depends on the request text, which lets
 * a test force a reply, a silent wait or a dropped connection.
 */
package com.jalvetra.dsearch.search.client;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.pool.ObjectPool;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/***
 * 客户端、心跳、连接池的测试，服务端为测试内在localhost:10024上开的ServerSocket
 */
public class SearchClientTest {

	static ServerSocket server;
	/**
	 * Connection threads append while the test thread reads, so a copy-on-write list avoids
	 * concurrent-modification failures.
	 */
	static final List<String> received = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ServerSocket(10024);
		// The accept loop ends only when stopServer closes the socket and accept throws.
		new Thread(() -> {
			try {
				for (;;) {
					Socket s = server.accept();
					// One thread per connection, so a request left unanswered cannot block other
					// clients.
					new Thread(() -> answer(s)).start();
				}
			} catch (Exception e) {
				// 服务端已关闭
			}
		}).start();
	}

	// 心跳应答一行，查询应答两行，结束行大小写混用；含“无应答”的请求不应答，含“断开”的请求断开连接
	static void answer(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			String line;
			while ((line = in.readLine()) != null) {
				// The line is recorded before the checks, so even requests that drop the
				// connection show up in received.
				received.add(line);
				if (line.contains("断开")) {
					s.close();
					return;
				}
				if (line.contains("无应答")) {
					continue;
				}
				// println splits the reply at \n, so a query gets three lines; the mixed-case
				// EndOneChat checks that the client accepts any case of the end line.
				out.println("heartbeat".equals(line) ? "alive;\nendonechat" : "total=2;\nid=1;\nEndOneChat");
			}
		} catch (Exception e) {
			// 连接已断开
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void querySendsOneLineAndJoinsReplyUpToEndonechat() throws Exception {
		SearchClient sc = new SearchClient("localhost", 10024);
		assertEquals("total=2;id=1;", sc.query("req", 0, "新闻", "title", "orderby", 2, 10));
		// The seven arguments are sent as one line joined with ::, in argument order.
		assertTrue(received.contains("req::0::新闻::title::orderby::2::10"));
		assertTrue(sc.isFree());

		// 服务端断开连接，或者根本连不上，都返回null并且不再空闲
		assertNull(sc.query("req", 0, "断开", "title", "orderby", 2, 10));
		assertFalse(sc.isFree());
		// Opening and closing a ServerSocket yields a local port with nothing listening.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		SearchClient down = new SearchClient("localhost", closed.getLocalPort());
		assertFalse(down.isFree());
		assertNull(down.query("req", 0, "新闻", "title", "orderby", 2, 10));
	}

	@Test
	public void heartBeatRepeatsEveryTwoSecondsAndStopsAfterFailedExchange() throws Exception {
		SearchClient sc = new SearchClient("localhost", 10024);
		// Earlier tests may already have sent heartbeats into the shared list, so only the
		// increase is asserted.
		int before = Collections.frequency(received, "heartbeat");
		HeartBeat hb = new HeartBeat(sc);
		hb.start();
		Thread.sleep(3000);
		// Two heartbeats within 3 s are expected: one at start and one about two seconds later.
		assertEquals(before + 2, Collections.frequency(received, "heartbeat"));
		// Closing the socket from outside makes the next heartbeat exchange fail, which should end
		// the thread.
		sc.client.close();
		// The 5 s cap keeps the test from hanging if the thread never stops.
		hb.join(5000);
		assertFalse(hb.isAlive());
		assertFalse(sc.isFree());
		assertNull(sc.query("req", 0, "新闻", "title", "orderby", 1, 10));
	}

	@Test
	public void socketIsActiveUntilShutOrClosed() throws Exception {
		SearchClient sc = new SearchClient("localhost", 10024);
		assertTrue(sc.isSocketActive());
		// Shutting down output alone is enough to count as inactive.
		sc.client.shutdownOutput();
		assertFalse(sc.isSocketActive());
		sc.client.close();
		assertFalse(sc.isSocketActive());
	}

	@Test
	public void poolReusesFreeClientAndReplacesFailedOne() throws Exception {
		ObjectPool pool = SearchClientPoolHandler.getClientPool();
		SearchClient sc = (SearchClient) pool.borrowObject();
		assertEquals("total=2;id=1;", sc.query("req", 0, "新闻", "title", "orderby", 2, 10));
		pool.returnObject(sc);
		// The free client returned to the pool is lent out again as the same object.
		assertSame(sc, pool.borrowObject());

		// 交互失败的客户端归还时校验不通过，被销毁，下次借出新的
		sc.client.setSoTimeout(500);
		assertNull(sc.query("req", 0, "无应答", "title", "orderby", 2, 10));
		pool.returnObject(sc);
		// No idle objects left means validation rejected the failed client on return, and the pool
		// then closed its socket.
		assertEquals(0, pool.getNumIdle());
		assertTrue(sc.client.isClosed());
		SearchClient other = (SearchClient) pool.borrowObject();
		assertNotSame(sc, other);
		assertTrue(other.isFree());
		// Returned so that no client stays borrowed after the test.
		pool.returnObject(other);
	}
}

/*
 * Tests for RegexUtilsForClient that pin its regex extraction, template substitution, link
 * resolution, marker splitting and XML tag lookup. They also check its page fetch against a local
 * HTTP server. Each test calls the static methods directly, and only the main and fetch tests
 * touch shared process state (System.out, a port).
 */
package com.jalvetra.dsearch.search.client;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RegexUtilsForClientTest {

	@Test
	public void singleValueWithTemplateMarkers() {
		assertEquals("5", RegexUtilsForClient.getSingleRegex("list page 5", "page (\\d+)"));
		assertNull(RegexUtilsForClient.getSingleRegex("list", "page (\\d+)"));
		assertEquals("5", RegexUtilsForClient.getStringFromRegex("list page 5", "page (\\d+)", null));
		// The captured value 5 is substituted three ways: regex1 becomes 5, jiangex1 becomes 4 and
		// jiagex1 becomes 6, giving p5_4_6.
		assertEquals("p5_4_6", RegexUtilsForClient.getStringFromRegex("list page 5", "page (\\d+)", "pregex1_jiangex1_jiagex1"));
		// 单独一个jiagexN也要替换
		assertEquals("list_6.html", RegexUtilsForClient.getStringFromRegex("list page 5", "page (\\d+)", "list_jiagex1.html"));
		// A failed match gives null even when a template is supplied, rather than the template
		// text unchanged.
		assertNull(RegexUtilsForClient.getStringFromRegex("list", "page (\\d+)", "list_jiagex1.html"));
		// 分组里的$和\原样放入模板
		assertEquals("p_$5\\", RegexUtilsForClient.getStringFromRegex("price $5\\", "price (\\S+)", "p_regex1"));
	}

	@Test
	public void allValuesAndAbsoluteLinks() {
		// With a null template, every match yields all of its groups joined, so a and 1 give a1.
		assertArrayEquals(new String[] { "a1", "b2" },
				RegexUtilsForClient.getStringsFromRegex("<i>a</i>1\n<i>b</i>2", "<i>(\\w)</i>(\\d)", null));
		assertArrayEquals(new String[] { "p4", "p8" },
				RegexUtilsForClient.getStringsFromRegex("page 5 page 9", "page (\\d+)", "pjiangex1"));
		assertArrayEquals(new String[] { "p_$5", "p_\\6" },
				RegexUtilsForClient.getStringsFromRegex("price $5 price \\6", "price (\\S+)", "p_regex1"));
		// Empty input that cannot match still yields one element holding the template itself.
		assertArrayEquals(new String[] { "t" }, RegexUtilsForClient.getStringsFromRegex("", "x", "t"));
		String refer = "http://h.com/dir/list.html";
		// A plain relative link resolves against the directory of refer, /dir/.
		assertArrayEquals(new String[] { "http://h.com/dir/a.html" },
				RegexUtilsForClient.getStringsFromRegexUrl("href=a.html", "href=(\\S+)", null, refer));
		// A link starting with / keeps only the scheme and host of refer.
		assertArrayEquals(new String[] { "http://h.com/x/b.html" },
				RegexUtilsForClient.getStringsFromRegexUrl("href=/x/b.html", "href=(\\S+)", null, refer));
		assertArrayEquals(new String[] { "http://o.com/c" },
				RegexUtilsForClient.getStringsFromRegexUrl("href=http://o.com/c", "href=(\\S+)", null, refer));
		// 引用页只有协议和主机
		assertArrayEquals(new String[] { "http://h.com/a.html" },
				RegexUtilsForClient.getStringsFromRegexUrl("href=a.html", "href=(\\S+)", null, "http://h.com"));
		assertArrayEquals(new String[] { "http://h.com/x/b.html" },
				RegexUtilsForClient.getStringsFromRegexUrl("href=/x/b.html", "href=(\\S+)", null, "http://h.com"));
	}

	@Test
	public void contentPartsBetweenMarkers() {
		// The marker is split at --!!-- into start [ and end ]; each extracted part keeps its
		// start marker, and the last element is the leftover text as pinned here.
		assertArrayEquals(new String[] { "[x", "[y", "A]C" }, RegexUtilsForClient.parseContPart("A[x]B[y]C", "[--!!--]"));
		// 最后一个开始标记后没有结束标记
		assertArrayEquals(new String[] { "[x", "A]B[y" }, RegexUtilsForClient.parseContPart("A[x]B[y", "[--!!--]"));
		// Three null cases: the marker has nothing before --!!--, the marker has no --!!--, and
		// the content never contains the start.
		assertNull(RegexUtilsForClient.parseContPart("A[x]", "--!!--]"));
		assertNull(RegexUtilsForClient.parseContPart("A[x]", "[]"));
		assertNull(RegexUtilsForClient.parseContPart("A(x)", "[--!!--]"));
	}

	@Test
	public void xmlTagTextPrintedByMain() {
		// System.out is swapped so main's printing can be captured, and it is restored in finally
		// so a throwing main cannot break later output.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			RegexUtilsForClient.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// trim drops the line end that main prints after its text.
		assertEquals("1ssssssssss2", buf.toString().trim());
		assertNull(RegexUtilsForClient.getByXmlTag("<bbb>1</bbb>", "aaa"));
		assertNull(RegexUtilsForClient.getByXmlTag("<aaa>1", "aaa"));
	}

	@Test
	public void fetchesPageAsText() throws Exception {
		// Port 0 lets the OS pick a free loopback port, so the test cannot clash with another
		// listener.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			// The handler echoes the raw path, so the expected %20 proves that disposeURL encodes
			// the space before requesting.
			byte[] body = ("<p>" + ex.getRequestURI().getRawPath() + "</p>\nok\n").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/a b";
			// The body's two lines come back joined with \r\n, and its final line end is dropped.
			assertEquals("<p>/a%20b</p>\r\nok", RegexUtilsForClient.disposeURL(url));
		} finally {
			http.stop(0);
		}
		// A string that is not a URL yields an empty string rather than null.
		assertEquals("", RegexUtilsForClient.disposeURL("nourl"));
	}
}

/***
 * 搜索server的替身（stand-in），不是真正的搜索服务器：只为让本客户端、心跳和对象池能在本机跑起来。
 * 启动：java stubs/SearchServer.java [端口，默认10024] [文档文件，默认stubs/documents.tsv]
 * 协议与SearchClient一致：每行一个请求，应答为零或多行，最后一行为endonechat。
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServer {

	static List<String> columns;
	static final List<Map<String, String>> docs = new ArrayList<Map<String, String>>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10024;
		List<String> lines = Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/documents.tsv"), StandardCharsets.UTF_8);
		//首行为列名，其余每行一个文档
		columns = Arrays.asList(lines.get(0).split("\t"));
		for (String line : lines.subList(1, lines.size())) {
			String[] v = line.split("\t", -1);
			Map<String, String> doc = new HashMap<String, String>();
			for (int i = 0; i < columns.size() && i < v.length; i++) {
				doc.put(columns.get(i), v[i]);
			}
			docs.add(doc);
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("搜索服务替身已启动，端口：" + port + "，文档数：" + docs.size());
		for (;;) {
			final Socket s = server.accept();
			//每个连接一个线程
			new Thread() {
				public void run() {
					serve(s);
				}
			}.start();
		}
	}

	static void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println("服务端接收：" + line);
				if ("heartbeat".equals(line)) {
					out.println("alive;");
				} else {
					for (String r : search(line)) {
						out.println(r);
					}
				}
				out.println("endonechat");
				out.flush();
			}
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * reqtype::productid::keywords::fields::orderby::pageno::perpage
	 */
	static List<String> search(String req) {
		List<String> re = new ArrayList<String>();
		String[] p = req.split("::", -1);
		if (p.length != 7) {
			re.add("error 请求应有7段，以::分隔，实际为" + p.length + "段;");
			return re;
		}
		long productid;
		int pageno, perpage;
		try {
			productid = Long.parseLong(p[1]);
			pageno = Integer.parseInt(p[5]);
			perpage = Integer.parseInt(p[6]);
		} catch (NumberFormatException e) {
			re.add("error productid、pageno、perpage须为数字;");
			return re;
		}
		if (pageno < 1 || perpage < 1) {
			re.add("error pageno、perpage须大于0;");
			return re;
		}
		String[] fields = p[3].split(",");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> doc : docs) {
			if (productid != 0 && !String.valueOf(productid).equals(doc.get("productid"))) {
				continue;
			}
			StringBuilder text = new StringBuilder();
			for (String f : fields) {
				text.append(doc.getOrDefault(f, "")).append('\t');
			}
			boolean all = true;
			for (String k : p[2].split(" ")) {
				all &= text.indexOf(k) >= 0;
			}
			if (all) {
				hits.add(doc);
			}
		}
		//orderby为列名时按该列排序，否则保持文件顺序
		final String orderby = p[4];
		if (columns.contains(orderby)) {
			hits.sort((a, b) -> String.valueOf(a.get(orderby)).compareTo(String.valueOf(b.get(orderby))));
		}
		re.add("total=" + hits.size() + ";");
		for (int i = (pageno - 1) * perpage; i < hits.size() && i < pageno * perpage; i++) {
			StringBuilder hit = new StringBuilder("id=" + hits.get(i).get("id"));
			for (String f : fields) {
				hit.append(",").append(f).append("=").append(hits.get(i).get(f));
			}
			re.add(hit.append(";").toString());
		}
		return re;
	}
}

/*
 * Static helpers that pull text out of fetched pages and build strings from regex matches.
 * getStringFromRegex and getStringsFromRegex fill a template with capture groups, and
 * getStringsFromRegexUrl makes the latter's relative links absolute against a referring URL.
 * parseContPart splits content by markers joined with STR_LINK, getByXmlTag takes the text inside
 * the first pair of a plain tag, and disposeURL fetches a URL's body over HTTP GET. No method
 * keeps state between calls.
 */
package com.jalvetra.dsearch.search.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

public class RegexUtilsForClient {
	private static final Category _logClass = Category.getInstance(RegexUtilsForClient.class);

	public final static String STR_LINK = "--!!--";
	
	/**
	 * Returns group 1 of the first match, so the regex needs at least one capturing group; empty
	 * input or no match gives null.
	 */
	public static String getSingleRegex(String from, String regex) {
		if (StringUtils.isEmpty(from) || StringUtils.isEmpty(regex)) {
			return null;
		}
		regex = regex.trim();
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(from);
		if (m.find()) {
			return m.group(1);
		} else {
			return null;
		}
	}

	/**
	 * 从符合正则表达式的字符串中获得符合的匹配特征字符串
	 */
	public static String getStringFromRegex(String from, String regex, String to) {
		if (StringUtils.isEmpty(from) || StringUtils.isEmpty(regex)) {
			return null;
		}
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(from);

		// Without a template only group 1 of the first match comes back, with the regex trimmed
		// first.
		if (StringUtils.isEmpty(to)) {
			return getSingleRegex(from, regex);
		} else {
			if (m.find()) {
				// In the template, "regexN" becomes group N. "jiangexN" and "jiagexN" become group
				// N minus and plus one, each on its own. For example, group 1 "5" gives 4 and 6.
				for (int i = 1; i <= m.groupCount(); i++) {
					to = to.replaceAll("regex" + i, Matcher.quoteReplacement(m.group(i)));
					if (to.indexOf("jiangex" + i) >= 0 || to.indexOf("jiagex" + i) >= 0) {
						to = to.replaceAll("jiangex" + i, (Integer.parseInt(m.group(i)) - 1) + "");
						to = to.replaceAll("jiagex" + i, (Integer.parseInt(m.group(i)) + 1) + "");
					}
				}
				return to;
			} else {
				return null;
			}
		}
	}

	public static String[] getStringsFromRegexUrl(String from, String regex, String to, String refer) {
		String[] re = getStringsFromRegex(from, regex, to);
		// Only the first result decides: if it lacks "http", every result gets a prefix from
		// refer, and a first result with a slash past index 0 leaves all unchanged.
		if (re != null && re.length > 0 && re[0].indexOf("http") < 0) {
			if (re[0].indexOf("/") < 0) {
				int tmp = refer.lastIndexOf("/");
				String t = tmp < 8 ? refer : refer.substring(0, tmp);
				for (int i = 0; i < re.length; i++) {
					re[i] = t + "/" + re[i];
				}
			} else if (re[0].indexOf("/") == 0) {
				int tmp = refer.indexOf("/", 8);
				String t = tmp < 0 ? refer : refer.substring(0, tmp);
				for (int i = 0; i < re.length; i++) {
					re[i] = t + re[i];
				}
			}
		}
		return re;
	}
	
	/**
	 * 从符合正则表达式的字符串中获得符合的匹配特征字符串组
	 */
	public static String[] getStringsFromRegex(String from, String regex, String to) {
		// With no text or regex, a non-empty template is returned as the only result.
		if (StringUtils.isEmpty(from) || StringUtils.isEmpty(regex)) {
			if(StringUtils.isNotEmpty(to)) {
				return new String[]{to};
			}
			return null;
		}
		regex = regex.trim();
		if (to == null) {
			to = "";
		}
		to = to.trim();
		// Line breaks are removed so a pattern can match across what were separate lines.
		from = from.replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");

		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(from);
		LinkedList<String> ll = new LinkedList<String>();
		int i = 1;
		while (m.find()) {
			String tmp = to;
			if (to == null) {
				tmp = "";
			}
			i = 1;
			// Without a template, the groups of each match are concatenated. With one,
			// substitution works as in getStringFromRegex. Groups under a plus or minus one
			// marker must parse as int. No match gives an empty array.
			while (i <= m.groupCount()) {
				if (StringUtils.isEmpty(to)) {
					tmp += m.group(i++);
				} else {
					tmp = tmp.replaceAll("regex" + i, Matcher.quoteReplacement(m.group(i)));
					if (tmp.indexOf("jiangex" + i) >= 0 || tmp.indexOf("jiagex" + i) >= 0) {
						tmp = tmp.replaceAll("jiangex" + i, (Integer.parseInt(m.group(i)) - 1) + "");
						tmp = tmp.replaceAll("jiagex" + i, (Integer.parseInt(m.group(i)) + 1) + "");
					}
					i++;
				}
			}
			ll.addLast(tmp);
		}
		String[] ss = new String[ll.size()];
		Iterator it = ll.iterator();
		i = 0;
		while (it.hasNext()) {
			ss[i++] = (String) it.next();
		}
		return ss;
	}

	/**
	 * 解析碎片化抓取内容
	 */
	public static String[] parseContPart(String from, String sp) {
		if (StringUtils.isEmpty(from) || StringUtils.isEmpty(sp)) {
			return null;
		}
		// sp needs a non-empty start marker before STR_LINK; split drops an empty end marker,
		// which the length check then rejects.
		if (sp.indexOf(STR_LINK) <= 0) {
			return null;
		}

		String[] s = sp.split(STR_LINK);
		if (s == null || s.length < 2) {
			return null;
		}

		int fromIdx = 0;
		int toIdx = 0;
		LinkedList ll = new LinkedList();
		// Each piece runs from a start marker up to, not including, the next end marker, and the
		// search resumes one character past where that end marker begins.
		while (true) {
			fromIdx = from.indexOf(s[0], fromIdx);
			if (fromIdx < 0)
				break;
			int endIdx = from.indexOf(s[1], fromIdx);
			if (endIdx < 0)
				break;
			toIdx = endIdx;

			ll.add(from.substring(fromIdx, toIdx));
			fromIdx = toIdx + 1;
		}
		if (ll == null || ll.isEmpty())
			return null;
		// The last element joins the text before the first start marker to the text from the last
		// end marker on; e.g. "a<b>x</b>c" with "<b>--!!--</b>" gives "<b>x" and "a</b>c".
		String pre = from.substring(0, from.indexOf(s[0]));
		String bak = from.substring(toIdx);
		ll.add(pre + bak);

		Iterator it = ll.iterator();
		String[] ss = new String[ll.size()];
		int i = 0;
		while (it.hasNext()) {
			ss[i++] = (String) it.next();
		}
		return ss;

	}
	
	/**
	 * 通过xml标签从xml报文中解析出内容 
	 * 该方法不符合xml规范，仅适合于单一标签且无嵌套标签的xml文档
	 * 
	 * <aaa>1ssssssssss2</aaa>
	 */
	public static String getByXmlTag(String text,String tag){
		if(StringUtils.isEmpty(text) || StringUtils.isEmpty(tag)){
			return null;
		}
		
		int start = text.indexOf("<"+tag+">");
		if(start<0){
			return null;
		}
		// The 2 counts the angle brackets of "<tag>", so the content starts right after it.
		int end = text.indexOf("</"+tag+">",start+2+tag.length());
		if(end<0){
			return null;
		}
		
		return text.substring(start+tag.length()+2, end);
		
	}
	
	
	
	public static void main(String[] args) {
		String xml = "<aaa>1ssssssssss2</aaa>";
		String result = RegexUtilsForClient.getByXmlTag(xml, "aaa");
		System.out.println(result);
	}
	
	
	public static String disposeURL(String strURL){
		// Spaces are encoded as %20 before the request; other characters pass unchanged.
		if(strURL!=null)
			strURL = strURL.replaceAll(" ", "%20");
		URL url = null;
		HttpURLConnection urlconn = null;
		StringBuffer sb = new StringBuffer();
		try{
			url = new URL(strURL);
			urlconn = (HttpURLConnection)url.openConnection();
			//设置请求方法
			urlconn.setRequestMethod("GET");
			urlconn.setDoOutput(true);
			urlconn.setConnectTimeout(5000);
			
			BufferedReader in = new BufferedReader(
					new InputStreamReader(urlconn.getInputStream()));
			String line;
			// Lines longer than two characters keep a CRLF ending; shorter ones are appended with
			// no separator.
			while((line = in.readLine())!= null){
				if(line != null && line.length()>2)
					sb.append(line+"\r\n");
				else
					sb.append(line);
			}
			in.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
}

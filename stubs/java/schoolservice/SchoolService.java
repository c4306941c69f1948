/*
 * Stand-in for the school's web service (R.string.webservice and R.string.adservice), which can't
 * be had here: a small SOAP 1.1 server on 127.0.0.1. It keeps its data in memory, loaded from a
 * seed file (stubs/school-seed.xml), and computes every answer from that data and from what the
 * earlier calls changed. It routes on the method element of the request body, and also serves
 * the ads' images under /adimg/<ID>.png.
 *
 * Start: java -cp target/classes schoolservice.SchoolService [port] [seed file]
 */
package schoolservice;

import com.gotye.api.GotyeAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Serves SOAP 1.1 calls over HTTP on the loopback address. The constructor first loads each child
 * element of the seed's root as a row of its attributes, in a table named after the element, and
 * then starts the server. handle treats each path outside /adimg/ as a SOAP call. It turns the
 * body's method element into parameters: a parameter with child elements becomes the list of their
 * texts. It checks any SOAPAction header against the method, then wraps answer's string in a
 * method Response and Result envelope; any exception becomes a SOAP fault with status 500. answer
 * is synchronized, so calls change the shared tables, reset counts, codes, ratings and SetCowaRe
 * answers one at a time, and its list results come from rows as NewDataSet and DataList XML.
 * /adimg/ paths return a 320 by 160 PNG filled with the ad row's color.
 */
public class SchoolService implements HttpHandler {
	public static final int PORT = 8090;
	public static final String SEED = "stubs/school-seed.xml";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer server;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, Integer> resets = new HashMap<String, Integer>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> ratings = new HashSet<String>();
	private final Map<String, String> cowaAnswers = new HashMap<String, String>();
	private final Random random = new Random();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port, new File(args.length > 1 ? args[1] : SEED));
		System.out.println("school web service on http://127.0.0.1:" + port + "/Service.asmx");
	}

	public static SchoolService start(int port, File seed) throws Exception {
		return new SchoolService(port, seed);
	}

	private SchoolService(int port, File seed) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed);
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					row.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				}
				table(n.getNodeName()).add(row);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	private Map<String, String> find(String table, String key, String value) {
		List<Map<String, String>> rows = select(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The rows of the table whose key holds the value. */
	private List<Map<String, String>> select(String table, String key, String value) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (row.get(key).equals(value)) {
				list.add(row);
			}
		}
		return list;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/adimg/")) {
				Map<String, String> ad = find("ad", "ID", path.substring(7).replace(".png", ""));
				if (ad == null) {
					reply(ex, 404, "text/plain", "no such ad".getBytes("utf-8"));
					return;
				}
				BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = img.getGraphics();
				g.setColor(Color.decode(ad.get("color")));
				g.fillRect(0, 0, 320, 160);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				reply(ex, 200, "image/png", png.toByteArray());
				return;
			}
			Document doc = parse(ex);
			Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
			Element method = firstElement(body);
			Map<String, Object> params = new HashMap<String, Object>();
			for (Element p = firstElement(method); p != null; p = nextElement(p)) {
				if (firstElement(p) != null) {
					List<String> items = new ArrayList<String>();
					for (Element i = firstElement(p); i != null; i = nextElement(i)) {
						items.add(i.getTextContent());
					}
					params.put(p.getLocalName(), items);
				} else {
					params.put(p.getLocalName(), p.getTextContent());
				}
			}
			String name = method.getLocalName();
			// As an ASP.NET service, the SOAPAction header names the operation; it must be the body's.
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			if (action != null && !action.replace("\"", "").equals("http://tempuri.org/" + name)) {
				throw new IllegalArgumentException("SOAPAction " + action + " is not " + name);
			}
			String result = answer(name, params);
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><"
					+ name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(result) + "</" + name
					+ "Result></" + name + "Response></soap:Body></soap:Envelope>";
			reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes("utf-8"));
		} catch (Exception e) {
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
					+ "\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
			reply(ex, 500, "text/xml; charset=utf-8", xml.getBytes("utf-8"));
		}
	}

	private static Document parse(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(ex.getRequestBody());
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element nextElement(Node e) {
		Node n = e.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** One answer a method; lists come back as the XML text of DataList rows. */
	synchronized String answer(String method, Map<String, Object> in) {
		String today = LocalDate.now().toString();
		String mobile = (String) (in.containsKey("mobile") ? in.get("mobile") : in.get("account"));
		Map<String, String> parent = mobile == null ? null : find("parent", "mobile", mobile);
		List<Map<String, String>> children = select("child", "mobile", mobile);
		String password = (String) in.get("password");
		if (method.equals("ParentsLogin")) {
			if (mobile == null || password == null) {
				return "-1";
			}
			if (parent == null || parent.get("password").isEmpty() || !parent.get("password").equals(password)) {
				return "0";
			}
			parent.put("loggedIn", "1");
			return parent.get("account");
		} else if (method.equals("Registion")) {
			if (parent == null) {
				return "-99";
			}
			if (!parent.get("password").isEmpty()) {
				return "999";
			}
			parent.put("password", password);
			return "200";
		} else if (method.equals("FirstLogin")) {
			if (parent == null) {
				return "-1";
			}
			if (parent.get("loggedIn").equals("1")) {
				return "1";
			}
			parent.put("password", code());
			return parent.get("password");
		} else if (method.equals("ForgetPwd")) {
			if (parent == null || parent.get("password").isEmpty()) {
				return "-1";
			}
			Integer n = resets.get(mobile + today);
			if (n != null && n >= 3) {
				return "-2";
			}
			resets.put(mobile + today, n == null ? 1 : n + 1);
			codes.put(mobile, code());
			return codes.get(mobile);
		} else if (method.equals("ChangePassword")) {
			if (parent == null || parent.get("password").isEmpty() || password == null || password.isEmpty()) {
				return "0";
			}
			// a forgotten password's change carries the code sent to that mobile, good once
			if (in.containsKey("valicode") && !in.get("valicode").equals(codes.remove(mobile))) {
				return "0";
			}
			parent.put("password", password);
			return "200";
		} else if (method.equals("Advice")) {
			String content = (String) in.get("content");
			if (parent == null || content == null || content.trim().isEmpty()) {
				return "0";
			}
			Map<String, String> advice = new HashMap<String, String>();
			advice.put("mobile", mobile);
			advice.put("content", content);
			table("advice").add(advice);
			return "1";
		} else if (method.equals("getChildrenByMobile")) {
			return rows(children, "Name", "dbname", "CID", "SID", "ID");
		} else if (method.equals("GetArticleByParent")) {
			String type = (String) in.get("title");
			Set<String> ids = values(children, "ID");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : table("article")) {
				if (ids.contains(a.get("child")) && (type == null || type.isEmpty() || type.equals("-1") || type.equals(a.get("type")))) {
					list.add(a);
				}
			}
			return rows(list, "ID", "dbname", "Title", "SName", "CreateTime");
		} else if (method.equals("GetGameByParent")) {
			String title = in.get("title") == null ? "" : (String) in.get("title");
			Set<String> dbnames = values(children, "dbname");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> g : table("game")) {
				if (dbnames.contains(g.get("dbname")) && g.get("YouXiMinChen").contains(title)) {
					list.add(g);
				}
			}
			return rows(list, "ID", "dbname", "YouXiMinChen", "YouXiMuDi");
		} else if (method.equals("GetLeaveBills")) {
			return rows(select("leavebill", "mobile", mobile), "LeaveDate", "StuName", "ParentName");
		} else if (method.equals("RankRecipe")) {
			try {
				Double.parseDouble((String) in.get("ranking"));
			} catch (RuntimeException e) {
				return "0";
			}
			if (parent == null || in.get("dbname") == null) {
				return "0";
			}
			return ratings.add("recipe|" + in.get("dbname") + "|" + mobile + "|" + today) ? "1" : "2";
		} else if (method.equals("SetRanking")) {
			if (find("teacher", "account", (String) in.get("tid")) == null) {
				return "notteacher";
			}
			return ratings.add("teacher|" + in.get("tid") + "|" + mobile + "|" + today) ? "success" : "already";
		} else if (method.equals("SetCowaRe")) {
			String key = in.get("sysid") + "|" + in.get("ceid");
			if (cowaAnswers.containsKey(key)) {
				return "a|" + cowaAnswers.get(key);
			}
			cowaAnswers.put(key, "1".equals(in.get("re")) ? "已经接到" : "尚未接到");
			return "1";
		} else if (method.equals("GetParentsByMobile")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String sid : values(children, "SID")) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("sid", sid);
				list.add(row);
			}
			return rows(list, "sid");
		} else if (method.equals("GetAppAD")) {
			@SuppressWarnings("unchecked")
			List<String> schools = in.get("schoolids") instanceof List ? (List<String>) in.get("schoolids") : new ArrayList<String>();
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> ad : table("ad")) {
				if (schools.contains(ad.get("sid"))) {
					Map<String, String> row = new HashMap<String, String>(ad);
					row.put("ADImg", "http://127.0.0.1:" + server.getAddress().getPort() + "/adimg/" + ad.get("ID") + ".png");
					list.add(row);
				}
			}
			return rows(list, "ID", "Title", "ADImg", "WebUrl");
		} else if (method.equals("SyncRelationParents")) {
			// Relates the parent with the teachers of the children's classes in the chat stand-in.
			Set<String> classes = values(children, "CID");
			int n = 0;
			for (Map<String, String> t : table("teacher")) {
				if (classes.contains(t.get("CID")) && GotyeAPI.addFriend(parent.get("account"), t.get("account"), t.get("name"))) {
					n++;
				}
			}
			return String.valueOf(n);
		} else if (method.equals("SyncGroups")) {
			return String.valueOf(values(children, "CID").size());
		}
		throw new IllegalArgumentException("no method " + method);
	}

	private String code() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	private static Set<String> values(List<Map<String, String>> rows, String key) {
		Set<String> set = new HashSet<String>();
		for (Map<String, String> r : rows) {
			set.add(r.get(key));
		}
		return set;
	}

	private static String rows(List<Map<String, String>> rows, String... keys) {
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		for (Map<String, String> r : rows) {
			sb.append("<DataList>");
			for (String k : keys) {
				sb.append('<').append(k).append('>').append(escape(r.get(k))).append("</").append(k).append('>');
			}
			sb.append("</DataList>");
		}
		return sb.append("</NewDataSet>").toString();
	}
}

/*
 * Parses an XML string once, in the constructor, into a DOM document and then reads it as rows.
 * Each element with a given tag becomes a map from its child element names to their text, and a
 * record count is read from a fixed child of the first DataCount element. Any parse failure,
 * including a null string, is swallowed and leaves the document null. The read methods then return
 * null or 0.
 */
package lanlemex.lance.angela.parent.manager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * XML文档帮助类。
 * 
 */
public class XmlDocHelper {
	/**
	 * Stays null when the constructor's parse throws, and both read methods test for that.
	 */
	private Document doc;

	public XmlDocHelper(String xmlStr) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体；解析器不支持时忽略。
			try {
				// The surrounding catch lets the builder still be created when a parser rejects
				// these features.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// A null xmlStr throws here, and the outer catch then leaves doc null.
			InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes("utf-8"));
			doc = builder.parse(inputStream);
		} catch (Exception e) {

		}
	}

	public List<Map<String, String>> getDataList() {
		return getDataList("DataList");
	}

	public List<Map<String, String>> getDataList(String tableName) {
		if (doc != null) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			NodeList nlDL = doc.getElementsByTagName(tableName);
			for (int i = 0; i < nlDL.getLength(); i++) {
				Map<String, String> data = new HashMap<String, String>();
				// Child nodes include whitespace text and comments, so only element nodes are kept
				// below.
				NodeList nlDLI = nlDL.item(i).getChildNodes();
				for (int j = 0; j < nlDLI.getLength(); j++) {
					Node nI = nlDLI.item(j);
					// 判断是否为元素类型。
					if (nI.getNodeType() == Node.ELEMENT_NODE) {
						// Repeated child names overwrite each other, so the last one wins.
						data.put(nI.getNodeName(), nI.getTextContent());
					}
				}
				list.add(data);
			}
			return list;
		} else {
			return null;
		}
	}

	public int getRecordCount() {
		int recordCount = 0;
		if (doc != null) {
			// item(1) counts text nodes too. For <DataCount>\n <X>5</X></DataCount>, item(0) is
			// the newline text and item(1) is <X>, giving 5. With no DataCount element, item(0) is
			// null and the call throws.
			recordCount = Integer.parseInt(doc.getElementsByTagName("DataCount").item(0).getChildNodes().item(1).getTextContent());
		}
		return recordCount;
	}
}

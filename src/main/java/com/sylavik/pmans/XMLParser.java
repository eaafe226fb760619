package com.sylavik.pmans;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

	// Getting the XML from the URL, read as ISO-8859-1: the callers re-decode its bytes
	public String getXmlFromUrl(String url) {
		String xml = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			// ISO-8859-1 maps each byte to one char, so callers can get the exact bytes back with
			// getBytes("ISO-8859-1").
			xml = out.toString("ISO-8859-1");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the connection or the read fails.
		return xml;
	}

	// Getting the XML DOM element
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			Log.e("Error: ", e.getMessage());
			// Returns null when the text is not well-formed XML.
			return null;
		}
	}

	// Getting the text of the element's first child of that tag, CDATA included
	public String getValue(Element item, String str) {
		// This searches all descendants in document order, so a nested element with the same tag
		// can be the first match.
		NodeList n = item.getElementsByTagName(str);
		// getTextContent joins all descendant text. A missing tag gives "".
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}
}

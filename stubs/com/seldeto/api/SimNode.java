/*
 * Stand-in for the native SDK (com.seldeto.api): the labelled tree the in-memory device and registration server
 * keep their state in and read requests from. A node has a name, an optional typed text ("S32,0,255|1") and
 * children; list sections hold their items as children named L.
 */
package com.seldeto.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class SimNode {
	String m_strName;
	String m_strVal;
	boolean m_bList;
	final List<SimNode> m_list = new ArrayList<SimNode>();

	SimNode(String strName, String strVal) {
		m_strName = strName;
		m_strVal = strVal;
	}

	/** Parses XML; attributes become children (List="1" marks a list). Null when it is not XML. */
	static SimNode parse(InputStream in) {
		try {
			return of(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		} catch (Exception e) {
			return null;
		}
	}

	static SimNode parse(byte[] by, int s32Len) {
		return by == null ? null : parse(new ByteArrayInputStream(by, 0, Math.min(s32Len, by.length)));
	}

	private static SimNode of(Element e) {
		SimNode node = new SimNode(e.getTagName(), null);
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.item(i).getNodeName().equals("List"))
				node.m_bList = true;
			else
				node.m_list.add(new SimNode(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue()));
		}
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element)
				node.m_list.add(of((Element) c));
			else if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().length() > 0)
				node.m_strVal = node.m_strVal == null ? c.getNodeValue() : node.m_strVal + c.getNodeValue();
		}
		node.m_bList |= node.get("L") != null;
		return node;
	}

	SimNode first() {
		return m_list.isEmpty() ? null : m_list.get(0);
	}

	SimNode get(String strName) {
		for (SimNode c : m_list)
			if (c.m_strName.equals(strName))
				return c;
		return null;
	}

	String val(String strName) {
		SimNode c = get(strName);
		return c == null ? null : c.m_strVal;
	}

	/** The value after '|' ("S32,0,9|5" gives "5"), or null when there is no '|'. */
	static String after(String strVal) {
		int i = strVal == null ? -1 : strVal.indexOf('|');
		return i < 0 ? null : strVal.substring(i + 1);
	}

	String pay(String strName) {
		return after(val(strName));
	}

	int num(String strName, int s32Def) {
		try {
			return Integer.parseInt(pay(strName).trim());
		} catch (Exception e) {
			return s32Def;
		}
	}

	SimNode put(String strName, String strVal) {
		SimNode c = get(strName);
		if (c == null)
			m_list.add(c = new SimNode(strName, strVal));
		else
			c.m_strVal = strVal;
		return c;
	}

	List<SimNode> items() {
		List<SimNode> list = new ArrayList<SimNode>();
		for (SimNode c : m_list)
			if (c.m_strName.equals("L"))
				list.add(c);
		return list;
	}

	/** The item whose field strKey has the same payload as strVal. */
	SimNode item(String strKey, String strVal) {
		for (SimNode c : items())
			if (strVal != null && strVal.equals(c.pay(strKey)))
				return c;
		return null;
	}

	SimNode copy() {
		SimNode node = new SimNode(m_strName, m_strVal);
		node.m_bList = m_bList;
		for (SimNode c : m_list)
			node.m_list.add(c.copy());
		return node;
	}

	/** Compact XML (no whitespace between elements), as the app's parsers need. */
	void xml(StringBuilder sb) {
		sb.append('<').append(m_strName).append('>');
		if (m_strVal != null)
			sb.append(m_strVal.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		for (SimNode c : m_list)
			c.xml(sb);
		sb.append("</").append(m_strName).append('>');
	}

	/** This node as a whole message: Root, then strSec, then this node. */
	String doc(String strSec) {
		StringBuilder sb = new StringBuilder("<Root><").append(strSec).append('>');
		xml(sb);
		return sb.append("</").append(strSec).append("></Root>").toString();
	}
}

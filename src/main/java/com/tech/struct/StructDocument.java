package com.tech.struct;

import org.w3c.dom.Document;

/**
 * Parsed device/server reply handed from NetManageAll to screens: the XML DOM, its label path and the deepest label.
 */
public class StructDocument {
	private Document m_document;
	private String[] m_arrayLabels;
	private String m_strLabel;

	public Document getDocument() {
		return m_document;
	}

	public void setDocument(Document document) {
		m_document = document;
	}

	public String[] getArrayLabels() {
		return m_arrayLabels;
	}

	public void setArrayLabes(String[] arrayLabels) {
		m_arrayLabels = arrayLabels;
	}

	public String getLabel() {
		return m_strLabel;
	}

	public void setLabel(String label) {
		m_strLabel = label;
	}
}

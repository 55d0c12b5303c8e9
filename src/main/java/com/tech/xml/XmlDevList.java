/*
 * Stores a device list in DevList.xml in the app data directory as a DOM document. Under
 * /Root/Push/GetDevList it keeps two count nodes, TotalN and ListN, and entries List0, List1 and
 * so on, each with Did, Psw, EventNum, Owner and Name children. Each method that changes the file
 * reads and parses the whole file, edits the Document through XmlDevice path helpers, and writes
 * the whole file back from docToBytes. Entries stay packed from List0 upward: an add goes at the
 * old ListN index, and a removal shifts later entries down one slot. parseDevList turns a Document
 * back into StructP2pDevInfo objects.
 */
package com.tech.xml;

import com.belmemex.MaApplication;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * All members are static and the class keeps no state besides its two constants, so each call
 * works only from the file on disk or the Document passed in.
 */
public class XmlDevList {
	
	private static final String TAG = "SmartMonitor_XmlServer";
	/**
	 * Resolved against MaApplication.getApkDataFilePath() by every method that opens the file, so
	 * all of them read and write the same file.
	 */
	private static final String IPC_FILE_XML_NAME = "DevList.xml";
	
	/**
	 * Serializes the root element to a string without an XML declaration and sends it to
	 * LogUtil.d. Every exception is printed and swallowed, so the caller never sees a failure.
	 */
	public static void showDoc(Document doc) {
		try {

			Source source = new DOMSource(doc.getDocumentElement());
			Properties properties = new Properties();
			properties.setProperty("omit-xml-declaration", "yes");

			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperties(properties);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(out);

			transformer.transform(source, result);
			LogUtil.d("showDoc: " + out.toString());

		} catch (DOMException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one device entry to the file by running parse, then addIpcToDoc, then rewrite.
	 * Returns true only when every step completes; any exception, including a parse failure, gives
	 * false.
	 */
	public static boolean addToFile(final StructP2pDevInfo ipc) {
		String strPath = new String(IPC_FILE_XML_NAME);
		File xmlFile = new File(MaApplication.getApkDataFilePath(), strPath);
		// A missing file is first written with a skeleton holding only the Err node, so the parse
		// below has a document to read. If that write fails silently, the FileInputStream below
		// throws and the method returns false.
		if (xmlFile.exists() == false) {
			XmlDevList.createDevListFile(xmlFile);
		}
		try {
			FileInputStream fis = new FileInputStream(xmlFile);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fis);
			XmlDevList.addIpcToDoc(doc, ipc);
			byte[] xmlbyte = XmlDevice.docToBytes(doc);
			// FileOutputStream truncates the old file, so the serialized document replaces the
			// whole previous content.
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xmlbyte);
			fos.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}	
	
	/**
	 * Synchronized on the XmlDevList class, so concurrent calls to this method run one at a time.
	 * Returns the same Document it was given, edited in place.
	 */
	synchronized public static Document addIpcToDoc(Document doc, final StructP2pDevInfo ipc) {
		if (doc == null) {
			return doc;
		}
		int count = 0;
		// With no ListN node the list counts as empty, so the new entry becomes List0.
		final Node nodeOption = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
		if (nodeOption != null) {
			count = XmlDevice.getResultValue(nodeOption);
		}
		
		// Example: if ListN holds 2, count becomes 3, both TotalN and ListN are set to 3, and the
		// new entry is written under List2, that is, count - 1.
		count++;
		XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32,0,65535" + "|" + count);
		XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32,0,65535" + "|" + count);

		// The number after STR is the byte length of the default-charset encoding. For the Did
		// "AB12" the value is "STR,4|AB12". A null Did is written as length 0 with nothing after
		// the bar.
		if (ipc.getDid() != null) {
			XmlDevice.setXmlNodeValue(
					doc,
					"/Root/Push/GetDevList/List" + (count - 1) + "/Did",
					"STR" + "," + ipc.getDid().getBytes().length + "|" + ipc.getDid());
		} else {
			XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (count - 1) + "/Did",
					"STR" + "," + 0 + "|");
		}	

		if (ipc.getPsw() != null) {
			XmlDevice.setXmlNodeValue(
					doc,
					"/Root/Push/GetDevList/List" + (count - 1) + "/Psw",
					"STR" + "," + ipc.getPsw().getBytes().length + "|" + ipc.getPsw());
		} else {
			XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (count - 1) + "/Psw",
					"STR" + "," + 0 + "|");
		}	

		// A new entry starts with an EventNum of 0.
		XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (count - 1) + "/EventNum",
				"S32,0,1000" + "|" + 0);
		
		// Owner and Name use the constant 16 as their length field, whatever the string's actual
		// length. A null tel or name is stored as an empty string.
		XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (count - 1) + "/Owner",
				"STR" + "," + 16 + "|" + (ipc.getTel() != null ? ipc.getTel():""));
		
		XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (count - 1) + "/Name",
				"STR" + "," + 16 + "|" + (ipc.getName() != null ? ipc.getName():""));

		return doc;
	}
	
	/**
	 * Removes the first entry whose stored Did text contains the given did. Returns false for a
	 * null did, a failed read or parse, or no match, and leaves the file untouched in those cases.
	 */
	public static boolean removeIpcToFile(final String did) {
		
		if (did == null) {
			return false;
		}		

		String strPath = new String(IPC_FILE_XML_NAME);
		File xmlFile = new File(MaApplication.getApkDataFilePath(), strPath);
		try {
			FileInputStream fis = new FileInputStream(xmlFile);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fis);
			boolean removeFlg = false;
			Node nodeCount = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
			if (nodeCount != null) {
				String strCount = XmlDevice.getResult(nodeCount);
				if (strCount != null) {
					// A ListN result that is not a number throws NumberFormatException, which the
					// generic catch turns into false.
					int count = Integer.parseInt(strCount);
					if (count > 0) {
						LogUtil.d("count:" + count);
						count = count - 1;
						// The counts are decremented before the loop looks for a match. If no Did
						// matches, the file is left as it was and false is returned.
						XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32,0,2" + "|" + count);
						XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32,0,2" + "|" + count);
						
						// Remove the matching entry and shift the following entries down by one
						for (int i = 0; i < count + 1; i++) {
							Node node = null;
							String id = null;
							node = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/Did");
							// The raw text node is tested with contains, so the match is on a
							// substring of the full stored value, descriptor included. An entry
							// with no Did node throws here, and the generic catch returns false
							// without writing.
							id = node.getFirstChild().getNodeValue();
							if (id != null && id.contains(did)) {
								removeFlg = true;
								XmlDevice.removeXmlNode(doc, "/Root/Push/GetDevList/List" + i);
							} else {
								// After a match, each later entry's Did, Psw, EventNum and Owner
								// values are written to the path one index lower, and its own node
								// is removed. Example: with ListN 3 and a match at List1, List1 is
								// removed at i=1, then at i=2 the List2 values go to the List1
								// paths and List2 is removed.
								if (removeFlg == true) {
									
									Node nodeDid = node;
									Node nodePsw = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/Psw");
									Node nodeEventNum = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/EventNum");
									Node nodeOwner = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/Owner");
									
									XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Did", nodeDid.getFirstChild().getNodeValue());
									XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Psw", nodePsw.getFirstChild().getNodeValue());
									XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/EventNum", nodeEventNum.getFirstChild().getNodeValue());
									XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Owner", nodeOwner.getFirstChild().getNodeValue());
									XmlDevice.removeXmlNode(doc, "/Root/Push/GetDevList/List" + i);
								}
							}
						}
						if (!removeFlg) {
							return false;
						}
					}
				}
			}

			// This point is reached only after a successful removal, or when ListN is missing,
			// unreadable or zero. In those last cases the parsed document is written back as read.
			byte[] xmlbyte = XmlDevice.docToBytes(doc);
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xmlbyte);
			fos.close();
		} catch (FileNotFoundException e) {
			LogUtil.d(" FileNotFoundException");
					return false;
		} catch (IOException e) {
			LogUtil.d(" IOException");
					return false;
		} catch (SAXException e) {
			LogUtil.d(" SAXException");
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			LogUtil.d(" Exception");
			return false;
		}
		return true;
	}
	
	/**
	 * Rewrites the Psw of the entry at index, but only when that entry's Did, passed through
	 * getStrResult, equals ipc.getDid(). The new value is stored with a PWD descriptor and the
	 * password's byte length.
	 */
	public static boolean modifyPwdToFile(final StructP2pDevInfo ipc, int index) {
		String strPath = new String(IPC_FILE_XML_NAME);
		File xmlFile = new File(MaApplication.getApkDataFilePath(), strPath);
		try {
			FileInputStream fis = new FileInputStream(xmlFile);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fis);
			Node nodeCount = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
			if (nodeCount != null) {
				String strCount = XmlDevice.getResult(nodeCount);
				if (strCount != null) {
					int count = Integer.parseInt(strCount);
					if (count > 0) {
						LogUtil.d("count:" + count);
						for (int i = 0; i < count; i++) {
							Node node = null;
							String id = null;
							// Only the slot equal to index is examined. An index outside [0,
							// ListN) matches nothing and changes nothing.
							if (i == index) {
								node = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/Did");
								id = node.getFirstChild().getNodeValue();
								String did = XmlDevice.getStrResult(id);
								String pwd = ipc.getPsw();
								if ((did != null) && (ipc.getDid() != null) && ipc.getDid().equals(did)) {
									if (pwd != null) {
										XmlDevice
												.setXmlNodeValue(
														doc,
														"/Root/Push/GetDevList/List" + i + "/Psw",
														"PWD" + "," + pwd.getBytes().length + "|" + pwd);
									} else {
										XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + i
												+ "/Psw", "PWD" + "," + 0 + "|");
									}	
								}
							}
						}
					}
				}
			}

			// The file is rewritten and true is returned even when no entry was changed, so true
			// means only that the read and write succeeded.
			byte[] xmlbyte = XmlDevice.docToBytes(doc);
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xmlbyte);
			fos.close();
		} catch (FileNotFoundException e) {
			LogUtil.d(" FileNotFoundException");
					return false;
		} catch (IOException e) {
			LogUtil.d(" IOException");
					return false;
		} catch (SAXException e) {
			LogUtil.d(" SAXException");
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			LogUtil.d(" Exception");
			return false;
		}
		return true;
	}
	
	/**
	 * Writes the given document over the whole file. The skeleton created for a missing file is
	 * overwritten straight away; it only makes sure the file exists before the write.
	 */
	public static boolean saveIpcListToFile(Document document) {
		String strPath = new String(IPC_FILE_XML_NAME);
		File xmlFile = new File(MaApplication.getApkDataFilePath(), strPath);
		if (xmlFile.exists() == false) {
			XmlDevList.createDevListFile(xmlFile);
		}
		try {
			byte[] xmlbyte = XmlDevice.docToBytes(document);
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xmlbyte);
			fos.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Does nothing when the file is absent. The boolean from delete is not checked, so a failed
	 * delete is silent.
	 */
	public static void deleteDevListFile() {
		String strPath = new String(IPC_FILE_XML_NAME);
		File xmlFile = new File(MaApplication.getApkDataFilePath(), strPath);
		if (xmlFile.exists()) {
			xmlFile.delete();
		}
	}

	/**
	 * Builds a document from XmlDevice.getDocument with only the Err node set and writes it to
	 * xmlFile. Write failures return quietly with no signal to the caller.
	 */
	public static void createDevListFile(File xmlFile) {
		Document doc = XmlDevice.getDocument();
		XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/Err", "ERR" + "|" + "00");

		byte[] xmlbyte = XmlDevice.docToBytes(doc);
		try {
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xmlbyte);
			fos.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Builds one StructP2pDevInfo for each slot from List0 up to ListN - 1. Returns an empty list
	 * when ListN is missing or its result is null.
	 */
	public static List<StructP2pDevInfo> parseDevList(Document document) {
		List<StructP2pDevInfo> result = new ArrayList<StructP2pDevInfo>();
		Node node = XmlDevice.getNode(document, "/Root/Push/GetDevList/ListN");
		if (node != null) {
			String strLen = XmlDevice.getResult(node);
			if (strLen != null) {
				// A non-numeric ListN throws NumberFormatException here, and this method does not
				// catch it, so it reaches the caller.
				int len = Integer.parseInt(strLen);
				for (int i = 0; i < len; i++) {
					Node didNode = XmlDevice.getNode(document, "/Root/Push/GetDevList/List" + i + "/Did");
					Node pswNode = XmlDevice.getNode(document, "/Root/Push/GetDevList/List" + i + "/Psw");
					Node eventNumNode = XmlDevice.getNode(document, "/Root/Push/GetDevList/List" + i + "/EventNum");
					Node ownerNode = XmlDevice.getNode(document, "/Root/Push/GetDevList/List" + i + "/Owner");
					Node nameNode = XmlDevice.getNode(document, "/Root/Push/GetDevList/List" + i + "/Name");
					String strDid = XmlDevice.getResult(didNode);
					String strPsw = XmlDevice.getResult(pswNode);
					String eventNum = XmlDevice.getResult(eventNumNode);
					String owner = XmlDevice.getResult(ownerNode);
					XmlDevice.getResult(nameNode);
					
					// Slots whose Did result is null are skipped, so the returned list can be
					// shorter than ListN.
					if (strDid != null) {
						StructP2pDevInfo devInfo = new StructP2pDevInfo();
						devInfo.setDid(strDid);
						devInfo.setPsw(strPsw);
						// EventNum becomes the notice count, and a non-numeric value throws to the
						// caller. Every device parsed here gets share set to false, run flag set
						// to 1, and the Owner value as its tel.
						devInfo.setNoticeCnt(Integer.parseInt(eventNum));
						devInfo.setShare(false);
						devInfo.setRunFlag(1);
						devInfo.setTel(owner);
						result.add(devInfo);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Removes the entry at removeIndex and packs the later entries down, in the same way as
	 * removeIpcToFile but selecting by position. Returns false for an index outside [0, ListN) or
	 * on any read, parse or write failure.
	 */
	public static boolean removeNodeToFile(int removeIndex) {

		String strPath = new String(IPC_FILE_XML_NAME);
		File xmlFile = new File(MaApplication.getApkDataFilePath(), strPath);
		try {
			FileInputStream fis = new FileInputStream(xmlFile);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fis);
			boolean removeFlg = false;
			Node nodeCount = XmlDevice.getNode(doc, "/Root/Push/GetDevList/ListN");
			if (nodeCount != null) {
				String strCount = XmlDevice.getResult(nodeCount);
				if (strCount != null) {
					int count = Integer.parseInt(strCount);
					if (count > 0) {
						LogUtil.d("count:" + count);
						count = count - 1;
						// The counts are decremented before removeIndex is checked. An index
						// outside [0, ListN) leaves the file as it was and returns false.
						XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/TotalN", "S32,0,2" + "|" + count);
						XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/ListN", "S32,0,2" + "|" + count);
						
						// Remove the entry at removeIndex and shift the following entries down by one
						for (int i = 0; i < count + 1; i++) {
							// Example: with ListN 3 and removeIndex 0, List0 is removed at i=0.
							// Then List1 moves to the List0 paths and List2 moves to the List1
							// paths, leaving ListN at 2.
							if (i == removeIndex) {
								removeFlg = true;
								XmlDevice.removeXmlNode(doc, "/Root/Push/GetDevList/List" + removeIndex);
							} else {
								if (removeFlg == true) {
									
									Node nodeDid = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/Did");
									Node nodePsw = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/Psw");
									Node nodeEventNum = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/EventNum");
									Node nodeOwner = XmlDevice.getNode(doc, "/Root/Push/GetDevList/List" + i + "/Owner");
									
									XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Did", nodeDid.getFirstChild().getNodeValue());
									XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Psw", nodePsw.getFirstChild().getNodeValue());
									XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/EventNum", nodeEventNum.getFirstChild().getNodeValue());
									XmlDevice.setXmlNodeValue(doc, "/Root/Push/GetDevList/List" + (i - 1) + "/Owner", nodeOwner.getFirstChild().getNodeValue());
									XmlDevice.removeXmlNode(doc, "/Root/Push/GetDevList/List" + i);
								}
							}
						}
						if (!removeFlg) {
							return false;
						}
					}
				}
			}

			byte[] xmlbyte = XmlDevice.docToBytes(doc);
			FileOutputStream fos = new FileOutputStream(xmlFile);
			fos.write(xmlbyte);
			fos.close();
		} catch (FileNotFoundException e) {
			LogUtil.d(" FileNotFoundException");
					return false;
		} catch (IOException e) {
			LogUtil.d(" IOException");
					return false;
		} catch (SAXException e) {
			LogUtil.d(" SAXException");
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			LogUtil.d(" Exception");
			return false;
		}
		return true;
	}
	
	/**
	 * Parses the file and returns the Document, or null when the file is missing or cannot be read
	 * or parsed.
	 */
	public static Document readDevListXmlFile() {
		String strPath = new String(IPC_FILE_XML_NAME);
		File xmlFile = new File(MaApplication.getApkDataFilePath(), strPath);
		Document doc = null;
		try {
			FileInputStream fis = new FileInputStream(xmlFile);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(fis);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (SAXException e) {
			// doc is still null here, so a parse failure also returns null after the stack trace
			// is printed.
			e.printStackTrace();
		} catch (Exception e) {
			return null;
		}
		return doc;
	}
}

/*
 * Builds and reads the XML messages of a device protocol in which each leaf element holds a typed
 * text value shaped "TYPE,params|value", such as "S32,0,255|134" or "STR,5|hello". Requests are
 * assembled in order: getDocument creates an empty Document, setXmlNodeValue and setXmlNodeEmpty
 * add path-addressed leaves (usually ending with an empty Err), and getXml, docToBytes or the
 * prefixed variant serialise the tree. Replies are parsed with parseInStreamToDoc and then read
 * through XPath lookups (getNode, getNodeList) and value splitters such as getResult, getStrResult
 * and getResultValue. List replies share one layout: Total, Offset and a count Ln beside sibling
 * rows L0, L1 and so on, and boundCount clamps that count to the parent's child count. Every
 * member is static and the class keeps no mutable state.
 */
package com.tech.xml;

import android.util.Log;

import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.struct.StructList;
import com.tech.struct.StructListData;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructPlaybackFile;
import com.tech.struct.StructScene;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.util.UiUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDevice {
    /**日志标签*/
    private static final String TAG = "SmartMonitor_XmlDevice";

    /**
     * 列表项个数不超过所在节点的子节点数
     */
    private static int boundCount(int count, Node owner)
    {
        // Clamps a list count to the number of child nodes of the element that holds it, so a
        // declared count larger than the rows present cannot drive the L0..Ln-1 lookups; e.g. Ln
        // reading 100 under a parent with 6 children yields 6, while 0, a negative count or a null
        // owner yields 0.
        if(count <= 0 || owner == null)
        {
            return 0;
        }
        return Math.min(count, owner.getChildNodes().getLength());
    }

	/**
	 * 根据传进来的节点名称创建对象(包括字符内容)， 将其添加进parent节点对象
	 * */
	public static void AddElement(Document doc, Element parent, String tag, String value) {
		// The value goes into a single text child so that the getResult family, which reads
		// getFirstChild, finds it; the new element is appended after any existing children of
		// parent.
		Element el_news = doc.createElement(tag);

		el_news.appendChild(doc.createTextNode(value));

		parent.appendChild(el_news);
	}
	
	/**
	 * 获取<Document>对象
	 * @return Document
	 * */
	public static Document getDocument()
	{
		// Creates an empty Document with no root element; the first setXmlNodeValue or
		// setXmlNodeEmpty call on it supplies the root.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			db = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document doc = db.newDocument();
		return doc;
	}
	
	/**
	 * 将<Document>对象转换成String结构并返回
	 * @param DOMdoc 
	 * @return 转换成String结构并返回
	 * */
	public static String getXml(DOMSource DOMdoc){
		
		Transformer transformer = null;
		StringBuilder xmlStr = null;
        try {
            // Serialises the given subtree with an identity Transformer and omits the XML
            // declaration, so the string starts directly with the root tag; callers pass
            // doc.getDocumentElement() wrapped in a DOMSource.
            Properties properties = new Properties();
            //省略XML声明
            properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperties(properties);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            //输出流
            StreamResult result = new StreamResult(bos);
            transformer.transform(DOMdoc, result);
            // The bytes are decoded with the platform default charset, and the callers in this
            // class re-encode the string as UTF-8.
            xmlStr = new StringBuilder(bos.toString());
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
        return xmlStr.toString();
	}
	
	/**
	 * 将xml对象转换成带前缀(!lmX+长度)的字节数组
	 * @param doc  Document doc= XmlDevice.getDocument();
	 * @return  null于error
	 */
	public static byte[] documentToBytesWithPrefix(Document doc)
	{
		byte[]  srcArray=null;
		 StringBuilder xmlStr = null;
		 Transformer transformer = null;
	     try {
	    	// Serialises the root element the same way getXml does, then wraps the text in a frame
	    	// before encoding it.
	    	DOMSource DOMdoc =  new DOMSource(doc.getDocumentElement());
		    Properties properties = new Properties();
            properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperties(properties);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            //输出流
            StreamResult result = new StreamResult(bos);
            transformer.transform(DOMdoc, result);
            xmlStr = new StringBuilder(bos.toString());
            
            // Frame layout: "!lmX", the XML length padded by %04d, eight zero characters (zeroStr
            // plus the literal "0000"), the XML, then four trailing zeros; e.g. a 57-character
            // body gives "!lmX0057" + "00000000" + body + "0000". The length is String.length(), a
            // count of chars.
            String HEADER = "!lmX";
            String zeroStr = String.format("%04d", 0);
            String i64Length = String.format("%04d", xmlStr.toString().length());
            String xmlstr = HEADER +i64Length+zeroStr +"0000"+ xmlStr.toString() + zeroStr;
            // Any exception caught below leaves srcArray null, which is the documented error
            // result.
            srcArray = xmlstr.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (DOMException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
		
		return srcArray;
	}

    public static String getXmlNodeValue(Document doc,String tag)
    {
        // Prefixing "/" turns "/Root/Alarm/Info/Aid" into "//Root/Alarm/Info/Aid", a descendant
        // search that yields the first match in document order. The result is that element's first
        // child's raw typed text such as "STR,4|abcd", or null when nothing matches, the element
        // is empty or the expression is invalid.
        XPathFactory xFactory=XPathFactory.newInstance();  
        XPath xpath=xFactory.newXPath();
        String xpathpara = "/" +tag;
        Node enue=null;
        try {
            enue = (Node)xpath.evaluate(xpathpara,doc, XPathConstants.NODE);
            if(enue == null || enue.getFirstChild() == null)
            {
                return null;
            }
            else
            {
                NodeList nodelist=enue.getChildNodes();
                return nodelist.item(0).getNodeValue();
            }
        } catch (XPathExpressionException e) {
        }
        return null;
    }
	
	/**判断节点是否存在*/
	public static boolean isExist(Document doc,String tag)
	{
		// Uses the same "//"-prefixed lookup as getNode; true when any node matches, and false
		// also when the expression cannot be compiled, since that exception is swallowed.
		XPathFactory xFactory=XPathFactory.newInstance();	
		XPath xpath=xFactory.newXPath();
    	String xpathpara = "/" +tag;
    	Node enue=null;
		try {
			enue = (Node)xpath.evaluate(xpathpara,doc, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
		}
    	return enue==null ?false:true;
	}
	
	
	/**
	 * 将xml对象转换成字节数组
	 * @param doc  Document doc= XmlDevice.getDocument();
	 * @return  null于error
	 */
	public static byte[] documentToBytes(Document doc)
	{
		 byte[]  srcArray=null;
		 StringBuilder xmlStr = null;
		 Transformer transformer = null;
	     try {
	    	// Same pipeline as documentToBytesWithPrefix but without the frame: the serialised
	    	// root element as UTF-8 bytes, or null if any step throws.
	    	DOMSource DOMdoc =  new DOMSource(doc.getDocumentElement());
		    Properties properties = new Properties();
            properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperties(properties);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            //输出流
            StreamResult result = new StreamResult(bos);
            transformer.transform(DOMdoc, result);
            xmlStr = new StringBuilder(bos.toString());
	            srcArray= xmlStr.toString().getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (DOMException e) {
	            e.printStackTrace();
	        } catch (TransformerFactoryConfigurationError e) {
	            e.printStackTrace();
	        } catch (TransformerConfigurationException e) {
	            e.printStackTrace();
	        } catch (TransformerException e) {
	            e.printStackTrace();
	        }catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
		
		return srcArray;
	}
	
	/**
	 * 根据节点名称，返回<Node>对象
	 * @param tag 节点名称
	 * @return 返回<Node>对象
	 * */
	public static Node getNode(Document doc,String tag){
    	// Core lookup behind nearly every parser here: tag is a slash path, one more "/" makes it
    	// a descendant search, and the first matching node or null is returned.
    	XPathFactory xFactory=XPathFactory.newInstance();	
		XPath xpath=xFactory.newXPath();
    	String xpathpara = "/" +tag;
    	Node enue=null;
		try {
			enue = (Node)xpath.evaluate(xpathpara,doc, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
		}
		return enue;
	}
	
	/**
	 * 根据Label返回<NodeList>对象
	 * @param tag lable 标签
	 * @return tag 标签 返回<NodeList>对象
	 * */
	public static NodeList getNodeList(Document doc,String tag){
		// Returns the child list of the first node that matches, not the matches themselves; e.g.
		// "/Root/Home/AreaList/L0" yields the fields of L0. Null when nothing matches.
		XPathFactory xFactory=XPathFactory.newInstance();	
		XPath xpath=xFactory.newXPath();
    	String xpathpara = "/" +tag;
    	NodeList node=null;
		try {
			node = (NodeList)xpath.evaluate(xpathpara,doc, XPathConstants.NODESET);
			if(node == null || node.item(0) == null)
			{
			    return null;
			}
			else
			{
			    return node.item(0).getChildNodes(); 
			}
		} catch (XPathExpressionException e) {
		}
		return null;
	}
	
	/**
	 * 设置节点值
	 * @param doc  Document doc= XmlDevice.getDocument();
	 * @param tag 父节点名称
	 * @param value 值
	 */
	public static void setXmlNodeValue(Document doc,String tag,String value) 
	{
		// Splitting "/Root/Client/Playback/FileName" gives an empty first piece, so the loop
		// starts at index 1 and grows the query one level per pass: "//Root", then
		// "//Root/Client", and so on.
		String slicepack[] = tag.split("/");
		Element rootElement = doc.getDocumentElement();
		XPathFactory xFactory=XPathFactory.newInstance();	
		XPath xpath=xFactory.newXPath();
		String xpathpara = "/";
		Element eleChild=null;
		Node enue=null;
	   for(int i = 1;i<slicepack.length;i++)
	   {    
		   xpathpara +="/"+slicepack[i];
		   try {
			   // Each level is looked up across the whole document. A missing level is created and
			   // appended under the element found or created on the previous pass (rootElement),
			   // so repeated calls share their common prefix; e.g. a later call for
			   // ".../Playback/Offset" reuses Root, Client and Playback and only adds Offset.
			   enue = (Node)xpath.evaluate(xpathpara,doc, XPathConstants.NODE);
			   if(enue == null)
			   {
				   eleChild = doc.createElement(slicepack[i]);
				   // Only the last level receives the text value; intermediate levels are created
				   // without children.
				   if(i+1 == slicepack.length)
				   {
					   eleChild.appendChild(doc.createTextNode(value));
				   }
				   // At the first level the new element becomes the document root, which is how an
				   // empty Document from getDocument gets its Root.
				   if(i==1)
			       {
			    	   doc.appendChild(eleChild);
				   }else
			       {
				       rootElement.appendChild(eleChild);
				   }
			   }
			   else
			   {
				   // For an existing leaf, the data of its first child is replaced instead of
				   // adding a second text node, so repeated sets do not duplicate values.
				   if(i+1 == slicepack.length)
				   {
					   enue.getFirstChild().setNodeValue(value);
				   }
				   eleChild = (Element)enue;
			   }
		   } catch (XPathExpressionException e) {
			   eleChild = doc.createElement(slicepack[i]);
			   rootElement.appendChild(eleChild);
		   }

		   // The next pass appends under this level.
		   rootElement = eleChild;
	   }
	}
	
	/**
	 * 创建空节点,判断节点如果不存在则创建
	 * @param doc  Document doc= XmlDevice.getDocument();
	 * @param tag 节点路径
	 */
	public static void setXmlNodeEmpty(Document doc,String tag) 
	{
		// Same walk as setXmlNodeValue, but it never writes text: each newly created level, the
		// leaf included, has no children, and existing levels are left as they are. Requests use
		// it for placeholders such as Err that the reply fills in.
		String slicepack[] = tag.split("/");
		Element rootElement = doc.getDocumentElement();
		XPathFactory xFactory=XPathFactory.newInstance();	
		XPath xpath=xFactory.newXPath();
		String xpathpara = "/";
		Element eleChild=null;
		Node enue=null;
	   for(int i = 1;i<slicepack.length;i++)
	   {    
		   xpathpara +="/"+slicepack[i];
		   try {
			   enue = (Node)xpath.evaluate(xpathpara,doc, XPathConstants.NODE);
			   if(enue == null)
			   {
				   eleChild = doc.createElement(slicepack[i]);
				   if(i==1)
			       {
			    	   doc.appendChild(eleChild);
				   }else
			       {
				       rootElement.appendChild(eleChild);
				   }
			   }
			   else
			   {
				   eleChild = (Element)enue;
			   }
			   
		   } catch (XPathExpressionException e) {
			   eleChild = doc.createElement(slicepack[i]);
			   rootElement.appendChild(eleChild);
		   }

		   rootElement = eleChild;
	   }
	}
	
	/**
	 * 删除节点值
	 * @param doc  Document doc= XmlDevice.getDocument();
	 * @param tag  要删除的节点
	 */
	public static void removeXmlNode(Document doc,String tag) 
	{
	   // Walks the path like setXmlNodeValue. rootElement starts at the document element and
	   // follows the element matched at each level, and at the last level the matched element is
	   // removed from it.
	   String  slicepack[] = tag.split("/");
	   Element rootElement = doc.getDocumentElement();
	   XPathFactory xFactory=XPathFactory.newInstance();	
	   XPath xpath=xFactory.newXPath();
	   
	   String xpathpara = "/";
	   for(int i = 1;i<slicepack.length;i++)
	   {    
		   xpathpara +="/"+slicepack[i];
		   try {
			   Element eleChild = (Element)xpath.evaluate(xpathpara,doc, XPathConstants.NODE);
			   if(eleChild == null)
			   {
				   LogUtil.d(" eleChild == null");
			   }
			   else if(i+1 == slicepack.length)
			   {
				   // removeChild requires eleChild to be a direct child of rootElement; when it is
				   // not, the DOMException is caught below and only logged.
				   rootElement.removeChild(eleChild);
			   }
			   else
			   {
				   rootElement = eleChild;
			   }
		   } catch (XPathExpressionException e) {
			   LogUtil.d(" removeXmlNode XPathExpressionException");
		   }catch(DOMException e) {
			   LogUtil.d(" removeXmlNode DOMException");
		   }catch(Exception e)
		   {
			   LogUtil.d(" removeXmlNode Exception");
		   }
	   }
	}
	
	
	/**
	 * @param strIndex  索引值
	 * @return 返回字节数组
	 */
	public static byte[] alive(String strIndex)
	{
		// Builds the one-element document <Alive>S32,i,i|i</Alive>, using strIndex as minimum,
		// maximum and value (e.g. "3" gives "S32,3,3|3"), and returns its UTF-8 bytes.
		String name = "/Alive";
		try {
			Document doc = getDocument();
			setXmlNodeValue(doc, name, "S32,"+strIndex+","+strIndex+"|"+strIndex);
			return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * 获取result值的字符串
	 * @param result 要处理的字符串
	 * @return 字符串
	 * */
	public static String getStrResult(String result)
	{
		// Returns the part after "|" only when the split yields exactly two pieces:
		// "S32,0,255|134" gives "134". "STR,0|" splits into one piece because trailing empty
		// strings are dropped, so it gives "". Null, a value with no "|" and three or more pieces
		// also give "", so the result is never null.
		if(result ==  null)
		{
			return "";
		}
		String strpack[] = result.split("\\|");
		if(strpack.length == 2)
		{
			return strpack[1];
		}else if(strpack.length ==1 && result.endsWith("|")){
			return "";
		}
		return "";
	}
	
	/**
	 * 获取result值的字符串
	 * @param result 要处理的字符串
	 * @param tag tag
	 * @return 字符串
	 * */
	public static String getStrResult(HashMap<String, String> result,String tag)
	{
		// Map version of the same rule: it looks up tag and applies the split. A missing key, a
		// null value or a null argument gives "", never null.
		if(result ==  null || tag ==null)
		{
			return "";
		}
		if(result.containsKey(tag)){
			String str = result.get(tag);
			if(str == null)
			{
				return "";
			}
			String strpack[] = str.split("\\|");
			if(strpack.length == 2)
			{
				return strpack[1];
			}else if(strpack.length ==1 && str.endsWith("|")){
				return "";
			}
			return "";
		}else{
			return "";
		}
	}
	
	/**
	 * 获取result值的整型值
	 * @param result 要处理的字符串
	 * @return 整型值
	 * */
	public static int getS32Value(String result)
	{
		// getStrResult never returns null, so the else branch is not reached. An empty or
		// non-numeric value ends in 0, as does a valid "…|0", so 0 does not distinguish failure
		// from zero.
		String str = getStrResult(result);
		if(str != null){
			try{
				return Integer.parseInt(str);
			}catch (NumberFormatException e){
				return 0;
			}
		}else
		{
			return 0;
		}
	}
	
	/**
	 * 获取result值的整型值
	 * @param result 要处理的字符串
	 * @return 整型值
	 * */
	public static int getS32Result(Node result)
	{
		// Reads an element through getLabelResult and parses the part after "|"; e.g.
		// <Total>S32,0,255|12</Total> gives 12. A null node, an empty value or a bad number gives
		// 0.
		String str = getLabelResult(result);
		if(str != null){
			try{
				return Integer.parseInt(str);
			}catch(Exception e){
				return 0;
			}
		}else
		{
			return 0;
		}
	}

	public static String getXmlStrPrefix(String result)
	{
		// Returns the type-and-parameter part before "|": "S32,0,255|134" gives "S32,0,255" and
		// "STR,0|" gives "STR,0". Null input and values that split into three or more pieces give
		// null.
		String strNew = null;
		if(result != null ){
			String strpack[] = result.split("\\|");
			if(strpack.length == 2 || strpack.length==1)
			{
				strNew = strpack[0];
			}
		}
		return strNew;
	}
	
	/**
	 * 获取result值的整型值
	 * @param result
	 * @return 解析失败时返回-12
	 * */
	public static int getResultValue(Node result){
		// Integer form of getResult. -12 marks any failure, e.g. a node with no text, or
		// "S32,0,255|" with nothing after the bar, since getResult returns null for that.
		String str = getResult(result);
		if(str != null){
			try{
				return Integer.parseInt(str);
			}catch (NumberFormatException e){
				return -12;
			}
		}else
		{
			return -12;
		}
	}
	
	/**
	 * 获取result值的(S32,0,255|134)最小值
	 * @param result
	 * @return
	 * */
	public static int getResultMinValue(Node result)
	{
		 // Splits on either "," or "|", so "S32,0,255|134" becomes S32, 0, 255, 134 and index 1 is
		 // the minimum. A value-less "S32,0,255|" still has three pieces. Other piece counts give
		 // 0, and result must not be null because its first child is read directly.
		 int min = 0;
		 String nodevalue=null;
		 Node firstChild = result.getFirstChild();
		 if(firstChild != null)
		 {
			 nodevalue = firstChild.getNodeValue();
		 }else
		 {
			 return min;
		 }
			
		 if(nodevalue ==  null)
		 {
		 	return min;
		 }
			String nodestr[] = nodevalue.split(",|\\|");
			if(nodestr.length == 4 || nodestr.length == 3)
			{
				// parseInt is not guarded here, so a non-numeric bound throws
				// NumberFormatException to the caller.
				return Integer.parseInt(nodestr[1]);
			}
			return min;
	}
	
	/**
	 * 获取result值的(S32,0,255|134)最大值
	 * @param result
	 * @return
	 * */
	public static int getResultMaxValue(Node result)
	{
		 // Same split as getResultMinValue; index 2 is the maximum, 255 in "S32,0,255|134".
		 int max = 0;
		 String nodevalue=null;
		 Node firstChild = result.getFirstChild();
		 if(firstChild != null)
		 {
			 nodevalue = firstChild.getNodeValue();
		 }else
		 {
			 return max;
		 }
			
		 if(nodevalue ==  null)
		 {
		 	return max;
		 }
			String nodestr[] = nodevalue.split(",|\\|");
			if(nodestr.length == 4 || nodestr.length == 3)
			{
				return Integer.parseInt(nodestr[2]);
			}
			return max;
	}
	
	/**
	 * 获取result值的bool值
	 * @param result
	 * @return
	 * */
	public static boolean getResultBoolValue(Node result){
		// Reads a BOL field such as "BOL|T": only "T" yields true, and "F", other text or a
		// missing value yield false.
		String str = getResult(result);
		if(str != null){
			if(str.equals("T")){
				return true;
			}
			if(str.equals("F")){
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 获取result值的字符串
	 * @param result
	 * @return
	 * */
	public static String getResult(Node result){
		// Node version of the value split: the first child's text must split on "|" into exactly
		// two pieces, and the second is returned. Unlike getStrResult, a null node, an empty
		// element, "STR,0|" (one piece) or three pieces give null, so null here also covers an
		// empty value.
		if(result == null)
		{
			return null;
		}
		String nodevalue;
		Node firstChild = result.getFirstChild();
		if(firstChild != null)
		{
			nodevalue = firstChild.getNodeValue();
		}else
		{
			return null;
		}
		
		if(nodevalue ==  null)
		{
			return null;
		}
		
		String nodestr[] = nodevalue.split("\\|");
		if(nodestr.length == 2)
		{
			return nodestr[1];
		}
		else
		{
		   return null;
		}
	}
	
	/**
	 * 获取result值的(STR,12|...)中的长度值
	 * @param result
	 * @return
	 * */
	public static int getResultStrLen(Node result)
	{
		// For "STR,12|hello" the split on "," and "|" gives STR, 12, hello, so index 1 is the
		// declared length, and "STR,0|" gives two pieces and 0. Text containing "," or "|" adds
		// pieces and falls through to 0; a non-numeric length throws from the unguarded parseInt.
		int str_len = 0;
		String nodevalue=null;
		Node firstChild = result.getFirstChild();
		if(firstChild != null)
		{
			nodevalue = firstChild.getNodeValue();
		}else
		{
			return str_len;
		}
		
		if(nodevalue ==  null)
		{
			return str_len;
		}
		
		String nodestr[] = nodevalue.split(",|\\|");
		if(nodestr.length == 3 || nodestr.length == 2)
		{
			return Integer.parseInt(nodestr[1]);
		}
		return str_len;
	}

    /**
     * 根据节点[Label]获取result值的字符串
     * @param result
     * @return
     * */
    public static String getLabelResult(Object result){
        // Accepts either a DOM element or a raw string and applies getStrResult to its text, so a
        // present but empty value gives "" rather than null.
        if(result == null)
        {
            return null;
        }
        
        // Dispatch is by runtime class simple name: only a node whose class is named ElementImpl
        // is treated as an element, and any other Node implementation or other type returns null.
        if(result.getClass().getSimpleName().equals("ElementImpl"))
        {
            Node firstChild = ((Node)result).getFirstChild();
            return getStrResult(firstChild == null ? null : firstChild.getNodeValue());
        }else if(result.getClass().getSimpleName().equals("String"))
        {
            return getStrResult((String)result);
        }
        return null;
    }
	
	/**
	 * 带代码的字符串的解析
	 * @param str
	 * @return
	 * */
	public static String getStrLabelWithCode(String str)
	{
		// Decodes a value whose header names its encoding. "UTF,…|hex" goes through
		// StringUtil.HexStringToFormatCode with UTF-8, "GBA,…|hex" with GB2312, and any other
		// header returns the text after "|" unchanged. Null for null input or when "|" does not
		// split the string into two pieces.
		if(str == null)
		{
			return null;
		}
		String nodestr[] = str.split("\\|");
		if(nodestr!=null && nodestr.length == 2)
		{
			String codeIndex[] = nodestr[0].split(",");
			String code =codeIndex[0]; 
			String result = nodestr[1];
			if(code.equals("UTF"))
			{
				result = StringUtil.HexStringToFormatCode(nodestr[1], "UTF-8");
			}else if(code.equals("GBA"))
			{
				result = StringUtil.HexStringToFormatCode(nodestr[1], "GB2312");
			}else
			{
				return result;
			}
			return result;
		}
		return null;
	}

	/**
	 * 获取/Root/Client下第一个子节点的名称
	 * @param doc
	 * @return
	 */
	public static String getThirdLabel(Document doc)
	{
		// Returns the name of the first child of the first /Root/Client match. That child may be
		// of any node type, so the name is whatever DOM reports for it; null when Client is
		// missing or empty.
		XPathFactory xFactory=XPathFactory.newInstance();	
		XPath xpath=xFactory.newXPath();
		try {
			Node enue = (Node)xpath.evaluate("/Root/Client",doc, XPathConstants.NODE);
			if(enue != null && enue.getFirstChild() != null)
			{
				return enue.getFirstChild().getNodeName();
			}
		} catch (XPathExpressionException e) {
		}
		return null;
	}

	/**
	 * 获取/Root下第一个子节点的名称
	 * @param doc
	 * @return
	 */
	public static String getSecondLabel(Document doc)
	{
		// Same as getThirdLabel one level up: the name of the first child of the first Root
		// element, or null.
		XPathFactory xFactory=XPathFactory.newInstance();	
		XPath xpath=xFactory.newXPath();
		try {
			Node enue = (Node)xpath.evaluate("/Root",doc, XPathConstants.NODE);
			if(enue != null && enue.getFirstChild() != null)
			{
				return enue.getFirstChild().getNodeName();
			}
		} catch (XPathExpressionException e) {
		}
		return null;
	}

	/**
	 * 获取前三层标签的名称
	 * @param doc
	 * @return 三个元素的数组，没有的层为null
	 */
	public static String[] getXmlLabel(Document doc)
	{
		// Follows first children only. labels[0] is the root's name, labels[1] the name of the
		// root's first child and labels[2] the name of that child's first child, each set only
		// when that first child is an element; a leading text node stops the walk and leaves the
		// rest null. E.g. <Root><Home><DevList>… gives Root, Home, DevList.
		String[] labels = new String[3];
		Element rootElement = doc.getDocumentElement();
		if(rootElement != null)
		{
			labels[0] = rootElement.getNodeName();
			if(rootElement.getChildNodes() != null && rootElement.getChildNodes().getLength() > 0)
			{
				Node secondNode = rootElement.getChildNodes().item(0);
				if(secondNode.getNodeType() == Node.ELEMENT_NODE)
				{
					Element secondElement = (Element)secondNode;
					if(secondElement != null)
					{
						labels[1] = secondElement.getNodeName();
						if(secondElement.getChildNodes() != null && secondElement.getChildNodes().getLength() > 0)
						{
							Node thirdNode = secondElement.getChildNodes().item(0);
							if(thirdNode.getNodeType() == Node.ELEMENT_NODE)
							{
								Element thirdElement = (Element)thirdNode;
								if(thirdElement != null)
								{
									labels[2] = thirdElement.getNodeName();
								}
							}
						}
					}
				}
			}
		}
		return labels;
	}

	/**
	 * 获取报警ID
	 * @param doc
	 * @return
	 */
	public static String getAlarmId(Document doc)
	{
		// The value after "|" of the first //Root/Alarm/Info/Aid element, or "" when that element
		// is absent or empty.
		return getStrResult(getXmlNodeValue(doc, "/Root/Alarm/Info/Aid"));
	}

	public static byte[] root()
	{
		try {
			// Builds a document holding only an empty Root element and returns its serialised
			// UTF-8 bytes.
			Document doc = getDocument();
			setXmlNodeEmpty(doc, "/Root");
			return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 打开回放文件
	 * @param fileName 文件名
	 * @param offset 偏移
	 * @return
	 */
	public static byte[] playbackOpen(String fileName, int offset)
	{
		try {
			Document doc = getDocument();
			// The STR header length is the byte length of fileName in the platform default
			// charset, so a multi-byte name declares more than its character count. The four calls
			// build one tree under /Root/Client/Playback: FileName, Offset, Ctrl "TYP,OpenV|0" and
			// an empty Err.
			setXmlNodeValue(doc, "/Root/Client/Playback/FileName", "STR,"+fileName.getBytes().length+"|"+fileName);
			setXmlNodeValue(doc, "/Root/Client/Playback/Offset", "S32,0,0|"+offset);
			setXmlNodeValue(doc, "/Root/Client/Playback/Ctrl", "TYP,OpenV|0");
			setXmlNodeEmpty(doc, "/Root/Client/Playback/Err");
			return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 关闭回放
	 * @return
	 */
	public static byte[] playbackClose()
	{
		try {
			Document doc = getDocument();
			// Same layout as playbackOpen, with an empty name, offset 0 and Ctrl "TYP,CloseV|1".
			setXmlNodeValue(doc, "/Root/Client/Playback/FileName", "STR,0|");
			setXmlNodeValue(doc, "/Root/Client/Playback/Offset", "S32,0,0|0");
			setXmlNodeValue(doc, "/Root/Client/Playback/Ctrl", "TYP,CloseV|1");
			setXmlNodeEmpty(doc, "/Root/Client/Playback/Err");
			return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析回放文件列表
	 * @param doc
	 * @return
	 */
	public static StructList paraPlaybackList(Document doc)
	{
		// Total and Offset are read through getS32Result, so missing nodes leave 0.
		StructList playbackList = new StructList();
		List<Object> fileList = new ArrayList<Object>();
		playbackList.setTotal(getS32Result(getNode(doc, "/Root/Client/GetPlaybackList/Total")));
		playbackList.setOffset(getS32Result(getNode(doc, "/Root/Client/GetPlaybackList/Offset")));
		Node listN = getNode(doc, "/Root/Client/GetPlaybackList/ListN");
		if(listN != null)
		{
			// The row count is the ListN value, clamped by boundCount to the child count of
			// ListN's parent. Rows are siblings named List0, List1, … rather than the L0-style
			// rows parsed elsewhere.
			int length = boundCount(getS32Result(listN), listN.getParentNode());
			for(int i = 0; i < length; i++)
			{
				// A missing List{i} row or field yields null through getLabelResult, so each
				// StructPlaybackFile is still added, with null fields.
				Node fileNameNode = getNode(doc, "/Root/Client/GetPlaybackList/List"+i+"/FileName");
				Node sizeNode = getNode(doc, "/Root/Client/GetPlaybackList/List"+i+"/Size");
				Node timeSNode = getNode(doc, "/Root/Client/GetPlaybackList/List"+i+"/TimeS");
				Node timeENode = getNode(doc, "/Root/Client/GetPlaybackList/List"+i+"/TimeE");
				StructPlaybackFile file = new StructPlaybackFile();
				file.setFileName(getLabelResult(fileNameNode));
				file.setSize(getLabelResult(sizeNode));
				file.setTimeS(getLabelResult(timeSNode));
				file.setTimeE(getLabelResult(timeENode));
				fileList.add(file);
			}
			// The list is set only when ListN exists; otherwise only the log line records its
			// absence.
			playbackList.setList(fileList);
		}else
		{
			Log.d(TAG, "listN == null");
		}
		LogUtil.d(playbackList.toString());
		return playbackList;
	}

	/**
	 * 解析获取第三层的数据给HashMap<String, String>
	 * @param doc  返回的数据
	 * @return Map<String, String>
	 *
	 * */
	public static HashMap<String, String> parseThird(Document doc){
		// Walks by position, not by name: the root's first child, then that child's first child,
		// and each child of that third-level element maps to its first child's text. E.g.
		// <Root><Home><AddArea><Name>STR,3|abc</Name>… gives Name → "STR,3|abc". Duplicate names
		// keep the last value, empty elements map to null, and each of those first children must
		// exist.
		HashMap<String, String> datamap = new HashMap<String, String>();
		NodeList childList = doc.getDocumentElement().getChildNodes().item(0).getFirstChild().getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			String strLabel = childList.item(i).getNodeName();
			String strValue = null;
			if( childList.item(i).getFirstChild()!=null)
			{
				strValue = childList.item(i).getFirstChild().getNodeValue();
			}
			datamap.put(strLabel, strValue);
		}
		return datamap;
	}
	
	/**
	 * 解析获取第二层的数据给HashMap<String, String>
	 * @param doc  返回的数据
	 * @return Map<String, String>
	 *
	 * */
	public static HashMap<String, String> parseSecond(Document doc){
		// Same mapping one level higher: the children of the root's first child.
		HashMap<String, String> datamap = new HashMap<String, String>();
		NodeList childList = doc.getDocumentElement().getChildNodes().item(0).getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			String strLabel = childList.item(i).getNodeName();
			String strValue = null;
			if( childList.item(i).getFirstChild()!=null)
			{
				strValue = childList.item(i).getFirstChild().getNodeValue();
			}
			datamap.put(strLabel, strValue);
		}
		return datamap;
	}

	public static HashMap<String, String> parseFirst(Document doc){
		// Same mapping applied to the root element's own children.
		HashMap<String, String> datamap = new HashMap<String, String>();
		NodeList childList = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			String strLabel = childList.item(i).getNodeName();
			String strValue = null;
			if( childList.item(i).getFirstChild()!=null)
			{
				strValue = childList.item(i).getFirstChild().getNodeValue();
			}
			datamap.put(strLabel, strValue);
		}
		return datamap;
	}
	
	/***
	 * @param fatherLabel
	 * @param childLabel
	 * @param parmap
	 * @param resLabels
	 * @return
	 */
	public static byte[] setSimplePara(String fatherLabel,String childLabel, HashMap<String, String> parmap,String[] resLabels){
		// Builds /Root/fatherLabel/childLabel with one leaf per parmap entry plus an empty Err,
		// then returns the serialised UTF-8 bytes; null only if the encoding step throws.
		Document doc = null;
		byte[] srcArray = null;
		try {
			doc = getDocument();
		    if(resLabels != null)
		    {
			    // Labels listed in resLabels but absent from parmap are added to the caller's map
			    // with a null value, so they are emitted as empty elements; the map passed in is
			    // modified.
			    for(int i = 0; i<resLabels.length;i++)
			    {   
				     if(!parmap.containsKey(resLabels[i]))
				     {
					     parmap.put(resLabels[i], null);
				     }
			    }
		    }
			//根据树节点参数，设置节点的值
			Iterator<Entry<String, String>> it = parmap.entrySet().iterator();
			// Leaves follow HashMap iteration order, not the order of resLabels.
			while (it.hasNext()) {
				Entry<String, String> item = it.next();
				String key = item.getKey();
				String value = item.getValue();
				
				if(value!=null)
				{
					setXmlNodeValue(doc, "/Root/"+fatherLabel+"/"+childLabel+"/"+key, value);
				}
				else
				{
					setXmlNodeEmpty(doc, "/Root/"+fatherLabel+"/"+childLabel+"/"+key);
				}
			}
			// Err is appended after the parameters unless parmap already created it, in which case
			// the existing element is kept.
			setXmlNodeEmpty(doc, "/Root/"+fatherLabel+"/"+childLabel+"/"+"Err");
			srcArray = getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return srcArray;
	}
	
	/***
	 * @param fatherLabel  /Root下的第一层
	 * @param childLabel 第二层
	 * @param parmap 数据源
	 * @param resArrayID 
	 * @return
	 */
	public static byte[] setSimplePara(String fatherLabel,String childLabel, HashMap<String, String> parmap,int resArrayID){
		// Resolves the label list from an Android string-array resource through the application
		// context before delegating.
		return setSimplePara(fatherLabel, childLabel, parmap, MaApplication.getContext().getResources().getStringArray(resArrayID));
	}
	
	
	
	
	/**
	 *  /root 根据/MuxData 解析数据
	 * @param doc
	 * @param first_label
	 * @param second_label
	 * @return
	 */
	public static StructMuxData parseMuxDataThird(Document doc,String first_label,String second_label)
	{
		// Returns null unless /Root/first_label/second_label exists.
		Node DataNode = getNode(doc,"/Root/"+first_label+"/"+second_label);
		if(DataNode == null)
		{
			return null;
		}
		StructMuxData muxData = new StructMuxData();
		
		// parseThird reads by position (the root's first child, then that child's first child), so
		// the label map belongs to first_label/second_label only when they are those first
		// children.
		HashMap<String, String> valuemap = parseThird(doc);
		if(valuemap != null)
		{
			muxData.setMapLabel(valuemap);
		}
		
		// The rows come from parseListDataThirdLabel as raw strings, and Err goes through
		// getErrNo, where 0 stands for "00".
		muxData.setMuxList(parseListDataThirdLabel(doc,first_label,second_label));
		
		Node ErrNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/Err");
		if(ErrNode!=null)
		{
			muxData.setErrNo(getErrNo(ErrNode));
		}
		return muxData;
	}
	
	/**
	 *  /root 根据/MuxData 解析数据
	 * @param doc
	 * @param first_label
	 * @param second_label
	 * @return
	 */
	public static StructMuxData parseMuxDataFour(Document doc,String first_label,String second_label)
	{
		// Same as parseMuxDataThird, except that rows are parsed by parseListDataFourLabel and
		// each row becomes a name-to-value map.
		Node DataNode = getNode(doc,"/Root/"+first_label+"/"+second_label);
		if(DataNode == null)
		{
			return null;
		}
		StructMuxData muxData = new StructMuxData();
		
		HashMap<String, String> valuemap = parseThird(doc);
		if(valuemap != null)
		{
			muxData.setMapLabel(valuemap);
		}
		
		muxData.setMuxList(parseListDataFourLabel(doc,first_label,second_label));
		
		Node ErrNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/Err");
		if(ErrNode!=null)
		{
			muxData.setErrNo(getErrNo(ErrNode));
		}
		return muxData;
	}
	
	
	/**
	 * 从doc中获取Err值
	 * @param valueNode
	 * @return
	 */
	public static int getErrNo(Node valueNode)
	{
		// Returns 0 for "…|00", the integer after "|" for any other value (-12 if it is not
		// numeric), and -1 when the node is null or has nothing after "|".
		int errNo = -1;
		if(valueNode != null && getResult(valueNode)!=null)
		{
			if(getResult(valueNode).equals("00"))
			{
				return 0;
			}else
			{
				return getResultValue(valueNode);
			}
		}
		return errNo;
	}
	/**
	 * 获取StructMuxList
	 * @param doc
	 * @param first_label
	 * @param second_label
	 * @return
	 */
	public static StructMuxList parseListDataThirdLabel(Document doc,String first_label,String second_label)
	{
		
		// Each L{i} row here is a single text value, e.g. <L0>STR,3|abc</L0>. Its raw typed text
		// is appended to getStringData (null when the row is empty), and absent rows are skipped.
		if(doc == null || first_label ==null || second_label ==null)
		{
			return null;
		}
		StructMuxList muxList = new StructMuxList();
		Node valueNode ;
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Total");
		if(valueNode != null)
		{
			muxList.setTotal(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Offset");
		if(valueNode != null)
		{
			muxList.setOffset(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Ln");
		if(valueNode != null)
		{
			Node nodeNode;
			// The row count comes from Ln, clamped by boundCount to the child count of Ln's
			// parent.
			int length = boundCount(getResultValue(valueNode), valueNode.getParentNode());
			for(int i = 0; i < length; i++)
			{
				nodeNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"L"+i);
				if(nodeNode != null)
				{
					String str = null;
					if(nodeNode.getFirstChild() != null)
					{
						str = nodeNode.getFirstChild().getNodeValue();
					}
					muxList.getStringData().add(str);
				}
			}
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Err");
		if(valueNode != null)
		{
			// Err is stored as the raw text after "|", e.g. "00".
			muxList.setErrNum(getResult(valueNode));
		}
		
		
		return muxList;
		
	}
	
	public static StructMuxList parseListDataFourLabel(Document doc,String first_label,String second_label)
	{
		
		// Rows are elements with fields, and parseNodeList converts each into a map of name to raw
		// typed value.
		if(doc == null || first_label ==null || second_label ==null)
		{
			return null;
		}
		List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		StructMuxList muxList = new StructMuxList();
		Node valueNode ;
		NodeList listNode;
		HashMap<String, String> parseResult;
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Total");
		if(valueNode != null)
		{
			muxList.setTotal(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Offset");
		if(valueNode != null)
		{
			muxList.setOffset(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Ln");
		if(valueNode != null)
		{
			// The Ln value is used without boundCount. A -12 from a missing or non-numeric value,
			// or any count ≤ 0, reads no rows, and absent L{i} rows are skipped by the null check.
			int length = getResultValue(valueNode);
			for(int i = 0; i < length; i++)
			{
				listNode = getNodeList(doc,"/Root/"+first_label+"/"+second_label+"/"+"L"+i);
				if(listNode != null)
				{
					parseResult = parseNodeList(listNode);
					if(parseResult !=null)
					{
						listData.add(parseResult);
					}
				}
			}
			muxList.setLabelData(listData);
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Err");
		if(valueNode != null)
		{
			muxList.setErrNum(getResult(valueNode));
		}
		
		
		return muxList;
		
	}
	
	public static StructMuxList parseListDataFourLabelLn(Document doc,String first_label,String second_label)
	{
		
		// Same parse as parseListDataFourLabel: Total, Offset, Ln, rows L0… as maps, and Err under
		// /Root/first_label/second_label.
		if(doc == null || first_label ==null || second_label ==null)
		{
			return null;
		}
		List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		StructMuxList muxList = new StructMuxList();
		Node valueNode ;
		NodeList listNode;
		HashMap<String, String> parseResult;
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Total");
		if(valueNode != null)
		{
			muxList.setTotal(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Offset");
		if(valueNode != null)
		{
			muxList.setOffset(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Ln");
		if(valueNode != null)
		{
			int length = getResultValue(valueNode);
			for(int i = 0; i < length; i++)
			{
				listNode = getNodeList(doc,"/Root/"+first_label+"/"+second_label+"/"+"L"+i);
				if(listNode != null)
				{
					parseResult = parseNodeList(listNode);
					if(parseResult !=null)
					{
						listData.add(parseResult);
					}
				}
			}
			muxList.setLabelData(listData);
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Err");
		if(valueNode != null)
		{
			muxList.setErrNum(getResult(valueNode));
		}
		
		
		return muxList;
		
	}
	
	public static boolean parseSetIsSuccess(Document doc,String first_label,String second_label)
	{
		Node valueNode;
		// A set request counts as successful only when Err exists and its value after "|" is
		// exactly "00"; a missing Err, an empty one or any other code returns false.
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/"+"Err");
		if(valueNode != null)
		{
			if(getResult(valueNode)!=null && getResult(valueNode).equals("00"))
			{
				return true;
			}
		}
		return false;
	}

	
	/**
	 * 将节点列表转换成 节点名->节点值 的HashMap
	 * @param nodeList
	 * @return
	 */
	public static HashMap<String, String> parseNodeList(NodeList nodeList)
	{
		// Maps each node's name to its first child's raw text, or to null for an empty element;
		// duplicate names keep the last. Null only for null input.
		if(nodeList == null)
		{
			return null;
		}
		HashMap<String, String> strMap = new HashMap<String, String>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			strMap.put(nodeList.item(i).getNodeName(), nodeList.item(i).getFirstChild()!=null ?nodeList.item(i).getFirstChild().getNodeValue():null);
		}
		return strMap;
	}

	/**
	 * 解析枚举数值
	 */
	public static String[] getEnumResultArray(String result)
	{
		// For "ENU,Off,On|On" this returns {"Off","On"}, the option names after the ENU marker. It
		// returns null for empty input, a value that does not split on "|" into two pieces, a
		// non-ENU header, or an ENU header with no options.
		if(result != null && !result.equals(""))
		{
			String nodestr[] = result.split("\\|");
			if(nodestr.length == 2){
				String[] sliceStr = nodestr[0].split(",");
				if(sliceStr!=null && sliceStr.length > 1 && sliceStr[0] != null && sliceStr[0].equals("ENU"))
				{
					String[] returnArray = new String[sliceStr.length-1];
					for(int i = 0; i<returnArray.length;i++)
					{
						returnArray[i] = sliceStr[i+1];
					}
					return returnArray;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 获取枚举Spinner 选择的位置
	 * @param result
	 * @return
	 */
	public static int getEnumSelectPos(String result)
	{
		// Gives an index into the list that getEnumResultArray returns: for "ENU,Off,On|On" the
		// match is slice 2, so 1 is returned. -1 when the value is not among the options or the
		// input is not an ENU value with a value part.
		if(result != null && !result.equals(""))
		{
			String nodestr[] = result.split("\\|");
			if(nodestr.length == 2){
				String resultStr = nodestr[1];        //value
				String[] sliceStr = nodestr[0].split(",");
				if(resultStr!=null && sliceStr!=null && sliceStr.length > 1 && sliceStr[0] != null && sliceStr[0].equals("ENU"))
				{
					for(int i = 1; i<sliceStr.length;i++)
					{
						if(sliceStr[i] != null && sliceStr[i].equals(resultStr))
						{
							return i-1;
						}
					}
				}
			}
		}
		return -1;
	}
	

	

	
	/**
	 * 解析场景列表
	 */
	public static List<StructScene> parseSceneList(Document doc)
	{
		// Reads /Root/Home/ScenceList. Ln goes through getResult and an unguarded parseInt, so a
		// non-numeric count throws, while a missing value (null) reads no rows.
		List<StructScene> sceneList = new ArrayList<StructScene>();
		StructScene scene;
		Node valueNode;
		NodeList listNode;
		valueNode = getNode(doc,"/Root/Home/ScenceList/Ln");
		if(valueNode != null)
		{
			String result = getResult(valueNode);
			if(result !=null)
			{
				// boundCount caps the rows at the child count of ScenceList.
				int length = boundCount(Integer.parseInt(result), valueNode.getParentNode());
				for(int i = 0; i<length;i++)
				{
					// Each L{i} must exist, because its child list is iterated without a null
					// check.
					listNode = getNodeList(doc,"/Root/Home/ScenceList/L"+i);
					scene = new StructScene();
					for(int j=0; j<listNode.getLength();j++)
					{
						// Fields are matched by element name: unknown names are ignored, and
						// missing ones leave the StructScene defaults.
						if(listNode.item(j).getNodeName().equals("ScenceNo"))
						{
							scene.setScenceNo(getResultValue(listNode.item(j)));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("Type"))
						{
							scene.setScenceType(getResultValue(listNode.item(j)));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("Name"))
						{
							scene.setScenceName(getResult(listNode.item(j)));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("ControlMode"))
						{
							scene.setScenceMode(getResultValue(listNode.item(j)));
							continue;
						}
					}
					sceneList.add(scene);
				}
			}
		}
		return sceneList;
		
		
	}
	
	/**
	 * 根据 节点标签解析 设备动作描述
	 * @param doc
	 * @param labelinfo
	 * @return
	 */
	public static StructDeviceAction parseDeviceInfoList(Document doc,String labelinfo)
	{
		// Parses /Root/Home/labelinfo into one StructDeviceAction; null when DevNo is absent.
		StructDeviceAction deviceAction = new StructDeviceAction();
		Node valueNode;
		NodeList listNode;
		int devNo;
		int devActionNo;
		String function;
		int StatusInt;
		String StatusStr;
		
		valueNode = getNode(doc,"/Root/Home/"+labelinfo+"/"+"DevNo");
		// getResultValue runs before the null check and returns -12 for a null node, and in that
		// case the method then returns null anyway.
		devNo = getResultValue(valueNode);
		if(valueNode != null)
		{
			deviceAction.setmDevNo(devNo);
		}else{
			return null;
		}
		valueNode = getNode(doc,"/Root/Home/"+labelinfo+"/"+"Ln");
		if(valueNode != null)
		{
			String result = getResult(valueNode);
			if(result !=null)
			{
				int length = boundCount(Integer.parseInt(result), valueNode.getParentNode());
				for(int i = 0; i<length;i++)
				{
					listNode = getNodeList(doc,"/Root/Home/"+labelinfo+"/"+"L"+i);
					// Per-row defaults when fields are missing: -1 for the action number and the
					// integer status, null for the function and the string status, 0 for
					// SubDevSel.
					devActionNo = -1;
					StatusInt = -1;
					function = null;
					StatusStr = null;
					int tempPointNo = 0;
					
					for(int j=0; j<listNode.getLength();j++)
					{
						if(listNode.item(j).getNodeName().equals("Fun"))
						{
							function = getResult(listNode.item(j)); 
							continue;
						}
						if(listNode.item(j).getNodeName().equals("DevActionNo"))
						{
							devActionNo = getResultValue(listNode.item(j));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("SubDevSel"))
						{
							tempPointNo = getResultValue(listNode.item(j));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("StatusInt"))
						{
							StatusInt = getResultValue(listNode.item(j));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("StatusStr"))
						{
							StatusStr = getResult(listNode.item(j));
							continue;
						}
					}
					// setMultiPointSel is applied to the last element of the action list, which
					// relies on addDeviceAction appending the new entry at the end.
					deviceAction.addDeviceAction(devNo, function, devActionNo, StatusInt, StatusStr, "");
					((StructDeviceAction.DeviceAction)deviceAction.getActionList().get(deviceAction.getActionList().size()-1)).setMultiPointSel(tempPointNo);
				}
			}
		}

		
		valueNode = getNode(doc,"/Root/Home/"+labelinfo+"/"+"Err");
		if(valueNode != null)
		{
			// Err is stored as the raw string after "|".
			deviceAction.setErrNo(getResult(valueNode));
		}
		return deviceAction;
		
	}
	
	/**
	 * 生成 -> /Root/Home/[label]（三层） 方式的xml
	 * @param label_first
	 * @param label_secode
	 * @param parmap
	 * @param rootArray
	 */
	public static Document createThreeNodeWithPara(String label_first,String label_secode,HashMap<String, String> parmap,int rootArray)
	{
		// Emits one leaf per label of the string-array resource, in resource order, under
		// /Root/label_first/label_secode. Labels with a null or missing value become empty
		// elements, and Err comes last. Any exception, such as an unknown resource id, returns
		// null.
		try{
			Document doc = null;

			String[] resLabels = MaApplication.getContext().getResources().getStringArray(rootArray);
			doc = getDocument();
			for(int i=0;i<resLabels.length;i++)
			{
				if(parmap.get(resLabels[i]) != null)
				{
					setXmlNodeValue(doc,"/Root/"+label_first+"/"+label_secode+"/"+resLabels[i], parmap.get(resLabels[i]));
				}else
				{
					setXmlNodeEmpty(doc,"/Root/"+label_first+"/"+label_secode+"/"+resLabels[i]);
				}
			}
			setXmlNodeEmpty(doc,"/Root/"+label_first+"/"+label_secode+"/Err");
			return doc;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 生成 -> /Root/Home/[label]（三层） 方式的xml
	 * @param label_first
	 * @param label_secode
	 * @param parmap
	 * @param resLabels
	 */
	public static Document createThreeNodeWithPara(String label_first,String label_secode,HashMap<String, String> parmap,String[] resLabels)
	{
		// Same as the resource overload but takes the labels directly; a null array yields only
		// the empty Err leaf under the two levels.
		try{
			Document doc = null;
			doc = getDocument();
			if(resLabels != null){
				for(int i=0;i<resLabels.length;i++)
				{
					if(parmap.get(resLabels[i]) != null)
					{
						setXmlNodeValue(doc,"/Root/"+label_first+"/"+label_secode+"/"+resLabels[i], parmap.get(resLabels[i]));
					}else
					{
						setXmlNodeEmpty(doc,"/Root/"+label_first+"/"+label_secode+"/"+resLabels[i]);
					}
				}
			}
			setXmlNodeEmpty(doc,"/Root/"+label_first+"/"+label_secode+"/Err");
			return doc;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static Document addXmlNodeWithList(Document doc,String label,List<HashMap<String, String>> listInfo,int resArray)
	{
		// Attaches a list to the first element named label anywhere in doc; when no such element
		// exists, doc is returned unchanged.
		NodeList sceneList = doc.getElementsByTagName(label);
		if(sceneList != null && sceneList.item(0) != null)
		{
			Node node = sceneList.item(0);
			if(listInfo != null && listInfo.size() > 0){
				String[] childlabel = null;
				if(resArray != -1){
					childlabel = MaApplication.getContext().getResources().getStringArray(resArray);
				}
				Element parentNode = (Element)node;
				// For two entries this writes Total "S32,0,255|2", Offset "S32,0,255|0", Ln
				// "S32,0,255|2", then L0 and L1, the same shape the list parsers here read back.
				AddElement(doc, parentNode, "Total", "S32,0,255|"+listInfo.size());
				AddElement(doc, parentNode, "Offset", "S32,0,255|0");
				AddElement(doc, parentNode, "Ln", "S32,0,255|"+listInfo.size());
				for(int i=0; i<listInfo.size(); i++)
				{
					Element ln = doc.createElement("L"+i);
					HashMap<String, String> childXml = listInfo.get(i);
					parentNode.appendChild(ln);
					// With a resource label list, each L{i} gets one child per label in resource
					// order, empty when the map lacks that label; with resArray -1 the row holds
					// only the text of its "Value" entry.
					if(resArray != -1 && childlabel != null){
						for(int j=0; j<childlabel.length; j++){
							if(childXml.get(childlabel[j]) != null){
                                AddElement(doc, ln, childlabel[j], childXml.get(childlabel[j]));
                            }else
							{
								ln.appendChild(doc.createElement(childlabel[j]));
							}
						}
					}
					else
					{
						ln.appendChild(doc.createTextNode( childXml.get("Value") ));
					}

				}
			}else{
				Element parentNode = (Element)node;
				// An empty or null list still writes Ln with count 0, so the list element is not
				// left bare.
				AddElement(doc, parentNode, "Ln", "S32,0,255|0");
			}
		}
		return doc;
	}

	/**
	 * Document doc --> bytes
	 * @param doc
	 * @return
	 */
	public static byte[] docToBytes(Document doc)
	{
		// Returns the serialised root of a non-null doc as UTF-8 bytes, and null for a null doc.
		if(doc != null){
			try {
				return getXml(new DOMSource(doc.getDocumentElement())).getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 获取整型
	 * @param result
	 * @return
	 */
	public static int getStringIntValue(String result)
	{
		// "S32,0,255|7" gives 7; anything without exactly two "|" pieces, or with a non-numeric
		// value, gives 0.
		if(result != null)
		{
			String strpack[] = result.split("\\|");
			if(strpack.length == 2)
			{
				try{
					return Integer.parseInt(strpack[1]);
				}catch (Exception e) {
				}
			}
		}
		return 0;
	}

	/**
	 * 解析 /Root/[first_label]/[second_label] 下的Ln列表
	 * @param doc
	 * @param first_label
	 * @param second_label
	 * @return
	 */
	public static StructMutilList parseMultilList(Document doc,String first_label,String second_label)
	{
		// Same row-to-map parse as parseListDataFourLabel, but Ln is clamped by boundCount, the
		// Err string is stored in StructMutilList, and setList runs only when Ln exists.
		StructMutilList mutilList = new StructMutilList();
		List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		Node valueNode;
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/Total");
		if(valueNode != null)
		{
			mutilList.setTotal(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/Offset");
		if(valueNode != null)
		{
			mutilList.setOffset(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/Ln");
		if(valueNode != null)
		{
			int length = boundCount(getResultValue(valueNode), valueNode.getParentNode());
			for(int i = 0; i < length; i++)
			{
				NodeList listNode = getNodeList(doc,"/Root/"+first_label+"/"+second_label+"/L"+i);
				if(listNode != null)
				{
					HashMap<String, String> parseResult = parseNodeList(listNode);
					if(parseResult != null)
					{
						listData.add(parseResult);
					}
				}
			}
			mutilList.setList(listData);
		}
		valueNode = getNode(doc,"/Root/"+first_label+"/"+second_label+"/Err");
		if(valueNode != null)
		{
			mutilList.setErrNo(getResult(valueNode));
		}
		return mutilList;
	}

	/**
	 * 解析区域列表
	 * @param doc
	 * @return
	 */
	public static StructListData parseAreaList(Document doc)
	{
		// Total and Offset are read with getS32Result, which gives 0 on failure, and are stored
		// unless they equal -1.
		StructListData listData = new StructListData();
		List<Object> areaList = new ArrayList<Object>();
		Node valueNode;
		valueNode = getNode(doc,"/Root/Home/AreaList/Total");
		if(valueNode != null)
		{
			int total = getS32Result(valueNode);
			if(total != -1)
			{
				listData.setTotal(total);
			}
		}
		valueNode = getNode(doc,"/Root/Home/AreaList/Offset");
		if(valueNode != null)
		{
			int offset = getS32Result(valueNode);
			if(offset != -1)
			{
				listData.setOffset(offset);
			}
		}
		valueNode = getNode(doc,"/Root/Home/AreaList/Ln");
		if(valueNode != null)
		{
			String result = getResult(valueNode);
			if(result != null)
			{
				// Ln is parsed with an unguarded parseInt and clamped by boundCount. Each row L{i}
				// must exist, and its fields are matched by name, with unknown names ignored.
				int length = boundCount(Integer.parseInt(result), valueNode.getParentNode());
				for(int i = 0; i<length; i++)
				{
					NodeList listNode = getNodeList(doc,"/Root/Home/AreaList/L"+i);
					StructArea area = new StructArea();
					for(int j=0; j<listNode.getLength(); j++)
					{
						if(listNode.item(j).getNodeName().equals("AreaNo"))
						{
							area.setAreaNo(getResultValue(listNode.item(j)));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("Type"))
						{
							area.setType(getResultValue(listNode.item(j)));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("Name"))
						{
							area.setName(getResult(listNode.item(j)));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("VideoCh"))
						{
							area.setVideoCh(getResultValue(listNode.item(j)));
							continue;
						}
						if(listNode.item(j).getNodeName().equals("Status"))
						{
							area.setStatus(getResultValue(listNode.item(j)));
							continue;
						}
					}
					areaList.add(area);
				}
			}
		}
		// The list is always set, and is empty when Ln is missing or has no value.
		listData.setListData(areaList);
		return listData;
	}

	/**
	 * 解析添加区域的结果，失败时返回null
	 * @param doc
	 * @return
	 */
	public static StructArea getAddArea(Document doc)
	{
		// Only a reply whose Err is "…|00" (or parses to 0) yields an area. A missing Err maps to
		// -100 and, like any non-zero code, returns null.
		Node valueNode = getNode(doc,"/Root/Home/AddArea/Err");
		int errNo = valueNode != null ? getErrNo(valueNode) : -100;
		if(errNo != 0)
		{
			return null;
		}
		StructArea area = new StructArea();
		valueNode = getNode(doc,"/Root/Home/AddArea/AreaNo");
		if(valueNode != null)
		{
			area.setAreaNo(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddArea/Type");
		if(valueNode != null)
		{
			area.setType(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddArea/Name");
		if(valueNode != null)
		{
			area.setName(getResult(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddArea/VideoCh");
		if(valueNode != null)
		{
			area.setVideoCh(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddArea/Status");
		if(valueNode != null)
		{
			area.setStatus(getResultValue(valueNode));
		}
		return area;
	}

	/**
	 * 解析设备列表
	 * @param doc
	 * @return
	 */
	public static StructListData parseDeviceList(Document doc)
	{
		// Same list layout as parseAreaList under /Root/Home/DevList, with more fields per row.
		StructListData listData = new StructListData();
		List<Object> devList = new ArrayList<Object>();
		Node valueNode;
		valueNode = getNode(doc,"/Root/Home/DevList/Total");
		if(valueNode != null)
		{
			int total = getS32Result(valueNode);
			if(total != -1)
			{
				listData.setTotal(total);
			}
		}
		valueNode = getNode(doc,"/Root/Home/DevList/Offset");
		if(valueNode != null)
		{
			int offset = getS32Result(valueNode);
			if(offset != -1)
			{
				listData.setOffset(offset);
			}
		}
		valueNode = getNode(doc,"/Root/Home/DevList/Ln");
		if(valueNode != null)
		{
			String result = getResult(valueNode);
			if(result != null)
			{
				int length = boundCount(Integer.parseInt(result), valueNode.getParentNode());
				for(int i = 0; i<length; i++)
				{
					NodeList listNode = getNodeList(doc,"/Root/Home/DevList/L"+i);
					StructDevice device = new StructDevice();
					// devNo carries the row's DevNo into the Sn actions below, so those actions
					// get the DevNo only when that element precedes Sn in the row; otherwise they
					// get 0.
					int devNo = 0;
					for(int j=0; j<listNode.getLength(); j++)
					{
						String nodeName = listNode.item(j).getNodeName();
						if(nodeName.equals("DevNo"))
						{
							devNo = getResultValue(listNode.item(j));
							device.setDevNo(devNo);
						}else if(nodeName.equals("WlId"))
						{
							device.setWlId(getResult(listNode.item(j)));
						}else if(nodeName.equals("DevType"))
						{
							device.setType(getResultValue(listNode.item(j)));
						}else if(nodeName.equals("DevSubType"))
						{
							device.setSubType(getResultValue(listNode.item(j)));
						}else if(nodeName.equals("Name"))
						{
							device.setName(getResult(listNode.item(j)));
						}else if(nodeName.equals("AreaNo"))
						{
							device.setAreaNo(getResultValue(listNode.item(j)));
						}else if(nodeName.equals("CtlType"))
						{
							device.setCtrlType(getResultValue(listNode.item(j)));
						}else if(nodeName.equals("Online"))
						{
							device.setIsOnline(getResultValue(listNode.item(j)));
						}else if(nodeName.equals("Status"))
						{
							device.setBitStatus(getResult(listNode.item(j)));
						}else if(nodeName.equals("EpN"))
						{
							//每个端点的状态
							int epNum = boundCount(getResultValue(listNode.item(j)), listNode.item(j).getParentNode());
							// EpN gives the number of endpoint states, clamped to the row's child
							// count. Each state is read from the sibling Status{k} (Status0,
							// Status1, …), and a missing one stays 0 as the array default.
							int[] endpointStatus = new int[epNum];
							for(int k = 0; k<epNum; k++)
							{
								Node statusNode = getNode(doc,"/Root/Home/DevList/L"+i+"/Status"+k);
								if(statusNode != null)
								{
									endpointStatus[k] = getResultValue(statusNode);
								}
							}
							device.setEndpointStatus(endpointStatus);
						}else if(nodeName.equals("Sn"))
						{
							//设备的各项功能状态
							int snNum = boundCount(getResultValue(listNode.item(j)), listNode.item(j).getParentNode());
							// Sn gives the number of function entries S{k}. Each adds an action
							// with its Fun and StatusInt (0 when absent) and action number 0,
							// including entries that are missing or empty.
							StructDeviceAction deviceAction = new StructDeviceAction();
							for(int k = 0; k<snNum; k++)
							{
								NodeList snNode = getNodeList(doc,"/Root/Home/DevList/L"+i+"/S"+k);
								String function = null;
								int statusInt = 0;
								if(snNode != null && snNode.getLength() > 0)
								{
									for(int m = 0; m<snNode.getLength(); m++)
									{
										if(snNode.item(m).getNodeName().equals("Fun"))
										{
											function = getResult(snNode.item(m));
										}else if(snNode.item(m).getNodeName().equals("StatusInt"))
										{
											statusInt = getResultValue(snNode.item(m));
										}
									}
								}
								deviceAction.addDeviceAction(devNo, function, 0, statusInt, "", "");
							}
							device.setDevStatus(deviceAction);
						}
					}
					devList.add(device);
				}
			}
		}
		listData.setListData(devList);
		return listData;
	}

	/**
	 * 解析添加设备的结果
	 * @param doc
	 * @return
	 */
	public static StructDevice getAddDev(Document doc)
	{
		// Copies each AddDev field that exists, and WlType is stored through setCtrlType. Err is
		// not read here, so every call returns a device object.
		StructDevice device = new StructDevice();
		Node valueNode;
		valueNode = getNode(doc,"/Root/Home/AddDev/DevNo");
		if(valueNode != null)
		{
			device.setDevNo(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddDev/WlType");
		if(valueNode != null)
		{
			device.setCtrlType(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddDev/DevType");
		if(valueNode != null)
		{
			device.setType(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddDev/DevSubType");
		if(valueNode != null)
		{
			device.setSubType(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddDev/Name");
		if(valueNode != null)
		{
			device.setName(getResult(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddDev/WlId");
		if(valueNode != null)
		{
			device.setWlId(getResult(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddDev/Mac");
		if(valueNode != null)
		{
			device.setDevMac(getResult(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddDev/Status");
		if(valueNode != null)
		{
			device.setStatus(getResultValue(valueNode));
		}
		valueNode = getNode(doc,"/Root/Home/AddDev/AreaNo");
		if(valueNode != null)
		{
			device.setAreaNo(getResultValue(valueNode));
		}
		return device;
	}

	/**
	 * 解析(xxx|年.月.日)格式的日期
	 * @param result
	 * @return 三个整数的数组，失败返回null
	 */
	public static int[] getStrXmlDate(String result)
	{
		// The value after "|" must be three dot-separated integers: "X|1.2.3" gives {1,2,3}, and
		// any other shape or a non-number gives null. result must be non-null.
		String strpack[] = result.split("\\|");
		if(strpack.length == 2)
		{
			String datePack[] = strpack[1].split("\\.");
			if(datePack.length == 3)
			{
				int[] date = new int[3];
				for(int i = 0; i<3; i++)
				{
					try{
						date[i] = Integer.parseInt(datePack[i]);
					}catch (Exception e) {
						return null;
					}
				}
				return date;
			}
		}
		return null;
	}

	/**
	 * 将输入流解析为<Document>对象
	 * @param inStream
	 * @return
	 */
	public static Document parseInStreamToDoc(InputStream inStream)
	{
		if(inStream == null)
		{
			return null;
		}
		// The factory refuses DOCTYPE declarations when the parser supports that feature, and it
		// does not expand entity references. Any parse or I/O error is printed and null is
		// returned, so callers must check for null.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//禁止DTD和外部实体
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			//解析器不支持该特性时忽略
		}
		factory.setExpandEntityReferences(false);
		try {
			return factory.newDocumentBuilder().parse(inStream);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据Err值提示控制成功或失败
	 * @param structDoc
	 */
	public static void showXmlResultToastTips(StructDocument structDoc)
	{
		if(structDoc == null)
		{
			return;
		}
		// Err is read from the third level by position via parseThird. Its raw string goes through
		// the String branch of getLabelResult, and only "00" after "|" shows the success toast; a
		// missing or other value shows the failure toast.
		HashMap<String, String> datamap = parseThird(structDoc.getDocument());
		if(getLabelResult(datamap.get("Err")) != null && getLabelResult(datamap.get("Err")).equals("00"))
		{
			UiUtil.showToastTips(R.string.all_ctrl_success);
		}else
		{
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

    public static String setStrXmlValue(String value)
    {
        if(value != null)
        {
            // The header length is the byte count in the platform default charset: "abc" gives
            // "STR,3|abc", and null gives "STR,0|".
            return "STR,"+value.getBytes().length+"|"+value;
        }
        return "STR,0|";
    }

    public static String setS32XmlValue(int value)
    {
        // The value also serves as minimum and maximum: 5 gives "S32,5,5|5".
        return "S32,"+value+","+value+"|"+value;
        
    }

    public static String setPwdXmlValue(String value)
    {
        if(value != null)
        {
            // Same rule as setStrXmlValue under the PWD type: "abc" gives "PWD,3|abc", and null
            // gives "PWD,0|".
            return "PWD,"+value.getBytes().length+"|"+value;
        }
        return "PWD,0|";
    }
    
    public static String setBolXmlValue(boolean bol)
    {
       if(bol){
           // Produces "BOL|T" or "BOL|F", the two forms that getResultBoolValue reads back.
           return "BOL|"+"T";
       }
       return "BOL|"+"F";
    }
    
    /**
     * 按给定的标签取出数据并修正字符串类型的长度
     * @param doc
     * @param strStructData
     * @return
     */
    public static HashMap<String, String> trimXmlData(HashMap<String, String> doc,String[] strStructData)
    {
        // Keeps only the keys named in strStructData that doc contains, passing each value through
        // trimXmlTextLen; keys with null values are dropped, and a null key list gives an empty
        // map.
        HashMap<String, String> sourceData = new HashMap<String, String>();
        if(strStructData != null)
        {
        	for(int i = 0; i<strStructData.length; i++)
        	{
        		if(doc.containsKey(strStructData[i]))
        		{
        			String trimStr = trimXmlTextLen(doc.get(strStructData[i]));
        			if(trimStr != null)
                    {
                        sourceData.put(strStructData[i], trimStr);
                    }
        		}
        	}
        }
        return sourceData;
    }
    
    
    public static String trimXmlTextLen(String str)
    {
        if(str == null)
        {
            return  null;
        }
        
        // Recomputes the length header of text-like types so that it matches the current value:
        // "STR,99|abc" becomes "STR,3|abc" and "PWD,4|" becomes "PWD,0|". Other types are returned
        // unchanged, as is any value that splits into three or more pieces.
        String []strPack2 = null;
        String []strPack = str.split("\\|");
        if(strPack.length==1)
        {
        	strPack2 = new String[2];
            strPack2[0] = strPack[0];
            strPack2[1] = "";
        }else if(strPack.length == 2)
        {
            strPack2 = strPack;
        }else
        {
            return  str;
        }
        
        String []head = strPack2[0].split(",");
        if(head.length > 0)
        {
            if(head[0].equals("MAC") ||
               head[0].equals("IPA") ||
               head[0].equals("STR") ||
               head[0].equals("PWD") ||
               head[0].equals("GBA") ||
               head[0].equals("UTF") 
                    )
            {
                // Any parameters after the first comma are replaced by the single byte length,
                // e.g. "STR,5,x|ab" becomes "STR,2|ab".
                return head[0]+","+strPack2[1].getBytes().length+"|"+strPack2[1];
            }else
            {
                return str;
            }
        }
        return str;
    }

    /**
     * 解析Ln结构的数据，Ln列表保存在"Ln"键下
     * @param doc
     * @param path 节点路径
     * @return
     */
    public static HashMap<String, Object> parseLnList(Document doc,String[] path)
    {
    	// path {"Root","Home","AreaList"} joins to "/Root/Home/AreaList", which getNode searches
    	// as "//Root/Home/AreaList"; that node must exist.
    	HashMap<String, Object> dataMap = new HashMap<String, Object>();
    	
        String zindex = "";
        int LnNO = 0;
        for(int i = 0; i<path.length; i++)
        {
        	zindex +="/";
        	zindex +=path[i];
        }
        
         NodeList dataTotal =  getNode(doc, zindex).getChildNodes();
         for(int i = 0; i<dataTotal.getLength();i++)
         {
             String labelName = dataTotal.item(i).getNodeName();
             String resultStr = null;
             
             if(dataTotal.item(i).getFirstChild() != null)
             {
                 resultStr = dataTotal.item(i).getFirstChild().getNodeValue();
                 // Only children with a first child are recorded: Ln sets the row count through
                 // getS32Value and boundCount, and every other field is stored with its raw typed
                 // text.
                 if(labelName.equals("Ln"))
                 {
                	 LnNO = boundCount(getS32Value(resultStr), dataTotal.item(i).getParentNode());
                 }else{
                     dataMap.put(labelName, resultStr);
                 }
             }
         }

         zindex +="/";
         List<Object> lnList = new ArrayList<Object>();
         for(int i = 0; i<LnNO; i++)
         {
        	 HashMap<String, Object> dataMapLn = new HashMap<String, Object>();
        	 // Each row L{i} becomes a map of field name to raw text, with empty fields skipped,
        	 // and the rows are stored as a list under the key "Ln".
        	 NodeList dataLn = getNode(doc, zindex+String.format("L%d", i)).getChildNodes();
        	 for(int j = 0; j< dataLn.getLength(); j++)
             {
        		 String labelName = dataLn.item(j).getNodeName();
              	   String resultStr = null;
              	   if(dataLn.item(j).getFirstChild() != null)
              	   {
              		   resultStr = dataLn.item(j).getFirstChild().getNodeValue();
              		   dataMapLn.put(labelName, resultStr);
              	   }
             }
        	 lnList.add(dataMapLn);
         }
         dataMap.put("Ln", lnList);
    	return dataMap;
    }

    /**
     * 解析Ln结构的数据，只保留"|"后的值
     * @param doc
     * @param path 节点路径
     * @return
     */
    public static HashMap<String, Object> parseLnListWithNoType(Document doc,String[] path)
    {
    	// Same walk as parseLnList, but each stored value is reduced by getStrResult to its part
    	// after "|": "S32,0,255|7" becomes "7" and "STR,0|" becomes "".
    	HashMap<String, Object> dataMap = new HashMap<String, Object>();
    	
        String zindex = "";
        int LnNO = 0;
        for(int i = 0; i<path.length; i++)
        {
        	zindex +="/";
        	zindex +=path[i];
        }
        
         NodeList dataTotal =  getNode(doc, zindex).getChildNodes();
         for(int i = 0; i<dataTotal.getLength();i++)
         {
             String labelName = dataTotal.item(i).getNodeName();
             String resultStr = null;
             
             if(dataTotal.item(i).getFirstChild() != null)
             {
                 resultStr = dataTotal.item(i).getFirstChild().getNodeValue();
                 if(labelName.equals("Ln"))
                 {
                	 LnNO = boundCount(getS32Value(resultStr), dataTotal.item(i).getParentNode());
                 }else{
                     dataMap.put(labelName, getStrResult(resultStr));
                 }
             }
         }

         zindex +="/";
         List<Object> lnList = new ArrayList<Object>();
         for(int i = 0; i<LnNO; i++)
         {
        	 HashMap<String, Object> dataMapLn = new HashMap<String, Object>();
        	 NodeList dataLn = getNode(doc, zindex+String.format("L%d", i)).getChildNodes();
        	 for(int j = 0; j< dataLn.getLength(); j++)
             {
        		 String labelName = dataLn.item(j).getNodeName();
              	   if(dataLn.item(j).getFirstChild() != null)
              	   {
              		   dataMapLn.put(labelName, getStrResult(dataLn.item(j).getFirstChild().getNodeValue()));
              	   }
             }
        	 lnList.add(dataMapLn);
         }
         dataMap.put("Ln", lnList);
    	return dataMap;
    }
    
    /**
     * 解析LnSn结构的数据，以每项中 repeta 这个key的值为索引保存
     * @param doc
     * @param path
     * @param repeta
     * @return
     */
    public static HashMap<String, Object> parseLnSnList(Document doc,String[] path,String repeta)
    {
        // Reads a two-level list: rows L{i}, each carrying an Sn count of sub-rows L{i}/S{k}.
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        String zindex = "";
        int LnNO = 0;
        for(int i = 0; i<path.length; i++)
        {
            zindex +="/";
            zindex +=path[i];
        }
        Node lnNode = getNode(doc, zindex+"/Ln");
        // A missing Ln node gives getS32Result 0 and a null owner, so boundCount returns 0 and no
        // rows are read.
        LnNO =  boundCount(getS32Result(lnNode), lnNode == null ? null : lnNode.getParentNode());
        zindex +="/";
        HashMap<String, Object> lastDateMapLn;
        for(int i = 0; i<LnNO; i++)
        {
                // Each row map is finally stored in dataMap under the value after "|" of its
                // repeta field. Rows that share that value overwrite each other, and a row without
                // the field is keyed by "".
                lastDateMapLn = new HashMap<String, Object>();
                 NodeList dataLn = getNode(doc, zindex+String.format("L%d", i)).getChildNodes();
                 int SnNO = 0;
                 for(int j = 0; j< dataLn.getLength(); j++)
                 {
                     String labelName = dataLn.item(j).getNodeName();
                      String resultStr = null;
                      if(dataLn.item(j).getFirstChild() != null)
                      {
                          resultStr = dataLn.item(j).getFirstChild().getNodeValue();
                          if(labelName.equals("Sn"))
                          {
                              // Sn is kept as a count for the sub-row loop and is not stored as a
                              // field.
                              SnNO = boundCount(getS32Value(resultStr), dataLn.item(j).getParentNode());
                              continue;
                          }
                          lastDateMapLn.put(labelName, resultStr);
                      }
                 }
                 
                 // Sub-rows S0… are read only when Sn was positive. Each becomes a
                 // name-to-raw-text map, and the list is stored in the row under "Sn".
                 if(SnNO > 0)
                 {
                     List<Object> snList = new ArrayList<Object>();
                     for(int k = 0; k<SnNO; k++)
                     {
                         HashMap<String, Object> dataMapLn = new HashMap<String, Object>();
                         NodeList dataLn2 = getNode(doc, zindex+String.format("L%d/S%d", i,k)).getChildNodes();
                         for(int j = 0; j< dataLn2.getLength(); j++)
                         {
                             String labelName = dataLn2.item(j).getNodeName();
                             String resultStr = null;
                             if(dataLn2.item(j).getFirstChild() != null)
                             {
                                 resultStr = dataLn2.item(j).getFirstChild().getNodeValue();
                                 dataMapLn.put(labelName, resultStr);
                             }
                        }
                        snList.add(dataMapLn);
                     }
                     lastDateMapLn.put("Sn", snList);
                 }
                 //第一层最后做的工作
                 dataMap.put(getStrResult((String)lastDateMapLn.get(repeta)), lastDateMapLn);
        }
        return dataMap;
    }
}

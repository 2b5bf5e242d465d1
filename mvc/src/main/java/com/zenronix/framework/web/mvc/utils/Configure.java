/*
 * Reads a module configuration XML resource with StAX and builds a Module from it. For each
 * "action" element, parseModule sets the path and instantiates the class named in the "class"
 * attribute. It then hands the same reader to parseResult, which consumes the action's nested
 * result elements up to the action's end tag. EndElementFlg lets parseResult tell a result's end
 * tag from the action's. Reader and stream are closed in a finally block, and external entities
 * are switched off in the factory.
 */
package com.zenronix.framework.web.mvc.utils;

import com.sun.xml.internal.stream.XMLInputFactoryImpl;
import com.zenronix.framework.osgi.commons.lang.ClassUtils;
import com.zenronix.framework.web.mvc.domain.Action;
import com.zenronix.framework.web.mvc.domain.Module;
import com.zenronix.framework.web.mvc.domain.Result;
import com.zenronix.framework.web.mvc.domain.Servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Configure {
	/**
	 * This is the character encoding passed when the stream reader is created.
	 */
	String CHARACTER_SET_ENCODING_UTF8 = "UTF-8";
	/**
	 * The factory is built directly from the JDK's internal implementation class rather than
	 * through XMLInputFactory.newInstance.
	 */
	private XMLInputFactory createXMLInputFactory() {
		XMLInputFactory inputFactory
	    = new XMLInputFactoryImpl();
		//不解析外部实体
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return inputFactory;
	}
	
	private Map createMap(){
		return new HashMap();
	}
	
	private List createList(){
		return new ArrayList();
	}
	
	/**
	 * The reflective exceptions come from loading and instantiating each action's controller
	 * class.
	 */
	public Module parseModule(String resourceName) throws XMLStreamException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		InputStream is = null;
		// A resource name starting with "file:" leaves the stream null, so the reader creation
		// fails.
		if(!resourceName.startsWith("file:")){
			is = ClassUtils.getResourceAsStream(resourceName);
		}
		Module module  = new Module();
		Action action = null;
		
		XMLInputFactory inputFactory = createXMLInputFactory();
		XMLStreamReader event = null;
		try{
			event = inputFactory.createXMLStreamReader(is,CHARACTER_SET_ENCODING_UTF8);
			String key = null;
			String localName = null;
			String value = null;
			// Only "action" start elements are handled; an action whose controller is a Servlet
			// joins the returned Module under its path.
			while (event.hasNext()) {
				event.next();
				switch (event.getEventType()) {
		            case XMLStreamConstants.START_ELEMENT:  
		            	key = event.getLocalName();
		            	if ("action".equals(key)) {
							action = new Action();
							String path = null;
							int attrCount = event.getAttributeCount();
							if (attrCount > 0) {
								// newInstance needs an accessible no-argument constructor; its
								// failures propagate out of parseModule, and the finally block
								// still closes the reader and stream.
								for (int i = 0 ; i < event.getAttributeCount(); i++) {
									localName = event.getAttributeLocalName(i);
									value = event.getAttributeValue(i);
									if ("path".equals(localName)) {
										action.setPath(value);
									}else if ("class".equals(localName)) {
										Object controller = ClassUtils.loadClass(value).newInstance();
										action.setController(controller);
									}
								}
							}
							//解析action标签下的result
							action.setResults(parseResult(event,key));
							// Results are parsed before registration; an action without a "class"
							// attribute has a null controller and is never registered.
							if (action.getController() instanceof Servlet) {
								module.getServletMap().put(action.getPath(), (Servlet) action.getController());
							}
		            	}
		                break;
		           default:break;  
				} 
			}
		}finally{
			// Close errors are printed and swallowed, so a failing reader close still lets the
			// stream close run.
			try {
				if (event != null) {
					event.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return module;
	}
	
	/**
	 * Example: <action path="/a" class="X"><result name="ok">/ok.jsp</result></action> yields one
	 * Result with name ok and url /ok.jsp; the method returns at </action>.
	 */
	private List<Result> parseResult(XMLStreamReader event, String elementName)throws XMLStreamException {
		String localName;
		String key = null;
		String value;
		EndElementFlg endElementFlg = new EndElementFlg();
		List<Result> list  = createList();
		Result result = null;
		while (event.hasNext()) {
			int e = event.next();
			endElementFlg.test(e);
			switch (event.getEventType()) {
		        case XMLStreamConstants.START_ELEMENT:  
		        	key = event.getLocalName();  
		        	int attrCount = event.getAttributeCount();
					// Only a start element with attributes creates a new Result; an attribute-less
					// result element's text goes to the previous Result object, if there is one.
					if(attrCount > 0){
						//读取元素属性
						result = new Result();
						for (int i = 0 ; i < event.getAttributeCount(); i++) {
							localName = event.getAttributeLocalName(i);
							value = event.getAttributeValue(i);
							if ("name".equals(localName)) {
								result.setName(value);
							}else if ("type".equals(localName)) {
								result.setType(value);
							}else if ("type".equals(localName)) {
								result.setType(value);
							}
						}
					}
		            break;  
		        case XMLStreamConstants.END_ELEMENT:  
		        	if(endElementFlg.isEnd()){
		        		return list;
		        	}
		        	// Clearing key stops whitespace after an end tag from being read as another
		        	// url.
		        	key = null;
		        	break;
		        case XMLStreamConstants.CHARACTERS: 
		            //读取元素文本作为url
		        	if (key != null && "result".equals(key)) {
		        		result.setUrl(event.getText());
		        		list.add(result);
					}
		           break;  
		       default:break;  
			} 
		}
		return list;
	}
	
	/**
	 * Counts END_ELEMENT events seen since the last START_ELEMENT. Trace inside an action:
	 * <result> sets isStart and zeroes the count; </result> makes the count 1, which is not yet
	 * the end; </action> makes it 2, which is the end. For an action with no children, the first
	 * end tag arrives with isStart still false and the count at 1, which is the end. Character
	 * events do not reset the count.
	 */
	static class EndElementFlg {
		int endElementCount = 0 ;
		boolean isStart = false;
		public void test(int e){
			switch(e){
				case XMLStreamConstants.START_ELEMENT:
					isStart = true;
					endElementCount = 0;
					break;
				case XMLStreamConstants.END_ELEMENT:
					endElementCount++;
					break;
			}
		}
		public void endElement(){
			endElementCount ++;
		}
		public boolean isEnd(){
			if (endElementCount > 1||(!isStart && endElementCount == 1)) {
				return true;
			}
			return false;
		}
	}
}

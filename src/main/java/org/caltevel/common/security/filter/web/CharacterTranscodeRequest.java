/*
 * Wraps a request so that its parameters come from a given map and are re-decoded and HTML-escaped
 * each time they are read. String values, whether single or in arrays, pass through transcode,
 * while values of any other type are returned through toString unchanged.
 */
package org.caltevel.common.security.filter.web;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.caltevel.common.utils.CharsetKitUtil;

public class CharacterTranscodeRequest extends HttpServletRequestWrapper implements ServletRequest {
	private final Map params;
    private final String encoding;
	public CharacterTranscodeRequest(HttpServletRequest request, Map newParams) {
         super(request);
         params = newParams;
         // Captured at construction, before CharacterEncodingFilter sets an encoding on this
         // wrapper, so it holds what the request arrived with.
         encoding = request.getCharacterEncoding();
    }
    
	public Map getParameterMap() {
         return params;
    }	
    
	public String getRequestEncoding(){
		return encoding;
	}
	
	public Enumeration getParameterNames(){
		Vector keyVector = new Vector(params.keySet());
		return keyVector.elements();
	}
	
	private String transcode(String origin){
		String rtValue = "";
		// Unless the captured encoding is UTF-8 (a null one included), the text is reread from
		// ISO-8859-1 into the encoding current at call time.
		if (!"UTF-8".equalsIgnoreCase(getRequestEncoding())) {
			rtValue = CharsetKitUtil.convert(origin, "ISO-8859-1",getCharacterEncoding());
		}else{
			rtValue = origin;
		}
		
		// & is escaped first so that the entities added below are not escaped again; a&<b becomes
		// a&amp;&lt;b, where a later & step would give a&amp;&amp;lt;b.
		if (rtValue.indexOf("&") > -1) {
			rtValue = rtValue.replaceAll("&", "&amp;");
		}
        if (rtValue.indexOf("\"") > -1) {
        	rtValue = rtValue.replaceAll("\"", "&quot;");
        }
        if (rtValue.indexOf("<") > -1) {
        	rtValue = rtValue.replaceAll("<", "&lt;");
        }
        if (rtValue.indexOf(">") > -1) {
        	rtValue = rtValue.replaceAll(">", "&gt;");
        }
        if (rtValue.indexOf("'") > -1) {
        	rtValue = rtValue.replaceAll("'", "&#39;");
        }
        
        return rtValue;
	}
	
	public String[] getParameterValues(String name){
		Object paramValue = params.get(name);		
		if (paramValue == null) return null;
		String[] rtValue = null;
		if (paramValue instanceof String[]){
			String[] value = (String[]) paramValue;
			// Cloned so the array held in the map keeps its raw values.
			rtValue = value.clone();
			for(int i=0;i<value.length;i++){
				rtValue[i] = transcode(rtValue[i]);
			}			
			return rtValue;
		}
		else if (paramValue instanceof String) {
			String value = (String) paramValue;			
			return new String[] { transcode(value) };
		}
		else {
			return new String[] { paramValue.toString() };
		}		     
	}
   
	public String getParameter(String name){
		Object paramValue = params.get(name);		
		if (paramValue == null) return null;		
		if (paramValue instanceof String[]) {
			String [] strArr = (String[])paramValue;
            // An empty array yields null; otherwise only the first value is used.
            if (strArr.length > 0) {
                return transcode(strArr[0]);
            } else {
                return null;
            }
		}
		else if (paramValue instanceof String) {
			return transcode((String) paramValue);
		} else {
			return paramValue.toString();
		}			
	}

}

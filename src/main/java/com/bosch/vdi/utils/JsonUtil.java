/*
 * Converts between JSON text and objects through one shared Jackson ObjectMapper. WebMsg targets
 * go through a hand-written parser that reads only page, command, serial, subpage and parameters;
 * every other class goes straight to Jackson. Parse failures are printed, not thrown: WebMsg
 * parsing returns an empty or partly filled message, and other types return null.
 */
package com.bosch.vdi.utils;

import com.bosch.vdi.message.WebMsg;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonUtil {   

	private static final String COMMAND = "command";
	private static final String PAGE = "page";
	private static final String SERIAL = "serial";
	private static final String SUBPAGE = "subpage";
	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Unknown keys are ignored; scalar members go through toString, so a serial of 7 parses, but
	 * 7.5 or "abc" throws NumberFormatException, which none of the catches handle.
	 */
	private static WebMsg fromJson(String json) {
		WebMsg answer = new WebMsg();      
		try {
			// 需要把JSON解析成一个对象链
			@SuppressWarnings("unchecked")
			Map<String, Object> jsonMap = objectMapper.readValue(json, Map.class);
			Set<String> set = jsonMap.keySet();
			for (String key : set) {
				if (jsonMap.get(key) == null) {
					// a member whose value is null leaves its field unset
					continue;
				}
				if ("parameters".equals(key)) { 
					@SuppressWarnings("unchecked")
					Map<String, Object> m1 = (Map<String, Object>) jsonMap.get(key);
					// Copies the parsed object into a fresh HashMap; an empty object never reaches
					// setParameters, leaving parameters unset.
					HashMap<String, Object> m = new HashMap<String, Object>();
					Set<Map.Entry<String, Object>> entry = m1.entrySet();
					for (Map.Entry<String, Object> e : entry) {
						m.put(e.getKey(), e.getValue());
						answer.setParameters(m);										
					}
				}
				else {
					String value = jsonMap.get(key).toString();
					if (key.equals(PAGE)) {
						answer.setPage(value);
					}
					else if (key.equals(COMMAND)) {
						answer.setCommand(value);
					}
					else if (key.equals(SERIAL)) {
						answer.setSerial(Integer.parseInt(value));
					}
					else if (key.equals(SUBPAGE)) {
						answer.setSubpage(value);
					}
				}
			}		
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		return answer;
	}

	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Class<T> clazz) {   
		if(clazz.equals(WebMsg.class)) {
			return (T) fromJson(json);
		}
		else {		
			try {
				return objectMapper.readValue(json, clazz);       
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}     
			return null;
		}
	}

	/**
	 * Returns null if Jackson cannot serialize the object.
	 */
	public static String toJson(Object obj) {   
		String json = null; 
		try {     
			json = objectMapper.writeValueAsString(obj);    
		} catch (IOException e) {     
			e.printStackTrace();  
		}  
		return json;
	} 
}

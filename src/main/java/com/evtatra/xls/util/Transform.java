/*
 * Splits a collection of rows into a map of per-column value lists, keyed by sheetMark plus "."
 * plus the column name. createDataMap looks only at the first element to choose one transfer
 * method. Values from java.lang are stored whole under sheetMark. Arrays are read against the
 * first ResultSet's metadata, maps by their keys, and other objects by their declared fields
 * through reflection. The column methods append one value per row to each list, so the lists line
 * up by row index.
 */
package com.evtatra.xls.util;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Transform {
	
	public static Map<String, Object> createDataMap(Collection cols, String sheetMark, 
															ResultSet[] ress){
		Map<String, Object> sheets = new HashMap<String, Object>();
		if(cols.isEmpty()){
			return sheets;
		}
		// Later elements are cast to the shape of this first one, so a mixed collection fails with
		// a ClassCastException.
		Object data = cols.iterator().next();
		Class clazz = data.getClass();
		if(clazz.isPrimitive() || (clazz.getPackage() != null && "java.lang".equals(clazz.getPackage().getName()))){
			transferPrimitive(cols, sheetMark, sheets);
		}else if(clazz.isArray()){
			try {
				// With array rows but no result set, no columns are known and the returned map
				// stays empty.
				if(ress != null && ress.length > 0){
					transferResultSet(cols, ress[0].getMetaData(), sheets, sheetMark);
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			} 
		}else if(Map.class.isInstance(data)){
			transferMap(cols, sheets, sheetMark);
		}else {
			transferEntity(cols, sheets, sheetMark);
		}
		
		return sheets;
	}
	
	public static <T> void transferPrimitive(Collection cols, String sheetMark, 
															Map<String, Object> sheets){
		if(cols.isEmpty()) return;
		sheets.put(sheetMark, cols);
	}
	
	public static void transferResultSet(Collection cols, ResultSetMetaData rsmd, 
						Map<String, Object> sheets, String sheetMark){
		if(cols.isEmpty()) return;
		// For example, sheetMark "s" and column label "id" give the key "s.id".
		String mark  = sheetMark + ".";
		Iterator its = cols.iterator();
		try{
			int colNums  = rsmd.getColumnCount();
			Object[] record = null;
			while(its.hasNext()){
				record = (Object[]) its.next();
				
				// JDBC columns are numbered from 1 while the row array starts at 0, hence
				// record[i-1].
				for(int i = 1 ; i <= colNums ; i++){
					String fieldName = mark + rsmd.getColumnLabel(i);
					// Two columns with the same label share one list and get two values per row.
					if(sheets.get(fieldName) == null){
						sheets.put(fieldName, new ArrayList());
					}
					((List)sheets.get(fieldName)).add(record[i-1]);
				}
				
			}
		}catch(SQLException e){
			throw new RuntimeException(e);
		}
	}
	
	public static void transferMap(Collection cols, Map<String, Object> sheets, String sheetMark){
		if(cols.isEmpty()) return;
		Iterator its = cols.iterator();
		String   mark = sheetMark + ".";
		Set  	 keys = null;
		Map 	 map  = null;
		Iterator tempKeys = null;
		while(its.hasNext()){
			map = (Map) its.next();
			// Key names come from the first map only, so keys that appear only in later maps are
			// ignored.
			if(keys == null){
				keys = map.keySet();
				tempKeys = keys.iterator();
				while(tempKeys.hasNext()){
					sheets.put(mark + (String)tempKeys.next(), new ArrayList());
				}
			}
			
			tempKeys = keys.iterator();
			while(tempKeys.hasNext()){
				Object key = tempKeys.next();
				Object fieldValue = map.get(key);
				((List)sheets.get(mark + (String)key)).add(fieldValue);
			}
			
		}
	}
	
	public static void transferEntity(Collection cols, Map<String, Object> sheets, String sheetMark){
		if(cols.isEmpty()) return;
		String mark  = sheetMark + ".";
		Iterator its = cols.iterator();
		try{
			Field[] fields = null;
			while(its.hasNext()){
				Object item = its.next();
				// Only fields declared on the first item's class are used, not inherited ones;
				// setAccessible allows private fields to be read.
				if(fields == null){
					fields = item.getClass().getDeclaredFields();
					for(Field field : fields){
						field.setAccessible(true);
						sheets.put(mark + field.getName(), new ArrayList());
					}
				}
				for(Field field : fields){
					Object fieldValue = field.get(item);
					((List)sheets.get(mark + field.getName())).add(fieldValue);
				}
				
			}
		}catch(IllegalArgumentException e){
			// A reflection failure ends the loop, leaving the lists partly filled and the map
			// returned without an error.
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}
	}
	
}

/*
 * Turns a collection of records into a column-wise map for filling templates: each field name,
 * prefixed with "sheetMark.", maps to a list of that field's value from every record, in order.
 * createDataMap chooses the strategy from the first element alone: the whole collection for
 * java.lang values, JDBC column labels for array rows, keys for maps, and declared fields for
 * other objects. For example, maps {id=1,n=a} and {id=2,n=b} with mark "emp" give "emp.id"→[1,2]
 * and "emp.n"→[a,b].
 */
package com.calbevex.xls.util;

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

	@SuppressWarnings("unchecked")
	public static Map<String, Object> createDataMap(Collection cols, String sheetMark, ResultSet... ress) {
		Map<String, Object> sheets = new HashMap<String, Object>();

		// An empty collection yields an empty map, so the caller adds nothing for its key.
		if (cols.isEmpty()) {
			return sheets;
		}

		Object t = cols.iterator().next();
		Class cla = t.getClass();

		// array classes have no package
		if (cla.isPrimitive() || (cla.getPackage() != null && "java.lang".equals(cla.getPackage().getName()))) {
			transferPrimitive(cols, sheetMark, sheets);

		} else if (cla.isArray()) {

			try {
				// Array rows are labelled only from the first ResultSet's metadata; if no
				// ResultSet is given, the rows are not added and the map stays empty.
				if (ress != null && ress.length > 0) {
					transferResultSet(cols, ress[0].getMetaData(), sheets, sheetMark);
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}

		} else if (Map.class.isInstance(t)) {
			transferMap(cols, sheets, sheetMark);

		} else {
			transferEntity(cols, sheets, sheetMark);
		}

		return sheets;
	}

	public static <T> void transferPrimitive(Collection cols, String sheetMark, Map<String, Object> sheets) {
		if (cols.isEmpty()) {
			return;
		}

		// Simple values are not split into fields: the collection itself is stored under the bare
		// mark.
		sheets.put(sheetMark, cols);
	}

	public static void transferResultSet(Collection cols, ResultSetMetaData rsmd, Map<String, Object> sheets, String sheetMark) {

		if (cols.isEmpty()) {
			return;
		}

		// A null mark leaves field names without a prefix.
		String mark = sheetMark == null ? "" : sheetMark + ".";

		Iterator<?> its = cols.iterator();

		try {
			int colNums = rsmd.getColumnCount();
			Object[] record = null;
			String fieldName = null;

			while (its.hasNext()) {
				record = (Object[]) its.next();

				// JDBC columns are numbered from 1 and the record array from 0, so column i reads
				// record[i - 1]; each record needs at least as many elements as there are columns.
				for (int i = 1; i <= colNums; i++) {
					fieldName = new StringBuilder(mark).append(rsmd.getColumnLabel(i)).toString();

					// Each list is created on first use, so a label that repeats in the metadata
					// gathers values from every column that carries it.
					if (sheets.get(fieldName) == null) {
						sheets.put(fieldName, new ArrayList<Object>());
					}
					((List<Object>) sheets.get(fieldName)).add(record[i - 1]);
				}
			}

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

	}

	@SuppressWarnings("unchecked")
	public static void transferMap(Collection cols, Map<String, Object> sheets, String sheetMark) {

		if (cols.isEmpty()) {
			return;
		}

		String mark = sheetMark == null ? "" : sheetMark + ".";

		Iterator its = cols.iterator();
		Set<String> keys = null;
		Map<String, Object> map = null;
		Object fieldValue = null;
		Iterator<String> tempKeys = null;

		while (its.hasNext()) {
			map = (Map<String, Object>) its.next();

			// The keys of the first map fix the columns. Later maps are read by those keys, so a
			// missing key adds null and extra keys are ignored.
			if (keys == null) {
				keys = map.keySet();

				tempKeys = keys.iterator();

				while (tempKeys.hasNext()) {
					sheets.put(new StringBuilder(mark).append(tempKeys.next()).toString(), new ArrayList<Object>());
				}
			}

			tempKeys = keys.iterator();
			while (tempKeys.hasNext()) {
				String key = tempKeys.next();
				fieldValue = map.get(key);
				((List<Object>) sheets.get(new StringBuilder(mark).append(key).toString())).add(fieldValue);
			}

		}

	}

	@SuppressWarnings("unchecked")
	public static void transferEntity(Collection cols, Map<String, Object> sheets, String sheetMark) {
		if (cols.isEmpty()) {
			return;
		}

		String mark = sheetMark == null ? "" : sheetMark + ".";

		Iterator its = cols.iterator();
		try {
			Field[] fields = null;
			Object fieldValue = null;
			Object t = null;
			while (its.hasNext()) {
				t = its.next();

				if (fields == null) {
					// The declared fields of the first element's class fix the columns and are
					// made accessible so private fields can be read; inherited fields are not
					// included.
					fields = t.getClass().getDeclaredFields();

					for (Field field : fields) {
						field.setAccessible(true);
						sheets.put(new StringBuilder(mark).append(field.getName()).toString(), new ArrayList<Object>());
					}

				}

				for (Field field : fields) {
					fieldValue = field.get(t);
					((List<Object>) sheets.get(new StringBuilder(mark).append(field.getName()).toString())).add(fieldValue);
				}

			}

		} catch (IllegalArgumentException e) {
			// Access failures are printed, and the partly filled map is kept.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

}

/*
 * Builds .xls workbooks with POI's HSSF classes and reads them back. Template export first runs
 * getDestValueMap, which uses Transform to turn collection and array values into per-field column
 * lists. It then runs the shared jXLS transformer and writes the result to a stream that it
 * closes. Plain export writes a header row and data rows from maps, starting a new sheet every
 * 65534 rows, with either built-in styles or styles copied from a template's first sheet.
 * readExcel finds named header cells and converts each later row according to the given types.
 */
package com.calbevex.xls.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jxls.transformer.Configuration;
import net.sf.jxls.transformer.XLSTransformer;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelUtil {

	/**
	 * Formats dates as yyyy-MM-dd text; it is shared by all threads, so setHssfValue locks on it
	 * while formatting.
	 */
	private static SimpleDateFormat dateFormat;
	
	/**
	 * One transformer, built once in the static block with UTF-16 turned on, serves every template
	 * export.
	 */
	private static XLSTransformer transformer;
	
	/**
	 * Kinds of data-map value, as sorted by getValueType, which decide how getDestValueMap expands
	 * each value.
	 */
	private enum ValueType {
		COLLECTION, LIST, ARRAY, OBJECT, PRIMITIVE, NULL
	}
	
	static {
		Configuration config = new Configuration();
		config.setUTF16(true);
		transformer = new XLSTransformer(config);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	/**
	 * Fills the template and returns the workbook without writing it; the input stream is closed
	 * afterwards, and a failure to close is only printed.
	 */
	@Deprecated
	public static HSSFWorkbook getExcelBook(InputStream is, Map<String, Object> srcDataMap, ResultSet... params) {
		
		Map<String, Object> destValueMap = getDestValueMap(srcDataMap, params);
		
		HSSFWorkbook workbook = null;

		try {
			workbook = transformer.transformXLS(is, destValueMap);
		} finally {
			try {
				if (null != is) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return workbook;

	}

	/**
	 * create excel book by templates.
	 * 
	 * @param templateFile
	 * @param destFile
	 * @param srcDataMap
	 * @param params
	 */
	public static void createExcelBook(String templateFile, String destFile, Map<String, Object> srcDataMap,
			ResultSet... params) {
		// The writer closes both streams. IO failures are rethrown unchecked.
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(templateFile));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));

			writeByExpressTemplate(is, os, srcDataMap, params);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

	}

	/**
	 * Works like the file-path variant, except the caller supplies the template stream; that
	 * stream is closed together with the output file stream.
	 */
	public static void createExcelBook(InputStream is, String destFile, Map<String, Object> srcDataMap,
			ResultSet... params) {
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
			writeByExpressTemplate(is, os, srcDataMap, params);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * writeByExpressTemplate flushes and closes the caller's output stream, so nothing more can be
	 * written to it after this returns.
	 */
	public static void createExcelBook(String templateFile, OutputStream destFile, Map<String, Object> srcDataMap,
			ResultSet... params) {
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(templateFile));

			writeByExpressTemplate(is, destFile, srcDataMap, params);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

	}

	
	/**
	 * Fills the expression template with the data map and writes the result,
	 * closing both streams afterwards.
	 * 
	 * @param templateFile
	 * @param destFile
	 * @param srcDataMap
	 * @param params
	 * @throws IOException
	 */
	public static void writeByExpressTemplate(InputStream templateFile, OutputStream destFile, Map<String, Object> srcDataMap,
			ResultSet... params) throws IOException {
		// Collection and array values are expanded into "key.field" lists so that template
		// expressions can iterate over columns.
		Map<String, Object> destValueMap = getDestValueMap(srcDataMap, params);

		

		try {
			HSSFWorkbook exHSSFWorkbook = transformer.transformXLS(templateFile, destValueMap);

			exHSSFWorkbook.write(destFile);
		} finally {
			// These steps run even when the transform or the write fails, so callers never close
			// the streams they pass in.
			templateFile.close();
			destFile.flush();
			destFile.close();
		}
	}

	/**
	 * write excel with default styles
	 * @param attrNames
	 * @param excelColsName
	 * @param datas
	 * @param tabName
	 * @param destFile
	 * @throws IOException
	 */
	public static void writeExcelFile(String[] attrNames, String[] excelColsName, List<Map> datas, String tabName,
			OutputStream destFile) throws IOException {
		

		// Null data returns before any workbook is built.
		if (datas == null) {
			return;
		}
		
		// Number of data rows per sheet; the header row at index 0 comes on top of these.
		int sheetMaxRow = 65534;
		int dataRows = datas.size();
		// Ceiling division. 70000 rows give 70000 / 65534 = 1 remainder 4466, so 2 sheets. Exactly
		// 65534 rows give 1 sheet. An empty list gives 0 sheets, so no sheet is created.
		int sheetCount = dataRows % sheetMaxRow == 0 ? dataRows / sheetMaxRow : dataRows / sheetMaxRow + 1;

		int rows = sheetMaxRow;
		int size = datas.size();
		HSSFWorkbook HWB = new HSSFWorkbook();
		HSSFCellStyle headStyle = getHeadStyle(HWB);
		HSSFCellStyle bodyStyle = getBodyStyle(HWB);

		try {
			HSSFSheet sheet = null;
			for (int n = 0; n < sheetCount; n++) {
				sheet = HWB.createSheet();
				// The first sheet is named tabName, and later sheets get their 1-based number
				// appended: "Data", "Data2", "Data3".
				HWB.setSheetName(n, tabName + (n == 0 ? "" : n + 1), HSSFWorkbook.ENCODING_UTF_16);

				HSSFRow HR = sheet.createRow(0);

				for (int i = 0; i < excelColsName.length; i++) {
					HSSFCell HC = HR.createCell((short) i);
					HC.setCellStyle(headStyle);
					setHssfValue(HC, excelColsName[i]);
				}

				// Only the last sheet holds the remainder. With 70000 rows, sheet 1 gets 70000 -
				// 65534 = 4466 rows, and every earlier sheet gets a full 65534.
				if (n == sheetCount - 1) {
					rows = size - sheetMaxRow * n;
				}

				for (int row = 1; row < rows + 1; row++) {
					HR = sheet.createRow(row);
					// Sheet n, row r reads list element 65534 * n + r - 1, because row 0 is the
					// header; sheet 1, row 1 reads element 65534.
					Map map = datas.get(sheetMaxRow * n + row - 1);
					// attrNames and excelColsName are paired by position; when a map lacks a key,
					// the cell is written as an empty string.
					for (int i = 0; i < attrNames.length; i++) {
						HSSFCell HC = HR.createCell((short) i);
						HC.setCellStyle(bodyStyle);
						setHssfValue(HC, map.get(attrNames[i]));
					}
				}

			}
			HWB.write(destFile);

		} finally {
			destFile.flush();
			destFile.close();
		}
	}


	/**
	 * write excel by customer template
	 * @param attrNames
	 * @param excelColsName
	 * @param datas
	 * @param tabName
	 * @param templateFile
	 * @param destFile
	 * @throws IOException
	 */
	public static void writeByStyleTemplate(String[] attrNames, String[] excelColsName, List<Map> datas, String tabName,
			InputStream templateFile, OutputStream destFile) throws IOException {
		// The header style comes from cell A1 and the body style from cell A2 of the template's
		// first sheet, so both cells must exist.
		HSSFWorkbook temp = new HSSFWorkbook(templateFile);
		HSSFSheet tempSheet = temp.getSheetAt(0);

		HSSFCellStyle headStyle = tempSheet.getRow(0).getCell((short) 0).getCellStyle();
		HSSFCellStyle bodyStyle = tempSheet.getRow(1).getCell((short) 0).getCellStyle();

		// Data is checked only after the template has been parsed, so a null list still consumes
		// the input stream.
		if (datas == null) {
			return;
		}

		int sheetMaxRow = 65534;

		int dataRows = datas.size();
		int sheetNums = temp.getNumberOfSheets();
		int sheetCount = dataRows % sheetMaxRow == 0 ? dataRows / sheetMaxRow : dataRows / sheetMaxRow + 1;

		int rows = sheetMaxRow;

		int size = datas.size();

		try {

			HSSFSheet sheet = null;
			for (int n = 0; n < sheetCount; n++) {
				// Template sheets are reused in order, and only sheets beyond them are created.
				// New sheets are named tabName plus a count starting at 1: with one template
				// sheet, the second data sheet is "Data1".
				if (n < sheetNums) {
					sheet = temp.getSheetAt(n);
				} else {
					sheet = temp.createSheet();
					temp.setSheetName(n, tabName + (n - sheetNums + 1), HSSFWorkbook.ENCODING_UTF_16);
				}

				HSSFRow HR = sheet.getRow(0);
				if (null == HR) {
					HR = sheet.createRow(0);
				}

				for (int i = 0; i < excelColsName.length; i++) {
					HSSFCell HC = HR.getCell((short) i);
					// Cells that already exist in the template keep their own style and only get a
					// new value; the copied styles go only on cells created here.
					if (null == HC) {
						HC = HR.createCell((short) i);
						HC.setCellStyle(headStyle);
					}
					setHssfValue(HC, excelColsName[i]);
				}

				if (n == sheetCount - 1) {
					rows = size - sheetMaxRow * n;
				}

				for (int row = 1; row < rows + 1; row++) {
					HR = sheet.getRow(row);
					if (null == HR) {
						HR = sheet.createRow(row);
					}

					// Uses the same index as writeExcelFile: 65534 * n + row - 1.
					Map map = datas.get(sheetMaxRow * n + row - 1);
					for (int i = 0; i < attrNames.length; i++) {
						HSSFCell HC = HR.getCell((short) i);
						if (null == HC) {
							HC = HR.createCell((short) i);
							HC.setCellStyle(bodyStyle);
						}

						setHssfValue(HC, map.get(attrNames[i]));
					}
				}

			}

			temp.write(destFile);
		} finally {
			destFile.flush();
			destFile.close();
		}

	}

	/**
	 * read excel
	 * @param colsName
	 * @param types
	 * @param importTabs
	 * @param importFile
	 * @return
	 * @throws IOException
	 */
	public static List<Object[]> readExcel(String[] colsName, Class[] types, String[] importTabs, InputStream importFile)
			throws IOException {
		
		int indexs[] = null;
		HSSFWorkbook HWB = new HSSFWorkbook(importFile);

		// A null importTabs reads every sheet in order; otherwise only the named sheets are read,
		// in the given order.
		if (importTabs == null) {
			indexs = new int[HWB.getNumberOfSheets()];
			for (int i = 0; i < indexs.length; i++) {
				indexs[i] = i;
			}
		} else {
			indexs = new int[importTabs.length];
			for (int i = 0; i < indexs.length; i++) {
				indexs[i] = HWB.getSheetIndex(importTabs[i]);
			}
		}

		// colsName and types are parallel arrays: types[k] picks the conversion for column
		// colsName[k].
		int colNum = colsName.length;
		
		HSSFSheet firstSheet = HWB.getSheetAt(indexs[0]);
		HSSFRow headRow = firstSheet.getRow(0);
		// the header row must hold exactly the expected columns
		int cellNum = headRow.getPhysicalNumberOfCells();
		if (cellNum != colNum) {
			throw new IOException("physical cellNum length is " + cellNum + " but colsName length is " + colNum);
		}
		
		// cellIndexs[k] holds the physical column of colsName[k], found by header text, and -1
		// means not found yet. For example, colsName {"name","age"} over a header "age","name"
		// gives {1,0}.
		short[] cellIndexs = new short[colNum];
		for (int i = 0; i < colNum; i++) {
			cellIndexs[i] = -1;
		}

		// Column positions come only from the first selected sheet's header and are applied to
		// every selected sheet.
		for (int col = 0; col < colNum; col++) {
			for (short j = 0; j < colNum; j++) {
				if (headRow.getCell(j).getStringCellValue().equals(colsName[col])) {
					cellIndexs[col] = j;
					break;
				}
			}
			if (-1 == cellIndexs[col]) {
				throw new IOException("physical cell name number is different from colsName");
			}
		}
		

		int rowNum = 0;
		HSSFSheet sheet = null;
		List<Object[]> list = new ArrayList<Object[]>();
		for (int sheetPos = 0; sheetPos < indexs.length; sheetPos++) {
			HSSFRow row = null;
			Object[] rowData = null;
			sheet = HWB.getSheetAt(indexs[sheetPos]);

			// Blank rows have no HSSFRow and are skipped; reading goes on to the last row.
			rowNum = sheet.getLastRowNum() + 1;
	
			for (int j = 1; j < rowNum; j++) {
				// j为行索引,从0开始,但省略了表头,所以从1开始
				row = sheet.getRow(j);
				if (null == row) {
					continue;
				}
				rowData = new Object[colNum];

				for (int k = 0; k < colNum; k++) {
					// A missing cell leaves null in that slot of the row array.
					rowData[k] = getHssfValue(row.getCell(cellIndexs[k]), types[k]);
				}
				list.add(rowData);
			}

		}

		return list;
	}


	/**
	 * Flattens collection and array values into template variables prefixed
	 * with their key; returns the source map itself when it is null or empty.
	 * 
	 * @param srcDataMap
	 * @param params
	 * @return
	 */
	public static Map<String, Object> getDestValueMap(Map<String, Object> srcDataMap, ResultSet... params) {
		// Null values become empty strings, and java.lang values and other objects pass through
		// unchanged under their own key.
		Map<String, Object> destValueMap = new HashMap<String, Object>();

		if (srcDataMap == null || srcDataMap.isEmpty()) {
			return srcDataMap;
		}

		Set<String> keys = srcDataMap.keySet();

		Object value = null;
		ValueType vt = null;
		for (String key : keys) {
			value = srcDataMap.get(key);
			vt = getValueType(value);

			switch (vt) {
			case COLLECTION:
			case LIST:
				// Transform turns the elements into "key.field" lists; an empty collection adds no
				// entries for this key.
				Map<String, Object> collectionDataMap = Transform.createDataMap((Collection) value, key, params);
				destValueMap.putAll(collectionDataMap);
				break;
			case ARRAY:
				List templist = Arrays.asList((Object[]) value);
				Map<String, Object> arrayDataMap = Transform.createDataMap(templist, key, params);
				destValueMap.putAll(arrayDataMap);
				break;
			case NULL:
				destValueMap.put(key, "");
				break;
			default:
				destValueMap.put(key, value);
				break;
			}
		}

		return destValueMap;
	}

	/**
	 * Null becomes an empty string and numbers are stored as numeric doubles; every other value,
	 * dates included, is stored as UTF-16 text.
	 */
	private static void setHssfValue(HSSFCell HC, Object obj) {
		if (obj == null) {
			HC.setCellValue("");
			return;
		}

		if (obj instanceof Number) {
			HC.setCellValue(((Number) obj).doubleValue());
			return;
		}
		HC.setEncoding(HSSFWorkbook.ENCODING_UTF_16);

		if (obj instanceof Date) {
			// SimpleDateFormat is not thread-safe, so calls share it one at a time.
			synchronized (dateFormat) {
				// The date is written as formatted text, so the cell holds a string rather than a
				// date value.
				HC.setCellValue(dateFormat.format((Date) obj));
			}
		} else {
			HC.setCellValue(obj.toString());
		}

	}

	/**
	 * Integer truncates the numeric value, so 3.7 becomes 3. Double and other Number classes get
	 * the raw double, Date reads the cell as a date, and any other class reads the cell as a
	 * string.
	 */
	private static Object getHssfValue(HSSFCell HC, Class cla) {
		if (HC == null) {
			return null;
		}
		if (Integer.class.isAssignableFrom(cla)) {
			return new Double(HC.getNumericCellValue()).intValue();
		} else if (Double.class.isAssignableFrom(cla)) {
			return HC.getNumericCellValue();
		} else if (Number.class.isAssignableFrom(cla)) {
			return HC.getNumericCellValue();
		} else if (Date.class.isAssignableFrom(cla)) {
			return HC.getDateCellValue();
		}
		return HC.getStringCellValue();
	}

	/**
	 * Header style: centred 14-point bold font, made once per workbook and shared by every header
	 * cell.
	 */
	private static HSSFCellStyle getHeadStyle(HSSFWorkbook HWB) {
		HSSFFont font = HWB.createFont();
		font.setFontHeightInPoints((short) 14);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFCellStyle style = HWB.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setFont(font);
		return style;
	}

	/**
	 * Body style: centred 10-point font, made once per workbook and shared by every data cell.
	 */
	private static HSSFCellStyle getBodyStyle(HSSFWorkbook HWB) {
		HSSFFont font = HWB.createFont();
		font.setFontHeightInPoints((short) 10);
		HSSFCellStyle style = HWB.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setFont(font);
		return style;
	}

	/**
	 * The order of checks matters. java.lang classes such as String and Integer count as PRIMITIVE
	 * before the array check runs, and List is tested before Collection, although getDestValueMap
	 * treats both the same.
	 */
	private static <T> ValueType getValueType(T t) {
		if (t == null) {
			return ValueType.NULL;
		}
		Class cla = t.getClass();
		// array classes have no package
		if (cla.isPrimitive() || (cla.getPackage() != null && "java.lang".equals(cla.getPackage().getName()))) {
			return ValueType.PRIMITIVE;
		} else if (cla.isArray()) {
			return ValueType.ARRAY;
		} else if (List.class.isInstance(t)) {
			return ValueType.LIST;
		} else if (Collection.class.isInstance(t)) {
			return ValueType.COLLECTION;
		} else {
			return ValueType.OBJECT;
		}
	}

}

/*
 * Builds and reads legacy .xls workbooks with POI's HSSF model, and fills jXLS templates from a
 * data map. The template path first flattens the caller's map with getDestValueMap, then passes it
 * to the shared XLSTransformer. The direct writers split a List of Maps across sheets of at most
 * 65534 data rows and convert each value with setHssfValue. The readers open a workbook from a
 * stream, pick sheets and columns, and turn each cell into the requested Java type with
 * getHssfValue. Every writer flushes and closes the output stream it is given, even when writing
 * fails.
 */
package com.evtatra.xls.util;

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

/**
 * 支持excel文档的解析与生成<br>
 * 1 支持通过解析模板表达式生成Excel表格<br>
 * 2 支持通过模板文件生成Excel表格<br>
 * 3 支持Excel文档解析<br>
 * <br>
 * 4 {@link com.evtatra.xls.util.Transform} 转换工具简化了JavaBean转Map过程
 * @see com.evtatra.xls.util.Transform
 * 
 */
public class ExcelUtil {

	/**
	 * Shared by every call and every thread; setHssfValue locks on it before formatting because
	 * SimpleDateFormat keeps mutable state.
	 */
	private static SimpleDateFormat dateFormat;

	/**
	 * Result of getValueType, which decides how getDestValueMap stores a value; LIST and
	 * COLLECTION are handled the same way.
	 */
	private enum ValueType {
		COLLECTION, LIST, ARRAY, OBJECT, PRIMITIVE, NULL
	}

	/**
	 * A single transformer, built once in the static block, serves all template-expression calls.
	 */
	private static XLSTransformer transformer;

	static {
		Configuration config = new Configuration();
		// UTF-16 is turned on so template text with non-ASCII characters, such as Chinese, is
		// kept.
		config.setUTF16(true);
		transformer = new XLSTransformer(config);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * 根据模板中的表达式生成Excel文档
	 * 
	 * @param templateFile
	 *            生成Excel文档所需要的模版文档路径
	 * @param destFile
	 *            生成Excle文档所要存放的目的文件路径
	 * @param srcDataMap
	 *            生成Excle文档所要使用的数据
	 * @param params
	 *            生成Excle文档所要使用的数据
	 */
	public static void createExcelBook(String templateFile, String destFile,
			Map<String, Object> srcDataMap, ResultSet[] params) {
		// The file path is opened here, and writeByExpressTemplate closes both streams when it
		// finishes.
		InputStream is;
		try {
			is = new BufferedInputStream(new FileInputStream(templateFile));
			OutputStream os = new BufferedOutputStream(
					new FileOutputStream(destFile));
			writeByExpressTemplate(is, os, srcDataMap, params);
		} catch (IOException e) {
			// IOExceptions are rethrown unchecked, so the caller learns of the failure.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 根据模板中的表达式生成Excel文档
	 * 
	 * @param is
	 *            生成Excel文档所需要的模版输入流
	 * @param destFile
	 *            生成Excle文档所要存放的目的文件路径
	 * @param srcDataMap
	 *            生成Excle文档所要使用的数据
	 * @param params
	 *            生成Excle文档所要使用的数据
	 */
	public static void createExcelBook(InputStream is, String destFile,
			Map<String, Object> srcDataMap, ResultSet[] params) {
		// The caller's template stream is closed by writeByExpressTemplate along with the
		// destination file.
		OutputStream os;
		try {
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			writeByExpressTemplate(is, os, srcDataMap, params);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 根据模板中的表达式生成Excel文档
	 * 
	 * @param templateFile
	 *            生成Excel文档所需要的模版文档路径
	 * @param destFile
	 *            生成Excle文档所要存放的目的OutputStream输出流。<br>
	 *            用于JavaWeb技术向页面输出Excle文档时使用，例：Servlet
	 * @param srcDataMap
	 *            生成Excle文档所要使用的数据
	 * @param params
	 *            生成Excle文档所要使用的数据
	 * 
	 */
	public static void createExcelBook(String templateFile, OutputStream destFile,
			Map<String, Object> srcDataMap, ResultSet[] params) {
		// The caller's OutputStream, for example a servlet response stream, is closed once the
		// workbook is written, so nothing more can be written to it afterwards.
		InputStream is;
		try {
			is = new BufferedInputStream(new FileInputStream(templateFile));
			writeByExpressTemplate(is, destFile, srcDataMap, params);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 根据模板中的表达式生成Excel文档
	 * 
	 * @param templateFile
	 *            生成Excel文档所需要的模版输入流
	 * @param destFile
	 *            生成Excle文档所要存放的目的OutputStream输出流。<br>
	 *            用于JavaWeb技术向页面输出Excle文档时使用，例：Servlet
	 * @param srcDataMap
	 *            生成Excle文档所要使用的数据
	 * @param params
	 *            生成Excle文档所要使用的数据
	 * 
	 */
	public static void writeByExpressTemplate(InputStream templateFile,
			OutputStream destFile, Map<String, Object> srcDataMap,
			ResultSet[] params) throws IOException {
		// The map is flattened before the transform; an empty or null source map is passed on
		// unchanged.
		Map destValueMap = getDestValueMap(srcDataMap, params);
		try {
			// transformXLS reads the template and returns a filled workbook, which is written
			// straight to the destination.
			transformer.transformXLS(templateFile, destValueMap).write(
					destFile);
		} finally {
			// The finally block closes the template and the destination whether the transform
			// succeeds or fails, so the caller must not reuse either stream.
			templateFile.close();
			destFile.flush();
			destFile.close();
		}
	}

	/**
	 * 通用的一次性导出Excle文档<br>
	 * <br>
	 * 1 attrNames 与datas中的元素的map中的key一一对应；<br>
	 * 
	 * @param attrNames
	 *            需要导出的属性名
	 * @param datas
	 *            2 datas中的map中的值可以为任何类型PrimitiveType及本地类型均能够获取得到
	 * @param destFile
	 *            导出的Excle表格的输出流
	 * 
	 */
	public static void writeExcelFile(String attrNames[], List<Map> datas,
			OutputStream destFile) throws IOException {
		// A null sheet name is replaced by "sheet" in the four-argument overload.
		writeExcelFile(attrNames, datas, null, destFile);
	}

	/**
	 * 通用的一次性导出Excle文档<br>
	 * <br>
	 * 1 attrNames 与datas中的元素的map中的key一一对应；<br>
	 * 
	 * @param attrNames
	 *            需要导出的属性名
	 * @param datas
	 *            2 datas中的map中的值可以为任何类型PrimitiveType及本地类型均能够获取得到
	 * @param tabName
	 *            导出的Excle表格中的sheet名，默认sheet
	 * @param destFile
	 *            导出的Excle表格的输出流
	 * 
	 */
	public static void writeExcelFile(String attrNames[], List<Map> datas,
			String tabName, OutputStream destFile) throws IOException {
		// A null list returns without writing or closing destFile; an empty list goes on, creates
		// no sheet, and still writes and closes.
		if (datas == null) {
			return;
		}

		if (tabName == null || tabName.isEmpty()) {
			tabName = "sheet";
		}

		// 65534 data rows per sheet keeps each sheet under the 65536-row limit of the .xls format.
		int sheetMaxRow = 65534;
		int dataRows = datas.size();
		// Ceiling division: 70000 rows gives 70000 / 65534 = 1 with remainder 4466, so 2 sheets;
		// exactly 65534 rows gives 1.
		int sheetCount = dataRows % sheetMaxRow == 0 ? dataRows / sheetMaxRow
				: dataRows / sheetMaxRow + 1;
		int rows = sheetMaxRow;
		int size = datas.size();
		HSSFWorkbook HWB = new HSSFWorkbook();
		getHeadStyle(HWB);
		HSSFCellStyle bodyStyle = getBodyStyle(HWB);
		try {
			HSSFSheet sheet = null;
			HSSFRow HR;
			HSSFCell HC;
			Map map;
			for (int n = 0; n < sheetCount; n++) {
				sheet = HWB.createSheet();
				// Sheet names come from concatenation: the first sheet is "sheet", then "sheet2",
				// "sheet3", and so on.
				HWB.setSheetName(n, tabName + (n == 0 ? "" : n + 1),
						HSSFWorkbook.ENCODING_UTF_16);
				HR = null;
				if (n == sheetCount - 1) {
					// Only the last sheet holds fewer rows: for 70000 rows, sheet index 1 gets
					// 70000 - 65534 = 4466.
					rows = size - sheetMaxRow * n;
				}
				// 写数据
				for (int row = 0; row < rows; row++) {
					HR = sheet.createRow(row);
					// Maps to a position in the list: sheet n, row r reads element 65534 * n + r,
					// so the sheets cover the list in order without overlap.
					map = datas.get(sheetMaxRow * n + row);
					for (int i = 0; i < attrNames.length; i++) {
						HC = HR.createCell((short) i);
						HC.setCellStyle(bodyStyle);
						// A key missing from the map gives null, which setHssfValue writes as an
						// empty cell.
						setHssfValue(HC, map.get(attrNames[i]));
					}
				}
			}
			HWB.write(destFile);
		} finally {
			// 关闭流
			destFile.flush();
			destFile.close();
		}
	}

	/**
	 * Passes a null sheet name, which the five-argument overload replaces with "sheet".
	 */
	public static void writeExcelFile(String attrNames[], String[] excelColsName, List<Map> datas,
			OutputStream destFile) throws IOException {
		writeExcelFile(attrNames, excelColsName, datas, null, destFile);
	}
	/**
	 * 通用的一次性导出Excle文档<br>
	 * <br>
	 * 1 attrNames 与datas中的元素的map中的key一一对应；<br>
	 * 
	 * @param attrNames
	 *            需要导出的属性名
	 * @param datas
	 *            2 datas中的map中的值可以为任何类型PrimitiveType及本地类型均能够获取得到
	 * @param tabName
	 *            导出的Excle表格中的sheet名，默认sheet
	 * @param destFile
	 *            导出的Excle表格的输出流<br>
	 *            3 导出Excle表格的第一行为标题，输入列参数要与此对应
	 * 
	 */
	public static void writeExcelFile(String attrNames[], String[] excelColsName, List<Map> datas,
			String tabName, OutputStream destFile) throws IOException {
		if (datas == null) {
			return;
		}
		// Each attribute needs a header title in the same position, so arrays of different lengths
		// are rejected before anything is written.
		if (attrNames.length != excelColsName.length) {
			throw new IOException("attrNames length is "+attrNames.length+" but excelColsName length is "+excelColsName.length);
		}
		if (tabName == null || tabName.isEmpty()) {
			tabName = "sheet";
		}

		// With the header at row 0, each sheet uses rows 0 to 65534, which is 65535 rows in all.
		int sheetMaxRow = 65534;
		int dataRows = datas.size();
		int sheetCount = dataRows % sheetMaxRow == 0 ? dataRows / sheetMaxRow
				: dataRows / sheetMaxRow + 1;
		int rows = sheetMaxRow;
		int size = datas.size();
		HSSFWorkbook HWB = new HSSFWorkbook();
		HSSFCellStyle headStyle = getHeadStyle(HWB);
		HSSFCellStyle bodyStyle = getBodyStyle(HWB);
		try {
			HSSFSheet sheet = null;
			HSSFRow HR;
			HSSFCell HC;
			Map map;
			for (int n = 0; n < sheetCount; n++) {
				sheet = HWB.createSheet();
				HWB.setSheetName(n, tabName + (n == 0 ? "" : n + 1),
						HSSFWorkbook.ENCODING_UTF_16);

				// 写列名
				HR = sheet.createRow(0);
				// The header row is written again on every sheet, so each split sheet has its own
				// titles.
				for (int i = 0; i < excelColsName.length; i++) {
					HC = HR.createCell((short) i);
					HC.setCellStyle(headStyle);
					setHssfValue(HC, excelColsName[i]);
				}
				// 写数据
				if (n == sheetCount - 1) {
					// Same split as the header-less writer, for example 4466 data rows on the
					// second sheet of a 70000-row list.
					rows = size - sheetMaxRow * n;
				}
				// Data starts at row 1 under the header, so row is one ahead of the list offset
				// used on the next line.
				for (int row = 1; row < rows + 1; row++) {
					HR = sheet.createRow(row);
					// Subtracting 1 undoes the header shift: sheet 0, row 1 reads element 0.
					map = datas.get(sheetMaxRow * n + row - 1);
					for (int i = 0; i < attrNames.length; i++) {
						HC = HR.createCell((short) i);
						HC.setCellStyle(bodyStyle);
						setHssfValue(HC, map.get(attrNames[i]));
					}
				}
			}
			HWB.write(destFile);
		} finally {
			// 关闭流
			destFile.flush();
			destFile.close();
		}
	}

	/**
	 * Passes a null sheet name, which the five-argument overload replaces with "sheet".
	 */
	public static void writeByStyleTemplate(String attrNames[], List<Map> datas, InputStream templateFile,
			OutputStream destFile) throws IOException {
		writeByStyleTemplate(attrNames, datas, null, templateFile, destFile);
	}
	/**
	 * 根据模板导出Excle<br>
	 * <br>
	 * 1 attrNames 与datas中的元素的map中的key一一对应；<br>
	 * 
	 * @param attrNames
	 *            需要导出的属性名
	 * @param datas
	 *            2 datas中的map中的值可以为任何类型PrimitiveType及本地类型均能够获取得到
	 * @param tabName
	 *            导出的Excle表格中的sheet名，默认sheet
	 * @param templateFile
	 *            模板文件所在的输入流
	 * @param destFile
	 *            导出的Excle表格
	 * 
	 */
	public static void writeByStyleTemplate(String attrNames[], List<Map> datas, String tabName, InputStream templateFile,
			OutputStream destFile) throws IOException {
		if (datas == null) {
			return;
		}

		if (tabName == null || tabName.isEmpty()) {
			tabName = "sheet";
		}
		// The template stream is read whole into the workbook here; it is not closed by this
		// method.
		HSSFWorkbook HWB = new HSSFWorkbook(templateFile);
		// 模板中的第一个sheet定义的为内容的样式
		HSSFSheet tempSheet = HWB.getSheetAt(0);
		// The template's first sheet must have a cell at row 1, column 0, whose style is then used
		// for every cell this method creates.
		HSSFCellStyle bodyStyle = tempSheet.getRow(1).getCell((short) 0)
				.getCellStyle();

		int sheetMaxRow = 65534;
		int dataRows = datas.size();
		// Counts the sheets the template already has, so those are filled first and only the
		// overflow gets new sheets.
		int sheetNums = HWB.getNumberOfSheets();
		int sheetCount = dataRows % sheetMaxRow == 0 ? dataRows / sheetMaxRow
				: dataRows / sheetMaxRow + 1;
		int rows = sheetMaxRow;
		int size = datas.size();
		try {
			HSSFSheet sheet = null;
			HSSFRow HR;
			HSSFCell HC;
			Map map;
			for (int n = 0; n < sheetCount; n++) {
				if (n < sheetNums) {
					sheet = HWB.getSheetAt(n);
				} else {
					sheet = HWB.createSheet();
					// New sheets are numbered from 1 after the template's own: with one template
					// sheet, the second data sheet is named "sheet1".
					HWB.setSheetName(n, tabName + (n - sheetNums + 1),
							HSSFWorkbook.ENCODING_UTF_16);
				}
				HR = null;
				if (n == sheetCount - 1) {
					rows = size - sheetMaxRow * n;
				}
				// 写数据
				for (int row = 0; row < rows; row++) {
					// Rows and cells that already exist in the template are reused and keep their
					// own formatting; only new ones get bodyStyle.
					HR = sheet.getRow(row);
					if (HR == null) {
						HR = sheet.createRow(row);
					}
					// With no header, data starts at row 0, so the template's row 0 is overwritten
					// by the first record.
					map = datas.get(sheetMaxRow * n + row);
					for (int i = 0; i < attrNames.length; i++) {
						HC = HR.getCell((short) i);
						if (HC == null) {
							HC = HR.createCell((short) i);
							HC.setCellStyle(bodyStyle);
						}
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
	 * Passes a null sheet name, which the six-argument overload replaces with "sheet".
	 */
	public static void writeByStyleTemplate(String attrNames[], String[] excelColsName, List<Map> datas, 
			InputStream templateFile, OutputStream destFile) throws IOException {
		writeByStyleTemplate(attrNames, excelColsName, datas, null, templateFile, destFile);
	}

	/**
	 * 根据模板导出Excle<br>
	 * <br>
	 * 1 attrNames 与datas中的元素的map中的key一一对应；<br>
	 * 
	 * @param attrNames
	 *            需要导出的属性名
	 * @param datas
	 *            2 datas中的map中的值可以为任何类型PrimitiveType及本地类型均能够获取得到
	 * @param tabName
	 *            导出的Excle表格中的sheet名，默认sheet
	 * @param templateFile
	 *            模板文件所在的输入流
	 * @param destFile
	 *            导出的Excle表格<br>
	 *            3 导出Excle表格的第一行为标题，输入列参数要与此对应
	 * 
	 */
	public static void writeByStyleTemplate(String attrNames[], String[] excelColsName, List<Map> datas,
			String tabName, InputStream templateFile, OutputStream destFile) throws IOException {
		if (datas == null) {
			return;
		}
		if (attrNames.length != excelColsName.length) {
			throw new IOException("attrNames length is "+attrNames.length+" but excelColsName length is "+excelColsName.length);
		}
		if (tabName == null || tabName.isEmpty()) {
			tabName = "sheet";
		}
		HSSFWorkbook HWB = new HSSFWorkbook(templateFile);
		// 模板中的第一个sheet定义的为内容的样式
		HSSFSheet tempSheet = HWB.getSheetAt(0);
		// The template's first sheet must have cells at row 0 and row 1 of column 0, for the
		// header style and the body style.
		HSSFCellStyle headStyle = tempSheet.getRow(0).getCell((short) 0)
				.getCellStyle();
		HSSFCellStyle bodyStyle = tempSheet.getRow(1).getCell((short) 0)
				.getCellStyle();
		
		int sheetMaxRow = 65534;
		int dataRows = datas.size();
		int sheetNums = HWB.getNumberOfSheets();
		int sheetCount = dataRows % sheetMaxRow == 0 ? dataRows / sheetMaxRow
				: dataRows / sheetMaxRow + 1;
		int rows = sheetMaxRow;
		int size = datas.size();
		try {
			HSSFSheet sheet = null;
			HSSFRow HR;
			HSSFCell HC;
			Map map;
			for (int n = 0; n < sheetCount; n++) {
				if (n < sheetNums) {
					sheet = HWB.getSheetAt(n);
				} else {
					sheet = HWB.createSheet();
					// Same numbering as the header-less template writer: the first added sheet
					// after one template sheet is "sheet1".
					HWB.setSheetName(n, tabName + (n - sheetNums + 1),
							HSSFWorkbook.ENCODING_UTF_16);
				}

				// 写列名
				HR = sheet.getRow(0);
				// A template sheet without a header row gets one; an existing header row is
				// overwritten with excelColsName.
				if (HR == null) {
					HR = sheet.createRow(0);
				}
				for (int i = 0; i < excelColsName.length; i++) {
					HC = HR.getCell((short) i);
					if (HC == null) {
						HC = HR.createCell((short) i);
						HC.setCellStyle(headStyle);
					}
					setHssfValue(HC, excelColsName[i]);
				}
				// 写数据
				if (n == sheetCount - 1) {
					rows = size - sheetMaxRow * n;
				}
				// Data rows begin at row 1, below the header, and row - 1 is the offset into the
				// current sheet's block of the list.
				for (int row = 1; row < rows + 1; row++) {
					HR = sheet.getRow(row);
					if (HR == null) {
						HR = sheet.createRow(row);
					}
					map = datas.get(sheetMaxRow * n + row - 1);
					for (int i = 0; i < attrNames.length; i++) {
						HC = HR.getCell((short) i);
						if (HC == null) {
							HC = HR.createCell((short) i);
							HC.setCellStyle(bodyStyle);
						}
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
	 * 读取Excle表格内容<br>
	 * 注：已过时
	 * @param colsName
	 *            表格中各列的列名称
	 * @param types
	 *            表格中各列的数据类型
	 * @param importTabs
	 *            仅中importTabsCount各输入的sheet各读取表格数据，所有tabs顺序与sheetIndexs相同
	 * @param importFile
	 *            导入的Excle表格输入流
	 * @return 读取到的表格内容
	 * @throws IOException
	 */
	@Deprecated
	public static List<Object[]> readExcel(String[] colsName, Class[] types,
			String[] importTabs, InputStream importFile) throws IOException {
		int[] indexs = null;
		HSSFWorkbook HWB = new HSSFWorkbook(importFile);
		// Null importTabs selects every sheet in order; otherwise sheets are looked up by name in
		// the given order.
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

		int colNum = colsName.length;

		// 读取列头
		HSSFSheet firstSheet = HWB.getSheetAt(indexs[0]);
		// Only the first selected sheet's header is read, and its column positions are applied to
		// every other selected sheet.
		HSSFRow headRow = firstSheet.getRow(0);
		short[] cellIndexs = new short[colNum];
		for (int i = 0; i < colNum; i++) {
			cellIndexs[i] = -1;
		}

		// Each wanted name is searched for among the first colNum header cells only: colsName
		// {"name","age"} against header "age","name" gives cellIndexs {1,0}.
		for (int i = 0; i < colNum; i++) {
			for (short j = 0; j < colNum; j++) {
				if (headRow.getCell(j).getStringCellValue().equals(colsName[i])) {
					cellIndexs[i] = j;
					break;
				}
			}
			// Still -1 means the name is not among those header cells, so reading stops with an
			// IOException.
			if (-1 == cellIndexs[i]) {
				throw new IOException(
						"physical cell name number is different from colsName");
			}
		}

		int rowNum = 0;
		HSSFSheet sheet = null;
		List list = new ArrayList();
		for (int i = 0; i < indexs.length; i++) {
			HSSFRow row = null;
			Object[] colVals = null;
			sheet = HWB.getSheetAt(indexs[i]);
			rowNum = sheet.getLastRowNum() + 1;
			// Reading runs from row 1 to the last row, so row 0, the header, is skipped, and so are
			// blank rows, which have no HSSFRow.
			for (int j = 1; j < rowNum; j++) {
				row = sheet.getRow(j);
				if (row == null) {
					continue;
				}
				colVals = new Object[colNum];
				for (int k = 0; k < colNum; k++) {
					// A cell missing from a row gives null in that position rather than an error.
					colVals[k] = getHssfValue(row.getCell(cellIndexs[k]),
							types[k]);
				}
				list.add(colVals);
			}
		}
		return list;
	}

	
	/**
	 * Reads only the first sheet, matching columns by header name and stopping before row index
	 * rowNum.
	 */
	public static List<Object[]> readExcel(InputStream importFile, String[] colsName, Class[] types, Integer rowNum) throws IOException {
		HSSFWorkbook HWB = new HSSFWorkbook(importFile);
		HSSFSheet sheet = HWB.getSheetAt(0);
		int colNum = colsName.length;
		if (colNum != types.length) {
			throw new IOException("colsName length is "+colNum+" but types lenth is "+types.length);
		}
		// 读取列头
		HSSFRow headRow = sheet.getRow(0);
		// Filled with -1 first so that a name never found in the header can be detected after the
		// search.
		short[] cellIndexs = new short[colNum];
		for (int i = 0; i < colNum; i++) {
			cellIndexs[i] = -1;
		}

		for (int i = 0; i < colNum; i++) {
			for (short j = 0; j < colNum; j++) {
				// A header cell must hold text, since getStringCellValue is called on each one.
				if (headRow.getCell(j).getStringCellValue().equals(colsName[i])) {
					cellIndexs[i] = j;
					break;
				}
			}
			if (-1 == cellIndexs[i]) {
				throw new IOException("cell name is different from colsName:"+colsName[i]);
			}
		}

		List list = new ArrayList();
		HSSFRow row = null;
		Object[] colVals = null;
		// rowNum is an exclusive bound that includes the header row. rowNum = 11 reads rows 1..10,
		// giving 10 records when none of them is blank.
		for (int j = 1; j < rowNum; j++) {
			row = sheet.getRow(j);
			if (row == null) {
				continue;
			}
			colVals = new Object[colNum];
			for (int k = 0; k < colNum; k++) {
				colVals[k] = getHssfValue(row.getCell(cellIndexs[k]), types[k]);
			}
			list.add(colVals);
		}
		
		return list;
	}
	
	/**
	 * Like the deprecated reader, but the caller sets where each selected sheet ends through
	 * rowNums, given in the same order as the selected sheets.
	 */
	public static List<Object[]> readExcel(InputStream importFile, String[] importTabs, String[] colsName, 
			Class[] types, Integer[] rowNums) throws IOException {
		int[] indexs = null;
		HSSFWorkbook HWB = new HSSFWorkbook(importFile);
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

		int colNum = colsName.length;
		if (colNum != types.length) {
			throw new IOException("colsName length is "+colNum+" but types lenth is "+types.length);
		}

		// 读取列头
		HSSFSheet firstSheet = HWB.getSheetAt(indexs[0]);
		HSSFRow headRow = firstSheet.getRow(0);
		short[] cellIndexs = new short[colNum];
		for (int i = 0; i < colNum; i++) {
			cellIndexs[i] = -1;
		}

		for (int i = 0; i < colNum; i++) {
			for (short j = 0; j < colNum; j++) {
				if (headRow.getCell(j).getStringCellValue().equals(colsName[i])) {
					cellIndexs[i] = j;
					break;
				}
			}
			if (-1 == cellIndexs[i]) {
				throw new IOException("cell name is different from colsName:"+colsName[i]);
			}
		}

		int rowNum = 0;
		HSSFSheet sheet = null;
		List list = new ArrayList();
		for (int i = 0; i < indexs.length; i++) {
			HSSFRow row = null;
			Object[] colVals = null;
			sheet = HWB.getSheetAt(indexs[i]);
			// rowNums[i] belongs to the i-th selected sheet, not to sheet index i, and must have
			// at least as many entries as there are selected sheets.
			rowNum = rowNums[i];
			for (int j = 1; j < rowNum; j++) {
				row = sheet.getRow(j);
				if (row == null) {
					continue;
				}
				colVals = new Object[colNum];
				for (int k = 0; k < colNum; k++) {
					colVals[k] = getHssfValue(row.getCell(cellIndexs[k]), types[k]);
				}
				list.add(colVals);
			}
		}
		return list;
	}

	/**
	 * A start index of 1 skips each sheet's first row.
	 */
	public static List<Object[]> readExcel(InputStream importFile, String[] importTabs, 
			Class[] types, Integer[] rowNums)
			throws IOException {
		return readExcel(importFile, importTabs, types, rowNums, 1);
	}

	/**
	 * 解析所有的sheet,且每个sheet的数据类型一样
	 * 
	 * @param importFile
	 * @param importTabs
	 * @param types
	 * @param rowNums
	 * @param rowStartIndex 从几行开始读取
	 * @return
	 * @throws IOException
	 */
	public static List<Object[]> readExcel(InputStream importFile,
			String[] importTabs, Class[] types, Integer[] rowNums, Integer rowStartIndex) throws IOException{
		// There is no header matching here: column k is read from physical cell k, so types must
		// list the columns from column 0 in order.
		int colNums = types.length;
		int[] indexs = null;
		HSSFWorkbook HWB = new HSSFWorkbook(importFile);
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
		int rowNum = 0;
		HSSFSheet sheet = null;
		List list = new ArrayList();
		for (int i = 0; i < indexs.length; i++) {
			HSSFRow row = null;
			Object[] colVals = null;
			sheet = HWB.getSheetAt(indexs[i]);
			rowNum = rowNums[i];
			// Reads from rowStartIndex up to, but not including, rowNums[i]: start 1 and end 11
			// read rows 1 to 10.
			for (int j = rowStartIndex; j < rowNum; j++) {
				row = sheet.getRow(j);
				if (row == null) {
					continue;
				}
				colVals = new Object[colNums];
				for (int k = 0; k < colNums; k++) {
					colVals[k] = getHssfValue(row.getCell((short) k), types[k]);
				}
				list.add(colVals);
			}
		}
		return list;
	}
	
	/**
	 * 读取没有表头的工作簿的第一个sheet<br>
	 * typePerSheet表示每一列的数据类型,且所有列的类型相同
	 * @param typePerSheet
	 *            表格中各列的数据类型
	 * @return 读取到的表格内容
	 * @throws IOException
	 */
	@Deprecated
	public static List<Object[]> readExcel(InputStream importFile, Class[] typePerSheet) throws IOException {
		// A start index of 0 reads the first row, as the sheet has no header.
		return readExcel(importFile, typePerSheet, 0);
	}

	/**
	 * 读取没有表头的工作簿的第一个sheet<br>
	 * typePerSheet表示每一列的数据类型,且所有列的类型相同
	 * @param typePerSheet
	 *            表格中各列的数据类型
	 * @param rowStartIndex
	 *            从第几行开始读取
	 * @return 读取到的表格内容
	 * @throws IOException
	 */
	@Deprecated
	public static List<Object[]> readExcel(InputStream importFile, Class[] typePerSheet, Integer rowStartIndex) throws IOException {
		// Only the first sheet is read, and the column count is taken from the length of the type
		// array.
		HSSFWorkbook HWB = new HSSFWorkbook(importFile);
		HSSFSheet sheet= HWB.getSheetAt(0);
		
		int colNum = typePerSheet.length;
		
		HSSFRow row = null;
		Object[] colVals = null;
		// getLastRowNum is zero-based, so adding 1 gives an exclusive end that includes the last
		// row.
		int rowNum = sheet.getLastRowNum() + 1;
		List list = new ArrayList();
		// Reading runs to the last row; blank rows, which have no HSSFRow, are skipped.
		for(int j = rowStartIndex ; j < rowNum; j++) {
			row = sheet.getRow(j);
			if (row == null) {
				continue;
			}
			colVals = new Object[colNum];
			for(int k = 0; k < colNum; k++) {
				colVals[k] = getHssfValue(row.getCell((short) k), typePerSheet[k]);
			}
			list.add(colVals);
		}
		return list;
	}
	
	/**
	 * 遍历所有的sheet ,每个sheet的数据类型一样
	 * @param importFile
	 * @param typePerSheet
	 * @param rowNumPerSheet
	 * @return
	 * @throws IOException
	 */
	public static List<Object[]> readExcel(InputStream importFile, Class[] typePerSheet, Integer[] rowNumPerSheet) throws IOException {
		// A start index of 1 skips the first row of each sheet.
		return readExcel(importFile, typePerSheet, rowNumPerSheet, 1);
	}
	
	/**
	 * 读取第一个sheet ,且sheet的行数是固定的
	 * @param importFile
	 * @param typePerSheet
	 * @param rowNum
	 * @return
	 * @throws IOException
	 */
	public static List<Object[]> readExcelByRowNums(InputStream importFile, Class[] typePerSheet, Integer rowNum) throws IOException {
		// Wraps the single row count in an array so only sheet 0 is read, starting at row 1.
		Integer[] rowNumPerSheet = {rowNum};
		return readExcel(importFile, typePerSheet, rowNumPerSheet, 1);
	}
	/**
	 * 读取第一个sheet ,且sheet的行数是固定的
	 * @param importFile
	 * @param typePerSheet
	 * @param rowNum
	 * @param rowStartIndex 从第几行开始读取
	 * @return
	 * @throws IOException
	 */
	public static List<Object[]> readExcel(InputStream importFile, Class[] typePerSheet, Integer rowNum, Integer rowStartIndex) throws IOException {
		// A one-element array limits reading to the first sheet.
		Integer[] rowNumPerSheet = {rowNum};
		return readExcel(importFile, typePerSheet, rowNumPerSheet, rowStartIndex) ;
	}
	
	/**
	 * 遍历所有的sheet ,且每个sheet所有的行数是固定的
	 * @param importFile
	 * @param typePerSheet 每个sheet的数据类型一致 
	 * @param rowNumPerSheet 每个sheet的行数
	 * @param rowStartIndex 从第几行开始读取数据
	 * @return
	 * @throws IOException
	 */
	public static List<Object[]> readExcel(InputStream importFile, Class[] typePerSheet, Integer[] rowNumPerSheet, Integer rowStartIndex) throws IOException {
		HSSFWorkbook HWB = new HSSFWorkbook(importFile);
		// The number of sheets read comes from the array length: two counts read sheets 0 and 1.
		int sheetNums = rowNumPerSheet.length;
		int colNum = typePerSheet.length;
		int rowNum = 0;
		HSSFSheet sheet = null;
		List list = new ArrayList();
		//遍历所有sheet
		for(int i = 0; i < sheetNums; i++) {
			HSSFRow row = null;
			Object[] colVals = null;
			sheet = HWB.getSheetAt(i);
			rowNum = rowNumPerSheet[i];
			for(int j = rowStartIndex; j < rowNum; j++) {
				row = sheet.getRow(j);
				if (row == null) {
					continue;
				}
				colVals = new Object[colNum];
				for(int k = 0; k < colNum; k++) {
					colVals[k] = getHssfValue(row.getCell((short) k), typePerSheet[k]);
				}
				list.add(colVals);
			}
		}
		return list;
	}
	
	/**
	 * Builds the jXLS data map; collections and arrays are expanded by Transform.createDataMap,
	 * and their entries are merged into one flat map.
	 */
	public static Map<String, Object> getDestValueMap(
			Map<String, Object> srcDataMap, ResultSet[] params) {
		Map<String, Object> destValueMap = new HashMap<String, Object>();
		// A null or empty map is returned as it is, not as the new HashMap.
		if (srcDataMap == null || srcDataMap.isEmpty()) {
			return srcDataMap;
		}
		Set<String> keys = srcDataMap.keySet();
		Object value = null;
		ValueType vt = null;
		Map<String, Object> arrayDataMap;
		Map<String, Object> collectionDataMap;
		List templist;
		// Entries from different keys share one map, so a later putAll can replace a key set
		// earlier.
		for (String key : keys) {
			value = srcDataMap.get(key);
			vt = getValueType(value);
			switch (vt) {
			case LIST:
			case COLLECTION:
				collectionDataMap = Transform.createDataMap((Collection) value,
						key, params);
				destValueMap.putAll(collectionDataMap);
				break;
			case ARRAY: // 数组
				// An object array is wrapped as a list so it takes the same path as a collection.
				templist = Arrays.asList((Object[]) value);
				arrayDataMap = Transform.createDataMap(templist,
						key, params);
				destValueMap.putAll(arrayDataMap);
				break;
			case OBJECT: // 一般为普通对象类型
				// 对于对象类型，在Excle中不做处理
				destValueMap.put(key, "");
				// Other objects, such as a Map or a JavaBean, are stored as an empty string, so a
				// template expression that uses them prints nothing.
				break;
			default: // PRIMITIVE 包括JDK中所有基本类型及包装类型
				// Both PRIMITIVE and NULL fall through here, so a null value is kept under its
				// key.
				destValueMap.put(key, value);
			}
		}

		return destValueMap;
	}

	/**
	 * 设置单元格内容
	 * 
	 * @param HC
	 *            单元格
	 * @param obj
	 *            要写入的值
	 */
	private static void setHssfValue(HSSFCell HC, Object obj) {
		if (obj == null) {
			// The cast picks the String overload, which leaves the cell blank.
			HC.setCellValue((String) null);
		}// Excle将数字也当作字符串处理故不能使用PrimitivType概念
		else if (obj instanceof Number) {
			// Every Number, including Integer, Long and BigDecimal, is stored as a double numeric
			// cell.
			HC.setCellValue(((Number) obj).doubleValue());
		} else {
			//设置中文编码
			HC.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
			if( obj instanceof Date ){
				// Dates are written as yyyy-MM-dd text, not as date cells, and the time of day is
				// dropped.
				// SimpleDateFormat is not thread-safe, so calls share it one at a time.
				synchronized (dateFormat) {
					HC.setCellValue(dateFormat.format( (Date)obj ));
				}
			}else{
				HC.setCellValue(obj.toString());
			}
		}
	}

	/**
	 * 获取Excle内容
	 * 
	 * @param HC
	 *            单元格数据
	 * @param type
	 *            期望的数据类型
	 * @return 单元格的基本数据类型表示
	 */
	private static Object getHssfValue(HSSFCell HC, Class type) {
		// A missing cell gives null whatever type was asked for.
		if (HC == null) {
			return null;
		}
		if (Integer.class.isAssignableFrom(type)) {
			// The double is truncated toward zero, so a cell holding 3.7 read as Integer gives 3.
			return new Double(HC.getNumericCellValue()).intValue();
		} else if (Long.class.isAssignableFrom(type)) {
			return new Double(HC.getNumericCellValue()).longValue();
		} else if (Double.class.isAssignableFrom(type)) {
			return HC.getNumericCellValue();
		} 
		else if (Number.class.isAssignableFrom(type)) {
			return HC.getNumericCellValue();
		} else if (Date.class.isAssignableFrom(type)) {
			// Returns java.sql.Date, a subclass of java.util.Date, so callers asking for Date
			// still get a Date.
			return new java.sql.Date(HC.getDateCellValue().getTime());
		} else {
			// Any other type, String included, reads the cell as text.
			return HC.getStringCellValue();
		}
	}

	/**
	 * 设置表头样式
	 * 
	 * @param HWB
	 * @return
	 */
	private static HSSFCellStyle getHeadStyle(HSSFWorkbook HWB) {
		// A 14-point bold font, centered, is used for header rows of the direct writers.
		HSSFFont font = HWB.createFont();
		font.setFontHeightInPoints((short) 14);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

		HSSFCellStyle style = HWB.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setFont(font);
		return style;
	}
	
	/**
	 * 设置表体(非标题)样式
	 * 
	 * @param HWB
	 * @return
	 */
	private static HSSFCellStyle getBodyStyle(HSSFWorkbook HWB) {
		// A 10-point centered font is used for every body cell that the direct writers create.
		HSSFFont font = HWB.createFont();
		font.setFontHeightInPoints((short) 10);

		HSSFCellStyle style = HWB.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setFont(font);
		return style;
	}

	/**
	 * The order of the checks matters: a java.lang class such as String or Integer counts as
	 * PRIMITIVE first, and a List is caught before the wider Collection test.
	 */
	private static <T> ValueType getValueType(T t) {
		if (t == null) {
			return ValueType.NULL;
		}
		Class type = t.getClass();
		// 数组类型没有包
		Package pkg = type.getPackage();
		// Arrays can have no package, so pkg is checked for null before its name is read.
		if (type.isPrimitive()
				|| (pkg != null && "java.lang".equals(pkg.getName()))) {
			return ValueType.PRIMITIVE;
		} else if (type.isArray()) {
			return ValueType.ARRAY;
		} else if (List.class.isInstance(t)) {
			return ValueType.LIST;
		} else if (Collection.class.isInstance(t)) {
			return ValueType.COLLECTION;
		}
		// Anything else, for example a HashMap or a user bean, falls through to OBJECT.
		return ValueType.OBJECT;
	}
}

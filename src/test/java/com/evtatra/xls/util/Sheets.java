package com.evtatra.xls.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Workbooks, beans and ResultSets for the tests of both packages.
 */
public class Sheets {

	public static class Emp {
		private String name;
		private Double pay;

		public Emp(String name, Double pay) {
			this.name = name;
			this.pay = pay;
		}
	}

	/**
	 * Builds a workbook with one sheet per table, named s1, s2, ...: a Number becomes a numeric
	 * cell, a Date a date cell, null no cell and anything else text.
	 */
	public static HSSFWorkbook book(Object[][]... tables) {
		HSSFWorkbook wb = new HSSFWorkbook();
		for (int t = 0; t < tables.length; t++) {
			HSSFSheet sheet = wb.createSheet("s" + (t + 1));
			for (int r = 0; r < tables[t].length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < tables[t][r].length; c++) {
					Object v = tables[t][r][c];
					if (v instanceof Number) {
						row.createCell((short) c).setCellValue(((Number) v).doubleValue());
					} else if (v instanceof Date) {
						row.createCell((short) c).setCellValue((Date) v);
					} else if (v != null) {
						row.createCell((short) c).setCellValue(v.toString());
					}
				}
			}
		}
		return wb;
	}

	public static File write(File file, HSSFWorkbook wb) throws IOException {
		OutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		return file;
	}

	public static HSSFWorkbook read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			return new HSSFWorkbook(in);
		} finally {
			in.close();
		}
	}

	/** A cell's number, text or formula; null where the row or the cell is missing. */
	public static Object value(HSSFSheet sheet, int row, int col) {
		HSSFRow r = sheet.getRow(row);
		HSSFCell cell = r == null ? null : r.getCell((short) col);
		if (cell == null) {
			return null;
		}
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			return cell.getNumericCellValue();
		case HSSFCell.CELL_TYPE_FORMULA:
			return cell.getCellFormula();
		default:
			return cell.getStringCellValue();
		}
	}

	/** A ResultSet whose metadata labels its columns with the given names. */
	public static ResultSet labels(String... names) throws SQLException {
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(names.length);
		for (int i = 0; i < names.length; i++) {
			meta.setColumnLabel(i + 1, names[i]);
			meta.setColumnType(i + 1, Types.VARCHAR);
		}
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		rs.setMetaData(meta);
		return rs;
	}
}

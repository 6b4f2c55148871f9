package com.evtatra.xls.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Assert;

/**
 * Workbooks, data and checks that the tests of both packages share.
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
	 * cell, a Date a date cell, null no cell or, for a whole row, no row, and anything else text.
	 */
	public static HSSFWorkbook book(Object[][]... tables) {
		HSSFWorkbook wb = new HSSFWorkbook();
		for (int t = 0; t < tables.length; t++) {
			HSSFSheet sheet = wb.createSheet("s" + (t + 1));
			for (int r = 0; r < tables[t].length; r++) {
				if (tables[t][r] == null) {
					continue;
				}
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

	public static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** A template with a row for each kind of value in fillData(). */
	public static File fillTemplate(File file) throws IOException {
		return write(file, book(new Object[][] { { "${title}", "${none}" }, { "${emp.name}", "${emp.pay}" },
				{ "${row.ID}", "${row.LABEL}" }, { "${map.k}" }, { "${word}" } }));
	}

	/** A scalar, a null, beans, Object[] rows to be labelled ID and LABEL, maps and Strings. */
	public static Map<String, Object> fillData() {
		return map("title", "Payroll", "none", null,
				"emp", Arrays.asList(new Emp("Ann", 1200.0), new Emp("Bob", 950.5)),
				"row", Arrays.asList(new Object[] { 7, "x" }, new Object[] { 8, "y" }),
				"map", Arrays.asList(Collections.singletonMap("k", "m1"), Collections.singletonMap("k", "m2")),
				"word", Arrays.asList("w1", "w2"));
	}

	public static void assertFilled(HSSFSheet sheet) {
		Object[][] expected = { { "Payroll", "" }, { "Ann", 1200.0 }, { "Bob", 950.5 }, { 7.0, "x" }, { 8.0, "y" },
				{ "m1" }, { "m2" }, { "w1" }, { "w2" } };
		for (int r = 0; r < expected.length; r++) {
			for (int c = 0; c < expected[r].length; c++) {
				Assert.assertEquals("row " + r + " cell " + c, expected[r][c], value(sheet, r, c));
			}
		}
	}

	/** One row more than a sheet holds, each row's "n" its index. */
	public static List<Map> overOneSheet() {
		List<Map> datas = new ArrayList<Map>();
		for (int i = 0; i < 65535; i++) {
			datas.add(map("n", i));
		}
		return datas;
	}

	/** The rows of overOneSheet(), written with header "N" on sheets named emps and emps2. */
	public static void assertSplit(HSSFWorkbook wb) {
		Assert.assertEquals(2, wb.getNumberOfSheets());
		Assert.assertEquals("emps2", wb.getSheetName(1));
		Assert.assertEquals(65534, wb.getSheetAt(0).getLastRowNum());
		Assert.assertEquals(65533.0, value(wb.getSheetAt(0), 65534, 0));
		Assert.assertEquals("N", value(wb.getSheetAt(1), 0, 0));
		Assert.assertEquals(65534.0, value(wb.getSheetAt(1), 1, 0));
		Assert.assertEquals(1, wb.getSheetAt(1).getLastRowNum());
	}

	public interface Export {
		void write(List<Map> datas, OutputStream out) throws IOException;
	}

	/** Exports rows of one date per thread, on four threads at once; each must read back its own date. */
	public static void assertDatesKeptApart(final Export export) throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<HSSFWorkbook>> books = new ArrayList<Future<HSSFWorkbook>>();
		for (int t = 0; t < 4; t++) {
			final List<Map> datas = Collections.nCopies(3000,
					(Map) map("d", new GregorianCalendar(2001 + t, t, t + 1).getTime()));
			books.add(pool.submit(() -> {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				export.write(datas, out);
				return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
			}));
		}
		pool.shutdown();
		for (int t = 0; t < 4; t++) {
			HSSFSheet sheet = books.get(t).get().getSheetAt(0);
			for (int r = 1; r <= 3000; r++) {
				Assert.assertEquals("row " + r, (2001 + t) + "-0" + (t + 1) + "-0" + (t + 1), value(sheet, r, 0));
			}
		}
	}
}

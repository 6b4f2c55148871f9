/*
 * Checks the ExcelUtil overloads against workbooks built by Sheets.book and saved in a per-test
 * temporary folder. It covers template filling, map exports with and without header rows,
 * style-template exports, and reads by header name or by position. Each test writes its input,
 * calls ExcelUtil, then reopens the output with POI or compares the returned Object[] rows through
 * assertRows. In those comparisons the expected row order is part of every check.
 */
package com.evtatra.xls.util;

import static com.evtatra.xls.util.Sheets.assertDatesKeptApart;
import static com.evtatra.xls.util.Sheets.assertFilled;
import static com.evtatra.xls.util.Sheets.assertSplit;
import static com.evtatra.xls.util.Sheets.book;
import static com.evtatra.xls.util.Sheets.fillData;
import static com.evtatra.xls.util.Sheets.fillTemplate;
import static com.evtatra.xls.util.Sheets.labels;
import static com.evtatra.xls.util.Sheets.map;
import static com.evtatra.xls.util.Sheets.overOneSheet;
import static com.evtatra.xls.util.Sheets.read;
import static com.evtatra.xls.util.Sheets.value;
import static com.evtatra.xls.util.Sheets.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evtatra.xls.util.Sheets.Emp;

public class ExcelUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Checking the count first makes a missing row fail as a size mismatch instead of an index
	 * exception from rows.get.
	 */
	private static void assertRows(List<Object[]> rows, Object[]... expected) {
		assertEquals(expected.length, rows.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], rows.get(i));
		}
	}

	@Test
	public void createExcelBookFillsEveryKindOfValue() throws Exception {
		File tpl = fillTemplate(tmp.newFile());
		File out = tmp.newFile();

		// Here the labels are passed as a ResultSet array; they let ${row.ID} and ${row.LABEL}
		// resolve against the Object[] rows.
		ExcelUtil.createExcelBook(tpl.getPath(), out.getPath(), fillData(), new ResultSet[] { labels("ID", "LABEL") });

		assertFilled(read(out).getSheetAt(0));
		// This template is never created, so both the path overload and the stream overload must
		// fail with UncheckedIOException.
		String missing = tmp.getRoot() + "/missing.xls";
		try {
			ExcelUtil.createExcelBook(missing, out.getPath(), fillData(), null);
			fail("a missing template was reported as written to a file");
		} catch (UncheckedIOException expected) {
		}
		try {
			ExcelUtil.createExcelBook(missing, new FileOutputStream(out), fillData(), null);
			fail("a missing template was reported as written to a stream");
		} catch (UncheckedIOException expected) {
		}
	}

	@Test
	public void formulaCoversExpandedRows() throws Exception {
		// Row 0 is the repeated emp row, the {} row is created empty, and row 2 holds the
		// $[SUM(B1)] formula.
		File tpl = write(tmp.newFile(), book(new Object[][] { { "${emp.name}", "${emp.pay}" }, {},
				{ null, "$[SUM(B1)]" } }));
		Map<String, Object> data = map("emp", Arrays.asList(new Emp("Ann", 1.0), new Emp("Bob", 2.0), new Emp("Cy", 3.0)));
		File out = tmp.newFile();

		ExcelUtil.createExcelBook(tpl.getPath(), out.getPath(), data, null);

		HSSFSheet s = read(out).getSheetAt(0);
		assertEquals("Cy", value(s, 2, 0));
		// Three employees fill rows 0 to 2, which pushes the empty row to 3 and the formula to row
		// 4. The reference B1 must widen to B1:B3 to cover the three pays.
		assertEquals("SUM(B1:B3)", value(s, 4, 1));
	}

	@Test
	public void writeExcelFileWithAndWithoutHeader() throws Exception {
		Date day = new GregorianCalendar(2024, 0, 2, 13, 30).getTime();
		// Key c is not a field name, so column 2 is never written, even for the map that has it.
		List<Map> datas = Arrays.<Map> asList(map("a", 1, "b", "x", "c", "unused"), map("a", null, "b", day));
		File withHeader = tmp.newFile();
		File withoutHeader = tmp.newFile();

		ExcelUtil.writeExcelFile(new String[] { "b", "a" }, new String[] { "B", "A" }, datas, new FileOutputStream(withHeader));
		// Without titles, data starts on row 0 and the sheet takes the given name; the titled call
		// above, given no name, is expected to produce a sheet named sheet.
		ExcelUtil.writeExcelFile(new String[] { "b", "a" }, datas, "plain", new FileOutputStream(withoutHeader));

		HSSFWorkbook wb = read(withHeader);
		assertEquals("sheet", wb.getSheetName(0));
		HSSFSheet s = wb.getSheetAt(0);
		assertEquals(Arrays.asList("B", "A", "x", 1.0, "2024-01-02", ""),
				Arrays.asList(value(s, 0, 0), value(s, 0, 1), value(s, 1, 0), value(s, 1, 1), value(s, 2, 0), value(s, 2, 1)));
		assertEquals(null, value(s, 1, 2));
		wb = read(withoutHeader);
		assertEquals("plain", wb.getSheetName(0));
		s = wb.getSheetAt(0);
		assertEquals(Arrays.asList("x", 1.0, "2024-01-02"), Arrays.asList(value(s, 0, 0), value(s, 0, 1), value(s, 1, 0)));
		assertEquals(1, s.getLastRowNum());
		assertDatesKeptApart((rows, os) -> ExcelUtil.writeExcelFile(new String[] { "d" }, new String[] { "D" }, rows, "d", os));
	}

	@Test
	public void rowsPastOneSheetGoOnToTheNext() throws Exception {
		File out = tmp.newFile();

		ExcelUtil.writeExcelFile(new String[] { "n" }, new String[] { "N" }, overOneSheet(), "emps", new FileOutputStream(out));

		assertSplit(read(out));
	}

	@Test
	public void mismatchedNamesWriteNothing() throws Exception {
		List<Map> datas = Arrays.<Map> asList(map("a", 1));
		File out = tmp.newFile();
		File tpl = write(tmp.newFile(), book(new Object[][] { { "H" }, { "B" } }));
		try {
			// Field and title arrays of different lengths must throw IOException, and the final
			// length check requires that neither call wrote any bytes.
			ExcelUtil.writeExcelFile(new String[] { "a" }, new String[] { "A", "B" }, datas, new FileOutputStream(out));
			fail("writeExcelFile took names of different lengths");
		} catch (IOException expected) {
		}
		try {
			ExcelUtil.writeByStyleTemplate(new String[] { "a", "b" }, new String[] { "A" }, datas,
					new FileInputStream(tpl), new FileOutputStream(out));
			fail("writeByStyleTemplate took names of different lengths");
		} catch (IOException expected) {
		}
		assertEquals(0, out.length());
	}

	@Test
	public void writeByStyleTemplateWithAndWithoutHeader() throws Exception {
		HSSFWorkbook tpl = book(new Object[][] { { "head" }, { "body", "kept" } });
		HSSFFont bold = tpl.createFont();
		bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		HSSFCellStyle headStyle = tpl.createCellStyle();
		headStyle.setFont(bold);
		HSSFCellStyle bodyStyle = tpl.createCellStyle();
		bodyStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		// Each style is set only on cell 0 of its template row, head or body, and the body row's
		// second cell keeps the default style.
		tpl.getSheetAt(0).getRow(0).getCell((short) 0).setCellStyle(headStyle);
		tpl.getSheetAt(0).getRow(1).getCell((short) 0).setCellStyle(bodyStyle);
		File tplFile = write(tmp.newFile(), tpl);
		List<Map> datas = Arrays.<Map> asList(map("a", "a1", "b", 1), map("a", "a2", "b", 2));
		File withHeader = tmp.newFile();
		File withoutHeader = tmp.newFile();

		ExcelUtil.writeByStyleTemplate(new String[] { "a", "b" }, new String[] { "A", "B" }, datas,
				new FileInputStream(tplFile), new FileOutputStream(withHeader));
		ExcelUtil.writeByStyleTemplate(new String[] { "a", "b" }, datas, new FileInputStream(tplFile),
				new FileOutputStream(withoutHeader));

		HSSFSheet s = read(withHeader).getSheetAt(0);
		assertEquals(Arrays.asList("A", "B", "a1", 1.0, "a2", 2.0), Arrays.asList(value(s, 0, 0), value(s, 0, 1),
				value(s, 1, 0), value(s, 1, 1), value(s, 2, 0), value(s, 2, 1)));
		// With titles, the new header cell B takes the head row's cell-0 style, and data cells
		// take the body row's cell-0 style.
		assertEquals(headStyle.getIndex(), s.getRow(0).getCell((short) 1).getCellStyle().getIndex());
		assertEquals(bodyStyle.getIndex(), s.getRow(2).getCell((short) 1).getCellStyle().getIndex());
		s = read(withoutHeader).getSheetAt(0);
		assertEquals(Arrays.asList("a1", 1.0, "a2", 2.0),
				Arrays.asList(value(s, 0, 0), value(s, 0, 1), value(s, 1, 0), value(s, 1, 1)));
		// Without titles, data starts on row 0, where cell 0 keeps the head style while cell 1
		// takes the body style.
		assertEquals(headStyle.getIndex(), s.getRow(0).getCell((short) 0).getCellStyle().getIndex());
		assertEquals(bodyStyle.getIndex(), s.getRow(0).getCell((short) 1).getCellStyle().getIndex());
	}

	@Test
	public void readExcelByHeaderNames() throws Exception {
		Date day = new GregorianCalendar(2024, 0, 2).getTime();
		File in = write(tmp.newFile(), book(
				new Object[][] { { "name", "pay", "day" }, { "Ann", 1.5, day }, null, { "Bob", 2, day } },
				new Object[][] { { "name", "pay", "day" }, { "Cy", 3, day } }));
		String[] cols = { "pay", "name" };
		Class[] types = { Integer.class, String.class };

		// Null sheet names read s1 then s2 and skip the absent row; Ann's 1.5 comes back as
		// Integer 1.
		assertRows(ExcelUtil.readExcel(cols, types, null, new FileInputStream(in)),
				new Object[] { 1, "Ann" }, new Object[] { 2, "Bob" }, new Object[] { 3, "Cy" });
		// Dates come back as java.sql.Date, and Bob's stored 2 comes back as Double 2.0. With the
		// trailing 4, only Ann and Bob are expected, not Cy from s2.
		assertRows(ExcelUtil.readExcel(new FileInputStream(in), new String[] { "day", "name", "pay" },
				new Class[] { Date.class, String.class, Double.class }, 4),
				new Object[] { new java.sql.Date(day.getTime()), "Ann", 1.5 },
				new Object[] { new java.sql.Date(day.getTime()), "Bob", 2.0 });
		assertRows(ExcelUtil.readExcel(new FileInputStream(in), new String[] { "s2" }, cols, types, new Integer[] { 2 }),
				new Object[] { 3, "Cy" });
	}

	@Test
	public void readExcelRejectsUnknownColumns() throws Exception {
		File in = write(tmp.newFile(), book(new Object[][] { { "name", "pay" }, { "Ann", 1 } }));
		String[] cols = { "name", "age" };
		Class[] types = { String.class, Integer.class };
		// The header has name and pay but no age, so each read overload must throw IOException
		// instead of returning rows.
		try {
			ExcelUtil.readExcel(cols, types, null, new FileInputStream(in));
			fail("read a column the header lacks");
		} catch (IOException expected) {
		}
		try {
			ExcelUtil.readExcel(new FileInputStream(in), cols, types, 2);
			fail("read a column the header lacks");
		} catch (IOException expected) {
		}
		try {
			// Two types for one named column must also throw IOException.
			ExcelUtil.readExcel(new FileInputStream(in), null, new String[] { "name" }, types, new Integer[] { 2 });
			fail("took more types than columns");
		} catch (IOException expected) {
		}
	}

	@Test
	public void readExcelByPosition() throws Exception {
		// Columns 0 and 1 hold numbers and column 2 holds text. s1 has no row at index 3, and its
		// row 4 lacks column 2, so that value reads null; s2 repeats the h row above d.
		File in = write(tmp.newFile(), book(
				new Object[][] { { 0, 0, "h" }, { 1, 10, "a" }, { 2, 20, "b" }, null, { 3, 30 } },
				new Object[][] { { 0, 0, "h" }, { 4, 40, "d" } }));
		Class[] types = { Integer.class, Long.class, String.class };
		Object[] h = { 0, 0L, "h" }, a = { 1, 10L, "a" }, b = { 2, 20L, "b" }, c = { 3, 30L, null }, d = { 4, 40L, "d" };

		assertRows(ExcelUtil.readExcel(new FileInputStream(in), null, types, new Integer[] { 3, 2 }), a, b, d);
		assertRows(ExcelUtil.readExcel(new FileInputStream(in), new String[] { "s2" }, types, new Integer[] { 2 }, 0),
				h, d);
		// Given only the types, the read covers just the first sheet, from h to c, and skips the
		// absent row.
		assertRows(ExcelUtil.readExcel(new FileInputStream(in), types), h, a, b, c);
		assertRows(ExcelUtil.readExcel(new FileInputStream(in), types, 3), c);
		// With {5, 2}, c is returned as well as d, whereas {3, 2} above left c out.
		assertRows(ExcelUtil.readExcel(new FileInputStream(in), types, new Integer[] { 5, 2 }), a, b, c, d);
		// readExcelByRowNums with 3 returns a and b, whereas readExcel with the same 3 returned
		// only c.
		assertRows(ExcelUtil.readExcelByRowNums(new FileInputStream(in), types, 3), a, b);
		assertRows(ExcelUtil.readExcel(new FileInputStream(in), types, 3, 2), b);
	}
}

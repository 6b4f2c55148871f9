/*
 * Exercises ExcelUtil end to end through files in a per-test TemporaryFolder. Each test builds a
 * template or data with the Sheets helpers and calls one ExcelUtil entry point. It then reopens
 * the output with POI and checks cell values, sheet names, styles or the exception thrown.
 */
package com.calbevex.xls.util;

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
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evtatra.xls.util.Sheets.Emp;

public class ExcelUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@SuppressWarnings("deprecation")
	@Test
	public void templateIsFilledFromTheDataMap() throws Exception {
		File tpl = fillTemplate(tmp.newFile());
		File out = tmp.newFile();

		// labels names the Object[] rows under the row key as ID and LABEL, which assertFilled
		// expects back as 7.0 and x, then 8.0 and y.
		ExcelUtil.createExcelBook(tpl.getPath(), out.getPath(), fillData(), labels("ID", "LABEL"));

		assertFilled(read(out).getSheetAt(0));
		try {
			// A template path that was never created must raise UncheckedIOException from the
			// three-argument form.
			ExcelUtil.createExcelBook(tmp.getRoot() + "/missing.xls", out.getPath(), fillData());
			fail("a missing template was reported as written");
		} catch (UncheckedIOException expected) {
		}
		// getExcelBook fills from a stream and returns the workbook without saving it; Cy and 1.0
		// are expected on row 1, under the title.
		HSSFSheet s = ExcelUtil.getExcelBook(new FileInputStream(tpl),
				map("title", "T", "emp", Arrays.asList(new Emp("Cy", 1.0)))).getSheetAt(0);
		assertEquals(Arrays.asList("T", "Cy", 1.0), Arrays.asList(value(s, 0, 0), value(s, 1, 0), value(s, 1, 1)));
	}

	@Test
	public void writeExcelFileWritesHeaderAndRows() throws Exception {
		// The second map pairs a null with a Date; the check expects an empty string and the text
		// 2024-01-02, with the 13:30 time dropped.
		List<Map> datas = Arrays.<Map> asList(map("a", 1, "b", "x"),
				map("a", null, "b", new GregorianCalendar(2024, 0, 2, 13, 30).getTime()));
		File out = tmp.newFile();

		ExcelUtil.writeExcelFile(new String[] { "b", "a" }, new String[] { "B", "A" }, datas, "emps", new FileOutputStream(out));

		HSSFWorkbook wb = read(out);
		assertEquals("emps", wb.getSheetName(0));
		HSSFSheet s = wb.getSheetAt(0);
		// Columns follow the field array, b then a, not map order; the B, A header takes row 0,
		// and numbers read back as doubles.
		assertEquals(Arrays.asList("B", "A", "x", 1.0, "2024-01-02", ""),
				Arrays.asList(value(s, 0, 0), value(s, 0, 1), value(s, 1, 0), value(s, 1, 1), value(s, 2, 0), value(s, 2, 1)));
		// Four threads export different dates at once, and every row must still show its own
		// thread's date.
		assertDatesKeptApart((rows, os) -> ExcelUtil.writeExcelFile(new String[] { "d" }, new String[] { "D" }, rows, "d", os));
	}

	@Test
	public void rowsPastOneSheetGoOnToTheNext() throws Exception {
		File out = tmp.newFile();

		// overOneSheet gives 65535 rows. The first sheet takes the header and rows 0 to 65533, so
		// its last row index is 65534. Row 65534 goes to emps2 under a repeated N header.
		ExcelUtil.writeExcelFile(new String[] { "n" }, new String[] { "N" }, overOneSheet(), "emps", new FileOutputStream(out));

		assertSplit(read(out));
	}

	@Test
	public void writeByStyleTemplateFillsTheFirstSheet() throws Exception {
		HSSFWorkbook tpl = book(new Object[][] { { "head" }, { "body", "kept" } });
		HSSFCellStyle bodyStyle = tpl.createCellStyle();
		bodyStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		tpl.getSheetAt(0).getRow(1).getCell((short) 0).setCellStyle(bodyStyle);
		File tplFile = write(tmp.newFile(), tpl);
		List<Map> datas = Arrays.<Map> asList(map("a", "a1", "b", 1), map("a", "a2", "b", 2));
		File out = tmp.newFile();

		ExcelUtil.writeByStyleTemplate(new String[] { "a", "b" }, new String[] { "A", "B" }, datas, "emps",
				new FileInputStream(tplFile), new FileOutputStream(out));

		HSSFSheet s = read(out).getSheetAt(0);
		assertEquals(Arrays.asList("A", "B", "a1", 1.0, "a2", 2.0), Arrays.asList(value(s, 0, 0), value(s, 0, 1),
				value(s, 1, 0), value(s, 1, 1), value(s, 2, 0), value(s, 2, 1)));
		// Column 1 of a data row must take the style of the template body row's first cell, even
		// though that row's own second cell kept the default style.
		assertEquals(bodyStyle.getIndex(), s.getRow(2).getCell((short) 1).getCellStyle().getIndex());
	}

	@Test
	public void readExcelByHeaderNames() throws Exception {
		File in = write(tmp.newFile(), book(new Object[][] { { "name", "pay" }, { "Ann", 1.5 }, null, { "Bob", 2 } },
				new Object[][] { { "name", "pay" }, { "Cy" } }));

		// Sheets are read in the listed order, s2 before s1, so Cy comes first with a null pay for
		// its missing cell; the gap row in s1 is skipped, which gives three rows.
		List<Object[]> rows = ExcelUtil.readExcel(new String[] { "pay", "name" }, new Class[] { Integer.class, String.class },
				new String[] { "s2", "s1" }, new FileInputStream(in));

		assertEquals(3, rows.size());
		assertArrayEquals(new Object[] { null, "Cy" }, rows.get(0));
		assertArrayEquals(new Object[] { 2, "Bob" }, rows.get(2));
		try {
			// A one-column read of this two-cell header must throw IOException.
			ExcelUtil.readExcel(new String[] { "name" }, new Class[] { String.class }, null, new FileInputStream(in));
			fail("read a header of two cells as one column");
		} catch (IOException expected) {
		}
	}
}

/*
 * Writes a one-sheet template to disk, fills it through ExcelUtil.createExcelBook from a title and
 * two Emp beans, then exports the same two people as maps with writeExcelFile and reads that
 * export back by its header texts, printing each row. Every file lives under target/example, which
 * is created first so the three writes have a directory.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.evtatra.xls.util.ExcelUtil;

/**
 * Fills a small jXLS template, exports a list of maps and reads that export back.
 */
public class Example {

	/**
	 * The template cells ${emp.name} and ${emp.pay} refer to these two fields; the class has no
	 * getters.
	 */
	public static class Emp {
		private String name;
		private Double pay;

		Emp(String name, Double pay) {
			this.name = name;
			this.pay = pay;
		}
	}

	@SuppressWarnings("deprecation")
	public static void main(String[] args) throws Exception {
		File dir = new File("target/example");
		dir.mkdirs();

		// A template: a title cell over a row that jXLS repeats once per employee.
		HSSFWorkbook tpl = new HSSFWorkbook();
		HSSFSheet sheet = tpl.createSheet("emps");
		sheet.createRow(0).createCell((short) 0).setCellValue("${title}");
		HSSFRow row = sheet.createRow(1);
		row.createCell((short) 0).setCellValue("${emp.name}");
		row.createCell((short) 1).setCellValue("${emp.pay}");
		File template = new File(dir, "template.xls");
		OutputStream out = new FileOutputStream(template);
		tpl.write(out);
		out.close();

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", "Payroll");
		data.put("emp", Arrays.asList(new Emp("Ann", 1200.0), new Emp("Bob", 950.5)));
		File filled = new File(dir, "filled.xls");
		ExcelUtil.createExcelBook(template.getPath(), filled.getPath(), data, null);
		System.out.println("filled " + filled);

		Map<String, Object> ann = new HashMap<String, Object>();
		ann.put("name", "Ann");
		ann.put("pay", 1200.0);
		Map<String, Object> bob = new HashMap<String, Object>();
		bob.put("name", "Bob");
		bob.put("pay", 950.5);
		// The keys name and pay are the field names passed to writeExcelFile, while Name and Pay
		// become the header row.
		List<Map> datas = Arrays.<Map> asList(ann, bob);
		File export = new File(dir, "export.xls");
		ExcelUtil.writeExcelFile(new String[] { "name", "pay" }, new String[] { "Name", "Pay" }, datas, "emps",
				new FileOutputStream(export));

		// Columns are matched by those header texts and each is converted to its paired class; as
		// in the tests, a null sheet list reads every sheet.
		List<Object[]> rows = ExcelUtil.readExcel(new String[] { "Name", "Pay" },
				new Class[] { String.class, Double.class }, null, new FileInputStream(export));
		for (Object[] r : rows) {
			System.out.println(Arrays.toString(r));
		}
	}
}

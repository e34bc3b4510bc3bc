/*
 * Data-access helpers for the finance reports: they build database-qualified table names, run SQL
 * over the connection's JDBC link to load active accounts and count records, and reshape chart
 * item lists into Object rows for tables. Money is formatted with MONEY_FORMAT and each row gets
 * an HTML colour swatch built from HTML_background. checkMonthItems pads a bar list so that each
 * year has twelve month entries, and dataBar2Objects then colours those rows by year.
 */
package org.weldero.hf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.weldero.db.BaseDAO;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.Account;

/**
 * ReportbDAO - класс доступа к данным отчетов «Домашние финансы»
 */
public class ReportbDAO extends BaseDAO {

	protected final String PARAM_active   = "active";
	protected final String PARAM_opening  = "opening";
	protected final String PARAM_summa    = "summa";
	protected final String PARAM_note     = "note";
	protected final String PARAM_type     = "type";
	protected final String PARAM_unit     = "unit";
	
	protected final String PARAM_account         = "account";
	protected final String PARAM_account_id      = "account_id";
	protected final String PARAM_account_from    = "account_from";
	protected final String PARAM_account_to      = "account_to";
	protected final String PARAM_account_from_id = "account_from_id";
	protected final String PARAM_account_to_id   = "account_to_id";
	
	protected final String PARAM_currency_id = "currency_id";
	protected final String PARAM_currency    = "currency";

	protected final String PARAM_category_id = "category_id";
	protected final String PARAM_category    = "category";
	
	protected final String PARAM_numcode   = "numcode";
	protected final String PARAM_charcode  = "charcode";
	protected final String PARAM_symbol    = "symbol";
	protected final String PARAM_base      = "base";
	protected final String PARAM_locked    = "locked";

	protected final String PARAM_uid  = "uid";

	protected final String PARAM_dt   = "dt";
	protected final String PARAM_date = "date";
	
	protected final String PARAM_year  = "yyyy";
	protected final String PARAM_month = "mmmm";

	
	/**
	 * These are bare names; getTableName qualifies them with provider, database and schema before
	 * they go into SQL.
	 */
	protected final String
		TABLE_accounts = "jbt_hfaccounts"
	,	TABLE_currencies = "jbt_currencies"
	,	TABLE_currencies_lang = "jbt_currencies_lang";
	public final String
		TABLE_transtotal = "jbt_hftranstotal";
	protected final String
		TABLE_categories = "jbt_hfcategories"
	,	TABLE_income = "jbt_hfincome"
	,	TABLE_transfer = "jbt_hftransfer"
	,	TABLE_exchange = "jbt_hfexchange"
	,	TABLE_cost = "jbt_hfcost";


	protected final String UNICODE_format = "\\u%04x";
	protected String DATE_FORMAT = "dd.MM.yyyy";
	/**
	 * This pattern drops fractions, so 1234.56 is shown as "1,235".
	 */
	protected String MONEY_FORMAT = "#,##0";

	protected final String FLOAT_format = "%12.2f";

	protected final String PLUS = "+";

	protected final String WHERE_and  = " and ";
	/**
	 * These templates are filled with String.format, and the date %s is inserted verbatim, so the
	 * caller supplies the date literal already in SQL form.
	 */
	protected final String WHERE_account_id  = "(i.account_id=%d)";
	protected final String WHERE_category_id  = "(i.category_id=%d)";

	protected final String WHERE_date_from = "(i.data>=%s)";
	protected final String WHERE_date_to   = "(i.data<=%s)";

	
	// SQL-запрос получения активных счетов
	private final String ACCOUNTS_active_all =
			"select a.id, a.name, a.opening, a.currency_id, l.charcode as currency"
				+ " from %s a"
				+ " left join %s c on c.id = a.currency_id"
				+ " left join %s l on l.pid = c.id"
				+ " and lang = '%s'"
										+ " WHERE a.active = '1' order by name";

	// SQL-запрос получения количества записей
	private final String INCOME_count =
			"select count(*) as id from %s i where i.unit = %d";

	// SQL-запрос получения остатка на заданную дату
	protected final String TRANSTOTAL_account_saldo =
			"select data, summa from %s where account_id = %d and trans_id = -1 and data >= %s and  data <= %s"
					+ " union"
					+ " select data, summa from %s where account_id = %d and trans_id > 0 and data >= %s and  data <= %s"
					+ " order by data";

	
	// Цвета
	protected final String HTML_background = "<html><div style=\"background-color:%s;width:60px\">&nbsp;</div></html>";
		

	/**
	 * Конвертирование даты в строку
	 * @param date - дата
	 * @return строка
	 */
	protected String dateToString(Date date) {
		
		// The pattern is read from DATE_FORMAT on each call, so a later change to that field
		// applies to every date formatted after it.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

		return sdf.format(date);
	}


	/**
	 * Разворачиваем лист DataBarItem в двумерный массив Object
	 * @param list - лист
	 * @param colors - цвета
	 * @return - двумерный массив Object
	 */
	public Object[][] dataBar2Objects(List<DataBarItem> list, String[] colors) {

		DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
		
		// Four columns per row: year, month, formatted sum and HTML colour swatch.
		Object[][] objects = new Object[list.size()][4];
		// idx counts year changes, so the list must be grouped by year, and colors needs one entry
		// per year run; for years A, A, B the rows get colors[0], colors[0], colors[1].
		int idx = 0, year = -1;
		for(int i = 0; i < list.size(); i++) {
			DataBarItem record = list.get(i);
			String color = null;
			if(year == -1) {
				idx = 0;
				year = record.getYear();
			} else {
				if(year != record.getYear()) {
					idx++;
					year = record.getYear();
				}
			}
			color = String.format(HTML_background, colors[idx]);
			for(int j = 0; j < 4; j++) {
				switch (j) {
				case 0:
					objects[i][j] = record.getYear();
					break;
				case 1:
					objects[i][j] = record.getMonth();
					break;
				case 2:
					objects[i][j] = df.format(record.getSumma());
					break;
				case 3:
					objects[i][j] = color;
					break;
				default:
					break;
				}
			}
		}
		return objects;
	}
	
	
	/**
	 * Разворачиваем лист DataPieItem в двумерный массив Object
	 * @param list - лист
	 * @param colors - цвета
	 * @return - двумерный массив Object
	 */
	public Object[][] dataPie2Objects(List<DataPieItem> list, String[] colors) {
		
		DecimalFormat df = new DecimalFormat(MONEY_FORMAT);

		// Three columns per row: category, formatted sum and HTML colour swatch.
		Object[][] objects = new Object[list.size()][3];
		for(int i = 0; i < list.size(); i++) {
			DataPieItem record = list.get(i);
			String color = null;
			// Colours cycle once the list is longer than the palette; with 4 colours, row index 5
			// uses colors[1].
			if(i < colors.length) {
				color = String.format(HTML_background, colors[i]);
			} else {
				color = String.format(HTML_background, colors[i % colors.length]);
			}
			for(int j = 0; j < 3; j++) {
				switch (j) {
				case 0:
					objects[i][j] = record.getCategory();
					break;
				case 1:
					objects[i][j] = df.format(record.getSumma());
					break;
				case 2:
					objects[i][j] = color;
					break;
				default:
					break;
				}
			}
		}
		return objects;
	}
	

	/**
	 * Проверяем наличие у всех годов записей за каждый месяц
	 * @param list - лист значений
	 * @return месяцегодичный лист значений
	 */
	protected List<DataBarItem> checkMonthItems(List<DataBarItem> list) {

		// An empty list is returned as the same instance, not a new one.
		if(list.size() == 0) { return list; }

		List<Integer> years = new ArrayList<Integer>();
		// Определяемся с годами
		int year = -1;
		// A year is recorded each time it differs from the one before, so the input must be
		// grouped by year; years A, A, B give [A, B].
		for(int i = 0; i < list.size(); i++) {
			if(year != list.get(i).getYear()) {
				years.add(new Integer(list.get(i).getYear()));
				year = list.get(i).getYear();
			}
		}

		List<DataBarItem> data = new ArrayList<DataBarItem>();
		for(int y = 0; y < years.size(); y++) {
			year = years.get(y);
			// Months are matched as the strings "1" to "12", so an entry whose month is "01" finds
			// no match and gets a zero item. The output always has 12 entries per year in month
			// order, and only the first match for each month is copied.
			for(int m = 1; m <= 12; m++) {
				boolean present = false;
				String mmm = String.valueOf(m);
				for(int i = 0; i < list.size(); i++) {
					if(list.get(i).getYear() == year && mmm.equalsIgnoreCase(list.get(i).getMonth())) {
						data.add(new DataBarItem(list.get(i).getYear(), list.get(i).getMonth(), list.get(i).getSumma()));
						present = true;
						break;
					}
				}
				if(!present) {
					DataBarItem item = new DataBarItem();
					item.setYear(year);
					item.setMonth(mmm);
					item.setSumma(0);
					data.add(item);
				}
			}
		}

		return data;

	}


	/**
	 * Округление числа типа double до двух знаков после запятой
	 * (для сумм)
	 * @param value - сумма
	 */
	protected double doubleToMoney(double value) {
		
		// For example, 12.3456 becomes 1234.56, rounds to 1235, and comes back as 12.35;
		// Math.round returns a long that is widened back to double.
		double val = value * 100;
		val = Math.round(val);
		val = val / 100;

		return val;
	}
	
	
	/**
	 * Возвращает полное имя таблицы в базе
	 * @param connect - соединение
	 * @param tableName - имя таблицы
	 * @return полное имя таблицы в базе
	 */
	public String getTableName(Connect connect, final String tableName) {
		
		// The provider enum's name, the database and the schema are passed to the inherited
		// getObjectName, which builds the full name.
		return getObjectName(connect.getProvider().name(), connect.getDatabase(), connect.getSchema(), tableName);
		
	}
	

	/**
	 * Получить первый день месяца
	 * @param date - дата
	 * @return первый день месяца
	 */
	protected Date getFirstMonthDay(Date date) {

		// Only DAY_OF_MONTH is reset, so the time of day from the input date is kept; the calendar
		// uses the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Первый день месяца
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		return calendar.getTime();
		
	}
	
	
	/**
	 * Получение списка активных счетов с учетом текущего языка
	 * @param connect - соединение
	 * @param locale - локализация
	 * @return лист активных счетов
	 */
	public List<Account> loadActiveAccounts(Connect connect, Locale locale) {
		
		// With no live connection this returns null rather than an empty list, so callers must
		// handle both cases.
		if(connect == null || !connect.isConnected()) { return null; }
		
		List<Account> list = new ArrayList<Account>();
		
		String accounts = getTableName(connect, TABLE_accounts);
		String currencies = getTableName(connect, TABLE_currencies);
		String currencies_lang = getTableName(connect, TABLE_currencies_lang);
		
		// The locale's language code filters the translation join; the left joins keep accounts
		// that have no currency or no translation, and their currency is then null.
		String sql = String.format(ACCOUNTS_active_all, accounts, currencies, currencies_lang, locale.getLanguage());

		IDAO dao = connect.getDAO();
		// On SQLException the message is printed and the list collected so far is returned, so a
		// failure partway through the read gives a partial list.
		try (Statement st = dao.getConnection().createStatement()) {
			ResultSet rs = st.executeQuery(sql);

			while (rs.next()) {
				Account account = new Account();
				account.setId(rs.getInt("id"));						//account id
				account.setName(rs.getString("name"));				//name
				account.setOpening(rs.getDate(PARAM_opening));		//opening date
				account.setCurrency_id(rs.getInt(PARAM_currency_id));//currency id
				account.setCurrency(rs.getString(PARAM_currency));	//currency
				list.add(account);
			}
			st.close();
			rs.close();			
		} catch (SQLException e) {
			System.err.println("loadActiveReferences : "	+ e.getMessage());
		}

		return list;
	}


	/**
	 * Получение количества записей в таблице
	 * @param connect - соединение
	 * @param unit_id - идентификатор единицы учета
	 * @param condition - условие для WHERE
	 * @return количество записей в таблице
	 */
	public int getRecordsCount(Connect connect, int unit_id, String condition) {

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();

		String tableName = getTableName(connect, TABLE_income);
		// The count is aliased id and read through the inherited getID.
		String sql = String.format(INCOME_count, tableName, unit_id);
		if(condition != null) {
			// The condition is appended verbatim after " and ", so it must be a SQL boolean
			// expression. For example, unit 3 with "(i.account_id=5)" gives "... where i.unit = 3
			// and (i.account_id=5)".
			sql += WHERE_and + condition;
		}
		
		// Получаем count
		return getID(connection, sql);
		
	}


}

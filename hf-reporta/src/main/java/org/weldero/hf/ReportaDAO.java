/*
 * Builds a paged period report of daily income, costs and running balance from the totals table,
 * and also returns the detail rows behind that report. On the first load, the PaginatorConfig
 * overload of loadTranstotal counts distinct dates to set the page count. It then delegates to the
 * offset/limit overload, which fetches one page of dates and computes the opening balance. That
 * overload also stores the ids of the totals rows on those dates in the static REQUEST_ids, then
 * merges those rows into one ItemSummary per date. loadTranstotalDetail reads REQUEST_ids, so it
 * must run after loadTranstotal and shows the rows of the last page loaded. summary2Objects and
 * detail2Objects turn the two lists into table cell arrays.
 */
package org.weldero.hf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.ItemTranstotal;
import org.weldero.widgets.gridp.PaginatorConfig;

/**
 * Наследован от класса ReportbDAO
 * Выполняет формирование отчета за период через операции над итогами
 */

public class ReportaDAO extends ReportbDAO {

	private final String PARAM_trans_id = "trans_id";
	private final String PARAM_trans_tbl = "trans_tbl";
	private final String PARAM_income_note = "income_note";
	private final String PARAM_transfer_note = "transfer_note";
	private final String PARAM_exchange_note = "exchange_note";
	private final String PARAM_cost_note = "cost_note";
	
	/**
	 * Each query below is filled by String.format in the order of its %s placeholders. Date
	 * placeholders take expressions from getDateExpr, and the account placeholder takes the
	 * caller's comma-separated account id list unchanged. This count is of distinct dates, so
	 * pages are measured in report days, not in rows.
	 */
	private final String TRANSTOTAL_count = "select count(distinct data) from %s where account_id in (%s) and trans_id > 0 and summa <> 0 and data >= %s and data <= %s";
	private final String TRANSTOTAL_select_trans = "select id, data, trans_id, trans_tbl, summa from %s where id in (%s) order by data";
	/**
	 * The opening balance sums two sets of rows: the trans_id = -1 row dated at the start date,
	 * and the real operations (trans_id > 0, nonzero sum) from the start date up to but not
	 * including the period's first date.
	 */
	private final String TRANSTOTAL_select_balance = "select id, data, account_id, trans_id, summa , trans_tbl from %s where account_id in (%s) and data = %s and trans_id = -1 UNION select id, data, account_id, trans_id, summa , trans_tbl from %s where account_id in (%s) and data >= %s and data < %s and trans_id > 0 and summa <> 0 order by data, trans_id";
	private final String TRANSTOTAL_select_datas = "select distinct data from %s where account_id in (%s) and data >= %s and data <= %s and trans_id > 0 and summa <> 0 order by data";
	/**
	 * Selects the ids of nonzero operation rows on a given list of dates; the result becomes
	 * REQUEST_ids.
	 */
	private final String TRANSTOTAL_select_ids = "select id from %s where account_id in (%s) and data in (%s) and trans_id > 0 and summa <> 0";
	/**
	 * Joins each selected totals row to its account name and to the note of its source operation.
	 * Each operation join matches only when trans_tbl names that table, so for a row only the join
	 * named by its trans_tbl can supply a note.
	 */
	private final String TRANSTOTAL_detail = "select t.data, a.name as account, t.summa, t.trans_tbl, i.note as income_note, f.note as transfer_note, e.note as exchange_note, c.note as cost_note, t.id, t.trans_id, t.account_id from %s t left join %s a on a.id = t.account_id left join %s i on i.id = t.trans_id and t.trans_tbl = 'jbt_hfincome' left join %s f on f.id = t.trans_id and t.trans_tbl = 'jbt_hftransfer' left join %s e on e.id = t.trans_id and t.trans_tbl = 'jbt_hfexchange' left join %s c on c.id = t.trans_id and t.trans_tbl = 'jbt_hfcost' where t.id in(%s) order by data";

	// список идентификаторов записей таблицы итогов, используемых при построении отчета
	private static String REQUEST_ids = null;

	
	/**
	 * Конструктор без параметра, для доступа к методам данного класса из
	 * внешних классов
	 */
	public ReportaDAO() {
		super();
	}
	
	
    /**
     * Turns each ItemSummary into a row of four cells: the date as text, then income, costs and
     * running total formatted with MONEY_FORMAT. An empty list gives an empty array.
     */
    public Object[][] summary2Objects(List<ItemSummary> list) {
        DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
        
        Object[][] objects = new Object[list.size()][4];
        for (int i = 0; i < list.size(); i++) {
        	ItemSummary record = list.get(i);
            for (int j = 0; j < 6; j++) {
                switch (j) {
                case 0:
                	objects[i][0] = dateToString(record.getDate());
                    break;
                case 1:
                	objects[i][1] = df.format(record.getIncome());
                    break;
                case 2:
                	objects[i][2] = df.format(record.getCosts());
                    break;
                case 3:
                	objects[i][3] = df.format(record.getTotal());
                    break;
                }
            } 
        }
        return objects;
    }

    /**
     * Turns each detail record into a row of four cells: date, account name, sum formatted with
     * MONEY_FORMAT, and note. Account and note pass through as stored, including null.
     */
    public Object[][] detail2Objects(List<ItemTranstotal> list) {
    	DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
    	
        Object[][] objects = new Object[list.size()][4];
        for (int i = 0; i < list.size(); i++) {
        	ItemTranstotal record = list.get(i);
            for (int j = 0; j < 6; j++) {
                switch (j) {
                case 0:
                	objects[i][0] = dateToString(record.getDate());
                    break;
                case 1:
                	objects[i][1] = record.getAccount();
                    break;
                case 2:
                	objects[i][2] = df.format(record.getSumma());
                    break;
                case 3:
                	objects[i][3] = record.getNote();
                    break;
                }
            }
        }
        return objects;
    }	
	
	/**
	 * For Oracle the DAO rewrites the whole query; for MySQL, Postgres and Derby a paging clause
	 * is appended. For any other provider the result is an empty string.
	 */
	protected String addOffsetLimit(IDAO dao, int offset, int limit, String sql) {
    	String text = "";
    	if (dao.isOracle()) {
    		text = dao.getOffsetLimit(sql, offset, limit);
    	}
    	else
    	if (dao.isMySQL() || dao.isPostgres() || dao.isDerby()) {
    		text = sql + dao.getOffsetLimit(offset, limit);
    	}
    	return text;
	}

	
	/*
	 * Определение количества записей, удовлетворяющих условиям
	 */
	private int getRecordsCount(Connect connect, Date date_from, Date date_to, String accounts) {
	      IDAO dao = connect.getDAO();
	      Connection connection = dao.getConnection();
	      String tableName = getTableName(connect, "jbt_hftranstotal");
	      String dt_first = getDateExpr(connect.getProvider().name(), date_from);
	      // A missing end date is replaced by the current date, so the count for an open period
	      // runs up to today.
	      String dt_last = null;
	      if (date_to != null) {
		      dt_last = getDateExpr(connect.getProvider().name(), date_to);
	      }
	      else {
		      dt_last = getDateExpr(connect.getProvider().name(), new Date());
	      }
		  String sql = String.format(TRANSTOTAL_count, tableName, accounts, dt_first, dt_last);
		  return getID(connection, sql);
	}

	
	/*
	 * Определение начального значения сальдо на дату, с которой начинается период
	 */
	private ItemSummary getFirstItemSummary(Connect connect, Connection connection, String tbl_transtotal, Date date_from, String accounts) {
		      ItemSummary item = null;
		      // Example: a balance row of 100 at getFirstMonthDay(date_from), with operations of
		      // +50 on day 3 and -30 on day 5, and the period starting on day 10. The query
		      // returns all three rows and the opening total is 120.
		      Date date_start = getFirstMonthDay(date_from);
		      String dt_start = getDateExpr(connect.getProvider().name(), date_start);
		      String dt_first = getDateExpr(connect.getProvider().name(), date_from);
		      String sql = String.format(TRANSTOTAL_select_balance, 
		    		  tbl_transtotal, accounts, dt_start, tbl_transtotal, accounts, dt_start, dt_first);
		      try (Statement stmt = connection.createStatement()) {
		          ResultSet rset = stmt.executeQuery(sql);
		          // The item is created only after the query succeeds; on an SQL error null is
		          // returned, and the caller then returns an empty list.
		          item = new ItemSummary(date_from, 0.0d, 0.0d);
		          double total = 0.0d;
		          while (rset.next()) {
		        	  double summa = rset.getDouble("summa");
		        	  // добавляем к общей сумме баланс на начало месяца и операции до начала периода
		        	  total += summa;
		          }
		          // Only the total is set; income and costs stay zero because this item carries
		          // just the opening balance.
		          item.setTotal(doubleToMoney(total));
		          stmt.close();
		      } catch (SQLException e) {
		            System.err.println("getFirstItemSummary.SQLException : "
		                    + e.getMessage());
		      }
		      return item;
	}
	
	
	/*
	 * Кол-во записей задает макс. кол-во дат в запросе дат,
	 * а не кол-во записей в окончательном запросе
	 */
	private List<Date> getItemSummaryDatas(Connect connect, Connection connection, String tbl_transtotal, Date date_from, Date date_to, String accounts, int offset, int limit) {
	    List<Date> datas = new ArrayList<Date>();
	    String dt_first = getDateExpr(connect.getProvider().name(), date_from);
	    String dt_last = getDateExpr(connect.getProvider().name(), date_to);
	    
	    String sql = String.format(TRANSTOTAL_select_datas, tbl_transtotal, accounts, dt_first, dt_last);
	    // Paging applies to the date query, so a page holds up to limit report days, however many
	    // rows each day has. For example, offset 20 with limit 10 returns the 21st to 30th
	    // distinct dates.
	    sql = addOffsetLimit(connect.getDAO(), offset, limit, sql);
	    try (Statement stmt = connection.createStatement()) {
	        ResultSet rset = stmt.executeQuery(sql);
	        while (rset.next()) {
	            Date data = rset.getDate("data");
	            datas.add(data);
	        }
	    } catch (SQLException e) {
	        // On an SQL error the dates read so far are returned, possibly none.
	        System.err.println("getItemSummaryDatas.SQLException : " + e.getMessage());
	    }
	    return datas;
	}

	
	/*
	 * Определение списка идентификаторов записей в таблице итогов, участвующих в отчетных выражениях
	 */
	public void getItemSummaryIDs(Connect connect, Connection connection, String tbl_transtotal, String accounts, List<Date> datas) {
		// REQUEST_ids is static, so this reset and the list built below are shared by every
		// ReportaDAO instance. loadTranstotalDetail later reads whatever the latest call left.
		REQUEST_ids = "";
		if (datas.size() > 0) {
	    	// Builds a comma-separated list of date expressions for the data in (...) clause;
	    	// three dates give expr1,expr2,expr3.
	    	String dts = "";
			for (int i = 0; i < datas.size(); i++) {
		    	if (i > 0) {
		    		dts = dts + ",";
		    	}
				String dt = getDateExpr(connect.getProvider().name(), datas.get(i));
		    	dts = dts + dt;
			}
	    	String sql = String.format(TRANSTOTAL_select_ids, tbl_transtotal, accounts, dts);
	    	try (Statement stmt = connection.createStatement()) {
	    		ResultSet rset = stmt.executeQuery(sql);
	    		while (rset.next()) {
	    			int id = rset.getInt("id");
	    			// Ids are appended in result order with commas between them, for example
	    			// 5,9,14.
	    			if (REQUEST_ids.length() > 0) {
	    				REQUEST_ids = REQUEST_ids + ",";
	    			}
	    			REQUEST_ids = REQUEST_ids + String.valueOf(id);
	    		}
	    	} catch (SQLException e) {
	    		System.err.println("getItemSummaryIDs.SQLException : " + e.getMessage());
	        }
		}
    	// With no dates or no matching rows the list becomes -1. The later id in (...) clauses
    	// then still receive a non-empty list and remain valid SQL.
    	if (REQUEST_ids.length() == 0) {
    		REQUEST_ids = "-1";
    	}
	}
	
	
	/*
	 * Загрузка списка записей для вывода в итоговое поле
	 */
	public List<ItemSummary> loadTranstotal(Connect connect, Date date_from, Date date_to, String accounts, PaginatorConfig pageconf, boolean on_start) {
	      List<ItemSummary> list = new ArrayList<ItemSummary>();
	      // Without a live connection an empty list is returned and the paginator is left
	      // unchanged.
	      if (connect != null && connect.isConnected() == true) {
		      if (on_start == true) {
		    	  // Counting runs only on the first load, so later page changes reuse the stored
		    	  // record and page counts.
		    	  int count = getRecordsCount(connect, date_from, date_to, accounts);
		    	  // Example: 25 dates at 10 per page gives 3 pages, 20 dates 2, and no dates 1.
		    	  int pages = (count - 1) / pageconf.getPage_records() + 1;
		    	  pageconf.setRecords_max(count);
		    	  pageconf.setPages(pages);
		      }
		      // Pages are numbered from 1, so page 3 at 10 records per page gives offset 20.
		      int offset = (pageconf.getPage() - 1) * pageconf.getPage_records();
		      return loadTranstotal(connect, date_from, date_to, accounts, offset, pageconf.getPage_records());
	      }
	      return list;
	}

	
	/*
	 * Загрузка списка записей для вывода в итоговое поле
	 * date_from - начало периода отчета, в диапазоне [date_from, date_to]
	 * date_to - конец периода отчета, в диапазоне [date_from, date_to]
	 * offset - отступ от начала списка записей в постраничном выводе
	 * limit - кол-во записей на одной странице вывода
	 */
	public List<ItemSummary> loadTranstotal(Connect connect, Date date_from, Date date_to, String accounts, int offset, int limit) {
		      List<ItemSummary> list = new ArrayList<ItemSummary>();
		      
		      // получение списка записей в пределах страницы
		      String tbl_transtotal = getTableName(connect, "jbt_hftranstotal");
		      IDAO dao = connect.getDAO();
		      Connection connection = dao.getConnection();
		      List<Date> datas = getItemSummaryDatas(connect, connection, tbl_transtotal, date_from, date_to, 
		    		  accounts, offset, limit);
			  // получение начального значения сальдо на дату, с которой начинается период;
		      // для первой страницы или при отсутствии дат - на начало периода,
		      // иначе - на первую дату страницы
		      ItemSummary itemFirst = null;
		      if (datas.size() > 0) {
		    	  if (offset == 0) {
		    		  itemFirst = getFirstItemSummary(connect, connection, tbl_transtotal, date_from, accounts);
		    	  }
		    	  else {
		    		  itemFirst = getFirstItemSummary(connect, connection, tbl_transtotal, datas.get(0), accounts);
		    	  }
		      }
		      else {
		    	  itemFirst = getFirstItemSummary(connect, connection, tbl_transtotal, date_from, accounts);
		      }
		      
		      // получение списка id записей, участвующих в формировании отчета
		      // на основе запомненных дат записей итогового поля
		      getItemSummaryIDs(connect, connection, tbl_transtotal, accounts, datas);
		      // without an opening balance there is no running total to show
		      if (itemFirst == null) {
		    	  return list;
		      }
		      
		      // Selecting by the collected ids in date order makes rows with equal dates arrive
		      // together, which lets the loop below merge them.
		      String sql = String.format(TRANSTOTAL_select_trans, tbl_transtotal, REQUEST_ids);
		      
		      try (Statement stmt = connection.createStatement()) {
		            ResultSet rset = stmt.executeQuery(sql);
		            // total starts at the opening balance and adds every row's signed sum in
		            // order, so each day's total is the balance at the end of that day.
		            double total = itemFirst.getTotal();
		            while (rset.next()) {
		            	double summa = rset.getDouble("summa");
		                Date data = rset.getDate("data");
		                ItemSummary budget = null;
		                // Positive sums go to income and the rest go to costs as positive amounts.
		                // The ids were chosen with summa <> 0, so the else branches only receive
		                // negative sums.
		                if (list.size() == 0) {
		                	budget = new ItemSummary(data, 0.0d, 0.0d); 
		                    if (summa > 0) {
		                    	budget.addIncome(summa);
				                total += summa;
		                    }
		                    else {
		                    	budget.addCosts(-summa);
				                total += summa;
		                    }
		              	  budget.setTotal(doubleToMoney(total));
		                    list.add(budget);
		                }
		                else {
		                    // если дата текущей записи равна дате из предыдущей записи то
		                    // суммируем с записью, иначе создаем новую
		                	if (list.get(list.size()-1).getDate().compareTo(data) == 0) {
		                		budget = list.get(list.size()-1);
		                        if (summa > 0) {
		                        	budget.addIncome(summa);
		                        	budget.setIncome(doubleToMoney(budget.getIncome()));
					                total += summa;
		                        }
		                        else {
		                        	budget.addCosts(-summa);
		                        	budget.setCosts(doubleToMoney(budget.getCosts()));
					                total += summa;
		                        }
		                        budget.setTotal(doubleToMoney(total));
		                    }
		                    else {
		                    	budget = new ItemSummary(data, 0.0d, 0.0d);
		                        if (summa > 0) {
		                        	budget.addIncome(summa);
				                    total += summa;
		                        }
		                        else {
		                        	budget.addCosts(-summa);
		                        	budget.setCosts(doubleToMoney(budget.getCosts()));
					                total += summa;
		                        }
		                        budget.setTotal(doubleToMoney(total));
		                        // помещаем объект в список
		                        list.add(budget);
		                    }
		                }
		            }
		            // помещаем сальдо на первый день, с которого начинается отчет на
		            // первую позицию в списке
		            list.add(0, itemFirst);
		            stmt.close();
		        } catch (SQLException e) {
		            // On an SQL error the opening balance item is not put at the front, and only
		            // the days merged so far are returned.
		            System.err.println("loadTranstotal.SQLException : "
		                    + e.getMessage());
		        }
		      
	      return list;
	}

	
	/*
	 * Загрузка детальных записей итогов, участвующих в отчете
	 */
	public List<ItemTranstotal> loadTranstotalDetail(Connect connect) {
	      IDAO dao = connect.getDAO();
	      Connection connection = dao.getConnection();
	      String tbl_transtotal = getTableName(connect, "jbt_hftranstotal");
	      String tbl_accounts = getTableName(connect, "jbt_hfaccounts");
	      String tbl_income = getTableName(connect, "jbt_hfincome");
	      String tbl_transfer = getTableName(connect, "jbt_hftransfer");
	      String tbl_exchange = getTableName(connect, "jbt_hfexchange");
	      String tbl_cost = getTableName(connect, "jbt_hfcost");
	      List<ItemTranstotal> list = new ArrayList<ItemTranstotal>();
		  try (Statement stmt = connection.createStatement()) {
	  		  // REQUEST_ids must already be set by getItemSummaryIDs, normally through
	  		  // loadTranstotal, so the detail lists exactly the rows of the last loaded page.
	  		  String sql = String.format(TRANSTOTAL_detail, tbl_transtotal, tbl_accounts, 
	  				  tbl_income, tbl_transfer, tbl_exchange, tbl_cost, REQUEST_ids);
	          ResultSet rset = stmt.executeQuery(sql);
	          while (rset.next()) {
	        	  // The date is read as a timestamp and copied into a java.util.Date, which keeps
	        	  // its time part.
	        	  Timestamp tm = rset.getTimestamp("data");
	              ItemTranstotal trans = new ItemTranstotal(
	                  rset.getLong("id"),
	                  new Date(tm.getTime()),
	                  rset.getInt("account_id"),
	                  rset.getDouble("summa"),
	                  rset.getInt("trans_id"),
	                  rset.getString("trans_tbl"));
	              // The note comes from the column whose join matches trans_tbl, compared without
	              // regard to case. A table name not in this chain leaves the note unset.
	              if (trans.getTrans_tbl().equalsIgnoreCase("jbt_hfincome")) {
	            	  trans.setNote(rset.getString("income_note"));
	              }
	              else
	          	  if (trans.getTrans_tbl().equalsIgnoreCase("jbt_hftransfer")) {
	            	  trans.setNote(rset.getString("transfer_note"));
	            	  }
	              else
	          	  if (trans.getTrans_tbl().equalsIgnoreCase("jbt_hfexchange")) {
	            	  trans.setNote(rset.getString("exchange_note"));
	            	  }
	              else
		          	if (trans.getTrans_tbl().equalsIgnoreCase("jbt_hfcost")) {
		            	trans.setNote(rset.getString("cost_note"));
	            	  }
	              // The account name comes from a left join, so it is null when no account row
	              // matches.
	              trans.setAccount(rset.getString("account"));
	              list.add(trans);
	          }
	      } catch (SQLException e) {
	          System.err.println("loadTranstotalDetail.SQLException : "
	                  + e.getMessage());
	      }
	      return list;
	}

}

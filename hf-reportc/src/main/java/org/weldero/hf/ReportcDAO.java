/*
 * Builds two cost summaries for a list of accounts and a date range: totals per year and month for
 * a bar chart, and totals per category for a pie chart. Both methods get table names and date
 * expressions from inherited helpers and fill a SQL template with String.format. They then read
 * the rows through a plain JDBC statement on the connection's DAO. Bar items pass through
 * checkMonthItems before they are returned, while pie items come back as read, largest total
 * first.
 */
package org.weldero.hf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;

public class ReportcDAO extends ReportbDAO {
  /**
   * The template takes, in order, the cost table, the account id list, the first date expression
   * and the last date expression, and both date bounds are inclusive.
   */
  private final String REPORT_cost_bar =
    "select YEAR(data) as yyyy, MONTH(data) as mmmm, sum(summa) as summa "+
    "from %s where (account_id in (%s)) and (data >= %s) and (data <= %s) "+
    "group by YEAR(data), MONTH(data) order by YEAR(data), MONTH(data)";

  /**
   * Joins cost rows to categories on category_id, and sorting by summa descending puts the largest
   * category first, e.g. totals 300, 120, 40.
   */
  private final String REPORT_cost_pie =
    "select c.name as category, sum(summa) as summa "+
    "from %s i, %s c "+ 
    "where (i.account_id in (%s)) and (i.data >= %s) and (i.data <= %s) "+ 
    "and c.id = i.category_id group by c.name order by summa desc";

  
  public List<DataBarItem> loadDataBar(Connect connect, 
                 String accounts, 
                 Date date_from, 
                 Date date_to)
  {
    List<DataBarItem> list = new ArrayList<DataBarItem>();
    String tbl_cost = getTableName(connect, "jbt_hfcost");
    String dt_first = getDateExpr(connect.getProvider().name(), date_from);
    String dt_last = getDateExpr(connect.getProvider().name(), date_to);

    IDAO dao = connect.getDAO();
    java.sql.Connection connection = dao.getConnection();
    // The accounts string goes into the in (...) clause verbatim, so it must already be a
    // comma-separated id list such as 1,2,5.
    final String sql = String.format(REPORT_cost_bar, tbl_cost, accounts, 
        dt_first, dt_last);
    int year; String month; double summa;

    try (java.sql.Statement stmt = connection.createStatement()) {
        java.sql.ResultSet rset = stmt.executeQuery(sql);

        while (rset.next()) {
          DataBarItem item = new DataBarItem();
          year = rset.getInt("yyyy");
          month = rset.getString("mmmm");
          summa = rset.getDouble("summa"); 

          item.setYear(year);
          item.setMonth(month);
          item.setSumma(summa);
          list.add(item);
        }
 
        stmt.close();
    } catch(java.sql.SQLException sqle) {}

    // If a SQLException occurs, the list keeps only the rows read before the failure, and it is
    // empty if the query itself failed.
    return checkMonthItems(list);
  }


  public List<DataPieItem> loadDataPie(Connect connect, 
                 String accounts, 
                 Date date_from, 
                 Date date_to)
  {
    List<DataPieItem> list = new ArrayList<DataPieItem>();
    String tbl_cost = getTableName(connect, "jbt_hfcost");
    String tbl_categ = getTableName(connect, "jbt_hfcategories");
    String dt_first = getDateExpr(connect.getProvider().name(), date_from);
    String dt_last = getDateExpr(connect.getProvider().name(), date_to);

    IDAO dao = connect.getDAO();
    java.sql.Connection connection = dao.getConnection();
    final String sql = String.format(REPORT_cost_pie, tbl_cost, tbl_categ, 
        accounts, dt_first, dt_last);
    String category; double summa;

    try (java.sql.Statement stmt = connection.createStatement()) {
        java.sql.ResultSet rset = stmt.executeQuery(sql);

        while (rset.next()) {
          DataPieItem item = new DataPieItem();
          category = rset.getString("category");
          summa = rset.getDouble("summa"); 

          item.setCategory(category);
          item.setSumma(summa);
          list.add(item);
        }
 
        stmt.close();
    } catch(java.sql.SQLException sqle) {}

    return list;
  }
}

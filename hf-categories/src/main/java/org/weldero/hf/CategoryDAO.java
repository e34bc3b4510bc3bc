/*
 * Reads and writes category rows in one table. Each SQL statement is built by formatting a text
 * template with the qualified table name and the values, and text values go through escapeValue or
 * wrapValue. Loading returns rows ordered by type, unit and name. The conversion methods turn
 * categories into five-column rows. Adding takes the next id from the current maximum and runs the
 * insert with auto-commit off, restoring the caller's mode afterwards. Updating does the same
 * around its statement. The duplicate check counts other rows that share the same name, type and
 * unit.
 */
package org.weldero.hf;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.weldero.db.BaseDAO;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;

public class CategoryDAO extends BaseDAO {
	enum ParseState { NORMAL, ESCAPE, UNICODE_ESCAPE }
	private final String PARAM_note = "note";
	private final String PARAM_type = "type";
	private final String PARAM_unit = "unit";
	private final String PARAM_active = "active";
	private final String PARAM_dt = "dt";
	private final String PARAM_uid = "uid";
	
	/**
	 * Unqualified name; getTableName passes it to getObjectName together with the provider,
	 * database and schema.
	 */
	public final String TABLE_categories = "jbt_hfcategories";
	
	private final String SELECT_MAX_ID = "select max(id) as id from %s";
	/**
	 * Note and dt have no quotes in the template because they arrive already formatted: note from
	 * wrapValue (a quoted literal or the word null) and dt from getDateDefault.
	 */
	private final String INSERT_category = "INSERT INTO %s (id, name, type, unit, note, active, uid, dt) VALUES(%d, '%s', %d, %d, %s, '%s', '%s', %s)";
	private final String UPDATE_category = "UPDATE %s set name='%s', type=%d, unit=%d, note=%s, active='%s', uid='%s', dt=%s where id = %d";
	private final String DELETE_category = "DELETE from %s where id = %d";
	private final String SELECT_categories = "select id, name, type, unit, note, active, uid, dt from %s order by type, unit, name";	
	/**
	 * Excludes the given id so that a row being edited is not counted as a duplicate of itself.
	 */
	private final String CATEGORY_doubled = "select count(*) from %s where (id <> %d) and (name = '%s') and type = %d and unit = %d";	
	

	public Object[][] categories2Objects(List<Category> cats)
	{
	  // Columns are 0 name, 1 type, 2 unit, 3 note, 4 active flag, the same order as
	  // category2Objects.
	  Object[][] objects = new Object[cats.size()][5];
	  for(int p = 0; p < cats.size(); p++)
	  {
			Category cat = cats.get(p);
			for (int m = 0; m < 5; m++)
			{
				switch (m)
				{
				case 0:
					objects[p][0] = cat.getName();
			    	break;
				case 1:
					objects[p][1] = cat.getType();
					break;
				case 2:
					objects[p][2] = cat.getUnit();
					break;
				case 3:
					objects[p][3] = cat.getNote();
			    	break;
				case 4:
					objects[p][4] = new Boolean(cat.isActive());
			    	break;
				default: break;
				}
			}
	   }
	  return objects;
	}
	
	public Object[] category2Objects(Category c)
	{
	  Object[] objects = new Object[5];
	  objects[0] = c.getName();
	  objects[1] = c.getType();
	  objects[2] = c.getUnit();
	  objects[3] = c.getNote();
	  objects[4] = new Boolean(c.isActive());
	  return objects;
	}
	
	public String getTableName(Connect connect, String tableName)
	{
		return getObjectName(connect.getProvider().name(),
				             connect.getDatabase(), 
				             connect.getSchema(), 
				             tableName);
	}
	
	public List<Category> loadCategories(Connect connect)		
	{
		// Returns null, not an empty list, when there is no live connection, so callers must
		// handle both.
		if (connect != null && connect.isConnected())
		{
			List<Category> cats = new ArrayList<Category>();
			String table_name = getTableName(connect, TABLE_categories);
			String sql = String.format(SELECT_categories, table_name);
			Statement st = null;
			try 
			{
				IDAO dao = connect.getDAO();
				st = dao.getConnection().createStatement();
				java.sql.ResultSet rs = st.executeQuery(sql);
				while (rs.next()) 
				{
					java.sql.Timestamp tm = rs.getTimestamp(PARAM_dt);
					java.util.Date dt = new java.util.Date(tm.getTime());	
					Category category = new Category();
					category.setId(rs.getInt("id"));
					category.setName(rs.getString("name"));
					category.setType_id(rs.getInt(PARAM_type));
					category.setUnit_id(rs.getInt(PARAM_unit));
					category.setNote(rs.getString(PARAM_note));
					category.setUid(rs.getString(PARAM_uid));
					category.setDate(dt);
					// The active column is read as text, and only "1" counts as true; the save
					// methods write "1" or "0".
					category.setActive(rs.getString(PARAM_active).equalsIgnoreCase("1"));
					cats.add(category);
				}
				st.close();
				rs.close();
			}
			catch (SQLException e) {}
			finally
			{
				// Closes the statement even when an exception skipped the close in the try block.
				// After an SQL error the rows read so far are still returned.
				closeStatement(st);
			}
			return cats;
		}
		else
			return null;
	}
	
	// Doubles single quotes so the value can be embedded in an SQL string literal
	protected String escapeValue(String value)
	{
		if (value == null)
			return null;
		// For example, it's becomes it''s.
		return value.replace("'", "''");
	}
	
	protected String wrapValue(String value)
	{
		// Null and empty text both become the SQL keyword null; b'c becomes 'b''c'.
		if (value != null)
			if (value.length() != 0)
				return "'" + escapeValue(value) + "'";
		return "null";	
	}

	public Category addCategory(Connect connect, Category category)
	{
		IDAO dao = connect.getDAO();
		Connection con = dao.getConnection();
		boolean commit = true;
		try 
		{
			// Saves the caller's auto-commit mode so the finally block can restore it.
			commit = con.getAutoCommit();			
			con.setAutoCommit(false);
			String table_name = getTableName(connect, TABLE_categories);
			String date = getDateDefault(dao.getConnect().getProvider().name());
			String note = wrapValue(category.getNote());
			String user_id = dao.getConnect().getLogin();
			String active = "1";
			if (!category.isActive())
				active = "0";
			String sql = String.format(SELECT_MAX_ID, table_name);
			// The new id is the table maximum plus one, so a maximum of 41 gives 42.
			int max_id = getID(con, sql);
			int id = max_id + 1;				
			sql = String.format(
					             INSERT_category, 
					             table_name, 
					             id,
					             escapeValue(category.getName()),
					             category.getType_id(),
					             category.getUnit_id(),
					             note,
					             active,
					             user_id, 
					             date
					           );
			// execSQL signals failure by returning false; throwing here sends that case to the
			// rollback path.
			if (!dao.execSQL(sql))
				throw new SQLException(dao.getExceptionText());
			
			// The id is set only after the insert succeeded, and the method returns null on
			// failure.
			category.setId(id);
	    } 
		catch (SQLException e) 
		{
			System.err.println("addCategory.SQLException : " + e.getMessage());
			category = null;
			try 
			{
				con.rollback();
			} 
			catch (SQLException e1) {}
	    }
		finally
		{
			try {
				con.setAutoCommit(commit);
			} catch (SQLException e) {}			
		}	
		return category;		
	}
	
	public Category updateCategory(Connect connect, Category category)
	{
		IDAO dao = connect.getDAO();
		Connection con = dao.getConnection();
		boolean commit = true;
		
		String active = bool2String(category.isActive());
		String note = wrapValue(category.getNote());
		String date = getDateDefault(dao.getConnect().getProvider().name());
		String user_id = dao.getConnect().getLogin();		
		
		try 
		{
			commit = con.getAutoCommit();			
			con.setAutoCommit(false);
			String table_name = getTableName(connect, TABLE_categories);
			String sql = String.format(
			             UPDATE_category, 
			             table_name, 
			             escapeValue(category.getName()),
			             category.getType_id(),
			             category.getUnit_id(),
			             note,
			             active,
			             user_id, 
			             date,
			             category.getId()
			           );
			if (!dao.execSQL(sql))
				throw new SQLException(dao.getExceptionText());
			
			// Commits and then restores the caller's auto-commit mode; on failure the catch rolls
			// back and restores it instead.
			con.commit();
			con.setAutoCommit(commit);
	    } 
		catch (SQLException e) 
		{
			System.err.println("updateCategory.SQLException : " + e.getMessage());
			try 
			{
				con.rollback();
				con.setAutoCommit(commit);
			} catch (SQLException e1) {}
			category = null;
	    }
		
		return category;		
	}	
	
	public boolean deleteCategory(Connect connect, Category category)
	{
		IDAO dao = connect.getDAO();
		String table_name = getTableName(connect, TABLE_categories);
		String sql = String.format(DELETE_category, table_name, category.getId());
		// Runs without changing auto-commit; failure is reported through the return value and the
		// DAO's exception text.
		boolean result = dao.execSQL(sql);
		if (!result)
			System.err.println("deleteCategory.SQLException : " + dao.getExceptionText());
		return result;
	}
	
	public boolean isCategoryDoubled(Connect connect, Category category)
	{
		IDAO dao = connect.getDAO();
		Connection con = dao.getConnection();
		String table_name = getTableName(connect, TABLE_categories);
		String sql = String.format(CATEGORY_doubled,
				                   table_name,
				                   category.getId(),
				                   escapeValue(category.getName()),
				                   category.getType_id(),
				                   category.getUnit_id()
				                  );
		// True when the count is above zero, meaning another row already has this name, type and
		// unit.
		return getID(con, sql) > 0;
	}
	
}

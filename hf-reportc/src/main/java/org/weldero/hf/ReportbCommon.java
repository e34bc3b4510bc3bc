package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.weldero.db.DAOImpl;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.Account;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.ComponentParams;
import org.weldero.universal.JBCommon;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.grid.Grid;
import org.weldero.widgets.grid.ICheckBoxCallback;
import org.weldero.widgets.grid.IGrid;
import org.osgi.framework.BundleContext;

/**
 * Shared base for report panels: builds the split layout, the account grid with checkboxes,
 * localization and display formats; subclasses fill the work and condition panels.
 */
public class ReportbCommon extends JBCommon implements IWidgetsConstants, ICheckBoxCallback {

	protected ReportbActivator activator = null;

	protected JPanel workPanel = null;
	protected JPanel condPanel = null;

	protected JLabel lblAccounts = null;
	protected JLabel lblCurrency = null;

	protected JTextField tfCurrency = null;

	protected JButton btnChoose = null;

	protected final Font FONT_arial12 = new Font("Arial", Font.PLAIN, 12);
	protected final Font FONT_arial13 = new Font("Arial", Font.BOLD, 13);


	// Таблица со счетами
	protected IGrid gridAccounts = null;
	protected final String TABLE_accounts = "tblAccounts";
	/**
	 * The arrays describing the account grid are parallel: index 0 is the account name column,
	 * index 1 is the checkbox column.
	 */
	protected final Class<?>[] columnClass = { String.class, Boolean.class };
	protected final String[] columnNames = {"column.account", "label.choose"};
	protected final Integer[] columnAlign = {SwingConstants.LEFT, SwingConstants.CENTER};
	/**
	 * Default widths, overwritten in createGridAccounts when saved column widths match the column
	 * count.
	 */
	protected final int[] COLUMN_width = { 255, 90 };


	// Надписи
	protected final int RESOURCES_account  = 0;
	protected final int RESOURCES_currency = 1;
	protected final int RESOURCES_choose   = 2;
	protected final int RESOURCES_dt_from  = 3;
	protected final int RESOURCES_dt_to    = 4;
	protected final int RESOURCES_cur_diff = 5;

	protected final String[] RESOURCES = {
		"label.account"
	,	"label.currency"
	,	"label.choose"
	,	"label.date.from"
	,	"label.date.to"
	,	"err.currency.different"
	};

	// Счета
	protected List<Account> accounts = null;
	
	// Выбранные счета
	protected String selectedAccounts = null;

	// Языковые ресурсы
	protected ResourceBundle resources = null;

	/**
	 * Default split divider position, used when no saved JSplitPane parameters exist.
	 */
	protected int DIVIDER_position = 1290;

	protected final int GRID_ACCOUNTS_HEIGHT = 240;
	protected final int GRID_ACCOUNTS_WIDTH  = 360;

	protected String DATE_FORMAT = "dd.MM.yyyy";

	protected final String[] DATE_FORMAT_variants = {
		"dd.MM.yyyy"
	,	"yyyy.MM.dd"
	,	"dd-MM-yyyy"
	,	"yyyy-MM-dd"
	,	"dd MMM yyyy"
	};

	protected String MONEY_FORMAT = "#,##0.00";

	private final String[] MONEY_FORMAT_variants = {
		"#,##0.00"
	,	"#,##0"
	,	"###0.00"
	,	"###0"
	};

	// Названия месяцев на русском языке
	protected static final String[][] MONTHS_ru = {
		{"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"}
	,	{"Янв", "Фев", "Мар", "Апр", "Май", "Июн", "Июл", "Авг", "Сен", "Окт", "Ноя", "Дек"}
	};

	// Названия месяцев на английском языке
	protected static final String[][] MONTHS_en = {
		{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"}
	,	{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}
	};

	// Названия месяцев на немецком языке
	protected static final String[][] MONTHS_de = {
		{"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"}
	,	{"Jan", "Feb", "Mär", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"}
	};

	// Цвета
	protected static final String[] COLORS_hex = {
		"#0000ff"
	,	"#ff00ff"
	,	"#00ff00"
	,	"#ffa500"
	,	"#800080"
	,	"#808000"
	,	"#add8e6"
	,	"#ff0000"
	,	"#800000"
	,	"#c0c0c0"
	,	"#0000a0"
	,	"#00ffff"
	,	"#ffff00"
	,	"#808080"
	,	"#a52a2a"
	,	"#32cd32"
	};

	/**
	 * Same sixteen colors as COLORS_hex, in the same order, as RGB triples; keep both arrays in
	 * step.
	 */
	protected static final int[][] COLORS = {
		{0,0,255}
	,	{255,0,255}
	,	{0,255,0}
	,	{255,165,0}
	,	{128,0,128}
	,	{128,128,0}
	,	{173,216,230}
	,	{255,0,0}
	,	{128,0,0}
	,	{192,192,192}
	,	{0,0,160}
	,	{0,255,255}
	,	{255,255,0}
	,	{128,128,128}
	,	{165,42,42}
	,	{50,205,50}
	};
	
	
	/**
	 * Конструктор класса
	 * @param bundleContext - контекст бандла
	 */
	public ReportbCommon(BundleContext bundleContext) {
		// Formats are read from the ini parameters at construction, so changing them needs a new
		// instance.
		super(bundleContext);
		IResources rsc = new ResourcesImpl();
		// Формат отображения даты
		String date_format = rsc.getIniParam("date.format");
		// An unknown or null format falls back to the first variant.
		checkDateFormat(date_format);
		// Формат отображения суммы
		checkMoneyFormat(rsc.getIniParam("money.format"));
	}

	
	/**
	 * Checking the format of the date
	 * @param date_format - date format
	 */
	protected void checkDateFormat(String date_format) {

		// Matching ignores case, but the stored value is always taken from the variant list, so
		// only listed patterns reach SimpleDateFormat.
		int idx = -1;
		for(int i = 0; i < DATE_FORMAT_variants.length; i++) {
			String variant = DATE_FORMAT_variants[i];
			if(variant.equalsIgnoreCase(date_format)) {
				idx = i;
				break;
			}
		}
		if(idx >= 0) {
			DATE_FORMAT = DATE_FORMAT_variants[idx];
		} else {
			DATE_FORMAT = DATE_FORMAT_variants[0];
		}
	}

	
	/**
	 * Checking the format of the numbers
	 * @param money_format - money format
	 */
	protected void checkMoneyFormat(String money_format) {
		
		// Same rule as checkDateFormat: anything not in the list, including null, becomes
		// "#,##0.00".
		int idx = -1;
		for(int i = 0; i < MONEY_FORMAT_variants.length; i++) {
			String variant = MONEY_FORMAT_variants[i];
			if(variant.equalsIgnoreCase(money_format)) {
				idx = i;
				break;
			}
		}
		if(idx >= 0) {
			MONEY_FORMAT = MONEY_FORMAT_variants[idx];
		} else {
			MONEY_FORMAT = MONEY_FORMAT_variants[0];
		}
	}

	
	/**
	 * Задаем значение контекста бандла
	 * @param bundleContext - контекст бандла 
	 */
	public void setBundleContext(BundleContext bundleContext) {
		context = bundleContext;
	}


	/**
	 * Задаем значение бандл-активатора
	 * @param bundleActivator
	 */
	public void setActivator(ReportbActivator bundleActivator) {
		activator = bundleActivator;
	}


	/**
	 * Создание компонентов GUI
	 * @param panel - контейнер-оболочка
	 */
	protected void createGUI(JPanel panel) {

		// Получаем языковые ресурсы
		IResources rs = new ResourcesImpl();
		// Stores the locale in the inherited field; loadActiveAccounts later uses it to pick the
		// currency language.
		locale = rs.getLocale();

		// Обработка языковых ресурсов
		resources = ResourceBundle.getBundle("properties/props", locale);			

		// Получаем местоположение разделителя между таблицей и панелью данных
		int div_pos = DIVIDER_position;
		// A saved divider location overrides the default only when component parameters were
		// loaded.
		if (cparams != null && cparams.size() > 0) {
			ComponentParams cp = extractComponentParams (JSplitPane.class.getSimpleName(), JSplitPane.class.getSimpleName());
			if (cp != null) {
				div_pos = cp.getLocation();
			}
		}

		// Разделитель между рабочей панелью и панелью условий
		createSplitDesk(div_pos);
		// The name must equal the key passed to extractComponentParams so the saved location can
		// be found again.
		splitDesk.setName(JSplitPane.class.getSimpleName());
		splitDesk.setEnabled(true);
		splitDesk.setDividerSize(6);
		splitDesk.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));

		// Панель для таблицы
		workPanel = new JPanel(new BorderLayout());
		workPanel.setBorder(BorderFactory.createEmptyBorder(4,2,2,2));

		// Панель для условий
		condPanel = new JPanel();
		condPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		
		// Создаем компоненты рабочей панели
		createWorkPanel();

		// Создаем компоненты панели данных
		createCondPanel();

		// Both panels are filled by createWorkPanel and createCondPanel before being attached, and
		// setLocale below needs the labels, grid and button they create.
		splitDesk.setLeftComponent(workPanel);
		splitDesk.setRightComponent(condPanel);

		// Обработка языковых ресурсов
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);		
		// setLocale dereferences lblAccounts, lblCurrency, gridAccounts and btnChoose, so
		// subclasses must have created them by this point.
		if(rsc != null) {
			setLocale(rsc);
		}

		// The split pane is added last so the container lays out once with the finished component
		// tree.
		panel.setLayout(new BorderLayout());
		panel.add(splitDesk, BorderLayout.CENTER);
		splitDesk.doLayout();
		splitDesk.repaint();
		panel.doLayout();
		panel.repaint();
	}
	

	/**
	 * Создание таблицы счетов
	 */
	protected void createGridAccounts() {

		// Создаем таблицу счетов (с возможностью выбора)
		gridAccounts = new Grid(columnClass, columnNames, columnNames);
		// The table name is the key under which saved column widths are looked up below.
		gridAccounts.getTable().setName(TABLE_accounts);
		// Выравнивание в столбцах таблицы
		gridAccounts.setColumnsAlign(columnAlign);
		// Запрет переставлять столбцы в таблице
		gridAccounts.setReorderingAllowed(false);
		// Column 1 holds Boolean checkboxes; clicks call back onGridCheckBoxClick on this object.
		gridAccounts.drawTableHeaderRaised();

		// Добавляем возможность использовать в таблице чекбоксы
		gridAccounts.addCheckBoxEditor(this, 1);

		if (cparams != null && cparams.size() > 0) {
			ComponentParams cp = extractComponentParams (JTable.class.getSimpleName(), TABLE_accounts);
			if(cp != null) {
				String columns = cp.getColumns();
				String[] cols = columns.split(";");
				// Saved widths are a semicolon-separated list, for example "255;90", and apply
				// only when their count equals the column count.
				if(gridAccounts.getTable().getColumnCount() == cols.length) {
					try {
						for(int i = 0; i < cols.length; i++) {
							// A non-numeric entry stops the loop, so entries before it keep their
							// new widths and the rest keep the defaults.
							COLUMN_width[i] = Integer.valueOf(cols[i]);
						}
					} catch(Exception e) {
						// Если в процессе преобразования текста произошли какие-то проблемы - размеры стоблцов задаются по-умолчанию
					}
				}
			}
		}
		
		// Ширина столбцов в таблице
		gridAccounts.setColumnsWidth(COLUMN_width);
	}
	

	/**
	 * Создание компонентов рабочей панели
	 */
	protected void createWorkPanel() {
		
	}
	

	/**
	 * Создание компонентов панели данных
	 */
	protected void createCondPanel() {

	}
	

	/**
	 * Языковые настройки (локализация интерфейса)
	 */
	public void setLocale(ResourceBundle resources) {

		// A null bundle leaves all texts unchanged.
		if(resources == null) { return; }
		
		// Счета
		lblAccounts.setText(resources.getString(RESOURCES[RESOURCES_account]));

		// Валюта
		lblCurrency.setText("<html><span style=\"font-weight:normal\">"
				+ resources.getString(RESOURCES[RESOURCES_currency]));
		
		// Convert resource bundle to properties
		Properties props = convertResourceBundleToProperties(resources);

		// Таблица счетов
		gridAccounts.setLocale(props);

		// Кнопка "Выбор"
		btnChoose.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_choose]));

	}
	

	/**
	 * Получение текущего соединения
	 * @return соединение
	 */
	protected Connect getConnect() {

		IDAO dao = new DAOImpl();
		return dao.getConnect();
	}


	/**
	 * Изменение текущего соединения
	 */
	public void changeConnect() {
		
		Connect connect = getConnect();
		// Accounts are reloaded only on a live connection.
		if (connect != null && connect.isConnected()) {
			loadActiveAccounts();
		}
	}


	/**
	 * Загрузка активных счетов
	 */
	protected void loadActiveAccounts() {
		
		ReportbDAO rdao = new ReportbDAO();
		
		// With no connection the previous account list stays in place.
		Connect connect = new DAOImpl().getConnect();
		if(connect != null) {
			accounts = rdao.loadActiveAccounts(connect, locale);
			// The grid may not exist yet; drawAccounts then runs later once the grid has been
			// built.
			if(gridAccounts != null) {
				drawAccounts();
			}
		}

	}

	
	/**
	 * Вывод счетов в таблицу
	 */
	protected void drawAccounts() {

		// Grid rows follow the order of accounts, so a row index is also an index into accounts;
		// every checkbox starts unchecked.
		if (accounts != null && accounts.size() > 0) {
			Object[][] data = new Object[accounts.size()][2];
			for (int i = 0; i < accounts.size(); i++) {
				data[i][0] = accounts.get(i).getName();
				data[i][1] = false;
			}
			gridAccounts.addRecords(data);
		}
		
	}
	

	/**
	 * Преобразование объекта ResourceBundle в объект Properties
	 *
	 * @param bundle - объект класса ResourceBundle
	 * @return properties - объект класса Properties
	 */
	protected Properties convertResourceBundleToProperties(ResourceBundle bundle) {
		
		// Copies every key so the grid can look up its own column captions.
		Properties properties = new Properties();
		Enumeration<String> keys = bundle.getKeys();
		
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			properties.put(key, bundle.getString(key));
		}		
		return properties;
	}


	/**
	 * Клик на чекбоксе таблицы счетов
	 * @param row - номер ряда таблицы
	 */
	public void onGridCheckBoxClick(int row) {

		// Shows the common currency of the checked accounts, or an empty field when none are
		// checked or their currencies differ.
		String currency = "";
		int[] rows = gridAccounts.getCheckedRows();

		// Проверяем валюты всех выбранных счетов
		if(rows.length > 0) {
			for(int i = 0; i < rows.length; i++) {
				Account acc = accounts.get(rows[i]);
				// The first checked account sets the reference currency; any mismatch clears it
				// and stops the scan.
				if(currency.length() == 0) {
					currency = acc.getCurrency();
					continue;
				}
				if(!currency.equalsIgnoreCase(acc.getCurrency())) {
					currency = "";
					break;
				}
			}
		}

		// Выводим в поле 
		tfCurrency.setText(currency);

	}


	/**
	 * Клик на кнопке "Выбор" - переопределяется в дочерних классах
	 */
	protected void onButtonChooseClick(){
	}


	/**
	 * Получить строку выбранных счетов
	 * @return строка выбранных счетов
	 */
	protected String getSelectedAccounts() {

		// Builds a comma-separated id list, for example ids 3 and 7 give "3,7"; no checked rows
		// give "".
		String accs = "";
		
		// Получаем выбранные счета
		int[] rows = gridAccounts.getCheckedRows();
		for(int i = 0; i < rows.length; i++) {
			Account account = accounts.get(rows[i]);
			if(i > 0) {
				accs += ",";
			}
			accs += String.valueOf(account.getId());
		}
		
		return accs;
	}


	/**
	 * Определить массив названий месяцев для текущего языка
	 * @return массив названий месяцев
	 */
	protected String[][] getMonthLang() {

		IResources rsc = new ResourcesImpl();
		Locale locale = rsc.getLocale();
		
		// Any language other than en or de falls back to the Russian names.
		if(locale.getLanguage().equalsIgnoreCase("en")) {
			return MONTHS_en;
		}
		if(locale.getLanguage().equalsIgnoreCase("de")) {
			return MONTHS_de;
		}
		return MONTHS_ru;

	}


	/**
	 * Определить название месяца по его номеру
	 * @param month - массив названий месяцев
	 * @param mid - индекс на названия месяцев в кратком/полном формате (0 - полный, 1 - краткий)
	 * @param idx - номер месяца
	 * @return название месяца
	 */
	protected String int2Month(String[][] month, int mid, int idx) {
		
		// mid selects full (0) or short (1) names; idx is zero-based, so January is 0.
		return month[mid][idx];
		
	}
	
}

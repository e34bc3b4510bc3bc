package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

/**
 * Класс графического интерфейса для отчета по доходам
 */
public class ReportiPanel extends ReportbPanel {

    /**
     * Конструктор класса
     * @param activator класс активатора
     */
    public ReportiPanel(ReportiActivator activator) {
        super(activator);
    }

    /**
     * Создание графического интерфейса,
     * заполнение контролов из конфигурационного файла,
     * чтение доступных счетов и определение статуса соединения с БД
     * @param container графический контейнер панели
     */
    @Override
    public void createPanel(Container container) {
        // The desk is kept hidden while its controls are built, localized and filled, and is shown
        // only after layout.
        rptc = new ReportiCommon(context);
        rptc.readComponentParams();
        rptc.createDesk();
        container.add(rptc.getPnlDesk());
        rptc.getPnlDesk().setVisible(false);
        rptc.createGUI(rptc.getPnlDesk());
        changeLocale(locale);
        rptc.loadActiveAccounts();

        // If reading the save time fails, saved stays null and the saved control values are not
        // restored.
        Date saved = null;
        try {
            saved = rptc.getSaveDateTime();
        } catch (Exception e) {}
        if (saved != null) {
            long start = activator.getStartTime();
            long diff = saved.getTime() - start;
            DAOImpl dao = new DAOImpl();
            Connect cn = dao.getConnect();
            // Values are restored only if they were saved after this activator started and a live
            // database connection exists.
            if ((diff > 0) && (cn != null && cn.isConnected())) {
                ((ReportiCommon) rptc).restoreComponentsValue();
            }
        }

        container.doLayout();
        rptc.getPnlDesk().doLayout();
        rptc.getPnlDesk().setVisible(true);
    }

    /**
     * Смена локали - надписи в контролах и сообщения
     * @param locale локаль
     */
    @Override
    public void changeLocale(Locale locale) {
        this.locale = locale;
        // A null locale is stored but leaves the labels unchanged.
        if (locale != null) {
            ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
            if (rsc != null) {
                rptc.setLocale(rsc);
            }
        }
    }

    /**
     * Смена класса общения с БД
     */
    @Override
    public void changeConnect() {
        rptc.changeConnect();
    }

    /**
     * Сохранение необходимых значений контролов в конфигурационный файл
     */
    @Override
    public void saveComponentParams() {
        // This can be called before createPanel, when rptc is still null.
        if (rptc != null) {
            rptc.saveComponentParams();
        }
    }

    /**
     * Возвращает главную панель GUI
     * @return панель
     */
    @Override
    public JPanel getJPanel() {
        return rptc.getPnlDesk();
    }

}

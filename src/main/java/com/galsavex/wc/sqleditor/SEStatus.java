/*
 * Status bar of the SQL editor: a hint label plus two clickable labels that open popup menus for
 * choosing the SQL format and the SQL source type. Each menu item carries its FormatType or
 * SqlSource as a client property, and a shared listener passes that value to the model. The label
 * text changes only when the model accepts the change. The constructor also sets the starting
 * state: full formatting and the first database source.
 */
package com.galsavex.wc.sqleditor;

import com.galsavex.wc.sqleditor.model.SEModel;
import com.galsavex.wc.sqleditor.view.SqlSource;
import com.galsavex.wc.sqlmodel.FormatType;
import com.galsavex.wc.swing.HintListener;
import com.galsavex.wc.swing.component.StatusPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Статус панель SQL редактора
 */
class SEStatus extends StatusPanel {

    private JLabel mainLabel;
    private JLabel sqlFormatLabel;
    private JLabel sqlTypeLabel;

    private HintListener hi;

    private SEModel model;

    SEStatus(final SqlEditor sqlEditor, final SEModel model) {
        this.model = model;

        mainLabel = new JLabel(" ");
        setMainComponent(mainLabel);
        // Hints for the toolbar and other components are routed through this listener into the
        // main label.
        hi = new HintListener(mainLabel);

        sqlFormatLabel = new JLabel(" ");
        sqlFormatLabel.setToolTipText("Форматирование");

        //
        // Настройка popup меню для изменения отображения SQL
        //
        final ActionListener call = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                JMenuItem src = (JMenuItem)e.getSource();
                FormatType ft = (FormatType)src.getClientProperty("FORMAT");
                // Choosing the format that is already active is ignored.
                if(ft != model.getFormatType()){

                    if(model.setFormatType(ft)){
                        // The label is updated only after the model accepts the new format, so it
                        // keeps showing the format the model actually uses.
                        sqlFormatLabel.setText(src.getText()); 
                    }

                }
            }
        };
        final JMenuItem noFormat = new JMenuItem("Без форматирования");
        noFormat.addActionListener(call);
        noFormat.putClientProperty("FORMAT", FormatType.NoFormat);
        final JMenuItem minimalFormat = new JMenuItem("Минимальное форматирование");
        minimalFormat.addActionListener(call);
        minimalFormat.putClientProperty("FORMAT", FormatType.MinimalFormat);
        final JMenuItem fullFormat = new JMenuItem("Полное форматирование");
        fullFormat.addActionListener(call);
        fullFormat.putClientProperty("FORMAT", FormatType.FullFormat);

        final JPopupMenu formatsMenu = new JPopupMenu();
        formatsMenu.add(noFormat);
        formatsMenu.add(minimalFormat);
        formatsMenu.add(fullFormat);

        formatsMenu.setBorder(BorderFactory.createEtchedBorder());

        sqlFormatLabel.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(sqlFormatLabel.isEnabled()){

                    Dimension size = formatsMenu.getSize();
                    // A popup menu that has never been shown reports a zero size, so a fixed size
                    // is used for the first placement.
                    if(size.width == 0 && size.height == 0){
                        size.setSize(203, 61);
                    }

                    Dimension labelSize = sqlFormatLabel.getSize();
                    formatsMenu.show(sqlFormatLabel, 0, 0);
                    Point pos = sqlFormatLabel.getLocationOnScreen();
                    // Places the menu just above the label: y is the label's top minus the menu
                    // height, and x is shifted left by the width difference. For example, with a
                    // 100-pixel label and a 203-pixel menu, x = pos.x - 103 + 2.
                    formatsMenu.setLocation(pos.x-Math.abs(labelSize.width-size.width)+2, pos.y-size.height);
                }
            }
        });
        // Fires the listener as if the full-format item had been clicked, so the model and the
        // label start with full formatting.
        call.actionPerformed(new ActionEvent(fullFormat, 0, "click"));
        addSection(sqlFormatLabel);

        sqlTypeLabel = new JLabel(" ");
        sqlTypeLabel.setToolTipText("Тип SQL");

        //
        // Настройка popup меню для изменения типа SQL
        //
        final ActionListener call2 = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                JMenuItem src = (JMenuItem)e.getSource();
                SqlSource sqlSource = (SqlSource)src.getClientProperty("SOURCE");

                // Choosing the current source is ignored.
                if(sqlSource != model.getSqlSource()){
                    if(model.setSqlSource(sqlSource)){
                        sqlTypeLabel.setText(src.getText());
                        // After a successful switch of source the editor hides its buttons.
                        sqlEditor.hideButtons();
                    }
                }
            }
        };
        final JPopupMenu typesMenu = new JPopupMenu();

        // Database sources are listed first, then bank sources, each in factory order.
        for(int i = 0; i < model.getSqlFactory().getDbSqlSourceCount(); i++){
            SqlSource sqlSource = model.getSqlFactory().getDbSqlSource(i);
            JMenuItem item = new JMenuItem(sqlSource.toString());
            item.putClientProperty("SOURCE", sqlSource);
            item.addActionListener(call2);
            typesMenu.add(item);
        }
        for(int i = 0; i < model.getSqlFactory().getBankSqlSourceCount(); i++){
            SqlSource sqlSource = model.getSqlFactory().getBankSqlSource(i);
            JMenuItem item = new JMenuItem(sqlSource.toString());
            item.putClientProperty("SOURCE", sqlSource);
            item.addActionListener(call2);
            typesMenu.add(item);
        }
        typesMenu.setBorder(BorderFactory.createEtchedBorder());

        sqlTypeLabel.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e) {
                if(sqlTypeLabel.isEnabled()){

                    Dimension size = typesMenu.getSize();
                    if(size.width == 0 && size.height == 0){
                        size.setSize(151, 63);
                    }

                    Dimension labelSize = sqlTypeLabel.getSize();
                    typesMenu.show(sqlTypeLabel, 0, 0);
                    Point pos = sqlTypeLabel.getLocationOnScreen();
                    // Uses the same above-the-label placement as the format menu, with a 3-pixel
                    // offset.
                    typesMenu.setLocation(pos.x-Math.abs(labelSize.width-size.width)+3, pos.y-size.height);
                }
            }
        });         
        // Assumes the factory has at least one database source. The label is set directly and does
        // not depend on the result of setSqlSource.
        model.setSqlSource(model.getSqlFactory().getDbSqlSource(0));
        sqlTypeLabel.setText(model.getSqlFactory().getDbSqlSource(0).toString());
        addSection(sqlTypeLabel);
    }

    /**
     * Получить слушатель подсказок
     */
    public HintListener getHintListener(){
        return hi;
    }

    /**
     * Включить / выключить возможность выбора
     * формата отображения
     */
    public void setFormatEnable(boolean value){
        sqlFormatLabel.setEnabled(value);
    }

    /**
     * Включить / выключить возможность выбора
     * типа языка
     */
    public void setSqlTypeEnable(boolean value){
        sqlTypeLabel.setEnabled(value);
    }

}

/*
 * Builds HTML reports of access rights from a security admin service and shows them in a modal
 * dialog that can print them or save them to a file. workUsers and workRoles list, for each user
 * or role, its special rights and the objects of a rights tree; workUsersForObject and
 * workRolesForObject list, for one tree node, which users or roles hold rights on it. Each public
 * entry point stores the service in sai first, because testRoles, testNode and initRights call it
 * later. Per-object rights come from testRoles and are merged per column by testNode as it
 * recurses through the tree. The finished HTML becomes the text of a PrintableLabel, which also
 * paints the printed pages.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.FileFilters;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * A modal report dialog; one instance keeps its page format and file chooser across print and save
 * actions, and each public work call replaces the report text before showing the dialog.
 */
public class PrintRightsDialog extends EscapeDialog
{
  /**
   * Security service used for every role and rights query; set again by each public work call
   * before any query runs.
   */
  private SecuryAdminInterface sai;
  /**
   * Rights tree walked by initRights; only workUsers and workRoles set it, so the per-object entry
   * points never read it.
   */
  private TreeModel rightsModel;

  /**
   * Displays the report HTML and is the Printable handed to the printer job; the save action
   * writes its text as-is.
   */
  private PrintableLabel rightsLabel;
  /**
   * Page format shared by the page-setup and print buttons; created lazily by whichever is pressed
   * first, so a setup made before printing is reused.
   */
  private PageFormat pf;
  /**
   * Genitive noun placed after the heading word in initRights titles; set by workUsers or
   * workRoles before initRights runs.
   */
  private String mo_str;
  /**
   * Created on first save and then kept, so later saves reuse the same chooser and its filter.
   */
  private JFileChooser fc;

  /**
   * Lets the anonymous listeners pass the dialog itself as the parent of the save dialog.
   */
  private PrintRightsDialog it = this;

  /**
   * Builds the widgets at once; nothing is shown until one of the work methods calls
   * setVisible(true).
   */
  public PrintRightsDialog(Dialog owner)
  {
    super(owner);

    createGui();
  }

  /**
   * Lays out a scrolling report label above a row holding the page-setup, print and save buttons,
   * in that order.
   */
  private void createGui()
  {
    Container container = getContentPane();
    container.setLayout(new BorderLayout());

    setSize(800, 600);
    setLocationRelativeTo(getParent());
    // Modal, so each work method's setVisible(true) blocks until the dialog is hidden by
    // escapeAction.
    setModal(true);

    JPanel mainPanel = new JPanel(new BorderLayout());

    rightsLabel = new PrintableLabel();
    rightsLabel.setVerticalAlignment(JLabel.TOP);

    JPanel buttonPanel = new JPanel();

    JButton printButton = new JButton("Печать");
    // Print action: asks for a printer, ensures a page format exists, then prints the label with
    // it.
    printButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          PrinterJob pj = PrinterJob.getPrinterJob();
          // Cancelling the printer dialog ends the action before any page format is created.
          if (!pj.printDialog())
          {
            return;
          }
          if (pf == null)
          {
            pf = new PageFormat();
            pf.setOrientation(PageFormat.PORTRAIT);
            Paper p = new Paper();
            // The imageable area covers the whole sheet; the margins come instead from the 15-unit
            // offsets in PrintableLabel.print.
            p.setImageableArea(0, 0, p.getWidth(), p.getHeight());
            pf.setPaper(p);
          }
          // The label itself paints each page, using the shared format, which may have been set by
          // the page-setup button.
          pj.setPrintable(rightsLabel, pf);
          try
          {
            pj.print();
          } catch (PrinterException ex)
          {
            // Print failures are reported through the kernel and are not rethrown.
            Kernel.getInstance().showError(ex);
          }
        }
      });

    JButton parametersButton = new JButton("Параметры страницы");
    // Page-setup action: builds the same full-sheet portrait default if none exists, then lets the
    // user edit it.
    parametersButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (pf == null)
          {
            pf = new PageFormat();
            pf.setOrientation(PageFormat.PORTRAIT);
            Paper p = new Paper();
            p.setImageableArea(0, 0, p.getWidth(), p.getHeight());
            pf.setPaper(p);
          }
          PrinterJob pj = PrinterJob.getPrinterJob();
          // PrinterJob.pageDialog returns the format it was given when the user cancels, so pf
          // keeps its previous value then.
          pf = pj.pageDialog(pf);
        }
      });

    JButton saveButton = new JButton("Сохранить...");
    saveButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The chooser is made only once and filters for the html extension.
          if (fc == null)
          {
            fc = new JFileChooser();
            fc.setFileFilter(new
                                   FileFilters.ExtensionFileFilter("HTML страница", new String[]
                {
                "html"}));
          }
          int ch = fc.showSaveDialog(it);
          if (ch == JFileChooser.APPROVE_OPTION)
          {
            try
            {
              String fname = fc.getSelectedFile().getPath();
              // The check is case-sensitive: "report" becomes "report.html", and "report.HTML"
              // becomes "report.HTML.html".
              if (!fname.endsWith(".html"))
              {
                fname = fname.concat(".html");
              }
              // Writes the label's HTML text as the file body; an I/O error is shown through the
              // kernel.
              FileWriter fw = new FileWriter(fname);
              fw.write(rightsLabel.getText());
              fw.close();
            } catch (IOException ex)
            {
              Kernel.getInstance().showError(ex);
            }
          }
        }
      });

    buttonPanel.add(parametersButton);
    buttonPanel.add(printButton);
    buttonPanel.add(saveButton);
    mainPanel.add(new JScrollPane(rightsLabel), BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    container.add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * Maps a tree object type to the lowercase caption with colon used in report titles; any type
   * not listed gets the generic object caption.
   */
  private String getTitleByObject(MetaTreeObject mo)
  {
    String o_str = "";
    switch (mo.getObjectType())
    {
      case MetaTreeObject.VALUE_MODEL:
        o_str = "модель:";
        break;
      case MetaTreeObject.VALUE_TABLE:
        o_str = "таблица:";
        break;
      case MetaTreeObject.VALUE_TABLEFIELD:
        o_str = "поле:";
        break;
      case MetaTreeObject.VALUE_LAYER:
        o_str = "слой:";
        break;
      case MetaTreeObject.VALUE_BANK:
        o_str = "банк:";
        break;
      case MetaTreeObject.VALUE_FACTCARTRIDGE:
        o_str = "сем.карт.:";
        break;
      case MetaTreeObject.VALUE_GRAPHICCARTRIDGE:
        o_str = "граф.карт:";
        break;
      default:
        o_str = "объект:";
    }
    return o_str;
  }

  /**
   * Reports which users hold rights on the object at node md, one row per user followed by the
   * rows that testNode adds for md's subtree. A user's rights are the per-column maximum over all
   * of the user's roles. Users whose six columns are all zero are left out. The dialog is then
   * shown modally.
   */
  public void workUsersForObject(MetaTreeObject mo, List users_l,
                                 DefaultMutableTreeNode md, SecuryAdminInterface aSai)
  {
    sai = aSai;

    String options = "";
    DefaultMutableTreeNode parent_node = md;
    // Walks up to the nearest bank node; md or one of its ancestors must be a bank, since the walk
    // only stops there. Each MetaObject ancestor visited, including the bank, adds "caption name;
    // ".
    while (((MetaTreeObject) parent_node.getUserObject()).getObjectType() != MetaTreeObject.VALUE_BANK)
    {
      parent_node = (DefaultMutableTreeNode) parent_node.getParent();
      if (((MetaTreeObject) parent_node.getUserObject()).getObject() instanceof MetaObject)
      {
        MetaObject mo1 = (MetaObject) ((MetaTreeObject) parent_node.getUserObject()).getObject();
        options += getTitleByObject((MetaTreeObject) parent_node.getUserObject()) + " " + mo1.getName() +
            "; ";
      }
    }

    String obj_str;
    if (mo.getObject() instanceof MetaObject)
    {
      obj_str = ((MetaObject) mo.getObject()).getName();
    } else
    {
      obj_str = mo.toString();
    }
    if (options.length() > 0)
    {
      // Drops the trailing "; ": with options "таблица: T; банк: B; " and name F, obj_str becomes
      // "F(таблица: T; банк: B)".
      obj_str += "(" + options.substring(0, options.length() - 2) + ")";
    }

    DateFormat df = DateFormat.getDateTimeInstance();
    // Title block with object caption, name and current date-time, then a table header with a user
    // column and six rights columns.
    String r_str = "<html><table width=100%><tr><td align=center><font size=4>Права на " +
        getTitleByObject(mo) + " <b>" + obj_str +
        "</b><br>дата составления: <b>" + df.format(new java.util.Date(System.currentTimeMillis())) +
        "</b></font></td></tr></table><br><table cellspacing=0 cellpadding=1 " +
        "style=\"border-color:#AAAAAA;border-width:1px;border-style:solid\">" +
        "<tr><td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;border-style:solid;" +
        "border-top-style:none;\">" +
        "<font size=3><b>Пользователь</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Чтение</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Изменение</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Создание</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Удаление</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Аннулирование</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Восстановление</b></font></td>" +
          "</tr>";
    for (int i = 0; i < users_l.size(); i++)
    {
      List roles_l = new ArrayList();
      // If fetching a user's roles fails, the error is shown and the empty list remains, so that
      // user gets all-zero rights and no row.
      try
      {
        roles_l = sai.getUserRoles(((UserValue) users_l.get(i)).getId());
      } catch (Exception ex)
      {
        Kernel.getInstance().showError(ex);
      }
      // Six report columns, filled from positions 0, 1, 2, 3, 5 and 6 of the per-role array;
      // position 4 is not shown.
      int[] rights = {
          0, 0, 0, 0, 0, 0};
      for (int j = 0; j < roles_l.size(); j++)
      {
        int role_id = ((RoleValue) roles_l.get(j)).getId();

        int[] rright;
        // A node whose user object is not a MetaObject has no rights of its own, so the rights of
        // its parent node are used instead.
        if (mo.getObject() instanceof MetaObject)
        {
          rright = testRoles(mo, role_id, md);
        } else
        {
          rright = testRoles((MetaTreeObject) ( (DefaultMutableTreeNode) md.getParent()).getUserObject(), role_id, (DefaultMutableTreeNode) md.getParent());
        }
        if (rright[0] > rights[0])
        {
          rights[0] = rright[0];
        }
        if (rright[1] > rights[1])
        {
          rights[1] = rright[1];
        }
        if (rright[2] > rights[2])
        {
          rights[2] = rright[2];
        }
        if (rright[3] > rights[3])
        {
          rights[3] = rright[3];
        }
        // Report column 4 takes position 5 and column 5 takes position 6 of the role array. For
        // example, role arrays {2,0,0,0,9,1,0} and {0,2,0,0,0,0,2} merge to {2,2,0,0,1,2}.
        if (rright[5] > rights[4])
        {
          rights[4] = rright[5];
        }
        if (rright[6] > rights[5])
        {
          rights[5] = rright[6];
        }
      }
      // A user row appears only if some column is nonzero; a "+" is printed only for a value of 2,
      // so a row can hold no plus signs at all.
      if (rights[0] != 0 || rights[1] != 0 || rights[2] != 0
          || rights[3] != 0 || rights[4] != 0 || rights[5] != 0)
      {
        r_str += "<tr><td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\">"
            + ((UserValue) users_l.get(i)).getName() + "</td>";
        if (rights[0] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rights[1] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rights[2] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rights[3] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rights[4] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rights[5] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        // Appends the subtree rows for md, using all of this user's roles.
        r_str = testNode(md, roles_l, r_str);
      }
    }
    r_str += "<html>";
    // Replacing the label text discards any earlier report held by this reused dialog.
    rightsLabel.setText(r_str);
    setVisible(true);
  }

  /**
   * Reports which roles hold rights on the object at node md: one row per role whose shown rights
   * are not all zero, followed by that role's rows for md's subtree. The title and the ancestor
   * walk follow workUsersForObject, so md must again lie at or under a bank node.
   */
  public void workRolesForObject(MetaTreeObject mo, List roles_l,
                                 DefaultMutableTreeNode md, SecuryAdminInterface aSai)
  {
    sai = aSai;

    String options = "";
    DefaultMutableTreeNode parent_node = md;
    while (((MetaTreeObject) parent_node.getUserObject()).getObjectType() != MetaTreeObject.VALUE_BANK)
    {
      parent_node = (DefaultMutableTreeNode) parent_node.getParent();
      if (((MetaTreeObject) parent_node.getUserObject()).getObject() instanceof MetaObject)
      {
        MetaObject mo1 = (MetaObject) ((MetaTreeObject) parent_node.getUserObject()).getObject();
        options += getTitleByObject((MetaTreeObject) parent_node.getUserObject()) + " " + mo1.getName() +
            "; ";
      }
    }

    String obj_str;
    if (mo.getObject() instanceof MetaObject)
    {
      obj_str = ((MetaObject) mo.getObject()).getName();
    } else
    {
      obj_str = mo.toString();
    }
    if (options.length() > 0)
    {
      obj_str += "(" + options.substring(0, options.length() - 2) + ")";
    }

    DateFormat df = DateFormat.getDateTimeInstance();
    String r_str = "<html><table width=100%><tr><td align=center><font size=4>Права на " +
        getTitleByObject(mo) + " <b>" + obj_str +
        "</b><br>дата составления: <b>" + df.format(new java.util.Date(System.currentTimeMillis())) +
        "</b></font></td></tr></table><br><table cellspacing=0 cellpadding=1 " +
        "style=\"border-color:#AAAAAA;border-width:1px;border-style:solid\">" +
        "<tr><td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;border-style:solid;" +
        "border-top-style:none;\">" +
        "<font size=3><b>Роль</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Чтение</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Изменение</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Создание</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Удаление</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Аннулирование</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>Восстановление</b></font></td>" +
          "</tr>";
    for (int i = 0; i < roles_l.size(); i++)
    {
      int role_id = ((RoleValue) roles_l.get(i)).getId();

      int[] rright;
      // Same parent fallback as in workUsersForObject for nodes that carry no MetaObject.
      if (mo.getObject() instanceof MetaObject)
      {
        rright = testRoles(mo, role_id, md);
      } else
      {
        rright = testRoles((MetaTreeObject) ( (DefaultMutableTreeNode) md.getParent()).getUserObject(), role_id, (DefaultMutableTreeNode) md.getParent());
      }
      // Tests positions 0, 1, 2, 3, 5 and 6 directly; there is no merging, because each row
      // belongs to a single role.
      if (rright[0] != 0 || rright[1] != 0 || rright[2] != 0 || rright[3] != 0
          || rright[5] != 0 || rright[6] != 0)
      {
        r_str += "<tr><td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\">"
            + ((RoleValue) roles_l.get(i)).getName() + "</td>";
        if (rright[0] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rright[1] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rright[2] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rright[3] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rright[5] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        if (rright[6] == 2)
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
        } else
        {
          r_str +=
              "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
        }
        // testNode takes a list of roles, so the current role is wrapped in a one-element list.
        List role_l = new ArrayList(1);
        role_l.add(roles_l.get(i));
        r_str = testNode(md, role_l, r_str);
      }
    }
    r_str += "<html>";
    rightsLabel.setText(r_str);
    setVisible(true);
  }

  /**
   * Reports, for each given user, the special rights and per-object rights found in the rights
   * tree. The tree and the title noun must be stored before initForUsers runs, because initRights
   * reads both.
   */
  public void workUsers(ArrayList users_l, TreeModel rights, SecuryAdminInterface aSai)
  {
    sai = aSai;
    mo_str = "пользователя";
    rightsModel = rights;
    initForUsers(users_l);
    setVisible(true);
  }

  /**
   * Role variant of workUsers: the same tree walk, with each role judged only on its own rights.
   */
  public void workRoles(ArrayList roles_l, TreeModel rights, SecuryAdminInterface aSai)
  {
    sai = aSai;
    mo_str = "роли";
    rightsModel = rights;
    initForRoles(roles_l);
    setVisible(true);
  }

  /**
   * Concatenates one initRights section per role, separated by line breaks; each role serves both
   * as the single-role list and as the named subject.
   */
  private void initForRoles(ArrayList roles_l)
  {
    String r_str = "<html>";
    for (int i = 0; i < roles_l.size(); i++)
    {
      List role_l = new ArrayList(1);
      role_l.add(roles_l.get(i));
      r_str += initRights(role_l, (MetaObject) roles_l.get(i)) + "<br>";
    }
    r_str += "</html>";
    rightsLabel.setText(r_str);
  }

  /**
   * For each user, fetches the user's roles and builds one section; on failure the error is shown
   * and the section is built from an empty role list.
   */
  private void initForUsers(ArrayList users_l)
  {
    String r_str = "<html>";
    for (int i = 0; i < users_l.size(); i++)
    {
      List roles = new ArrayList();
      try
      {
        roles = sai.getUserRoles(((UserValue) users_l.get(i)).getId());
      } catch (Exception ex)
      {
        Kernel.getInstance().showError(ex);
      }
      r_str += initRights(roles, (MetaObject) users_l.get(i)) + "<br>";
    }
    r_str += "</html>";
    rightsLabel.setText(r_str);
  }

  /**
   * Builds one report section: a special-rights table, then an object table filled by testNode.
   * The object table starts from the first child of each top-level node of rightsModel. When no
   * object yields a row, a single "no rights" row spanning all 7 columns is used instead. The
   * header is wrapped around the rows at the end, which is why r_str is reassigned last.
   */
  private String initRights(List roles_l, MetaObject mo)
  {
    String r_str = "";
    boolean test_rights_change = false;
    boolean test_rights_create = false;
    boolean test_rights_set_default = false;
    boolean test_rights_change_password = false;
    String rights_change_str = LocaleResources.getString("sadmin.spec_right_1");
    String rights_create_str = LocaleResources.getString("sadmin.spec_right_3");
    String rights_set_default_str = LocaleResources.getString("sadmin.spec_right_6");
    String rights_change_password_str = LocaleResources.getString("sadmin.spec_right_7");

    // -------------------------- определение специальных прав ----------------------------

    DefaultMutableTreeNode root = (DefaultMutableTreeNode) rightsModel.getRoot();
    // Only the first child of each root child is a starting point; root children that have no
    // children contribute nothing.
    List nodes = new ArrayList();
    for (int i = 0; i < root.getChildCount(); i++)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
      if (node.getChildCount() > 0)
      {
        nodes.add(
            (DefaultMutableTreeNode) node.getChildAt(0));
      }
    }
    for (int i = 0; i < roles_l.size(); i++)
    {
      try
      {
        // The flags are ORed over all roles and checked with object id 0.
        test_rights_change |=
            sai.isRoleRightOnRole(((RoleValue) roles_l.get(i)).getId(), "RIGHT_CHANGE_MM", 0);
        // Each later flag also ORs in test_rights_change, so holding RIGHT_CHANGE_MM marks all
        // four special rights as present. For example, a single role with only that right yields
        // true for all four.
        test_rights_create |= test_rights_change |
            sai.isRoleRightOnRole(((RoleValue) roles_l.get(i)).getId(), "RIGHT_GRANT_RIGHTS", 0);
        test_rights_set_default |= test_rights_change |
            sai.isRoleRightOnRole(((RoleValue) roles_l.get(i)).getId(), "RIGHT_SAVE_PARAMS", 0);
        test_rights_change_password |= test_rights_change |
            sai.isRoleRightOnRole(((RoleValue) roles_l.get(i)).getId(), "RIGHT_CHNG_PSW", 0);
      } catch (Exception ex)
      {
        Kernel.getInstance().showError(ex);
      }
    }
    // Each label gets its own closing cell and a value cell; the surrounding row tags are added
    // when the title is assembled below.
    rights_change_str += test_rights_change ? ": </td><td><b>есть</b></td>" :
        ": </td><td><b>нет</b></td>";
    rights_create_str += test_rights_create ? ": </td><td><b>есть</b></td>" :
        ": </td><td><b>нет</b></td>";
    rights_set_default_str += test_rights_set_default ? ": </td><td><b>есть</b></td>" :
        ": </td><td><b>нет</b></td>";
    rights_change_password_str += test_rights_change_password ? ": </td><td><b>есть</b></td>" :
        ": </td><td><b>нет</b></td>";
    // testNode appends rows to r_str, so all starting nodes fill one shared table in tree order.
    for (Iterator i = nodes.iterator(); i.hasNext(); )
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) i.next();
      r_str = testNode(node, roles_l, r_str);
    }
    // An empty string here means testNode emitted no row for any starting node.
    if (r_str.length() == 0)
    {
      r_str =
          "<tr><td colspan=7 align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
          "border-style:solid;border-top-style:none;\"><b>" +
          "нет прав" +
          "</b></td></tr>";
    }
    DateFormat df = DateFormat.getDateTimeInstance();
    // Wraps everything: title with the subject noun, name and date, the four special-rights rows,
    // then the object table header and the collected rows.
    r_str = "<table width=100%><tr><td align=center><font size=4>" + "Права" + " " + mo_str + " <b>" +
            mo.getName() + "</b><br>" +
        "дата составления: <b>" +
        df.format(new java.util.Date(System.currentTimeMillis())) + "</b></font></td></tr></table><br>" +
        "<table border=0 cellspacing=0 cellpadding=0><tr><td>" +
        rights_change_str + "</tr><tr><td>" + rights_create_str + "</tr><tr><td>" +
        rights_set_default_str + "</tr><tr><td>" + rights_change_password_str +
        "</tr>" +
        "</table><br><table cellspacing=0 cellpadding=1 " +
        "style=\"border-color:#AAAAAA;border-width:1px;border-style:solid\">" +
        "<tr><td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>" + "Объект" + "</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>" + "Чтение" + "</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>" + "Изменение" + "</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>" + "Создание" + "</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>" + "Удаление" + "</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>" + "Аннулирование" + "</b></font></td>" +
        "<td align=center valign=top style=\"border-color:#AAAAAA;border-width:1px;" +
        "border-style:solid;border-top-style:none;\">" +
        "<font size=3><b>" + "Востановление" + "</b></font></td>" +
        "</tr>" +
        r_str +
        "</table>";
    return r_str;
  }

  /**
   * Appends HTML rows for node and, where the code below allows, for its descendants, and returns
   * the longer string. Nodes without a MetaObject are grouping nodes: they emit nothing and pass
   * straight to all of their children. A MetaObject node's six columns are the per-column maximum
   * of testRoles over the given roles. Bank nodes also report two yes/no special rights.
   */
  private String testNode(DefaultMutableTreeNode node, List roles, String r_str)
  {
    MetaTreeObject mto = (MetaTreeObject) node.getUserObject();
    // Grouping nodes are always descended, whatever rights their children hold.
    if (! (mto.getObject() instanceof MetaObject))
    {
      for (int i = 0; i < node.getChildCount(); i++)
      {
        r_str =
            testNode( (DefaultMutableTreeNode) node.getChildAt(i), roles, r_str);
      }
      return r_str;
    }
    // Column order matches the table header; it is filled from role positions 0, 1, 2, 3, 5 and 6
    // exactly as in workUsersForObject.
    int[] rights = {
        0, 0, 0, 0, 0, 0};
    boolean test_any_role_rights = false;
    boolean test_real_coords_rights = false;
    // Takes the maximum over all roles and stops once all six columns hold 2 and, on a bank, both
    // bank flags are granted, since no further role can raise any of them.
    for (int i = 0; i < roles.size(); i++)
    {
      int role_id = ( (RoleValue) roles.get(i)).getId();
      int[] rright = testRoles(mto, role_id, node);
      try
      {
        // Each bank flag is queried only until some role grants it; later roles cannot clear it.
        if (mto.getObjectType() == MetaTreeObject.VALUE_BANK)
        {
          if (!test_any_role_rights)
          {
            test_any_role_rights =
                sai.isRoleRightOnRole(role_id, "RIGHT_ALL_MM_RIGHTS", ( (MetaObject) mto.getObject()).getId());
          }
          if (!test_real_coords_rights)
          {
            test_real_coords_rights =
                sai.isRoleRightOnRole(role_id, "RIGHT_REAL_COORDS", ( (MetaObject) mto.getObject()).getId());
          }
        }
      } catch (Exception ex)
      {
        Kernel.getInstance().showError(ex);
      }
      if (rright[0] > rights[0])
      {
        rights[0] = rright[0];
      }
      if (rright[1] > rights[1])
      {
        rights[1] = rright[1];
      }
      if (rright[2] > rights[2])
      {
        rights[2] = rright[2];
      }
      if (rright[3] > rights[3])
      {
        rights[3] = rright[3];
      }
      if (rright[5] > rights[4])
      {
        rights[4] = rright[5];
      }
      if (rright[6] > rights[5])
      {
        rights[5] = rright[6];
      }
      if (rights[0] == 2 && rights[1] == 2 && rights[2] == 2
          && rights[3] == 2 && rights[4] == 2 && rights[5] == 2
          && (mto.getObjectType() != MetaTreeObject.VALUE_BANK
              || test_any_role_rights && test_real_coords_rights))
      {
        break;
      }
    }
    // The caption is indented with non-breaking spaces by object type to show nesting; a model
    // node gets no caption.
    String sh_name_str = "";
    String dscr_str = "";
    switch (mto.getObjectType())
    {
      case MetaTreeObject.VALUE_BANK:
        sh_name_str = "&nbsp&nbsp&nbsp&nbspБанк: ";
        break;
      case MetaTreeObject.VALUE_TABLE:
        sh_name_str = "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbspТаблица: ";
        break;
      case MetaTreeObject.VALUE_TABLEFIELD:
        sh_name_str = "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" +
                      "&nbsp&nbsp&nbsp&nbspПоле таблицы: ";
        break;
      case MetaTreeObject.VALUE_LAYER:
        sh_name_str = "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbspСлой: ";
        break;
      case MetaTreeObject.VALUE_FACTCARTRIDGE:
        sh_name_str = "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbspСем. картридж: ";
        break;
      case MetaTreeObject.VALUE_GRAPHICCARTRIDGE:
        sh_name_str = "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbspГраф. картридж: ";
        break;
    }
    // Only nodes with some nonzero column get a row, but the decision to descend further is made
    // separately below.
    if (rights[0] != 0 || rights[1] != 0 || rights[2] != 0 || rights[3] != 0 ||
        rights[4] != 0 || rights[5] != 0)
    {
      if (mto.getObjectType() == MetaTreeObject.VALUE_TABLE)
      {
        // Tables show the name of their first fact description in parentheses, with "..." when
        // there are more, such as " (Sales...)".
        List dscrs = ( (TableValue) mto.getObject()).getFactDscrs(0);
        if (dscrs.size() > 0)
        {
          dscr_str = " (" + ( (FactDscrValue) dscrs.get(0)).getName();
          if (dscrs.size() > 1)
          {
            dscr_str += "...";
          }
          dscr_str += ")";
        }
      }
      String mobj_str;
      // The name is plain only when every column equals 1; any other mix is shown in bold.
      if (rights[0] == 1 && rights[1] == 1 && rights[2] == 1 && rights[3] == 1 &&
          rights[4] == 1 && rights[5] == 1)
      {
        mobj_str =
            "<tr><td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\">" + sh_name_str + " " +
            ( (MetaObject) mto.getObject()).getName() + dscr_str +
            "</td>";
      } else
      {
        mobj_str =
            "<tr><td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\"><b>" + sh_name_str +
            " " + ( (MetaObject) mto.getObject()).getName() +
            dscr_str + "</b></td>";
      }
      if (rights[0] == 2)
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
      } else
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
      }
      if (rights[1] == 2)
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
      } else
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
      }
      if (rights[2] == 2)
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
      } else
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
      }
      if (rights[3] == 2)
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
      } else
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
      }
      if (rights[4] == 2)
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
      } else
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
      }
      if (rights[5] == 2)
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>+</td>";
      } else
      {
        mobj_str +=
            "<td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\" align=center>&nbsp</td>";
      }
      mobj_str += "</tr>";
      r_str += mobj_str;
      // Bank rows are followed by two rows for the bank flags, each value spanning the six rights
      // columns.
      if (mto.getObjectType() == MetaTreeObject.VALUE_BANK)
      {
        // r_str already ends with the bank row, so the flag rows are appended after it.
        String mobj_str1 = r_str +
                           "<tr><td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\">" +
                           "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + LocaleResources.getString("sadmin.spec_right_4") + ":</td>" +
                           "<td align=center colspan=6 style=\"border-color:#AAAAAA;border-width:1;" +
                           "border-style:solid\">" +
            (test_any_role_rights ? "<b>" + "есть" + "</b>" :
             "<b>" + "нет" + "</b>") +
            "</td></tr>";
        r_str = mobj_str1 +
                "<tr><td style=\"border-color:#AAAAAA;border-width:1;border-style:solid\">" +
                "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" +
            LocaleResources.getString("sadmin.spec_right_5") + ":</td>" +
                "<td align=center colspan=6 style=\"border-color:#AAAAAA;border-width:1;" +
                "border-style:solid\">" +
            (test_real_coords_rights ? "<b>" + "есть" + "</b>" :
             "<b>" + "нет" + "</b>") +
            "</td></tr>";
      }
    }
    // Children are visited only if some column equals 1. For example, {2,1,0,0,0,0} descends,
    // while {2,2,2,2,2,2} and all-zero rights do not.
    if (rights[0] == 1 || rights[1] == 1 || rights[2] == 1 || rights[3] == 1 ||
        rights[4] == 1 || rights[5] == 1)
    {
      for (int i = 0; i < node.getChildCount(); i++)
      {
        r_str =
            testNode( (DefaultMutableTreeNode) node.getChildAt(i), roles, r_str);
      }
    }
    return r_str;
  }

  /**
   * Fetches the rights array of one role on one tree object, choosing the service call by object
   * type. Table, field, layer and cartridge calls also need a container id, read from a fixed
   * ancestor level of the node. This relies on the rights tree having that exact depth layout
   * between the object and its container.
   */
  private int[] testRoles(MetaTreeObject mo, int role_id, DefaultMutableTreeNode node)
  {
    // Every call here passes the object id, while the container ids below use getId.
    Integer oid = ( (MetaObject) mo.getObject()).getObjectId();
    int[] rright = null;
    try
    {
      switch (mo.getObjectType())
      {
        case MetaTreeObject.VALUE_MODEL:
          rright = sai.getModelRights(role_id, oid);
          break;
        case MetaTreeObject.VALUE_TABLE:
          // Tables take the id of the MetaObject four levels above the node.
          int b_id =
              ( (MetaObject)
               ( (MetaTreeObject)
                ( (DefaultMutableTreeNode) node.getParent().getParent().getParent().getParent()).
                getUserObject()).getObject()).getId();
          rright = sai.getTableRights(role_id, oid, b_id);
          break;
        case MetaTreeObject.VALUE_TABLEFIELD:
          // Table fields take the id of the object six levels up.
          int t_id =
              ( (MetaObject)
               ( (MetaTreeObject)
                ( (DefaultMutableTreeNode) node.getParent().getParent().getParent().getParent().
                 getParent().getParent()).getUserObject()).getObject()).getId();
          rright = sai.getTableFieldRights(role_id, oid, t_id);
          break;
        case MetaTreeObject.VALUE_LAYER:
          int bb_id =
              ( (MetaObject)
               ( (MetaTreeObject)
                ( (DefaultMutableTreeNode) node.getParent().getParent().getParent().getParent()).
                getUserObject()).getObject()).getId();
          rright = sai.getLayerRights(role_id, oid, bb_id);
          break;
        case MetaTreeObject.VALUE_BANK:
          rright = sai.getBankRights(role_id, oid);
          break;
        case MetaTreeObject.VALUE_FACTCARTRIDGE:
          // Both cartridge kinds take the id of the object two levels up.
          int bbb_id =
              ( (MetaObject)
               ( (MetaTreeObject)
                ( (DefaultMutableTreeNode) node.getParent().getParent()).getUserObject()).getObject()).
              getId();
          rright = sai.getFactCartridgeRights(role_id, oid, bbb_id);
          break;
        case MetaTreeObject.VALUE_GRAPHICCARTRIDGE:
          int bbbb_id =
              ( (MetaObject)
               ( (MetaTreeObject)
                ( (DefaultMutableTreeNode) node.getParent().getParent()).getUserObject()).getObject()).
              getId();
          rright = sai.getGraphicCartridgeRights(role_id, oid, bbbb_id);
          break;
      }
    } catch (Exception ex)
    {
      Kernel.getInstance().showError(ex);
      // After a failure the error is shown and an array of seven zeros is returned.
      rright = new int[7];
    }
    return rright;
  }

  /**
   * Hides the dialog, which lets the blocking modal setVisible(true) call in the work methods
   * return.
   */
  protected void escapeAction()
  {
    setVisible(false);
  }

  /**
   * Label that prints its own rendering as a vertical strip of pages scaled to the page width.
   */
  private class PrintableLabel
      extends JLabel implements Printable
  {

    public PrintableLabel()
    {
    }

    public int print(Graphics graphics, PageFormat pageFormat, int param)
        throws PrinterException
    {
      // Scales the label so that its width fits the imageable width less a 15-unit margin on each
      // side.
      double scale = (pageFormat.getImageableWidth() - 30) / (double) getWidth();
      // Shifts the drawing up by one step of imageable height less 40 per page index. For example,
      // with a 740-unit imageable height the step is 700, and page 2 is drawn at a vertical offset
      // of 15 − 1400.
      graphics.translate(15, 15 - (int) ( (double) param * (pageFormat.getImageableHeight() - 40)));
      // Uses the scaled label height over the per-page shift, rounded up, so a partial last page
      // is still printed.
      int total_pages =
          (int) Math.ceil( (double) getHeight() * scale / (pageFormat.getImageableHeight() - 40));
      // The scale is applied after the translate, so the page offset stays in page units while the
      // painted label is shrunk. For example, height 1000 at scale 0.8 gives 800 / 700, which
      // rounds up to 2 pages.
      Graphics2D g2 = (Graphics2D) graphics;
      g2.scale(scale, scale);
      paint(graphics);
      // The page index is compared with the page count only after painting; indices from
      // total_pages upward report NO_SUCH_PAGE, which ends the job.
      if (param >= total_pages)
      {
        return Printable.NO_SUCH_PAGE;
      } else
      {
        return Printable.PAGE_EXISTS;
      }
    }
  }

}

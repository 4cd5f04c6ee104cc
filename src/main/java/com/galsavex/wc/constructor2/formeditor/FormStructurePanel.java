/*
 * Shows the form's component hierarchy as a JTree, with an alphabetical combo box of every form
 * element above it, and keeps both in step with the editor selection in both directions. build
 * fills the tree, the combo box and the sorted elementsList from a root form component; addToTree
 * and removeFromTree patch all three when elements are added or removed. Choosing an element in
 * the tree or the combo box replaces the selector's selection, and Selector calls setSelection to
 * mirror its own selection back here. The manualChange flag is false during build, setSelection
 * and removeFromTree, so that listeners fired by these updates do not feed back into the selector.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.formeditor.comp.FormButton;
import com.galsavex.wc.constructor2.formeditor.comp.FormCheckBox;
import com.galsavex.wc.constructor2.formeditor.comp.FormComboBox;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.constructor2.formeditor.comp.FormLabel;
import com.galsavex.wc.constructor2.formeditor.comp.FormPanel;
import com.galsavex.wc.constructor2.formeditor.comp.FormTabbedPane;
import com.galsavex.wc.constructor2.formeditor.comp.FormTextArea;
import com.galsavex.wc.constructor2.formeditor.comp.FormTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Description: Панель со структурой формы.
 *
 */
public class FormStructurePanel extends JPanel {
  /** Дерево структуры формы. */
  private JTree structureTree;
  /** Комбобокс со всеми элементами формы. */
  private JComboBox elementsBox;
  /** Отсортированный список со всемим элементами формы. */
  private ArrayList elementsList = new ArrayList();
  /** Список выделенных узлов дерева для каждого из выделенных элементов. */
  private ArrayList selectedPaths;
  /** true - элементы дерева были выделены руками. */
  private boolean manualChange = true;
  
  /**
   * Конструктор панели со структурой формы.
   */
  public FormStructurePanel() {
    super(new BorderLayout());
    createGui();
  }
  
  private void createGui() {
    elementsBox = new JComboBox();
    // The preferred width of 200 equals the left split divider set by the dialog, and the minimum
    // width of 20 lets that column shrink.
    elementsBox.setPreferredSize(
        new Dimension(200, elementsBox.getPreferredSize().height));
    elementsBox.setMinimumSize(
        new Dimension(20, elementsBox.getPreferredSize().height));
    elementsBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Component fi = (Component) elementsBox.getSelectedItem();
        // Skipped while build, setSelection or removeFromTree change the box. Those changes fire
        // this same action event.
        if (manualChange) {
          if (fi != null) {
            Container parent1 = fi.getParent();
            Container parent2 = fi.getParent().getParent();
            // If the element is itself a tab page, that tab is brought to the front. If it lies on
            // a panel that is a tab page, that page is brought to the front. Either way the
            // element is visible before it is selected.
            if (parent1 instanceof FormTabbedPane) {
              ((FormTabbedPane) parent1).setSelectedComponent(fi);
            } else {
              if (parent2 instanceof FormTabbedPane &&
                  parent1 instanceof FormPanel &&
                  ((FormTabbedPane) parent2).getSelectedComponent().equals(
                      parent1) == false) {
                ((FormTabbedPane) parent2).setSelectedComponent(parent1);
              }
            }
          }
          // The surface is laid out again after a possible tab switch, and the selection is then
          // replaced by this one element. Selector.select calls setSelection here, which leaves
          // manualChange true when it returns.
          FEKernel.getInstance().getFEDialog().getEditorPanel().updateUI();
          FEKernel.getInstance().getFEDialog().getEditorPanel().revalidate();
          FEKernel.getInstance().getSelector().clearSelection();
          FEKernel.getInstance().getSelector().select((FormInterface) fi, true);
          FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();
        }
      }      
    });
    
    structureTree = new JTree();
    /* Устанавливаем свой рендерер для дерева структуры */
    structureTree.setCellRenderer(new StructureTreeCellRenderer());
    structureTree.setRootVisible(false);
    structureTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        // Events whose new lead path is null come from clearing the tree selection. They are
        // ignored, so clearing the tree never clears the editor selection.
        if (e.getNewLeadSelectionPath() != null) {
          TreePath paths[] = structureTree.getSelectionPaths();
          ArrayList selectedObjects = new ArrayList(paths.length);
          /* Цикл по всем путям */
          for (int i = 0; i < paths.length; i++) {
            // The whole current tree selection is collected, and the editor selection is replaced
            // with it.
            selectedObjects.add(((DefaultMutableTreeNode) 
              paths[i].getLastPathComponent()).getUserObject());
          }
          if (manualChange) {
            // Tabs are switched only when exactly one node is selected, using the same rules as
            // the combo box listener. With several nodes selected, the visible tabs stay as they
            // are.
            if (selectedObjects.size() == 1) {
              Container parent1 = ((Component) selectedObjects.get(0)).getParent();
              Container parent2 = ((Component) selectedObjects.get(0)).getParent().getParent();
              if (parent1 instanceof FormTabbedPane) {
                ((FormTabbedPane) parent1).setSelectedComponent(
                    (Component) selectedObjects.get(0));
              }
              if (parent2 instanceof FormTabbedPane &&
                  parent1 instanceof FormPanel &&
                  ((FormTabbedPane) parent2).getSelectedComponent().equals(
                      parent1) == false) {
                ((FormTabbedPane) parent2).setSelectedComponent(parent1);
              }
            }
            FEKernel.getInstance().getFEDialog().getEditorPanel().updateUI();
            FEKernel.getInstance().getFEDialog().getEditorPanel().revalidate();
            FEKernel.getInstance().getSelector().clearSelection();
            FEKernel.getInstance().getSelector().selectAll(selectedObjects, true);
            FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();
          }
        }
      }      
    });

    JScrollPane scrollPane = new JScrollPane(structureTree);

    add(elementsBox, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * Постраение дерева структуры.
   * 
   * @param root Корневой элемент формы.
   */
  public void build(FormInterface root) {
    // manualChange stays false until the end, so the action events fired by removeAllItems and
    // addItem do not reach the selector.
    manualChange = false;
    // Очищаем дерево
    structureTree.removeAll();
    // Очищаем бокс
    elementsBox.removeAllItems();
    // Очищаем список всех элементов формы
    elementsList.clear();
    
    // The root node wraps the root form itself. The root is hidden in the tree, and buildNode
    // never puts it in elementsList, so it does not appear in the combo box.
    DefaultMutableTreeNode top = new DefaultMutableTreeNode(root);
    // The whole node tree is built before it is installed as the model root.
    buildNode(top);
    ((DefaultTreeModel) structureTree.getModel()).setRoot(top);
    
    // Natural ordering is used here, so every element must be Comparable.
    Collections.sort(elementsList);
    
    for (int i = 0; i < elementsList.size(); i++) {
      elementsBox.addItem(elementsList.get(i));
    }
    
    manualChange = true;
  }

  /**
   * Рекурсивное построение дерева.
   * 
   * @param aParent Родительский объект.
   */
  private void buildNode(DefaultMutableTreeNode aParent) {
    // The node's user object must be a JComponent. Only children that implement FormInterface get
    // nodes; any other child, together with everything beneath it, is left out.
    JComponent comp = (JComponent) aParent.getUserObject();
    for (int i = 0; i < comp.getComponentCount(); i++) {
      Component child = comp.getComponent(i);
      if (child instanceof FormInterface) {
        DefaultMutableTreeNode node = 
          new DefaultMutableTreeNode(child);
        
        // The subtree is built before this node is recorded, so elementsList receives descendants
        // before their parent. addToTree relies on this when it takes everything appended after
        // its starting size.
        buildNode(node);
        addSorted(aParent, node);
        elementsList.add(node.getUserObject());
      }
    }
  }

  /**
   * Сортированное добавление элемента в дерево.
   * 
   * @param parent Родительский объект.
   * @param child Объект-ребенок.
   */
  public void addSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
    // The child is inserted before the first sibling whose lower-cased text is greater, so
    // siblings with equal text keep their insertion order. For example, siblings "a" and "c" plus
    // new child "B": "a" > "b" is false and "c" > "b" is true, so the child goes in at index 1.
    if (parent.getChildCount() == 0) {
      parent.add(child);
    } else {
      for (int i = 0; i < parent.getChildCount(); i++) {
        String caption1 = ((DefaultMutableTreeNode) parent.getChildAt(i)).
          getUserObject().toString().toLowerCase();
        String caption2 = child.getUserObject().toString().toLowerCase();
        if (caption1.compareTo(caption2) > 0) {
          parent.insert(child, i);
          return;
        }
      }
      parent.add(child);
    }
  }

  /**
   * Выделение элементов формы.
   * 
   * @param selObjects Массив выделенных объектов.
   */
  public void setSelection(ArrayList selObjects) {
    // manualChange is false so that the tree and combo box listeners, fired by the changes below,
    // do not call back into the selector.
    manualChange = false;
    DefaultMutableTreeNode root = 
      (DefaultMutableTreeNode) structureTree.getModel().getRoot();
    if (selectedPaths == null) {
      selectedPaths = new ArrayList();
    } else {
      selectedPaths.clear();
    }
    // A copy is passed because findSelection removes each object once it is found, which lets the
    // search stop early. The selector's own list is left untouched.
    findSelection(root, new ArrayList(selObjects));
    TreePath [] selPAths = new TreePath[selectedPaths.size()];
    for (int i = 0; i < selectedPaths.size(); i++) {
      selPAths[i] = (TreePath) selectedPaths.get(i);
    }
    // Paths come out in tree order, not selection order, and the combo box shows the element of
    // the first path. If nothing is found, the tree selection is cleared.
    if (selPAths.length > 0) {
      structureTree.setSelectionPaths(selPAths);
      structureTree.scrollPathToVisible(selPAths[0]);
      elementsBox.setSelectedItem(
          ((DefaultMutableTreeNode) 
            selPAths[0].getLastPathComponent()).getUserObject());
    } else {
      structureTree.setSelectionPaths(null);
    }
    manualChange = true;
  }

  /**
   * Поиск в дереве искомых узлов.
   * 
   * @param from - начальный узел.
   * @param objects - массив искомых узлов.
   */
  private void findSelection(DefaultMutableTreeNode from, ArrayList objects) {
    if (objects.size() == 0) {
      return;
    }
    
    // The search is depth-first: each node is matched against the remaining objects, and a matched
    // object is dropped before the children are searched. For example, with selection [B, A] and A
    // above B in the tree, the paths come out as [A, B].
    for (int i = 0; i < objects.size(); i++) {
      if (from.getUserObject().equals(objects.get(i))) {
        selectedPaths.add(new TreePath(from.getPath()));
        objects.remove(i);
        break;
      }
    }
    // Children are searched only while objects remain, and the loop stops once the last object is
    // found.
    if (objects.size() > 0) {
      for (int i = 0; i < from.getChildCount(); i++) {
        findSelection((DefaultMutableTreeNode) from.getChildAt(i), objects);
        if (objects.size() == 0) {
          break;
        }
      }
    }
  }

  /**
   * Удалить объект из дерева.
   * 
   * @param object Удаляемый объект.
   * @param parent Объект-родитель удаляемого объекта.
   * @return Позиция удаленного элемента в дереве.
   */
  public int removeFromTree(Object object, Object parent) {
    manualChange = false;
    // The parent node is found first, and the child is then searched for only inside the parent's
    // subtree. The returned index lets a caller put the element back at the same place through
    // addToTree.
    DefaultMutableTreeNode node = 
      findNode((DefaultMutableTreeNode) structureTree.getModel().getRoot(),
        parent);
    DefaultMutableTreeNode child = findNode(node, object);
    int index = node.getIndex(child);
    node.remove(child);
    // This removes the object and all its Container descendants from both the list and the combo
    // box.
    removeFromElementsList(object);
    // The node was removed directly rather than through the tree model, so the model sends no
    // event and the whole tree has to be refreshed.
    structureTree.updateUI();
    structureTree.revalidate();
    this.repaint();
    manualChange = true;
    return index;
  }
  
  /**
   * Удаление объекта из списка всех элементов формы.
   * @param object Удаляемый объект.
   */
  public void removeFromElementsList(Object object) {
    elementsBox.removeItem(object);
    elementsList.remove(object);
    // The recursion covers every child component, including ones that are not form elements.
    // Removing an item absent from the list or box changes nothing.
    if (object instanceof Container) {
      for (int i = 0; i < ((Container) object).getComponentCount(); i++) {
        removeFromElementsList(((Container) object).getComponent(i));
      }
    }
  }

  /**
   * Добавить объект в дерево.
   * 
   * @param object Добавляемый объект.
   * @param parent Объект-родитель.
   * @param index Позиция вставки объекта в дереве. -1 вставка в алфавитном порядке.
   */
  public void addToTree(Object object, Object parent, int index) {
    DefaultMutableTreeNode node = 
      findNode((DefaultMutableTreeNode) structureTree.getModel().getRoot(),
          parent);
    DefaultMutableTreeNode child = new DefaultMutableTreeNode(object);
    // buildNode appends the new object's descendants to the end of elementsList, starting at this
    // size.
    int first = elementsList.size();
    buildNode(child);
    // Descendants appended by buildNode are taken out and inserted below together with the object.
    ArrayList added = new ArrayList(elementsList.subList(first, elementsList.size()));
    // Clearing the subList view removes those entries from elementsList itself, which restores its
    // earlier contents before the sorted reinsertion below.
    elementsList.subList(first, elementsList.size()).clear();
    // The object itself is added last, because buildNode never records the node it starts from.
    added.add(object);
    // An index of -1 inserts the node alphabetically. Any other index inserts at that exact
    // position, such as the one removeFromTree returned.
    if (index == -1) {
      addSorted(node, child);
    } else {
      node.insert(child,index);
    }
    /*
     * Добавляем в комбобокс в алфавитном порядке
     */
    for (int k = 0; k < added.size(); k++) {
      Object item = added.get(k);
      boolean inserted = false;
      // Each item goes in before the first combo entry whose lower-cased text is greater, at the
      // same index in elementsList. This depends on the box and elementsList holding the same
      // items in the same order. For example, with box ["alpha", "gamma"], "Beta" is inserted at
      // index 1.
      for (int i = 0; i < elementsBox.getItemCount(); i++) {
        if (elementsBox.getItemAt(i).toString().toLowerCase().compareTo(
            item.toString().toLowerCase()) > 0) {
          elementsBox.insertItemAt(item, i);
          elementsList.add(i, item);
          inserted = true;
          break;
        }
      }
      if (!inserted) {
        elementsBox.insertItemAt(item, elementsBox.getItemCount());
        elementsList.add(item);
      }
    }
    // insert changed the nodes directly, bypassing the model, so the tree is refreshed as a whole.
    structureTree.updateUI();
    structureTree.revalidate();
    this.repaint();
  }

  /**
   * Поиск элемента в дереве.
   * 
   * @param from Начальный узел.
   * @param object Искомый объект.
   * @return искомый объект в дереве или <b>null</b>, если объект не найден.
   */
  private DefaultMutableTreeNode findNode(DefaultMutableTreeNode from, Object object) {
    // The tree is searched depth-first using equals, and the first node matched is returned; null
    // means no node in this subtree holds the object.
    if (from.getUserObject().equals(object)) {
      return from;
    }
    for (int i = 0; i < from.getChildCount(); i++) {
      DefaultMutableTreeNode find = 
        findNode((DefaultMutableTreeNode) from.getChildAt(i), object);
      if (find != null) {
        return find;
      }
    }
    return null;
  }
  
  /**
   * @return Список всех формовых объектов из дерева.
   */
  public ArrayList getElementsList() {
    return elementsList;
  }
  

  /**
   * Description: кастомный реднерер дерева структуры формы.
   * 
   */
  private class StructureTreeCellRenderer extends DefaultTreeCellRenderer {
    /** Пиктограмма панели. */
    ImageIcon panelIcon;
    /** Пиктограмма закладки. */
    ImageIcon tabIcon;
    /** Пиктограмма метки. */
    ImageIcon labelIcon;
    /** Пиктограмма комбобокса. */
    ImageIcon comboboxIcon;
    /** Пиктограмма чекбокса. */
    ImageIcon checkboxIcon;
    /** Пиктограмма текстового поля. */
    ImageIcon textfieldIcon;
    /** Пиктограмма текстовой области. */
    ImageIcon textareaIcon;
    /** Пиктограмма кнопки. */
    ImageIcon buttonIcon;


    StructureTreeCellRenderer() {
      // The icons are loaded from the classpath once, when the renderer is created.
      panelIcon = new ImageIcon(getClass().getResource(
            "/pictures/formeditor/panel.gif"));
      tabIcon = new ImageIcon(getClass().getResource(
            "/pictures/formeditor/tab.gif"));
      labelIcon = new ImageIcon(getClass().getResource(
            "/pictures/formeditor/label.gif"));
      comboboxIcon = new ImageIcon(getClass().getResource(
            "/pictures/formeditor/combobox.gif"));
      checkboxIcon = new ImageIcon(getClass().getResource(
            "/pictures/formeditor/checkbox.gif"));
      textfieldIcon = new ImageIcon(getClass().getResource(
            "/pictures/formeditor/textfield.gif"));
      textareaIcon = new ImageIcon(getClass().getResource(
            "/pictures/formeditor/textarea.gif"));
      buttonIcon = new ImageIcon(getClass().getResource(
            "/pictures/formeditor/button.gif"));
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

      // The superclass sets the text and the default folder or leaf icon first; the code below
      // then changes the colours and, for known types, the icon.
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
          hasFocus);

      // Text is white on the active caption colour when the cell has focus; otherwise it is black
      // on the inactive caption border colour.
      if (hasFocus) {
        setForeground(SystemColor.white);
        setBackgroundSelectionColor(SystemColor.activeCaption);
      } else {
        setForeground(SystemColor.black);
        setBackgroundSelectionColor(SystemColor.inactiveCaptionBorder);
      }

      // Назначение иконки
      if (((DefaultMutableTreeNode) value).getUserObject() instanceof FormPanel) {
        // The first matching type wins. Elements of any other type keep the default icon set by
        // the superclass.
        this.setIcon(panelIcon);
      } else if (((DefaultMutableTreeNode) value).getUserObject() instanceof FormTextField) {
        this.setIcon(textfieldIcon);
      } else if (((DefaultMutableTreeNode) value).getUserObject() instanceof FormTextArea) {
        this.setIcon(textareaIcon);
      } else if (((DefaultMutableTreeNode) value).getUserObject() instanceof FormLabel) {
        this.setIcon(labelIcon);
      } else if (((DefaultMutableTreeNode) value).getUserObject() instanceof FormCheckBox) {
        this.setIcon(checkboxIcon);
      } else if (((DefaultMutableTreeNode) value).getUserObject() instanceof FormComboBox) {
        this.setIcon(comboboxIcon);
      } else if (((DefaultMutableTreeNode) value).getUserObject() instanceof FormTabbedPane) {
        this.setIcon(tabIcon);
      } else if (((DefaultMutableTreeNode) value).getUserObject() instanceof FormButton) {
        this.setIcon(buttonIcon);
      }

      // A single renderer component is configured again and returned for every cell.
      return this;
    }
  }

  /**
   * @return the structireTree
   */
  public JTree getStructireTree() {
    return structureTree;
  }

}

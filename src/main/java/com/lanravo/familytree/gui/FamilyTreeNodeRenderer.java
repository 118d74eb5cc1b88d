/*
 * Renders family-tree cells with Swing's default tree renderer, then replaces the icon with a male
 * or female image according to the person's subclass. Both icons are loaded once from the system
 * class path into static fields shared by every renderer.
 */
package com.lanravo.familytree.gui;

import com.lanravo.familytree.Female;
import com.lanravo.familytree.Male;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FamilyTreeNodeRenderer extends DefaultTreeCellRenderer
{
  public static final Icon maleIcon = new ImageIcon(ClassLoader.getSystemResource("images/male.gif"));
  public static final Icon femaleIcon = new ImageIcon(ClassLoader.getSystemResource("images/female.gif"));

  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean selected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus)
    {
      FamilyTreeNode node = ((FamilyTreeNode)value);

      // The default renderer configures and returns itself, with the node's toString text and the
      // standard icons, so the cast to this class holds.
      FamilyTreeNodeRenderer renderer = (FamilyTreeNodeRenderer)super.getTreeCellRendererComponent(
        tree,
        value,
        selected,
        expanded,
        leaf,
        row,
        hasFocus);

      // A person who is neither Male nor Female keeps the default leaf or folder icon chosen
      // above.
      if (node.person instanceof Male)
        renderer.setIcon(maleIcon);
      else if (node.person instanceof Female)
        renderer.setIcon(femaleIcon);

      return renderer;
    }
}

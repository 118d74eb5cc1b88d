/*
 * Sets every GridBagConstraints field in one constructor call, so layout code can give a cell's
 * position, span, weights, anchor, fill, insets and padding in a single expression. The shorter
 * constructor supplies zero insets. The Insets object passed in is stored as given.
 */
package com.lanravo.familytree.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class FamilyTreeGridBagConstraints extends GridBagConstraints  { 

    public FamilyTreeGridBagConstraints(int gx, int gy,
                               int gw, int gh,
                               double wx, double wy,
                               int an, int fi,
                               Insets ins, int px, int py)
  {
    this.gridx = gx; 
    this.gridy = gy; 
    this.gridwidth = gw;
    this.gridheight = gh;
    this.weightx = wx;
    this.weighty = wy;
    this.anchor = an;
    this.fill = fi;
    this.insets = ins;
    this.ipadx = px;
    this.ipady = py;
  }

    public FamilyTreeGridBagConstraints(int gx, int gy,
                               int gw, int gh,
                               double wx, double wy,
                               int an, int fi,
                               int px, int py)
  {
    this(gx, gy, gw, gh, wx, wy, an, fi, new Insets(0, 0, 0, 0), px, py);
    }
  }

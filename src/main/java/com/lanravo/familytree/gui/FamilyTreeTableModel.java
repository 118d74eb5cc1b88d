/*
 * Backs a Swing table with one FamilyTreeTableRowModel per row, held in a Vector in the order rows
 * were added. getValueAt maps each of six localized columns to one getter of that row, and every
 * cell is reported as a String. addRow and removeAllRows fire the matching table events, so an
 * attached JTable refreshes itself.
 */
package com.lanravo.familytree.gui;

import javax.swing.table.AbstractTableModel;

// FamilyTreeTableModel extends AbstractTableModel to hold
// all the information related to a particular person in a
// row of the table.
public class FamilyTreeTableModel
    extends AbstractTableModel
{
    /**
     * Shared by every instance; getBundle throws MissingResourceException when no "FamilyTree"
     * bundle can be found.
     */
    static java.util.ResourceBundle res =
	java.util.ResourceBundle.getBundle("FamilyTree");

    // constructor
    public FamilyTreeTableModel() {
	// The array order fixes the column indices, and it must match the switch in getValueAt.
	columnNames = new String[] {
	    res.getString("Surname"),       // column 0
	    res.getString("Forenames"),     // column 1
	    res.getString("Relationship"),  // column 2
	    res.getString("Born"),          // column 3
	    res.getString("Died"),          // column 4
	    res.getString("Age")            // column 5
	};
	rows = new java.util.Vector();
    }

    // column names - read only
    private String[] columnNames;

    public int getColumnCount() {
	return columnNames.length;
    }

    public Class getColumnClass(int col) {
	return String.class;
    }

    public String getColumnName(int col) {
	// An index outside 0..5 throws ArrayIndexOutOfBoundsException rather than returning a default.
	return columnNames[col];
    }

    // rows
    private java.util.Vector rows;

    public int getRowCount() {
	return rows.size();
    }

    public void addRow(FamilyTreeTableRowModel row) {
	rows.addElement(row);
	// A new row always lands at the end, so the event covers that one index; the third row added
	// fires (2, 2).
	fireTableRowsInserted(rows.size()-1,
			      rows.size()-1);
    }

    public FamilyTreeTableRowModel getRow(int index) {
	// An index out of range yields null instead of throwing, so callers must check the result.
	if (index >= 0 && index < rows.size())
	    return (FamilyTreeTableRowModel)rows.elementAt(index);
	else
	    return null;
    }

    public void removeAllRows() {
	rows.removeAllElements();
	fireTableDataChanged();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
	if (rowIndex >= 0 &&
	    rowIndex < rows.size() &&
	    columnIndex >= 0 &&
	    columnIndex <= 5) {
	    FamilyTreeTableRowModel row =
		(FamilyTreeTableRowModel)rows.elementAt(rowIndex);
	    switch (columnIndex) {
	    case 0:
		return row.getSurname();
	    case 1:
		return row.getForenames();
	    case 2:
		return row.getRelationship();
	    case 3:
		return row.getBorn();
	    case 4:
		return row.getDied();
	    case 5:
		return row.getAge();
	    }
	}
	// Out-of-range cells come back as an empty string, never null.
	return "";
    }
}

/*
 * Holds one column's name and type, as split from a header cell.
 */
package alib;

class ColumnDef {
	String name;
	String type;
}

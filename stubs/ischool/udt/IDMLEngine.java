// Stand-in of the host server's user-defined-table layer.
package ischool.udt;

public interface IDMLEngine {

	/** The SQL with user-defined table names turned into the database's own. */
	String replaceSQL(String sql);
}

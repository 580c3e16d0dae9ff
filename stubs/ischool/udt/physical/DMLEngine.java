// Stand-in of the host server's user-defined-table layer: here such tables are plain tables
// under their own names, so the SQL is handed back as it is.
package ischool.udt.physical;

import ischool.udt.IDMLEngine;

import java.sql.Connection;

public class DMLEngine implements IDMLEngine {

	public DMLEngine(Connection conn) {
	}

	public String replaceSQL(String sql) {
		return sql;
	}
}

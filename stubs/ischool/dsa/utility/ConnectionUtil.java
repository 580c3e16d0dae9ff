// Stand-in of the host server's library: quiet rollback and close, which skip a missing connection.
package ischool.dsa.utility;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionUtil {

	public static void rollback(Connection conn) {
		try {
			if (conn != null)
				conn.rollback();
		} catch (SQLException ex) {
		}
	}

	public static void closeConnection(Connection conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException ex) {
		}
	}
}

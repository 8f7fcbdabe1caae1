/*
 * Admin page listing every row of the purchases table, newest first, as a bordered HTML table
 * built from Gagawa elements and written out in one piece.
 */
package monopoly.game.info.writers;

import com.hp.gagawa.java.elements.Table;
import com.hp.gagawa.java.elements.Td;
import com.hp.gagawa.java.elements.Th;
import com.hp.gagawa.java.elements.Tr;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import monopoly.game.info.HtmlInfoWriter;

public class PurchasesInfoWriter extends HtmlInfoWriter {

	private DBManager dbManager;

	public PurchasesInfoWriter(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		htmlInfoPrinter.h1("Purchases");

		Table table = new Table();
		table.setBorder("1");
		Tr head = new Tr();
		// The header order must match the order in which each row's cells are appended below.
		for (String column : new String[] { "date", "paymentId", "completed", "order_details", "order_call_back" })
			head.appendChild(new Th().appendText(column));
		table.appendChild(head);

		ResultSet result = dbManager.query("SELECT * FROM purchases ORDER BY date DESC");
		try {
			while (result.next()) {
				Tr tr = new Tr();
				tr.appendChild(new Td().appendText(new Date(result.getLong("date")).toString()));
				tr.appendChild(new Td().appendText("" + result.getLong("paymentId")));
				tr.appendChild(new Td().appendText("" + result.getInt("completed")));
				// The two order text columns are escaped before going into cells; the numeric
				// columns are formatted as they are.
				tr.appendChild(new Td().appendText(escape(result.getString("order_details"))));
				tr.appendChild(new Td().appendText(escape(result.getString("order_call_back"))));
				table.appendChild(tr);
			}
			// On an SQLException the rows read so far stay in the table and the page still
			// renders.
			result.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The whole table is serialized once and written as a single string.
		htmlInfoPrinter.out(table.write());
	}
}

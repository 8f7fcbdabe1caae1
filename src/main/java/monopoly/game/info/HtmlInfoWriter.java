/*
 * Base for admin page writers: a subclass renders one request through the injected printer, and
 * escape turns the five HTML-special characters into entities before values are embedded in
 * markup.
 */
package monopoly.game.info;

import core.net.http.HttpRequestData;

public abstract class HtmlInfoWriter {

	protected InfoPrinter htmlInfoPrinter;

	public abstract void writeInfo(HttpRequestData httpRequestData);

	public void setPrinter(InfoPrinter htmlInfoPrinter) {
		this.htmlInfoPrinter = htmlInfoPrinter;
	}

	protected static String escape(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}

/*
 * Admin action that fetches the URL given in the url parameter and writes the response body,
 * decoded as UTF-8, into the page.
 */
package monopoly.game.info.actions;

import core.net.http.HttpRequestData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;

public class ActionProxy extends HtmlInfoWriter {

	static Logger log = Logger.getLogger(ActionProxy.class.getName());

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		if (!httpRequestData.urlVariables.containsKey("url")) {
			htmlInfoPrinter.print("url is not defined");
			return;
		}

		// The parameter is URL-decoded once more here before the URL is opened.
		String url = URLDecoder.decode(httpRequestData.urlVariables.get("url"), StandardCharsets.UTF_8);
		try {
			URLConnection connection = new URL(url).openConnection();
			// Five-second connect and read timeouts stop a slow remote host from holding this
			// request open indefinitely.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream inputStream = connection.getInputStream();
			htmlInfoPrinter.print(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
			inputStream.close();
		} catch (IOException e) {
			log.debug("proxy " + url + " " + e);
			// Any IO failure, a timeout included, is reported in the page with the exception text
			// escaped.
			htmlInfoPrinter.print("request failed: " + escape(e.toString()));
		}
	}
}

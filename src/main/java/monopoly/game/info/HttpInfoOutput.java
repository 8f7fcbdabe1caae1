/*
 * Forwards written text to the HTTP server; the server must be set before write is called.
 */
package monopoly.game.info;

import core.net.http.HttpServer;

public class HttpInfoOutput {

	private HttpServer httpServer;

	public void write(String text) {
		httpServer.write(text);
	}

	public void setHttpServer(HttpServer httpServer) {
		this.httpServer = httpServer;
	}
}

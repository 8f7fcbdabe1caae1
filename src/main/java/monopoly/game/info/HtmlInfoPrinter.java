/*
 * InfoPrinter that turns each call into an HTML fragment and writes it straight to an
 * HttpInfoOutput, which must be set through setOutput before any call. Nothing is buffered and
 * text goes out in call order, so a page is built by calling the head, body and content methods in
 * document order. Text arguments are inserted as given; callers escape values themselves where
 * needed.
 */
package monopoly.game.info;

public class HtmlInfoPrinter implements InfoPrinter {

	private HttpInfoOutput output;

	@Override
	public void print(String text) {
		output.write(text);
	}

	@Override
	public InfoPrinter out(String text) {
		// Writes the same text as print but returns this, so calls can be chained as in br().br().
		output.write(text);
		return this;
	}

	@Override
	public InfoPrinter br() {
		output.write("<br/>");
		return this;
	}

	@Override
	public void b(String text) {
		output.write("<b>" + text + "</b>");
	}

	@Override
	public void h1(String text) {
		output.write("<h1>" + text + "</h1>");
	}

	@Override
	public void a(String href, String text) {
		output.write("<a href='" + href + "'>" + text + "</a> ");
	}

	@Override
	public void details(String summary, String html) {
		output.write("<details><summary>" + summary + "</summary>" + html + "</details>");
	}

	@Override
	public void openPopup(String url, String label, String title) {
		// The onclick handler opens the link in a 450 by 350 window and returns false, so the main
		// page does not navigate as well.
		output.write("<a href='" + url + "' title='" + title
				+ "' onclick=\"window.open(this.href, '_blank', 'width=450,height=350'); return false;\">" + label + "</a> ");
	}

	@Override
	public void button(String url, String label, boolean disabled) {
		output.write("<button onclick=\"window.location.href='" + url + "'\"" + (disabled ? " disabled" : "") + ">" + label + "</button>");
	}

	@Override
	public void textInput(String name, int size, String id, String value) {
		output.write("<input type='text' name='" + name + "' size='" + size + "' id='" + id + "' value='" + value + "'/>");
	}

	@Override
	public void close() {
		// Emits a script that closes the current window; the action writers call it first so their
		// popup closes once the request is handled.
		output.write("<script>window.close();</script>");
	}

	public void doctype() {
		output.write("<!DOCTYPE html>");
	}

	public void html() {
		output.write("<html>");
	}

	public void htmlEnd() {
		output.write("</html>");
	}

	public void head() {
		output.write("<head>");
	}

	@Override
	public void headEnd() {
		output.write("</head>");
	}

	@Override
	public void body() {
		output.write("<body>");
	}

	@Override
	public void bodyEnd() {
		output.write("</body>");
	}

	public void setOutput(HttpInfoOutput output) {
		this.output = output;
	}
}

/*
 * Accumulates HTML in one StringBuilder through chainable calls; getTemplate returns the text so
 * far, and clear empties the builder so it can be reused.
 */
package monopoly.game.info.writers.templates;

public class DynamicHTMLTemplate {

	private StringBuilder template = new StringBuilder();

	public DynamicHTMLTemplate detailsOpen() {
		return out("<details>");
	}

	public DynamicHTMLTemplate detailClose() {
		return out("</details>");
	}

	public DynamicHTMLTemplate summaryOpen() {
		return out("<summary>");
	}

	public DynamicHTMLTemplate summaryClose() {
		return out("</summary>");
	}

	public DynamicHTMLTemplate br() {
		return out("<br/>");
	}

	public DynamicHTMLTemplate out(String text) {
		template.append(text);
		return this;
	}

	public String getTemplate() {
		return template.toString();
	}

	public void clear() {
		template.setLength(0);
	}
}

/*
 * Output operations the admin writers use to build a page; out and br return the printer so calls
 * can chain, while the other methods return nothing.
 */
package monopoly.game.info;

public interface InfoPrinter {

	public void print(String text);

	public InfoPrinter out(String text);

	public InfoPrinter br();

	public void b(String text);

	public void h1(String text);

	public void a(String href, String text);

	public void details(String summary, String html);

	public void openPopup(String url, String label, String title);

	public void button(String url, String label, boolean disabled);

	public void textInput(String name, int size, String id, String value);

	public void headEnd();

	public void body();

	public void bodyEnd();

	public void close();
}

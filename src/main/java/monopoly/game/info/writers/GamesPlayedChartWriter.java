/*
 * Renders an HTML fragment showing how many games each user played, for a range bounded by the
 * fromId and toId request parameters. writeInfo validates and parses both parameters and fetches
 * rows from GamesPlayedChartData. It then emits a Google Charts loader, an empty chart container,
 * a bordered table sorted by games count, and finally an inline script that draws a line chart
 * from the same rows. Chart rows are serialized before the sort, so the chart keeps the order the
 * data source returned while the table does not. The two escape helpers keep user names from
 * breaking out of the script string or the table markup.
 */
package monopoly.game.info.writers;

import com.hp.gagawa.java.elements.Div;
import com.hp.gagawa.java.elements.Link;
import com.hp.gagawa.java.elements.Table;
import com.hp.gagawa.java.elements.Td;
import com.hp.gagawa.java.elements.Text;
import com.hp.gagawa.java.elements.Th;
import com.hp.gagawa.java.elements.Tr;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.InfoPrinter;
import monopoly.game.info.charts.GamesPlayedChartData;

public class GamesPlayedChartWriter extends HtmlInfoWriter
{
    /**
     * One stateless comparator instance is shared by every request this writer serves.
     */
    private final WinRateSort winRateSort = new WinRateSort();

    private DBManager dbManager;
    private GamesPlayedChartData gamesPlayedChartData;

    public GamesPlayedChartWriter(DBManager dbManager)
    {
        this.dbManager = dbManager;
        // The chart data source is built once from the injected database manager and reused for
        // each writeInfo call.
        gamesPlayedChartData = new GamesPlayedChartData(dbManager);
    }

    @Override
    public void setPrinter(InfoPrinter infoPrinter)
    {
        super.setPrinter(infoPrinter);
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData)
    {
        // Each missing or malformed parameter prints a short message and returns before any script
        // or table markup is written.
        if (httpRequestData.urlVariables.containsKey("fromId") == false)
        {
            htmlInfoPrinter.print("fromId is not defined");
            return;
        }

        if (httpRequestData.urlVariables.containsKey("toId") == false)
        {
            htmlInfoPrinter.print("toId is not defined");
            return;
        }

        int fromId = 0;
        int toId = 0;

        // Both values are parsed in one block, so a valid fromId is still rejected when toId
        // fails, for example fromId=10 with toId=abc.
        try
        {
            fromId = Integer.parseInt(httpRequestData.urlVariables.get("fromId"));
            toId = Integer.parseInt(httpRequestData.urlVariables.get("toId"));
        }
        catch (NumberFormatException e)
        {
            htmlInfoPrinter.print("wrong data format");
            return;
        }
        htmlInfoPrinter.out("<script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>");

        // The chart script at the end looks up this container by id, so the two ids must stay in
        // sync.
        htmlInfoPrinter.out("<div id=\"chart_div2\"></div>");

        ArrayList<GamesPlayedChartData.GamesPlayedData> gamesPlayedList = gamesPlayedChartData.getGamesPlayedToRegisterChart(fromId, toId);

        Div div = new Div();
        Table table = new Table();
        table.setBorder("1");
        Tr tr = new Tr();
        Tr tr1 = new Tr();
        Tr tr2 = new Tr();

        // The header cells are appended straight to the table rather than to a row.
        Th th = new Th();
        th.appendText("uid");
        table.appendChild(th);

        Th th1 = new Th();
        th1.appendText("name");
        table.appendChild(th1);

        Th th2 = new Th();
        th2.appendText("gamesCount");
        table.appendChild(th2);

        String dataAsString = "";

        // Each row becomes a JavaScript array literal such as ["Ann : 42", 7], and the trailing
        // comma after the last row is accepted by the array literal in the script.
        for (GamesPlayedChartData.GamesPlayedData gamesPlayedData : gamesPlayedList)
        {
            dataAsString += "[\"" + escapeJs(gamesPlayedData.name) + " : " + gamesPlayedData.uid + "\", " + gamesPlayedData.gamesCount + "],";
        }

        // The sort runs after dataAsString is built, so only the table sees the descending order;
        // Collections.sort is stable, so users with equal counts keep their fetched order.
        Collections.sort(gamesPlayedList, winRateSort);

        for (GamesPlayedChartData.GamesPlayedData gamesPlayedData : gamesPlayedList)
        {
            Tr tr3 = new Tr();

            Td td1 = new Td();
            // The uid cell links to the per-user info page and opens in the same frame.
            td1.appendChild(new Link().setHref("info.user?id=" + gamesPlayedData.uid).setTarget("_self").appendChild(new Text(String.valueOf(gamesPlayedData.uid))));
            tr3.appendChild(td1);

            Td td2 = new Td();
            td2.appendText(escapeHtml(gamesPlayedData.name));
            tr3.appendChild(td2);

            Td td3 = new Td();
            td3.appendText(String.valueOf(gamesPlayedData.gamesCount));
            tr3.appendChild(td3);

            table.appendChild(tr3);
        }

        div.appendChild(table);
        htmlInfoPrinter.out(div.write());

        htmlInfoPrinter.out("<script>google.load('visualization', '1', {packages: ['corechart', 'line']});\n" +
                "google.setOnLoadCallback(drawCrosshairs);\n" +
                "\n" +
                "function drawCrosshairs() \n" +
                "{\n" +
                "    var data = new google.visualization.DataTable();\n" +
                "    data.addColumn('string', 'user');\n" +
                "    data.addColumn('number', 'Played');\n" +
                "    \n" +
                "    data.addRows([" + dataAsString + "]);\n" +
                "    \n" +
                "    var options = \n" +
                "    {\n" +
                "        width:1800, \n" +
                "        height:860, \n" +
                "        hAxis: \n" +
                "        {\n" +
                "            title: 'Time'\n" +
                "        },\n" +
                "        vAxis: \n" +
                "        {\n" +
                "            title: 'Games'\n" +
                "        },\n" +
                "        colors: ['#a52714', '#097138'],\n" +
                "        crosshair: \n" +
                "        {\n" +
                "            color: '#000',\n" +
                "            trigger: 'selection'\n" +
                "        }\n" +
                "    };\n" +
                "    \n" +
                "    var chart = new google.visualization.LineChart(document.getElementById('chart_div2'));\n" +
                "    \n" +
                "    chart.draw(data, options);\n" +
                "    //chart.setSelection([{row: 38, column: 1}]);\n" +
                "\n" +
                "}" +
                "</script>");
    }

    // Makes a value safe to place inside a double-quoted string of an inline script
    private static String escapeJs(String value)
    {
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // a"b becomes a\"b, and "</" becomes "<\/" so a name cannot close the script element. A
        // null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"").replace("</", "<\\/");
    }

    private static String escapeHtml(String value)
    {
        // The ampersand is replaced first so the entities produced by the later replacements are
        // not escaped a second time; a<b becomes a&lt;b.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Returns the last-modified time of the loaded class file, or of the jar that contains it, and
     * throws for any other URL protocol.
     */
    private long classBuildTimeMillis() throws URISyntaxException, IllegalStateException, IllegalArgumentException
    {
        URL resource = getClass().getResource(getClass().getSimpleName() + ".class");
        if (resource == null)
        {
            throw new IllegalStateException("Failed to find class file for class: " + getClass().getName());
        }
        if (resource.getProtocol().equals("file"))
        {
            return new File(resource.toURI()).lastModified();
        }
        else if (resource.getProtocol().equals("jar"))
        {
            String path = resource.getPath();
            // A jar resource path looks like file:/app/lib.jar!/monopoly/X.class, so dropping the
            // five-character "file:" prefix and everything from "!" leaves /app/lib.jar.
            return new File(path.substring(5, path.indexOf("!"))).lastModified();
        }
        else
        {
            throw new IllegalArgumentException("Unhandled url protocol: " + resource.getProtocol() + " for class: " + getClass().getName() + " resource: " + resource.toString());
        }
    }

    /**
     * Orders rows by gamesCount descending: counts 3 and 7 compare as 1, which puts 7 first, and
     * equal counts compare as 0.
     */
    private class WinRateSort implements Comparator<GamesPlayedChartData.GamesPlayedData>
    {
        @Override
        public int compare(GamesPlayedChartData.GamesPlayedData o1, GamesPlayedChartData.GamesPlayedData o2)
        {
            if (o1.gamesCount > o2.gamesCount)
            {
                return -1;
            }
            else if (o1.gamesCount < o2.gamesCount)
            {
                return 1;
            }
            return 0;
        }
    }
}

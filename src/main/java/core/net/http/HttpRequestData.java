package core.net.http;

import java.util.HashMap;

/**
 * Запрос: путь без ведущего "/" и без запроса, переменные запроса (null, если их нет), тело (null, если его нет).
 */
public class HttpRequestData {
    public String path;
    public HashMap<String, String> urlVariables;
    public String rawContent;
}

/*
 * Appends SQL words and backquoted column='value' pairs to one reused StringBuilder, so a caller
 * can clear and rebuild a statement for each row.
 */
package core.db;

/**
 * Построитель SQL: clear().addArgument("UPDATE").addArgument("user").addArgument("SET").addData("energy", 5)
 * .addArgument("WHERE").addData("uid", 1).getData() - UPDATE user SET `energy`='5' WHERE `uid`='1'
 */
public class DBQueryData {

    private StringBuilder data = new StringBuilder();
    /**
     * True right after clear or addArgument, so the next addData is led by a space instead of a
     * comma; this is why WHERE `uid` is not joined to the SET list.
     */
    private boolean firstData = true;

    public DBQueryData clear() {
        data.setLength(0);
        firstData = true;
        return this;
    }

    public DBQueryData addArgument(String argument) {
        data.append(data.length() > 0 ? " " : "").append(argument);
        firstData = true;
        return this;
    }

    public DBQueryData addData(String column, Object value) {
        // Backslashes are doubled, then single quotes, so O'Neil becomes 'O''Neil'; a null value
        // becomes the text 'null'.
        data.append(firstData ? " " : ", ").append('`').append(column).append("`='").append(String.valueOf(value).replace("\\", "\\\\").replace("'", "''")).append('\'');
        firstData = false;
        return this;
    }

    public String getData() {
        return data.toString();
    }
}

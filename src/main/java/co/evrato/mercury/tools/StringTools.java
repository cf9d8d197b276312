package co.evrato.mercury.tools;

public class StringTools {

    /**
     * The value as a GraphQL string argument inside a JSON string body: quotes escaped, \"value\".
     */
    public static String wrapWithQuotes(String value) {
        return "\\\"" + value + "\\\"";
    }
}

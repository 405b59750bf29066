// Stand-in for the OneDrive SDK (not served): an option sent in a request's query, such as
// "@name.conflictBehavior" = "replace".
package com.onedrive.sdk.options;

public class QueryOption extends Option {
    public QueryOption(String name, String value) {
        super(name, value);
    }
}

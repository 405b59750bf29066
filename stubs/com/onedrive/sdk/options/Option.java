// Stand-in for the OneDrive SDK (not served): a named option of a request.
package com.onedrive.sdk.options;

public class Option {
    private final String name;
    private final String value;

    public Option(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

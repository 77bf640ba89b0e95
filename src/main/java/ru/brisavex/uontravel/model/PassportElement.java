package ru.brisavex.uontravel.model;

import java.io.Serializable;

/**
 * One recognized field. Gson writes the field names as the JSON keys sent to the server.
 */
public class PassportElement implements Serializable {
    private String name;
    private String value;

    public PassportElement(String name, String value) {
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

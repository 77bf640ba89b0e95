/*
 * Holds a list of passport elements, starting empty, and renders itself as JSON through Gson.
 */
package ru.brisavex.uontravel.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PassportElements implements Serializable {
    private List<PassportElement> elements;

    public PassportElements() {
        elements = new ArrayList<>();
    }

    public List<PassportElement> getElements() {
        return elements;
    }

    public void setElements(List<PassportElement> elements) {
        this.elements = elements;
    }

    /**
     * Null elements are dropped silently; after setElements(null) this throws NullPointerException
     * instead.
     */
    public void addElement(PassportElement element) {
        if (element != null) {
            elements.add(element);
        }
    }

    @Override
    public String toString() {
        // Gson writes the single elements field, giving JSON of the form {"elements":[...]}.
        return new Gson().toJson(this);
    }
}

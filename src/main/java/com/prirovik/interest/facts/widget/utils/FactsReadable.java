/*
 * Lets a context supply the id under which FactsReader records the facts it has shown.
 */
package com.prirovik.interest.facts.widget.utils;

public interface FactsReadable {

    public String getFactReaderId();

}

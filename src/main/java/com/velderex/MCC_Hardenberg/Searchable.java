/*
 * Lets mixed result types share one title-ordered list; the comparator casts both arguments, so a
 * non-Searchable object throws ClassCastException.
 */
package com.velderex.MCC_Hardenberg;

import java.util.Comparator;

public interface Searchable
{
    public static Comparator<Object> searchComparator = new Comparator<Object>()
    {
        @Override
        public int compare(Object objectA, Object objectB) {
            return ((Searchable)objectA).getTitle().compareTo(((Searchable)objectB).getTitle());
        }
    };

    abstract public String getTitle();
}

/*
 * Narrows Comparable to FactEntity, whose implementation compares the times favorites were marked.
 */
package com.prirovik.interest.facts.widget.utils;

interface ComparableBySettingFavoriteTime extends Comparable<FactEntity>{

    public int compareTo(FactEntity fe);
    
}

/*
 * Ordered list of label and count pairs used to tally values for a graph. Labels come from a
 * number range or a string array, and every count starts at 0. Counts are then set by label or
 * incremented by position, and toPair exports them in construction order.
 */
package com.valvirel.watasiha.timestamp.ui.statistics;

import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StringIntegerPairList {
    private List<StringIntegerPair> list = new ArrayList<>();

    // for number range
    public StringIntegerPairList(int size, int firstNumber) {
        // E.g. size 3 and firstNumber 7 give the labels "7", "8" and "9".
        for(int index = 0; index < size; index++) {
            list.add(new StringIntegerPair("" + firstNumber, 0));
            firstNumber++;
        }
    }

    public StringIntegerPairList(String[] elements) {
        for(int elementIndex = 0; elementIndex < elements.length; elementIndex++ ) {
            list.add(new StringIntegerPair(elements[elementIndex], 0));
        }
    }

    /**
     * Linear search. Only the first pair with an equal label is updated, and a label that is not
     * present changes nothing.
     */
    public void set(String element, Integer cnt) {
        for(StringIntegerPair pair : list) {
            if(pair.getStr().equals(element)) {
                pair.setInteger(cnt);
                break;
            }
        }
    }

    /**
     * Index is the position from construction; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public void increment(int index){
        list.get(index).increment();
    }

    public String getString(int index) {
        return list.get(index).getStr();
    }

    /**
     * Returns a new list of new Pair objects, so later set or increment calls do not change it.
     */
    public List<Pair<String, Integer>> toPair() {
        List<Pair<String, Integer>> retList = new LinkedList<>();
        for(StringIntegerPair pair : list) {
            retList.add(Pair.create(pair.getStr(), pair.getInteger()));
        }

        return retList;
    }

    /* inner class for store static class */
    private static class StringIntegerPair {
        private String str;
        private Integer integer;

        private StringIntegerPair(String str, Integer integer) {
            this.str = str;
            this.integer = integer;
        }

        private String getStr() {
            return str;
        }

        private void setStr(String str) {
            this.str = str;
        }

        private Integer getInteger() {
            return integer;
        }

        private void increment() {
            // Integer is immutable, so this replaces the field with a new boxed value.
            this.integer++;
        }

        private void setInteger(Integer integer) {
            this.integer = integer;
        }
    }
}

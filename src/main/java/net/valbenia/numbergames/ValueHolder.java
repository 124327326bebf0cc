package net.valbenia.numbergames;

/**
 * Holds a number, a label and a symbol.
 */
class ValueHolder {

    /**
     * Boxed Integer, so unlike symbol it can be null.
     */
    Integer number;
    char symbol;
    String label;

}

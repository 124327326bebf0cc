package net.valbenia.numbergames.model;

/**
 * One level's record: its column holds the best stars (0 to 3), its row the best score.
 */
public class Tile {

    final int level;
    private int column;
    private int row;

    Tile(int level, int column, int row) {
        this.level = level;
        this.column = column;
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
}

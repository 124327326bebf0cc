/*
 * Holds a fixed table of game setups and hands them out by position. Each Level bundles a board
 * side length (3 to 5), a hardness (1 to 3), a count of numbers per puzzle (2 to 5) and a set of
 * operation codes from 1 to 4. These are the same codes the training screen builds from its +, -,
 * x and ÷ toggles. The table is built once when the class loads, and getLevel returns the shared
 * entry at a zero-based position, so every caller sees the same Level objects.
 */
package net.valbenia.numbergames;

/**
 * The table and the lookup are static, so callers use LevelRegistry.getLevel without creating an
 * instance.
 */
public class LevelRegistry {

    /**
     * The 180 entries sit in nested blocks: hardness outermost (60 entries each), then number
     * count 2 to 5 (15 each), then board size 3 to 5 (5 each). In count-2 blocks the five entries
     * use the single operations 1, 2, 3 and 4, then all four; other blocks grow the set as {1},
     * {1,2}, {1,2,3}, {1,2,4}, {1,2,3,4}. The position is therefore (hardness-1)*60 + (count-2)*15
     * + (size-3)*5 + k. For example, hardness 2, count 2, size 4, k 0 gives 60 + 0 + 5 + 0 = 65,
     * the 4x4 entry with only operation 1. Inserting or reordering entries shifts every later
     * position that callers pass to getLevel.
     */
    private static final Level[] levels = new Level[]{

            // board size 3
            // hardness 1
            // number count 2
            new Level(1, 3, 1, 2, new int[] {1}),
            new Level(2, 3, 1, 2, new int[] {2}),
            new Level(3, 3, 1, 2, new int[] {3}),
            new Level(4, 3, 1, 2, new int[] {4}),
            new Level(5, 3, 1, 2, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 1
            // number count 2
            new Level(6, 4, 1, 2, new int[] {1}),
            new Level(7, 4, 1, 2, new int[] {2}),
            new Level(8, 4, 1, 2, new int[] {3}),
            new Level(9, 4, 1, 2, new int[] {4}),
            new Level(10, 4, 1, 2, new int[] {1, 2, 3, 4}),

            // board size 5
            // hardness 1
            // number count 2
            new Level(11, 5, 1, 2, new int[] {1}),
            new Level(12, 5, 1, 2, new int[] {2}),
            new Level(13, 5, 1, 2, new int[] {3}),
            new Level(14, 5, 1, 2, new int[] {4}),
            new Level(15, 5, 1, 2, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 1
            // number count 3
            new Level(16, 3, 1, 3, new int[] {1}),
            new Level(17, 3, 1, 3, new int[] {1, 2}),
            new Level(18, 3, 1, 3, new int[] {1, 2, 3}),
            new Level(19, 3, 1, 3, new int[] {1, 2, 4}),
            new Level(20, 3, 1, 3, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 1
            // number count 3
            new Level(21, 4, 1, 3, new int[] {1}),
            new Level(22, 4, 1, 3, new int[] {1, 2}),
            new Level(23, 4, 1, 3, new int[] {1, 2, 3}),
            new Level(24, 4, 1, 3, new int[] {1, 2, 4}),
            new Level(25, 4, 1, 3, new int[] {1, 2, 3, 4}),

            // board size 5
            // hardness 1
            // number count 3
            new Level(26, 5, 1, 3, new int[] {1}),
            new Level(27, 5, 1, 3, new int[] {1, 2}),
            new Level(28, 5, 1, 3, new int[] {1, 2, 3}),
            new Level(29, 5, 1, 3, new int[] {1, 2, 4}),
            new Level(30, 5, 1, 3, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 1
            // number count 4
            new Level(31, 3, 1, 4, new int[] {1}),
            new Level(32, 3, 1, 4, new int[] {1, 2}),
            new Level(33, 3, 1, 4, new int[] {1, 2, 3}),
            new Level(34, 3, 1, 4, new int[] {1, 2, 4}),
            new Level(35, 3, 1, 4, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 1
            // number count 4
            new Level(36, 4, 1, 4, new int[] {1}),
            new Level(37, 4, 1, 4, new int[] {1, 2}),
            new Level(38, 4, 1, 4, new int[] {1, 2, 3}),
            new Level(39, 4, 1, 4, new int[] {1, 2, 4}),
            new Level(40, 4, 1, 4, new int[] {1, 2, 3, 4}),

            // board size 5
            // hardness 1
            // number count 4
            new Level(41, 5, 1, 4, new int[] {1}),
            new Level(42, 5, 1, 4, new int[] {1, 2}),
            new Level(43, 5, 1, 4, new int[] {1, 2, 3}),
            new Level(44, 5, 1, 4, new int[] {1, 2, 4}),
            new Level(45, 5, 1, 4, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 1
            // number count 5
            new Level(31, 3, 1, 5, new int[] {1}),
            new Level(32, 3, 1, 5, new int[] {1, 2}),
            new Level(33, 3, 1, 5, new int[] {1, 2, 3}),
            new Level(34, 3, 1, 5, new int[] {1, 2, 4}),
            new Level(35, 3, 1, 5, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 1
            // number count 5
            new Level(36, 4, 1, 5, new int[] {1}),
            new Level(37, 4, 1, 5, new int[] {1, 2}),
            new Level(38, 4, 1, 5, new int[] {1, 2, 3}),
            new Level(39, 4, 1, 5, new int[] {1, 2, 4}),
            new Level(40, 4, 1, 5, new int[] {1, 2, 3, 4}),

            // board size 5
            // hardness 1
            // number count 5
            new Level(41, 5, 1, 5, new int[] {1}),
            new Level(42, 5, 1, 5, new int[] {1, 2}),
            new Level(43, 5, 1, 5, new int[] {1, 2, 3}),
            new Level(44, 5, 1, 5, new int[] {1, 2, 4}),
            new Level(45, 5, 1, 5, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 2
            // number count 2
            new Level(1, 3, 2, 2, new int[] {1}),
            new Level(2, 3, 2, 2, new int[] {2}),
            new Level(3, 3, 2, 2, new int[] {3}),
            new Level(4, 3, 2, 2, new int[] {4}),
            new Level(5, 3, 2, 2, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 2
            // number count 2
            new Level(6, 4, 2, 2, new int[] {1}),
            new Level(7, 4, 2, 2, new int[] {2}),
            new Level(8, 4, 2, 2, new int[] {3}),
            new Level(9, 4, 2, 2, new int[] {4}),
            new Level(10, 4, 2, 2, new int[] {1, 2, 3, 4}),

            // board size 5
            // hardness 2
            // number count 2
            new Level(11, 5, 2, 2, new int[] {1}),
            new Level(12, 5, 2, 2, new int[] {2}),
            new Level(13, 5, 2, 2, new int[] {3}),
            new Level(14, 5, 2, 2, new int[] {4}),
            new Level(15, 5, 2, 2, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 2
            // number count 3
            new Level(16, 3, 2, 3, new int[] {1}),
            new Level(17, 3, 2, 3, new int[] {1, 2}),
            new Level(18, 3, 2, 3, new int[] {1, 2, 3}),
            new Level(19, 3, 2, 3, new int[] {1, 2, 4}),
            new Level(20, 3, 2, 3, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 2
            // number count 3
            new Level(21, 4, 2, 3, new int[] {1}),
            new Level(22, 4, 2, 3, new int[] {1, 2}),
            new Level(23, 4, 2, 3, new int[] {1, 2, 3}),
            new Level(24, 4, 2, 3, new int[] {1, 2, 4}),
            new Level(25, 4, 2, 3, new int[] {1, 2, 3, 4}),

            // board size 5
            // hardness 2
            // number count 3
            new Level(26, 5, 2, 3, new int[] {1}),
            new Level(27, 5, 2, 3, new int[] {1, 2}),
            new Level(28, 5, 2, 3, new int[] {1, 2, 3}),
            new Level(29, 5, 2, 3, new int[] {1, 2, 4}),
            new Level(30, 5, 2, 3, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 2
            // number count 4
            new Level(31, 3, 2, 4, new int[] {1}),
            new Level(32, 3, 2, 4, new int[] {1, 2}),
            new Level(33, 3, 2, 4, new int[] {1, 2, 3}),
            new Level(34, 3, 2, 4, new int[] {1, 2, 4}),
            new Level(35, 3, 2, 4, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 2
            // number count 4
            new Level(36, 4, 2, 4, new int[] {1}),
            new Level(37, 4, 2, 4, new int[] {1, 2}),
            new Level(38, 4, 2, 4, new int[] {1, 2, 3}),
            new Level(39, 4, 2, 4, new int[] {1, 2, 4}),
            new Level(40, 4, 2, 4, new int[] {1, 2, 3, 4}),

            // board size 5
            // hardness 2
            // number count 4
            new Level(41, 5, 2, 4, new int[] {1}),
            new Level(42, 5, 2, 4, new int[] {1, 2}),
            new Level(43, 5, 2, 4, new int[] {1, 2, 3}),
            new Level(44, 5, 2, 4, new int[] {1, 2, 4}),
            new Level(45, 5, 2, 4, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 2
            // number count 5
            new Level(31, 3, 2, 5, new int[] {1}),
            new Level(32, 3, 2, 5, new int[] {1, 2}),
            new Level(33, 3, 2, 5, new int[] {1, 2, 3}),
            new Level(34, 3, 2, 5, new int[] {1, 2, 4}),
            new Level(35, 3, 2, 5, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 2
            // number count 5
            new Level(36, 4, 2, 5, new int[]{1}),
            new Level(37, 4, 2, 5, new int[]{1, 2}),
            new Level(38, 4, 2, 5, new int[]{1, 2, 3}),
            new Level(39, 4, 2, 5, new int[]{1, 2, 4}),
            new Level(40, 4, 2, 5, new int[]{1, 2, 3, 4}),

            // board size 5
            // hardness 2
            // number count 5
            new Level(41, 5, 2, 5, new int[] {1}),
            new Level(42, 5, 2, 5, new int[] {1, 2}),
            new Level(43, 5, 2, 5, new int[] {1, 2, 3}),
            new Level(44, 5, 2, 5, new int[] {1, 2, 4}),
            new Level(45, 5, 2, 5, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 3
            // number count 2
            new Level(1, 3, 3, 2, new int[] {1}),
            new Level(2, 3, 3, 2, new int[] {2}),
            new Level(3, 3, 3, 2, new int[] {3}),
            new Level(4, 3, 3, 2, new int[] {4}),
            new Level(5, 3, 3, 2, new int[] {1, 2, 3, 4}),

            // board size 4
            // hardness 3
            // number count 2
            new Level(6, 4, 3, 2, new int[] {1}),
            new Level(7, 4, 3, 2, new int[] {2}),
            new Level(8, 4, 3, 2, new int[] {3}),
            new Level(9, 4, 3, 2, new int[] {4}),
            new Level(10, 4, 3, 2, new int[] {1, 2, 3, 4}),

            // board size 5
            // hardness 3
            // number count 2
            new Level(11, 5, 3, 2, new int[] {1}),
            new Level(12, 5, 3, 2, new int[] {2}),
            new Level(13, 5, 3, 2, new int[] {3}),
            new Level(14, 5, 3, 2, new int[] {4}),
            new Level(15, 5, 3, 2, new int[] {1, 2, 3, 4}),

            // board size 3
            // hardness 3
            // number count 3
            new Level(16, 3, 3, 3, new int[] {1}),
            new Level(17, 3, 3, 3, new int[]{1, 2}),
            new Level(18, 3, 3, 3, new int[]{1, 2, 3}),
            new Level(19, 3, 3, 3, new int[]{1, 2, 4}),
            new Level(20, 3, 3, 3, new int[]{1, 2, 3, 4}),

            // board size 4
            // hardness 3
            // number count 3
            new Level(21, 4, 3, 3, new int[] {1}),
            new Level(22, 4, 3, 3, new int[]{1, 2}),
            new Level(23, 4, 3, 3, new int[]{1, 2, 3}),
            new Level(24, 4, 3, 3, new int[]{1, 2, 4}),
            new Level(25, 4, 3, 3, new int[]{1, 2, 3, 4}),

            // board size 5
            // hardness 3
            // number count 3
            new Level(26, 5, 3, 3, new int[] {1}),
            new Level(27, 5, 3, 3, new int[]{1, 2}),
            new Level(28, 5, 3, 3, new int[]{1, 2, 3}),
            new Level(29, 5, 3, 3, new int[]{1, 2, 4}),
            new Level(30, 5, 3, 3, new int[]{1, 2, 3, 4}),

            // board size 3
            // hardness 3
            // number count 4
            new Level(31, 3, 3, 4, new int[] {1}),
            new Level(32, 3, 3, 4, new int[]{1, 2}),
            new Level(33, 3, 3, 4, new int[]{1, 2, 3}),
            new Level(34, 3, 3, 4, new int[]{1, 2, 4}),
            new Level(35, 3, 3, 4, new int[]{1, 2, 3, 4}),

            // board size 4
            // hardness 3
            // number count 4
            new Level(36, 4, 3, 4, new int[] {1}),
            new Level(37, 4, 3, 4, new int[]{1, 2}),
            new Level(38, 4, 3, 4, new int[]{1, 2, 3}),
            new Level(39, 4, 3, 4, new int[]{1, 2, 4}),
            new Level(40, 4, 3, 4, new int[]{1, 2, 3, 4}),

            // board size 5
            // hardness 3
            // number count 4
            new Level(41, 5, 3, 4, new int[] {1}),
            new Level(42, 5, 3, 4, new int[]{1, 2}),
            new Level(43, 5, 3, 4, new int[]{1, 2, 3}),
            new Level(44, 5, 3, 4, new int[]{1, 2, 4}),
            new Level(45, 5, 3, 4, new int[]{1, 2, 3, 4}),

            // board size 3
            // hardness 3
            // number count 5
            new Level(31, 3, 3, 5, new int[] {1}),
            new Level(32, 3, 3, 5, new int[]{1, 2}),
            new Level(33, 3, 3, 5, new int[]{1, 2, 3}),
            new Level(34, 3, 3, 5, new int[]{1, 2, 4}),
            new Level(35, 3, 3, 5, new int[]{1, 2, 3, 4}),

            // board size 4
            // hardness 3
            // number count 5
            new Level(36, 4, 3, 5, new int[] {1}),
            new Level(37, 4, 3, 5, new int[]{1, 2}),
            new Level(38, 4, 3, 5, new int[]{1, 2, 3}),
            new Level(39, 4, 3, 5, new int[]{1, 2, 4}),
            new Level(40, 4, 3, 5, new int[]{1, 2, 3, 4}),

            // board size 5
            // hardness 3
            // number count 5
            new Level(41, 5, 3, 5, new int[] {1}),
            new Level(42, 5, 3, 5, new int[]{1, 2}),
            new Level(43, 5, 3, 5, new int[]{1, 2, 3}),
            new Level(44, 5, 3, 5, new int[]{1, 2, 4}),
            new Level(45, 5, 3, 5, new int[]{1, 2, 3, 4})

    };

    /**
     * Looks up by zero-based array position, so valid arguments are 0 to 179; anything else,
     * negative values included, throws ArrayIndexOutOfBoundsException. Position 0 is the 3x3,
     * hardness 1, two-number level with only operation 1, and 179 is the 5x5, hardness 3,
     * five-number level with all four operations.
     */
    public static Level getLevel(int levelNumber) {
        // Returns the stored object itself, not a copy, so any change a caller makes to its public
        // fields or to its gameTypes array stays in the table for every later lookup in the
        // process.
        return levels[levelNumber];
    }

    /**
     * Plain data record for one table entry; being a static nested class it holds no link to a
     * LevelRegistry instance, and callers read its public fields directly.
     */
    public static class Level {

        /**
         * Side length of the square board; the table uses only 3, 4 and 5.
         */
        public int boardSize;
        /**
         * Difficulty step; the table uses 1 to 3, matching the easy, normal and hard choices the
         * training screen turns into 1, 2 and 3.
         */
        public int hardness;
        /**
         * How many numbers a puzzle uses; the table uses 2 to 5.
         */
        public int numberCount;
        /**
         * Operation codes, ascending and never empty in every table entry; on the training
         * screen's toggles 1 is +, 2 is -, 3 is x and 4 is ÷.
         */
        public int[] gameTypes;

        /**
         * Package-private, so only code in this package can build setups; the gameTypes array
         * passed in is stored by reference, not copied.
         */
        Level(int levelNumber, int boardSize, int hardness, int numberCount, int[] gameTypes) {
            this.boardSize = boardSize;
            this.hardness = hardness;
            this.numberCount = numberCount;
            this.gameTypes = gameTypes;
        }
    }

}

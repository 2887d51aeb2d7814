/**
 * The seven four-block pieces in their four rotations, as 4x4 grids indexed [y][x].
 */
public final class ShapeTable
{
    /**
     * Rotation 0 of each shape, row by row in a square box: I 4x4, O 2x2, the others 3x3. A piece
     * turns a quarter clockwise inside its own box.
     */
    private static final String[] BASE = {
        "0000111100000000", "1111", "010111000", "011110000", "110011000", "100111000", "001111000"};
    
    private static final boolean[][][][] SHAPES = new boolean[BASE.length][4][4][4];
    
    static
    {
        for (int shape = 0; shape < BASE.length; shape++)
        {
            int size = BASE[shape].length() == 16 ? 4 : BASE[shape].length() == 4 ? 2 : 3;
            
            for (int y = 0; y < size; y++)
            {
                for (int x = 0; x < size; x++)
                {
                    SHAPES[shape][0][y][x] = BASE[shape].charAt(y * size + x) == '1';
                }
            }
            
            for (int r = 1; r < 4; r++)
            {
                for (int y = 0; y < size; y++)
                {
                    for (int x = 0; x < size; x++)
                    {
                        SHAPES[shape][r][y][x] = SHAPES[shape][r - 1][size - 1 - x][y];
                    }
                }
            }
        }
    }
    
    public static boolean[][] getShape(byte shape, byte rotation)
    {
        return SHAPES[shape][rotation & 3];
    }
}

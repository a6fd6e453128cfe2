/*
 * Stores a column and row, both zero for a new instance; setPosition accepts a width and height
 * but discards them.
 */
package unnamed;

public final class Position
{
    private int column;
    private int row;

    public Position()
    {
        this.setPosition(0, 0, 0, 0);
    }

    public final void setPosition(int column, int row, int width, int height)
    {
        this.column = column;
        this.row = row;
    }

    public final int getRow()
    {
        return this.row;
    }

    public final int getColumn()
    {
        return this.column;
    }
}

package unnamed;

public final class Position
{
    private int column;
    private int row;

    public Position()
    {
        this.setPosition(0, 0, 0, 0);
    }

    public final void setPosition(int c, int r, int offset, int size)
    {
        this.column = c;
        this.row = r;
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

package app;

import unnamed.Button;
import unnamed.Rect;

final class Execution extends Button
{
    public final void onClick()
    {
    }
    
    Execution(DialogCanvas dc, Rect rect, int i)
    {
        super(rect, 0);
    }

}

/*
 * Button whose click does nothing; its constructor passes only its rectangle and 0 upward.
 */
package app;

import unnamed.Button;
import unnamed.Rect;

final class Execution extends Button
{
    public final void onClick()
    {
    }
    
    Execution(DialogCanvas dialog, Rect rect, int index)
    {
        super(rect, 0);
    }

}

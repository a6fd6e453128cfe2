/*
 * Dials a stored number on its own thread by asking the MIDlet platform to open a tel: request,
 * showing an info dialog when that request fails.
 */
package app;

import javax.microedition.io.ConnectionNotFoundException;

final class DialThread extends Thread {
    private final String phoneNumber;

    DialThread(MainCanvas owner, String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void run() {
        try {
            HexinMidlet.GetMidlet().platformRequest((new StringBuffer()).append("tel:").append(this.phoneNumber).toString());
        } catch (ConnectionNotFoundException e) {
            // A missing connection handler gets its own message; any other exception gets the
            // general one.
            HexinMidlet.GetUI().showDialog("信息提示", "无法正确拨打电话，请确认操作或者联系客户服务！");
        } catch (Exception e) {
            HexinMidlet.GetUI().showDialog("信息提示", "拨打电话时出现错误，请确认操作或者联系客户服务！");
        }

    }
}

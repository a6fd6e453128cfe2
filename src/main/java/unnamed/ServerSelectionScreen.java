/*
 * Builds and runs a server picker from app.AppConfig settings. loadServerList reads the server
 * count, the stored preference and the per-server visible, name and selectable entries into arrays
 * covering only visible servers; buildForm shows either that list or a waiting message, depending
 * on whether loading has happened. On OK, commandAction rejects servers marked not selectable with
 * an alert; otherwise it stores the choice, rewrites the connectfirst entry in the address text
 * and writes it to the address record before returning to the previous screen.
 */
package unnamed;

import app.PacketBuffer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * 连接服务器选择界面类。
 * <p>
 * 从配置中读取服务器列表，供用户选择要连接的服务器，并保存选择结果。
 * <p>
 * 主要功能：
 * <ul>
 *   <li>显示可见的服务器列表</li>
 *   <li>处理服务器选择与确认</li>
 *   <li>对仅限VIP用户的服务器给出提示</li>
 *   <li>支持稍后加载服务器数据</li>
 * </ul>
 */
public abstract class ServerSelectionScreen implements CommandListener
{
    /**
     * Set only when loadServerList finds address text; until then buildForm shows the waiting
     * message.
     */
    private boolean loaded;

    /** 窗体对象，缓存重用 */
    private Form form;
    /** 提示信息 */
    private StringItem hintItem;
    /** 加载等待信息 */
    private StringItem loadingItem;
    /** 服务器列表 */
    private ChoiceGroup serverChoice;
    /** 取消与确定命令 */
    private Command cancelCommand;
    private Command okCommand;
    /** 占位间隔 */
    private Spacer spacer;
    /** 仅限VIP用户的警告提示 */
    private Alert vipAlert;
    private Display display;
    /** 返回时显示的界面 */
    private Displayable previous;
    /** 服务器列表缓存 */
    private boolean[] visible;
    private boolean[] selectable;
    private String[] serverNames;
    private int[] serverIndexes;
    private int addCount;
    /**
     * firstConnect keeps the connectfirst value read at load time, which is the entry searched for
     * in the address text on save.
     */
    private int firstConnect;
    private int selectedServer;
    private String addressText;

    /**
     * 构造函数，初始化服务器选择界面。
     * @param display 显示对象
     * @param previous 前一个界面
     */
    public ServerSelectionScreen(Display display, Displayable previous)
    {
        super();
        this.display = display;
        this.previous = previous;
        this.loadServerList();
    }

    /**
     * 构造函数，支持稍后加载。
     * @param display 显示对象
     * @param previous 前一个界面
     * @param loadLater 为true时不立即加载，而是注册到更新管理器
     */
    public ServerSelectionScreen(Display display, Displayable previous, boolean loadLater)
    {
        super();
        this.display = display;
        this.previous = previous;
        if (!loadLater) {
            this.loadServerList();
        } else {
            // Nothing is loaded here; the form shows the waiting message until loadServerList is
            // called.
            app.UpdateManager.getInstance().setListener(this);
        }
    }

    /**
     * 加载服务器列表数据。
     */
    public final void loadServerList()
    {
        this.addressText = app.AppConfig.getAddressText();
        // Without address text nothing is read and loaded stays false.
        if (this.addressText != null) {
            // Lowercased so the later search for the lowercase connectfirst= entry matches
            // whatever case was stored.
            this.addressText = this.addressText.toLowerCase();
            String value = (String)app.AppConfig.settings.get("addcount");
            // A non-numeric addcount or connectfirst throws NumberFormatException out of this
            // method.
            this.addCount = value == null ? 0 : Integer.parseInt(value);
            value = (String)app.AppConfig.settings.get("connectfirst");
            this.firstConnect = this.selectedServer = value == null ? 0 : Integer.parseInt(value);
            // A current server index within 0..addCount-1 overrides the stored preference as the
            // initial selection.
            if (app.AppConfig.serverIndex >= 0 && app.AppConfig.serverIndex < this.addCount)
                this.selectedServer = app.AppConfig.serverIndex;
            int count = 0;
            if (this.addCount > 0) {
                this.visible = new boolean[this.addCount];
                for (int i = 0; i < this.addCount; i++) {
                    String v;
                    // A missing or malformed visible entry leaves the server hidden, since the
                    // array starts all false.
                    if ((v = (String)app.AppConfig.settings.get("visible" + i)) != null)
                        try {
                            this.visible[i] = Integer.parseInt(v) != 0;
                        } catch (NumberFormatException numberFormatException) {}
                    if (this.visible[i])
                        count++;
                }
                this.serverIndexes = new int[count];
                this.serverNames = new String[count];
                this.selectable = new boolean[count];
                // The second pass packs visible servers by k: with addCount 4 and visible flags
                // 1,0,1,1, serverIndexes becomes {0,2,3}.
                for (int i = 0, k = 0; i < this.addCount; i++) {
                    if (this.visible[i]) {
                        String name;
                        if ((name = (String)app.AppConfig.settings.get("nameaddr" + i)) != null)
                            this.serverNames[k] = (String)app.AppConfig.settings.get("nameaddr" + i);
                        else
                            this.serverNames[k] = "";
                        String selectEnable;
                        // A server is selectable only when its entry exists and parses to nonzero;
                        // a missing or malformed entry means not selectable.
                        if ((selectEnable = (String)app.AppConfig.settings.get("selectenable" + i)) != null)
                            try {
                                this.selectable[k] = Integer.parseInt(selectEnable) != 0;
                            } catch (NumberFormatException numberFormatException1) {
                                this.selectable[k] = false;
                            }
                        this.serverIndexes[k++] = i;
                    }
                }
            }
            this.loaded = true;
        }
    }

    /**
     * 显示服务器选择界面。
     */
    public final void showServerList()
    {
        this.showScreen(null, this.buildForm());
    }
    /**
     * With an alert, the alert shows first and d follows once it is dismissed.
     */
    private void showScreen(Alert alert, Displayable d)
    {
        if (alert == null) {
            this.display.setCurrent(d);
            return;
        }
        this.display.setCurrent(alert, d);
    }
    public void commandAction(Command c, Displayable d)
    {
        // Only commands from this screen's form are handled.
        if (d == this.form)
        {
            if (c == this.cancelCommand)
            {
                this.goBack();
                return;
            }
            if (c == this.okCommand)
            {
                int selectedIndex = this.getServerChoice().getSelectedIndex();
                // The chosen position indexes selectable directly, since both follow the order of
                // the shown servers.
                if (!this.selectable[selectedIndex])
                {
                    if (this.vipAlert == null)
                    {
                        this.vipAlert = new Alert("提示",
                            "该服务器只限VIP用户使用，请选择其他服务器",
                            null, null);
                        // FOREVER makes the user dismiss it; the rebuilt form follows and keeps
                        // the current choice because the same choice group is reused.
                        this.vipAlert.setTimeout(Alert.FOREVER);
                    }
                    this.showScreen(this.vipAlert, this.buildForm());
                }
                else
                {
                    try {
                        this.selectedServer = this.serverIndexes[selectedIndex];
                        String newEntry = "connectfirst=" + this.selectedServer;
                        String oldEntry = "connectfirst=" + this.firstConnect;
                        // A changed server is saved to AppConfig; an unchanged one returns to the
                        // previous screen at once, though the record is still rewritten below.
                        if (this.selectedServer != app.AppConfig.serverIndex) {
                            app.AppConfig.serverIndex = this.selectedServer;
                            app.AppConfig.saveSettings();
                        } else {
                            this.goBack();
                        }
                        app.AppConfig.settings.put("connectfirst", "" + this.selectedServer);
                        // 替换地址串中的首选服务器序号后保存
                        int idx = this.addressText.indexOf(oldEntry);
                        if (idx < 0) { // 地址串中没有该序号时在末尾添加
                            this.addressText += "\n";
                            idx = this.addressText.length();
                            // An empty oldEntry makes right empty, so the new entry is appended
                            // after the added line break.
                            oldEntry = "";
                        }
                        String left = this.addressText.substring(0, idx);
                        String right = this.addressText.substring(idx + oldEntry.length(),
                            this.addressText.length());
                        String address = left + newEntry + right;
                        // The whole UTF-8 encoding, passed through app.NumberFormat.xorBytes, is
                        // written to the address record.
                        byte[] data = app.NumberFormat.xorBytes(address.getBytes("UTF-8"));
                        PacketBuffer.writeRecords("address", data, 0, data.length);
                        this.goBack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }
    private Command getCancelCommand()
    {
        if (this.cancelCommand == null)
        {
            this.cancelCommand = new Command("取消", Command.EXIT, 0);
        }
        return this.cancelCommand;
    }
    /**
     * One form is reused: deleteAll clears its items on every call, and commands already added
     * stay without duplicating, so a form first built while waiting gains OK once loaded.
     */
    private Form buildForm()
    {
        if (this.form == null) {
            this.form = new Form("");
        }
        if (this.loaded)
        {
            this.form.deleteAll();
            this.form.setTitle("连接服务器选择");
            this.form.append(this.getServerChoice());
            if (this.spacer == null)
            {
                this.spacer = new Spacer(16, 1);
            }
            this.form.append(this.spacer);
            if (this.hintItem == null)
            {
                this.hintItem = new StringItem("提示:", "请在以上列表中选择您的服务器，设置重启生效！");
            }
            this.form.append(this.hintItem);
            this.form.addCommand(this.getCancelCommand());
            if (this.okCommand == null)
            {
                this.okCommand = new Command("确定", Command.OK, 0);
            }
            this.form.addCommand(this.okCommand);
            this.form.setCommandListener(this);
        } else {
            // The waiting version offers only the cancel command.
            this.form.deleteAll();
            this.form.setTitle("连接服务器选择");
            if (this.loadingItem == null)
            {
                this.loadingItem = new StringItem(null, "请稍等，正在更新服务器地址列表...");
            }
            this.form.append(this.loadingItem);
            this.form.addCommand(this.getCancelCommand());
            this.form.setCommandListener(this);
        }
        return this.form;
    }
    private ChoiceGroup getServerChoice()
    {
        if (this.serverChoice == null)
        {
            // Built once from serverNames, so later loads do not change its entries.
            this.serverChoice = new ChoiceGroup("服务器选择",
                Choice.EXCLUSIVE, this.serverNames, null);
            // Preselects the shown position of selectedServer, or the first entry when that server
            // is not shown; with serverIndexes {0,2,3} and selectedServer 2, the index is 1.
            int index = 0;
            if (this.serverIndexes != null)
            {
                for (int i = 0; i < this.serverIndexes.length; i++)
                {
                    if (this.selectedServer == this.serverIndexes[i])
                    {
                        index = i;
                        break;
                    }
                }
            }
            this.serverChoice.setSelectedIndex(index, true);
        }
        return this.serverChoice;
    }
    private void goBack()
    {
        this.showScreen(null, this.previous);
    }
}

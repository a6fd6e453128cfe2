/*
 * Runs the MIDlet lifecycle and the client's protocol core. startApp shows a splash screen, loads
 * configuration and the stored DES key and settles a network mode; a worker thread then connects,
 * and the connection callbacks drive login and data handling. Outgoing requests get a 16-byte
 * header from GetRequestStream, with the crypt bits chosen by GetCryptType. Incoming packets reach
 * receivePacket on the display thread through OnReceive, which blocks the network caller until
 * processing ends; receivePacket filters by package id, decrypts the body in place and dispatches
 * on the data-type bits. A 16-row page stack supports back navigation, and a static queue of up to
 * 20 timers, sorted by due time and drained by runTimer, feeds TimeOut.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ApnSelectForm;
import unnamed.ListPanel;

/**
 * The constructor stores the object in the static instance field, so there is one live MIDlet
 * object; static helpers such as runTimer, Pop and GetUI reach instance state only through
 * GetMidlet.
 */
public class HexinMidlet extends MIDlet implements Runnable
{
	/**
	 * The 32-bit flag words are split into fields: the top nibble holds the crypt type, bits 16 to
	 * 19 the request type and the low 16 bits a command or page id. For example REQUEST_COMMAND |
	 * CRYPT_DES | 0x23 gives 0x10010023. On received data the low nibble is the data type, the
	 * next nibble the text subtype and the 0x300 bits the paging or resource marker.
	 * REQUEST_COMMAND_REALTIME and DATA_SHOW_DLG share the same bit.
	 */
	public final static int
		CRYPT_MASK 			= 0xF0000000,
		CRYPT_NONE			= 0x00000000,
		CRYPT_DES  			= 0x10000000,
		CRYPT_RSA  			= 0x20000000,
		CRYPT_NOT          	= 0x30000000,
		CRYPT_XOR          	= 0x40000000,
	
		REQUEST_MASK 		= 0x000F0000,
		REQUEST_INITDATA   	= 0x00000000,
		REQUEST_COMMAND    	= 0x00010000,
		REQUEST_HOTKEY    	= 0x00020000,
		REQUEST_KEYDOWN    	= 0x00030000,
		REQUEST_CTRL       	= 0x00040000,
		REQUEST_CTRL_OK    	= 0x00050000,
		REQUEST_REALTIME   	= 0x00060000,
		REQUEST_LOGIN      	= 0x00070000,
		REQUEST_RES        	= 0x00080000,
		REQUEST_SETVAR     	= 0x00090000,

		COMMAND_ID_MASK    	= 0x0000FFFF,

		REQUEST_COMMAND_REALTIME 	= 0x08000000,
		
		REQUEST_TYPE_TICKER		   = 0x000C0000,

		DATA_SHOWTYPE_MASK    = 0x08000000,
		DATA_SHOW_PAGE        = 0x00000000,
		DATA_SHOW_DLG         = 0x08000000,
	
		DATA_REALTIME_MASK    = 0x00100000,
		DATA_REALTIME_ADD     = 0x00100000,
	
		DATA_TYPE_MASK        = 0x0000000F, //BYTE
		DATA_TYPE_FILE        = 0x00000000,
		DATA_TYPE_TEXT        = 0x00000001,
		DATA_TYPE_MENU        = 0x00000002,
		DATA_TYPE_CTRL        = 0x00000003,
		DATA_TYPE_DES		     = 0x00000004,
		DATA_TYPE_CONFIG      = 0x00000005,
		DATA_TYPE_LOGIN		  = 0x00000006,
		DATA_TYPE_RES 		  = 0x00000007,
	
		DATATYPE_EXT_MASK     = 0x000000F0, //BYTE
		TEXT_STATIC  		= 0x00000000,// 静态文本类型          
		TEXT_DLG  			= 0x00000010,// 对话框 
		TEXT_TIP 			= 0x00000020,// 提示信息			
		TEXT_SMS			= 0x00000030,// 发送短信
		TEXT_HTTP			= 0x00000040,// 调用默认浏览器打开
		TEXT_TEL  			= 0x00000050,// 呼叫电话

		TEXT_HAS_DATA_MASK 	= 0x00000F00, 
		TEXT_HAS_PREV_DATA	= 0x00000100,
		TEXT_HAS_LAST_DATA	= 0x00000200,
		
		TABLE_HAS_PREV_DATA	= 0x00000010,
		TABLE_HAS_LAST_DATA	= 0x00000020,

		NODEID_MAIN			= 0;
		
	/**
	 * Root page id for the page stack; Push and Pop treat it as the bottom entry and Pop returns
	 * it when the stack underflows.
	 */
	public static int PGID_MAIN = 0;

	/**
	 * Reserved page ids sit at the top of the 16-bit range so they cannot collide with ordinary
	 * page indexes. receivePacket maps PGID_CURPAGE to the canvas target page and never calls
	 * gotoPage for the two stack ids. The DATAID values are compared against the package id in the
	 * received header, and the STATE bits are tested against the state byte of a login reply.
	 */
	public final static int
		PGID_STACK_FIRST   	= 65535,  // 堆栈第一类型---只能用于PUSH
		PGID_STACK_SECOND  	= 65534,  // 堆栈第二类型---只能用于PUSH

		PGID_CURPAGE     	= 65520,// 保持当前页面
		PGID_LOGIN       	= 65521,// 登录
		PGID_CONNECT     	= 65519,// 连接                     
		PGID_FULLSCREEN  	= 65518,// 切换全屏   
		PGID_NET_NET     	= 65517,// 设置网络
		PGID_NET_WAP     	= 65516,// 设置WAP
		PGID_NET_WAP_PROXY 	= 65515,// 设置CMWAP
		PGID_RESTORE       	= 65514,// 恢复
		PGID_SETKEY        	= 65513,// 设置按键
		PGID_CONN          	= 65512,// 连接
		PGID_TECHCONFIG    	= 65511,// 指标配置
		PGID_CHOOSENET     	= 65510,// 接入网络
		PGID_REALTIEMSWITCH  = 65509,// 行情服务
		
		PGID_SAVEACCOUNT  =  65507, //保存用户登录信息
		PGID_SAVECONFIG   =  65508, //保存系统配置信息
		
		PGID_CHOOSESERVER   =  65506, //选择行情服务器
		PGID_EXIT  = 65505, //退出

		
		DATAID_REALTIME    	= -1,    // 实时数据
		DATAID_NOREQUEST   	= -2,    // 请求不成功
		DATAID_IMAGE       	= 0x7fffffff,
		
			//应用程序标志位定义
			STATE_OK           = 0x0000, // 通用
					
			STATE_USER_MASK    = 0x0001,
			STATE_USER_INVALID = 0x0000, // 无效
			STATE_USER_VALID   = 0x0001, // 有效
			
			STATE_SERVER_MASK  = 0x0002, // 服务器忙
			STATE_SERVER_OK    = 0x0000, // 可用
			STATE_SERVER_BUSY  = 0x0002, // 繁忙
			
			STATE_INI_MASK     = 0x0004, // ini文件存储至手机
			STATE_INI_TEMP     = 0x0000, // 临时
			STATE_INI_WRITE    = 0x0004, // 写进手机
			
			STATE_PASS_MASK    = 0x0008, // 密保卡管理
			STATE_PASS_SET     = 0x0000,
			STATE_PASS_DEL     = 0x0008, // 删除
			
			STATE_IAP_MASK     = 0x0010, // app使用哪种方式联网
			STATE_IAP_DEFALT   = 0x0000, 
			STATE_IAP_WAP      = 0x0010, // 用WAP方式
			
			STATE_INFO_MASK    = 0x0020, // 需要更改相关联网信息
			STATE_INFO_KEEP    = 0x0000, // 原信息有效
			STATE_INFO_UPDATE  = 0x0020, // 原信息无效---需要更换
		
		TEXT_COUNT  = 1000;
		
	/**
	 * Filled as a side effect of ReadText with the first string of the record it reads.
	 */
	public static String m_strTitle;
		
	/**
	 * Taken from the login reply and echoed by WriteRandomData in DES and RSA requests.
	 */
	public int m_nRandom = 0;	// 随机数
		
	/**
	 * True while the last accepted packet was shown as a dialog; receivePacket reads it before
	 * updating it, so it pushes the underlying page only when moving from page mode into dialog
	 * mode.
	 */
	public boolean m_bDlgPage = false;

	/**
	 * Created once in startApp by CreateUI and reused across pause and resume.
	 */
	private MainCanvas      ui;    
	public SplashScreen m_pSplash;
	
	private Display display;

	/**
	 * Set in the constructor; every static accessor depends on it, so nothing static may run
	 * before the MIDlet is constructed.
	 */
	private static HexinMidlet instance;
	public static final String Notice="";
	public static final String NoticeWap = "此次连接您必须使用CMWAP方式拨号";
	/**
	 * -1 before the first start, 1 while running (set in startApp), 2 after exit(); checkExit
	 * destroys the MIDlet only in state 2.
	 */
	private int appState = -1;
	
	public static NetConfig netManager = null;
	public static boolean isLogIn = false;
	public static boolean IS_LEVEL2_SWITCH_ON = false;
	
	public static boolean isConnected = false;
	private int pendingCount = 0;
	/**
	 * Set by pauseApp so the next startApp restores the saved screen instead of running the full
	 * start-up again.
	 */
	private boolean paused = false;
	public static boolean isShowMain = false;
	private Displayable pausedDisplayable = null;
	/* ****************************************************************************
	 * 以下为定义底层通信相关的变量和常量
	 * ***************************************************************************/
	
		private Hashtable stackData = new Hashtable();   // key = 栈行; value = 解析器;
		/**
		 * Holds at most 16 rows; m_sStackIndex counts the valid ones. The parser for each row is
		 * stored in stackData keyed by the row array itself, which Java arrays hash by identity,
		 * so a lookup only works with the very row object that was stored. ResetStack replaces the
		 * table and clears the map together.
		 */
		private int[][]   stackTable = new int[16][5];// (0)PageID (1)F_SHOW (2)Level (3)BaseID (4)RowID
		public short     m_sStackIndex = 0; // 当前栈深度

	public void CheckDlgStack( ) 
	{
	}
	// 将最后一个堆栈删掉	
	public void RemoveTopStack( )
	{ 
		// Never removes the last remaining row, so the root entry stays in place.
		if( m_sStackIndex > 1 ) 
		{
				m_sStackIndex --; 
		}
	}
	public static HexinMidlet GetMidlet() 
	{
			return instance;
	}
	/* ******************************************************************
	功  能：返回页面操作者
	****************************************************************** */
	public static MainCanvas GetUI() { return instance.ui; }

	public boolean isConnected(){
		return isConnected;
	}
	/* ******************************************************************
	功  能：切换到下一种联网方式并重新连接
	****************************************************************** */
	public void connectNext(){
		// Works only while not connected. The net mode rotates 0 or 4 to 2, 2 to 3 and 3 to 0; any
		// other mode is left unchanged. The old connection is closed before a new one is started.
		if(!isConnected){
			switch( AppConfig.getNetMode() )
			{
			case 0:
			case 4:
				AppConfig.setNetMode(2);
				break;
			case 2:
				AppConfig.setNetMode(3);
				break;
			case 3:
				AppConfig.setNetMode(0);
				break;
			}
			if( NetConfig.connection != null ) { NetConfig.connection.closeConnection(); }
			// With cycling on, modes keep rotating through advanceConnect until the mode comes
			// back to startNetMode, and only then is a real connection opened. Example: start mode
			// 0 and connectAttempts 1 gives a switch to 2, then attempts 2 and a switch to 3, then
			// attempts 3 and a switch to 0, which equals the start mode, so a server is picked and
			// connected.
			if( AppConfig.cycleNetworks && AppConfig.getNetMode() != AppConfig.startNetMode )
			{
				advanceConnect();
			} else {
				NetworkConnection.selectServer();
				NetConfig.connection = new NetworkConnection();
				NetConfig.connection.startConnect();
			}
		}
	}
	final void advanceConnect()
	{
		// Cancels any pending session timeout first, so a timer from the previous attempt cannot
		// call back into this method a second time.
		setTimer( TIMER_SESSION, -1 );
		// connectAttempts 1 and 2 advance to the next attempt and splash state. At 3 the round has
		// failed: retryCount grows, and once it passes serverCount the splash shows state -1.
		// Otherwise attempts restart at 1 and either the next server is tried at once or the
		// splash waits for the user. Any other count does nothing.
		switch( NetConfig.connectAttempts )
		{
		case 1:
			NetConfig.connectAttempts++;
			m_pSplash.setState(1);
			connectNext();
			break;
		case 2:
			NetConfig.connectAttempts++;
			m_pSplash.setState(2);
			connectNext();
			break;
		case 3: // 连接不成功
			NetConfig.retryCount++;
			if( NetConfig.retryCount > NetworkConnection.serverCount )
			{
				m_pSplash.setState(-1);
			} else {
				NetConfig.connectAttempts = 1;	// 重新连接
				if( AppConfig.autoNextAddress )
				{
					NetworkConnection.advanceServer();
					m_pSplash.setNoPopup(false);
					connectNext();
				} else {
					m_pSplash.setNoPopup(true);
					m_pSplash.repaint();
				}
			}
			break;
		}
	}

	final void checkExit(){
		switch( appState ) {
		case 1: return;
		case 2: notifyDestroyed(); break;
		}
	}
	public HexinMidlet() 
	{
		super();
		// The Display for this MIDlet is fetched once here; getDisplay fetches it again on each
		// call, and both give the same object for the same MIDlet.
		display = Display.getDisplay(this);
		
		ui = null;
		NetConfig.connection  = null;
		instance = this;
	}

	public void startMIDlet() {
		// Shows the splash, counts the attempt and connects on a new thread, so the lifecycle
		// callback that called this returns without waiting on the network.
		switchDisplayable(null, m_pSplash);
		NetConfig.connectAttempts++;
		new Thread( this ).start();
	}

	public void resumeMIDlet() {
		switchDisplayable(null, pausedDisplayable);
	}

	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
	    Display display = getDisplay();
	    if (alert == null) {
	        display.setCurrent(nextDisplayable);
	    } else {
	        display.setCurrent(alert, nextDisplayable);
	    }
	}

	public Display getDisplay() {
	    return Display.getDisplay(this);
	}
	private Displayable buildDisplayable(boolean isStart){
		// With isStart the dialog is shown directly and callers ignore the returned form; without
		// it the form is handed to the AppConfig network dialogs as the screen to show next.
		ApnSelectForm startPage = new SplashTransition(this, getDisplay(), m_pSplash);
		if(isStart){
			startPage.showDialog();//程序启动
		}
		return startPage.getForm();
	}

	public void startApp() 
	{
		// The full set-up runs only on a real start. The order matters: the splash is shown, then
		// configuration and resources load, the canvas is created and the stored DES key is read,
		// all before a network mode is chosen.
		if (!paused) 
		{
			appState = 1;
			setupSplash(appState);
			m_pSplash.setState(4);
			// 以下为客户端相关初始化代码
			AppConfig.init();
			AppConfig.loadResources();
			
			if( ui == null )
			{
				ui = CreateUI( display );
			}
			
			AppConfig.refreshNetState();	
			netManager = new NetConfig();
			AppConfig.loadSettings();
			GetMidlet().SerialDesKey(true); 
			// showServerSelect selects among three flows. With "0", a known net mode starts
			// connecting at once. With "1", a known mode still opens the start dialog. Any other
			// value opens the dialog only when no mode was ever chosen. A net mode of -1 means
			// none is set yet, so the start mode is applied first.
			if(SplashScreen.showServerSelect.equals("0")) 
			{
				if( AppConfig.getNetMode() == -1) 
				{
					AppConfig.setNetMode(AppConfig.startNetMode);
					if(!AppConfig.netChosen)
					{
						AppConfig.showNetChoice(getDisplay(),buildDisplayable(false));
					}else{
						AppConfig.showNetConfirm(getDisplay(),buildDisplayable(false));
					}
				} else
				{
					startMIDlet();
				}
			} else if (SplashScreen.showServerSelect.equals("1")) 
			{
				if( AppConfig.getNetMode() == -1) 
				{
					AppConfig.setNetMode(AppConfig.startNetMode);
					if(!AppConfig.netChosen)
					{
						AppConfig.showNetChoice(getDisplay(),buildDisplayable(false));
					}else{
						AppConfig.showNetConfirm(getDisplay(),buildDisplayable(false));
					}
				} 
				else
				{
					buildDisplayable(true);
				}
			} 
			else
			{
				if( AppConfig.getNetMode() == -1) 
				{
					AppConfig.setNetMode(AppConfig.startNetMode);
					if( ! AppConfig.netChosen )
					{
						buildDisplayable(true);
					}else{
						AppConfig.showNetConfirm(getDisplay(),buildDisplayable(false));
					}
					
				} else {
					startMIDlet();
				}
			}
				
		} else {
			resumeMIDlet();
		}
		 // pauseApp cancels the Timer and sets it to null, and a cancelled java.util.Timer cannot
		 // be scheduled again, so a fresh one is made here. The task runs every 200 ms after a one
		 // second delay.
		 if (timer == null) {
             timer = new Timer();
         }
         timer.schedule(new SplashTimerTask(this), 1000, 200);
		
		paused = false;
	}
	public void startHexinApp()
	{
		// Runs once only, guarded by isShowMain. It switches the display to the main canvas and
		// drops the splash reference.
		if(!isShowMain){
			isShowMain = true;
			display.setCurrent(ui);
			ui.activate();
			
			m_pSplash = null;
			MainCanvas.ready = false;
			paused = false;
			ui.repaint();
			ui.serviceRepaints();
		}
		
	}
	public void run() 
	{	
		// Records the mode this connection round starts with; connectNext compares against it to
		// know when a full rotation of modes is complete.
		AppConfig.startNetMode = AppConfig.getNetMode();
		if( AppConfig.getNetMode() == 0) 
		{
			GetMidlet().m_pSplash.setState(1);
		}
		else if(AppConfig.getNetMode() == 2){
			GetMidlet().m_pSplash.setState(3);
		}else
			GetMidlet().m_pSplash.setState(-2);
		NetConfig.connect();
	}

	public void pauseApp() {
		paused = true;
		// Saves the current screen for resumeMIDlet and stops the timer task while paused.
		pausedDisplayable = getDisplay().getCurrent();
		
		cancelTimer();
	}

	public void destroyApp(boolean unconditional) {
	}

	/* ******************************************************************
	功  能：重置页面栈
	****************************************************************** */
	public void ResetStack()
	{
		// Replaces the table rather than zeroing it and clears the parser map at the same time, so
		// no old row key survives.
		stackTable  = new int[16][5];
		m_sStackIndex = 0;
		stackData.clear();
	}
	
	public boolean IsInStack(char pageID) 
	{
		// Finding the page also truncates the stack to that entry, so this check changes state.
		for( int i = 0; i < m_sStackIndex ; i ++ )
		{
			if( stackTable[i][0] == pageID ) 
			{
				m_sStackIndex = (short)(i+1);
				return true;
			}
		}
		return false;
	}
	public void Push(char nodeID, char f_show, Object pParser, char level, int baseID, int row) 
	{
	
		// Acts only when pushing the root page, or when the stack is non-empty and starts with the
		// root; otherwise the call is ignored. Pushing the root first resets the depth to zero, so
		// the root becomes the only row.
		if( nodeID == PGID_MAIN || (stackTable[0][0]==PGID_MAIN&&m_sStackIndex != 0)) 
		{
			if( nodeID == PGID_MAIN )
			{
				m_sStackIndex = 0;
			}
			// A page already in the stack truncates everything above it and overwrites its row in
			// place. Example: rows [0, 7, 9] and a push of 7 leaves depth 2 with row 1 updated.
			for( int i = 0; i < m_sStackIndex ; i ++ ) 
			{
				if( stackTable[i][0] == nodeID ) 
				{
					m_sStackIndex = (short)(i+1);
					// 改动栈顶的数据
					stackTable[i][1] = f_show;
					stackTable[i][2] = level;
					stackTable[i][3] = baseID;
					stackTable[i][4] = row;
					stackData.put( stackTable[i], pParser );
					return;
				}
			}
			// When all 16 rows are used, the new page is not recorded.
			if( m_sStackIndex < stackTable.length ){
				stackTable[m_sStackIndex][0] = nodeID;
				stackTable[m_sStackIndex][1] = f_show;
				stackTable[m_sStackIndex][2] = level;
				stackTable[m_sStackIndex][3] = baseID;
					stackTable[m_sStackIndex][4] = row;
				stackData.put( stackTable[m_sStackIndex++], pParser );
			}
		}
	}
	/* ******************************************************************
	功  能：脱栈
	****************************************************************** */
	public char Pop() 
	{
		// Steps down past rows whose page equals the page now shown, then restores that row's
		// parser, ids, level and flag words into the canvas. Example: rows [0, 7, 9], depth 3,
		// current page 9: index 2 holds 9 and is skipped, index 1 holds 7 and is restored, and the
		// depth ends at 1. On underflow it returns the root with depth 0 and leaves the canvas
		// untouched.
		m_sStackIndex -- ;
		while(true)
		{
			if(m_sStackIndex < 0) 
			{
				m_sStackIndex = 0;
				return (char)PGID_MAIN; 
			}else{
				if(stackTable[m_sStackIndex][0] != GetUI().getCurrentIndex())
				break;
			}
			m_sStackIndex -- ;
		}

		GetUI().parser = (PageParser)stackData.get( stackTable[m_sStackIndex] );
		GetUI().pageId = (char)stackTable[m_sStackIndex][0];
		GetUI().shownPageId = (char)stackTable[m_sStackIndex][1];
		GetUI().parser.level = (char)stackTable[m_sStackIndex][2]; // 层次
		GetUI().pageFlags = stackTable[m_sStackIndex][3]; // BASEID
		GetUI().dataFlags = stackTable[m_sStackIndex][4]; // rowID
		
		return (char)stackTable[m_sStackIndex][0];
				
	}	
	public char GetTopStack() 
	{
		// Returns the page of the last counted row, or 0 for an empty stack.
		return (char)(m_sStackIndex >= 1?stackTable[m_sStackIndex-1][0]:0); 
	}
	public char GetStackPage( ) 
	{
		// Reads the row at m_sStackIndex itself, which after Pop is the row just restored.
		return (char) (m_sStackIndex >= 0?stackTable[m_sStackIndex][1]:0); 
	}

	/* ****************************************************************************
	 * 以下函数与底层通信相关
	 * ***************************************************************************/
	/* ******************************************************************
	功  能：忽略掉当前的请求包的数据
	****************************************************************** */
	public void ignoreNextPackage()
	{
		// Advances the sequence number without sending anything, so a reply still in flight no
		// longer equals packageCounter and receivePacket's default branch drops it.
		packageCounter++;
	}
	
	public String GetHexinID()
	{
		// getAppProperty reads the value from the application descriptor or manifest, and gives
		// null when the key is absent.
		return getAppProperty("hexin_id");
	}
	
	public String GetHexinInfo()
	{
		return getAppProperty("HexinInfo");
	}
	public boolean Login()
	{
		return Login(false);
	}
	/*************************************************************************
	 * 功  能: 发送登录请求
	 *************************************************************************/
	public boolean Login( boolean retrylogin )
	{
		// Clears the flag at once: it is set by a login reply that asks for fresh details, and
		// SendMessage passes it here as retrylogin on the next connect.
		reloginPending = false;
		StringBuffer loginInfo = null;
		ui.showWaiting("登录中....", true);
		String value = "";
		try 
		{
			byte[] hexinInfo    = AppConfig.getPassport( );
			
			// The account, device and client details are sent only on a retry or when no passport
			// is stored; otherwise the text part is written empty and the stored passport bytes
			// alone identify the client.
			if( retrylogin || hexinInfo == null )
			{
				loginInfo = new StringBuffer( 512 );
				
				if( m_strUserName != null && m_strUserName.length() > 0 ) 
				{
					loginInfo.append("name=").append(m_strUserName).append("\r\n");
					
					if( m_strUserPass != null && m_strUserPass.length() > 0 ) 
					{
						loginInfo.append("pwd=").append(m_strUserPass).append("\r\n");
					}
					
				}
				
				
				if( (value = AppConfig.getImei())!= null && value.length() > 0 ) 
				{
					loginInfo.append("imei=").append(value).append("\r\n");
				}
				if((value = GetHexinID())!= null && value.length() > 0 ) 
				{
					loginInfo.append("hexin_id=").append(value).append("\r\n");
				}
				
				// getInitInfo follows the CRLF-terminated key=value lines without a separator, and
				// its own fields are joined with "||".
				loginInfo.append( getInitInfo() );
				
				value = GetHexinInfo();
				if( value != null)
				{
					loginInfo.append( GetHexinInfo()  ).append("||");
				}
				
				
			}
		
			// Set while the header is built, so GetCryptType reports CRYPT_NONE and the login
			// request is always sent unencrypted.
			loginInProgress = true;
			PacketBuffer packet = GetRequestStream( REQUEST_LOGIN );
			if( loginInfo != null )
				PacketBuffer.writeString( packet, loginInfo.toString() );
			else
				PacketBuffer.writeString( packet, "");
			
			PacketBuffer.writeBytes( packet, hexinInfo );
			// A session timeout of SESSION_LONGTIME is armed before sending; if no reply cancels
			// it, TimeOut for TIMER_SESSION handles the failure.
			SetSessionTimer( SESSION_LONGTIME );
			packet.send(NetConfig.connection);
			loginInProgress = false;
			return true;
		}catch( Exception e ) 
		{
			GetUI().showDialog("系统信息", "登录出现异常"+value);
			loginInProgress = false;
		}
		
		return false;
	}
	
	public String getInitInfo()
	{
		StringBuffer initInfo = new StringBuffer();
		initInfo.append("AppletVersion=").append(GetAppVer());
		initInfo.append("||ResourceVersion=").append(AppConfig.resourceVersion);
		initInfo.append("||ScreenWidth=").append(AppConfig.screenWidth);		
		initInfo.append("||ScreenHeight=").append(AppConfig.screenHeight);
		
		//绘图区宽度
		initInfo.append("||CurveWidth=").append(AppConfig.screenWidth-AppConfig.curveInset - 4);
		// Font heights are reported one pixel larger than measured, and the common font fields
		// reuse the small font values.
		initInfo.append("||SmallFontHeight=").append(AppConfig.smallFontHeight + 1);
		initInfo.append("||SmallFontWidth=").append(AppConfig.smallFontWidth );
		initInfo.append("||CommonFontHeight=").append(AppConfig.smallFontHeight + 1);
		initInfo.append("||CommonFontWidth=").append(AppConfig.smallFontWidth );
		initInfo.append("||TOUCHSCREEN=").append(false);
		initInfo.append("||RealData=").append(AppConfig.realData?"true":"false");
		initInfo.append(GetUI().getHint());
		initInfo.append("||").append(AppConfig.getExtraInfo());
		
		return initInfo.toString();
	}
	
	
	public void SendMessage( int message , int connected , int p2 ) 
	{
		try {
			// Only message 0 (the connect result) is handled: a nonzero flag starts login and zero
			// shows the connect-failure dialog. Any exception is swallowed.
			switch( message )
			{
			case 0:
				if( connected != 0 )
				{
					if( ! Login( reloginPending))
					{
						GetUI().showDialog("错误提示", "发送登录请求出错!");
					}
				} else {
					GetUI().showDialog("错误提示", "连接失败!请检查网络设置!");
				}
				break;
			}
		} catch( Exception e ) 
		{
			
		}
	}
	
	
	/* ******************************************************************
	功  能：构造一个请求数据包的包头
	****************************************************************** */
	public PacketBuffer GetRequestStream( int sendType  ) 
	{
		// The header is 2 + 4 + 4 + 2 + 4 = 16 bytes, and the version field is written as 16, the
		// same value receivePacket takes as the body offset.
		PacketBuffer packet = PacketBuffer.newPacket();
		requestFlags = sendType;
		// The char cast keeps the low 16 bits of the request word, the page or command id.
		// requestFlags and both page ids must be set before GetCryptType is called, because it
		// reads them.
		lastRequestPageId = (char)sendType;
		requestPageId = GetUI().getTargetPageId();
		requestFlags |= GetCryptType();	
		
		// 版本号  2字节
		PacketBuffer.writeInt( packet, 16, 2);	
		// 随机通讯校验  4字节
		int rand = 0;
		// Resource requests carry Integer.MAX_VALUE, which equals DATAID_IMAGE, so their replies
		// take that branch in receivePacket and leave packageCounter alone.
		if( REQUEST_RES == sendType )
		{
			rand = Integer.MAX_VALUE;//整型最大
		} else 
		{
			
			// The pre-incremented value is the id receivePacket later waits for; only a reply
			// bearing it passes the default branch.
			rand = ++packageCounter;
		}
			
		PacketBuffer.writeInt( packet, rand,4 );
		
		// 协议类型  4字节
		PacketBuffer.writeInt( packet, requestFlags, 4 );
		
		// 请求的页面ID  2字节
		if( receiveExemplarData)
		{
			// After a permission prompt the request targets the page saved by
			// checkPermissionPacket rather than the canvas target.
			PacketBuffer.writeInt( packet, reqPageID, 2 );	
		}
		else
		{
			PacketBuffer.writeInt( packet, requestPageId , 2 );
		}
		
		// 请求字节串	4 + 长度
		PacketBuffer.writeInt( packet, 0 , 4 );
		return packet;
		
	}
	public int getLastPackageID()
	{
		
		return lastPackageID;
	}
	public int getRealTimePackageID()
	{
		return realTimePackageID; 
	}

	public final static boolean IsRealtimeData( int dataID )
	{
	    // Realtime data is marked by the package id -1 in the header.
	    if(dataID==DATAID_REALTIME)
	    {
			return true;	
		}else{
			return false;
		}
	}
	
	/* ******************************************************************
	功  能：判断是否为权限提示包，是则显示权限提示并返回false
	****************************************************************** */
	private boolean checkPermissionPacket(char pageID,int flag,int bufferBase,byte[] receiveData,int id){
		
		// Text packets for elements whose order is 3725, 888 or 889 are treated as permission
		// prompts. The first string is a title line followed by a "cmd=" value, the second the
		// message body; the canvas message box is filled and a follow-up request is sent.
		// Returning false makes receivePacket stop, and any parse exception drops the packet as
		// well.
		try{
		if(AppConfig.elements != null && pageID < AppConfig.elements.length && (flag & DATA_TYPE_MASK )==DATA_TYPE_TEXT
				&&(AppConfig.elements[pageID].order == 3725 ||AppConfig.elements[pageID].order == 888 ||AppConfig.elements[pageID].order == 889) )
		{
			reqNoPermission = true;
			receiveExemplarData = false;
			reqPageID = pageID;
			int baseID = bufferBase;
			
			String description = null;
			String title = "";
			
			String sDataType=null;
			
			description = PacketBuffer.readPrefixedString( receiveData, baseID );
			// Skips the 2-byte length prefix; the characters are then skipped at two bytes each,
			// matching how readPrefixedString is used elsewhere in this class.
			baseID += 2;
			if(description !=null){
				baseID+=description.length()<<1;
				String lineprefix = "\r\n";
				String datatype = "cmd=";
				// Example: "Title\r\ncmd=12\r\n" gives title "Title", sDataType "cmd=12\r\n" and
				// permissinPageType 12.
				int index=description.indexOf(lineprefix);
				if(index>=0){
					title = NumberFormat.substringUntil( description, 0, lineprefix );
					sDataType = description.substring(title.length()+lineprefix.length()) ;
					
					String tmpStr = NumberFormat.substringUntil( sDataType.toLowerCase(), sDataType.indexOf(datatype)+datatype.length(), lineprefix );
					permissinPageType =  Integer.parseInt(tmpStr);
				}
			}
			
			String showText=null;
			if((showText = PacketBuffer.readPrefixedString( receiveData, baseID))!=null)
				baseID+=showText.length()<<1;
			//设置权限的标题和内容
			GetUI().messageBox.setTitle( title );
			GetUI().messageBox.setBody( showText );
			ui.shownPageId = (char)GetUI().permissionPageId;
			sendSampleData = true;
			ui.sendRequestWith( GetUI().permissionCommand , sDataType +"\r\n"+ GetUI().permissionParams , false );
			return false; 	
			
		}
		}catch(Exception e)
		{
			return false;	
		}
		// For ordinary packets (not realtime -1 or ticker -4) the two flags form a small cycle:
		// after a prompt, reqNoPermission turns into receiveExemplarData, so the next request
		// header uses reqPageID, and the packet after that clears both.
		if(id!=-1&&id != -4)
		{
			if(reqNoPermission)
			{
				reqNoPermission = false;
				receiveExemplarData = true;

			}else if(receiveExemplarData)
			{
				receiveExemplarData = false;
				reqNoPermission = false;
			}
		}
		return true;
	}
	//显示实时解盘和信息地雷
	public void processLandMineInfo(int eventID,int id,byte[] receiveData,int dataOffset){
		int curIndex=dataOffset;
		// The event id picks which of the two panels to show; any other id keeps the previous
		// choice, and nothing is shown if neither was ever chosen.
		if(eventID == MainCanvas.gralType)
		{
			isShowGral = true;
			isShowLandmine = false;
		}
		if(eventID == MainCanvas.landmineType)
		{
			isShowLandmine = true;
			isShowGral = false;
		}
		if(!(isShowGral||isShowLandmine)){
			return;
		}
		String description = null;
		try{
			// The first string is skipped together with its 2-byte prefix; only the second string
			// becomes the panel body.
			if(( description	= PacketBuffer.readPrefixedString( receiveData, curIndex)) != null) curIndex += ( description.length()<<1);
			curIndex+=2;
			description		= PacketBuffer.readPrefixedString( receiveData, curIndex );
		}catch (Exception e) {
			return;
		}
		// Sets bit 0x1 and clears bit 0x8 of the canvas page flags, the same change receivePacket
		// makes for a direct reply.
		ui.pageFlags |= 1;
		ui.pageFlags &= ~8;
		MainCanvas.resetInfoState();
		String title = null;
		int currentItem = 0;
		int itemCount = 0;
		// The panel is built once and reused afterwards, when only its title and body change.
		if(gralInofBox==null)
		{
			
			// The box starts about a third of the way down the content area. Example:
			// contentHeight 300 gives startY = 300 - 600/3 = 100, and the height is 200 minus one
			// line height and the bottom margin.
			int startY = AppConfig.contentHeight-(AppConfig.contentHeight<<1)/3;
			int boxHeight = AppConfig.contentHeight - startY - AppConfig.getLineHeight()-AppConfig.bottomMargin;
			int[] boxPosition = new int[]{0, startY, AppConfig.screenWidth, boxHeight };
			String[] buttonText ={"<<上一条", "下一条>>"}; 
			boolean[] buttonEnabled = {true, false};
			if(isShowGral){
				title = "实时解盘";
				currentItem = currentGralItem;
				itemCount = HexinMidlet.itemCount;
			}else{
				title = "信息地雷";
				currentItem = currentLandmineItem;
				itemCount = landmineItemCount;
			}
			try{
				gralInofBox = new ListPanel(ui,boxPosition,buttonText
					,title+"("+currentItem+"/"+itemCount+")",description);
				gralInofBox.setSelected(buttonEnabled);
			}catch(Exception e){
				gralInofBox = new ListPanel(ui,boxPosition,buttonText
					,title+"("+currentItem+"/"+itemCount+")","无法从服务器得到数据");
				gralInofBox.setSelected(new boolean[]{false, false});
			
			}
		
			
		}else{
			
			if(isShowGral){
				title = "实时解盘";
				currentItem = currentGralItem;
				itemCount = HexinMidlet.itemCount;
			}else{
				title = "信息地雷";
				currentItem = currentLandmineItem;
				itemCount = landmineItemCount;
			}
			gralInofBox.setTitle(title+"("+currentItem+"/"+itemCount+")");
			try{
				gralInofBox.setBody(description);
			}catch(Exception e){
				gralInofBox.setBody("无法从服务器得到数据");
				gralInofBox.setSelected(new boolean[]{false, false});
			}
		}
		if(gralInofBox != null)
		{
			boolean canGoUp, canGoDown;
			canGoUp = canGoDown = false;
			// Button states come from the position: for a count of 5, item 1 enables only next,
			// items 2 to 4 enable both, and item 5 or more enables only previous. A count of 1 or
			// less enables neither.
			if(itemCount <= 1)
			{
			}else if(currentItem >= itemCount)
			{
				canGoUp = true;
			}else if((currentItem > 1) && (currentItem < itemCount))
			{
				canGoUp = canGoDown = true;
			}else if((currentItem == 1) && (1 < itemCount))
			{
				canGoDown = true;
			}
			gralInofBox.setSelected(new boolean[]{canGoUp, canGoDown});
		}
		ui.repaint();
	
	}

	// 交给显示线程处理并等它处理完：页面切换和数据一起到达画布，绘图不会看到一半
	public void OnReceive( final byte[] receiveData, final int receiveLength ) 
	{
		// The array serves both as the lock and as the completion flag. The notify sits in a
		// finally block, so the network thread is released even when processing throws; if that
		// thread is interrupted it returns without waiting further.
		final boolean[] done = new boolean[1];
		display.callSerially( new Runnable() {
			public void run() {
				try { receivePacket( receiveData, receiveLength ); }
				finally { synchronized( done ) { done[0] = true; done.notify(); } }
			}
		} );
		synchronized( done ) {
			while( !done[0] ) try { done.wait(); } catch( InterruptedException e ) { return; }
		}
	}

	/* ******************************************************************
	功  能：把服务器的数据包分割,送进数据解析器
	****************************************************************** */
	private void receivePacket( byte[] receiveData, int receiveLength ) 
	{
		// The first packet received after a connect marks the client as connected and ends the
		// loading state.
		if( ! isConnected )
		{	// 首次收到数据即视为已连接
			ui.loading = false;
			AppConfig.refreshNetState();
			isConnected = true;
		}
		try 
		{
			// Every packet re-arms the realtime timer on realtime pages and the ticker request
			// timer, so those requests are only made while data keeps arriving.
			if( GetUI().isRealtimePage(GetUI().getCurrentIndex()) && MainCanvas.isActive() ) 
			{
				setTimer( TIMER_REALTIME, REALTIME_TIME );		
			} 
			if( MainCanvas.isActive() ) 
			{
				setTimer( TIMER_TICKER_REQUEST, TICKER_REQUESTTIME );
			}
			int nProtocolVersion;
			int nDataFlags;
			int nPackageID;
			int nDataSize;
			char nFirstPageID;
			// Anything shorter than the 16-byte header is ignored.
			if( receiveLength < 16) 
				return;
			ByteArrayInputStream netStream = new ByteArrayInputStream( receiveData );
			nProtocolVersion = PacketBuffer.readUnsigned( netStream, 2);
			// The 4-byte id is read into an int, so the negative ids the switch tests arrive with
			// the top bit set.
			nPackageID = PacketBuffer.readUnsigned( netStream, 4 );
			nDataFlags = PacketBuffer.readUnsigned( netStream, 4 );
			nFirstPageID = (char)PacketBuffer.readUnsigned( netStream, 2 );
			nDataSize = PacketBuffer.readUnsigned( netStream, 4 );
			// 包头第一个字段同时作为数据区的起始位置
			int offset = nProtocolVersion;
			// Panel packets for the two info types skip the sequence check, permission check and
			// decryption entirely; only the ticker id is kept out of this path.
			if(nPackageID!=-4 && (nFirstPageID==MainCanvas.landmineType || nFirstPageID==MainCanvas.gralType)){
				processLandMineInfo(nFirstPageID,0,receiveData,offset);
				return;
			}
			lastPackageID=nPackageID;	
			sendSampleData =false;
			if(!checkPermissionPacket(nFirstPageID, nDataFlags, offset, receiveData, nPackageID))
				return;//某些页面没有权限

			// PGID_CURPAGE maps to the page the canvas is aiming at, so the packet keeps the user
			// where they are.
			if( nFirstPageID == PGID_CURPAGE ) 
				nFirstPageID = GetUI().getTargetPageId();
			
			boolean isReturnData = true;
			//	-4为跑马灯, -1 为实时, -2 为通知；其余为返回数据，判断包ID是否一致
			switch( nPackageID )
			{
			// Ticker data is parsed only after login and only when the body is non-empty, and it
			// returns before the crypt bits are checked.
			case -4:
				if( isLogIn && nDataSize > 0 )
				{
					Ticker.parse( netStream, offset, receiveData );
				}
				return;
			case DATAID_NOREQUEST:
				break;
			case DATAID_REALTIME: // 实时数据包
				char curpage = GetUI().getCurrentIndex();
				// Realtime data is dropped unless the current page is a realtime page, the packet
				// is for that very page, and the canvas is not waiting on a reply.
				if( ! GetUI().isRealtimePage(curpage) || nFirstPageID != curpage ) 
					return;
				if( GetUI().keepWaiting )	return;
				break;	
			case DATAID_IMAGE:
				// Resource replies move the update manager to its next file before normal
				// processing.
				if( (nDataFlags & DATA_TYPE_MASK) == DATA_TYPE_RES ) 
				{	
					UpdateManager.getInstance().advance();
				}	
				break;
			default:
				// Only the reply to the newest request is accepted; for example, with requests 7
				// and 8 both sent, a late reply 7 is dropped. Such direct replies also clear the
				// info state below.
				if( packageCounter != nPackageID ) 
					return;
				isReturnData = false;
				break;
			}		
			
			GetUI().pageFlags |= 1;
			if( ! isReturnData )
			{
				GetUI().pageFlags &= ~8;
				MainCanvas.resetInfoState();
			}
			GetUI().lastDataFlags = GetUI().dataFlags;
			GetUI().dataFlags = nDataFlags;
			hasGrailInfo = false;
			hasNewGrailInfo = false;
			MainCanvas.displayOffset = 0;
			int nBaseID = offset;
			if( (nDataFlags & CRYPT_MASK) == CRYPT_DES )
			{
				// DES解密
				if( !HasDes()) 
				{
					InitDes( defDesKey );
					SerialDesKey(false);
				}
				m_pDes.crypt( receiveData, nBaseID, receiveLength-nBaseID, false );	
			} 
			else if( (nDataFlags & CRYPT_MASK) == CRYPT_NOT ) 
			{
				for( int i=nBaseID; i < receiveLength; i++ )
				{
					// The XOR is done in int and narrowed back to a byte, so it flips all eight
					// bits of each body byte.
					receiveData[i] ^= 0xffffffff;
				}	
			} 
			else if( (nDataFlags & CRYPT_MASK) == CRYPT_NONE )
			{
			}else{
				// Any other crypt value, CRYPT_RSA and CRYPT_XOR included, drops the packet.
				return ;	
			}	
			// Entering dialog mode pushes the page underneath, so a later Pop can return to it.
			boolean toBeDialog  = MainCanvas.hasFlags( nDataFlags, DATA_SHOW_DLG, DATA_SHOW_DLG );
			if(toBeDialog&&!m_bDlgPage)
			{
				//弹出框协议，将原先页面入栈
				GetUI().pushPage();
			}
			
			boolean toBePage = false;
			
			// A different page is opened only for table, menu, control, key and config data, and
			// for static text; resource data and other text subtypes stay on top of the current
			// page.
			if( (nFirstPageID != GetUI().getCurrentIndex()) && (nDataFlags & DATA_TYPE_MASK) != DATA_TYPE_RES
					&& ((nDataFlags & DATA_TYPE_MASK) != DATA_TYPE_TEXT || (nDataFlags & DATATYPE_EXT_MASK) == TEXT_STATIC) ) // 对话框、提示、短信、链接和电话留在原页面之上
			{
				toBePage = true;
				if( GetUI().pendingPush && m_bDlgPage == false )
				{
					GetUI().pushPage();
				}
				if( nFirstPageID != PGID_STACK_FIRST && nFirstPageID != PGID_STACK_SECOND ) 
				{
					GetUI().gotoPage(nFirstPageID, false);
				}
				
			}	
			// Updated only after both checks, so they compare against the mode of the previous
			// packet.
			m_bDlgPage = toBeDialog;	
			GetUI().pendingPush = false;		
			// An empty body still keeps any page switch made above; only a repaint follows.
			if( nDataSize <= 0 ) 
			{
				GetUI().repaint();
				return;
			}
			// The low nibble of the flag word selects the handler; unknown types are dropped at
			// the default branch.
			char nDataType = (char)(nDataFlags&DATA_TYPE_MASK);
			boolean hasMsg = false;
			String resetMsg = null;
			dataSwitch:
			switch( nDataType ) 
			{
			// The model is rebuilt when the page changed or when DATA_REALTIME_ADD is not set;
			// otherwise the new rows are parsed into the existing model, as an append.
			case DATA_TYPE_FILE:
				{
					m_pFile = GetUI().createPageModel();
					if (m_pFile==null) 
					{
						m_pFile = GetUI().createPageModel();
					} 
					else
					if( toBePage || !MainCanvas.hasFlags(nDataFlags, DATA_REALTIME_MASK, DATA_REALTIME_ADD))// 页面变化或非追加数据时重写
					{
						m_pFile.reset();
					}
					m_pFile.parseTable( receiveData, nBaseID );
					
					GetUI().applyResponse( nDataFlags, nFirstPageID, m_pFile );
					GetUI().repaint();
				}break;
			case DATA_TYPE_TEXT:
				{	
					String tabTitle = null;
					// The title is a prefixed string whose 2-byte prefix is added after the null
					// check; processRealTitle keeps its first line and records the item count and
					// time lines.
					if( ( tabTitle = PacketBuffer.readPrefixedString(receiveData, nBaseID) ) != null )
					{
						nBaseID += (tabTitle.length()<<1);
						tabTitle = processRealTitle(tabTitle);
						
					}
					nBaseID += 2;
					String subMenuContent = null;
					if ( receiveData.length > nBaseID )
					{
						subMenuContent = PacketBuffer.readPrefixedString( receiveData, nBaseID );
					}
					// The main canvas must be current before showText paints into it.
					startHexinApp();
					
					GetUI().showText( nDataFlags, nFirstPageID, tabTitle, subMenuContent );
					break;
				
				}
				
			// The login body is read through netStream while nBaseID tracks the same position in
			// receiveData: a 1-byte state, a 2-byte random value, a 2-byte passport length plus
			// the passport, a message string, and a 2-byte config length followed by the config.
			// The address list is then read by index beyond the config.
			case DATA_TYPE_LOGIN:
				{
					NetConfig.connection.resetTimeout( SESSION_LONGTIME );
					Cancel( TIMER_SESSION );
					GetUI().pageFlags &= ~0x20;
					
					int states = PacketBuffer.readUnsigned( netStream, 1);
					nBaseID += 1;
					
					m_nRandom	=	PacketBuffer.readUnsigned( netStream, 2 );
					nBaseID += 2;
					
					int passportLen = PacketBuffer.readUnsigned( netStream, 2 );
					nBaseID += 2 + passportLen;
					
					boolean isPassportValid = false;
					if( passportLen > 0 && receiveLength >= 3 + passportLen )
					{
						m_szPassport = new byte[ passportLen ];
						netStream.read( m_szPassport, 0, passportLen);
						AppConfig.savePassport(m_szPassport, 0, m_szPassport.length );
						
						isPassportValid = true;
					}
					updateFileList(isPassportValid);
					
					// The delete bit wins even over a passport stored a moment earlier.
					if( (states & STATE_PASS_MASK) == STATE_PASS_DEL ) 
					{
						// 密保值已经清除
						AppConfig.clearPassport();
					}
					
					if( (states & STATE_IAP_MASK) == STATE_IAP_WAP )
					{
						NetConfig.useFallback = true;
						AppConfig.refreshNetState();
					}
					else if( (states & STATE_IAP_MASK) == STATE_IAP_DEFALT ) 
					{
						NetConfig.useFallback = false;
						AppConfig.refreshNetState();
					}	
					
					// Without a saved account the client clears the passport and sends full
					// details now. With one, reloginPending makes the next connect send
					// Login(true) after the reconnect.
					if( (states & STATE_INFO_MASK) == STATE_INFO_UPDATE )
					{
						// 联网信息失效，重新登录
						if( ! AppConfig.hasAccount() )
						{
							AppConfig.clearPassport();
							Login( true );
							return;
						}
						reloginPending = true;
						NetConfig.connection.closeConnection();
						NetConfig.connection.startConnect();
						return;
					}
					if( AppConfig.getPassport() != null )
					{
						isLogIn = true;
					}
					resetMsg = PacketBuffer.readString( netStream );
					nBaseID += 2;
					if( resetMsg != null )
					{
						hasMsg = true;
						nBaseID += (resetMsg.length()<<1);
					}
					// The message is shown right away only when some state bit is set; the hasMsg
					// check after the switch shows it once processing completes.
					if( states != 0 && hasMsg )
					{
						GetUI().showInfo("提示信息", resetMsg );
					}
					// Setting 0x300 sends the fall-through from this case into the resource-saving
					// branch, which stores the config bytes as the resource record.
					NetConfig.connection.state = 3;
					nDataFlags |= 0x300;
					int configLen = PacketBuffer.readUnsigned( netStream, 2);
					nBaseID += 2;
					// 服务器下发的通信地址
					int addressLen;
					// The count is little-endian and counts 2-byte characters, so addressLen * 2
					// bytes are copied from one byte past the config.
					if( (addressLen = PacketBuffer.readLittleEndian( receiveData, nBaseID + configLen + 1, 2 )) > 0
							&& addressLen < receiveData.length - nBaseID + configLen + 1 + 2 )
					{
						byte[] address = new byte[addressLen<<1];
						System.arraycopy( receiveData, nBaseID + configLen + 1 + 2, address, 0, addressLen<<1 );
						if( (states & STATE_INI_MASK) == STATE_INI_WRITE )
						{
							AppConfig.setAddresses( address );	// xorBytes原地变换，先交出明文
							PacketBuffer.writeRecords( "address", NumberFormat.xorBytes(address), 0, addressLen<<1 );
							NetworkConnection.resetServerIndex();
						}
						else if( (states & STATE_INI_MASK) == STATE_INI_TEMP )
						{
							AppConfig.setAddresses( address );
						}
					}
					if( (states & STATE_SERVER_MASK) == STATE_SERVER_BUSY )
					{
						if( addressLen > 0 )
						{
							NetworkConnection.resetServerIndex();
						}
						// Only in the background (splash) phase are busy replies counted; once
						// they pass the server count the client disconnects and the splash shows
						// state -1. On the main canvas the connection restarts on the next server.
						if( !MainCanvas.isActive() && ++NetConfig.retryCount > NetworkConnection.serverCount )
						{
							NetConfig.connection.closeConnection();
							isConnected = false;
							m_pSplash.setState(-1);	// 服务器都忙:按确定键从下一个服务器重试
							return;
						}
						NetworkConnection.advanceServer();
						if( MainCanvas.isActive() )
						{
							NetConfig.connection.restart();
							return;
						}
						NetConfig.connection.closeConnection();	// 不用ReConnect()，它会回到第一个服务器
						isConnected = false;	// 服务器忙:未连接
						NetConfig.connection.startConnect();
						return;
					}
					// No config means login is finished: a rejected user still on the splash goes
					// to the login page, otherwise the main screen opens on the packet's page.
					if( configLen <= 0 )
					{
						if( (states & STATE_USER_MASK) == STATE_USER_INVALID && !MainCanvas.isActive() )
						{
							GetUI().gotoPage( (char)PGID_LOGIN, true );	// 登录被拒绝:提示之后到登录页面
							return;
						}
						startHexinApp();
						GetUI().gotoPage( nFirstPageID, true );
						break;
					}
					// The following case then saves exactly configLen bytes starting at the
					// config.
					nDataSize = configLen;
				}
			case DATA_TYPE_MENU:
			case DATA_TYPE_CONFIG:
				// The 0x300 bits select the action: 0 inserts menu nodes, either paging bit alone
				// does nothing, and both together save a resource file.
				switch( nDataFlags & 0x300 )
				{
				case 0:
					{
						char addCount = (char)PacketBuffer.readUnsigned( netStream, 2 );
						// The first node read replaces the node of the requesting page and keeps
						// its cache; the remaining addCount - 1 nodes go after the existing ones.
						// Example: 10 nodes and addCount 3 gives 12 nodes, with new nodes at
						// indexes 10 and 11. An addCount of 0 or 1 changes nothing.
						if( addCount > 1 )
						{
							Element[] newNodes = new Element[AppConfig.elements.length + addCount - 1];
							int i;
							for( i = 0; i < AppConfig.nodeCount; i++ )
							{
								newNodes[i] = AppConfig.elements[i];
							}
							Element node = Element.readFrom( netStream );
							node.cache = newNodes[requestPageId].cache;
							newNodes[requestPageId] = node;
							for( ; i < AppConfig.nodeCount + addCount - 1; i++ )
							{
								newNodes[i] = Element.readFrom( netStream );
							}
							AppConfig.elements = newNodes;
							AppConfig.setNodeCount( AppConfig.nodeCount + addCount - 1 );
							GetUI().gotoPage( requestPageId, true );
						}
						break dataSwitch;
					}
				case TEXT_HAS_PREV_DATA:
				case TEXT_HAS_LAST_DATA:
					break dataSwitch;
				// Saving the resource record and reloading it happens before the main screen is
				// shown; the break leaves only the inner switch, so gotoPage still runs.
				case 0x300:
					// 保存资源文件
					PacketBuffer.writeRecords( "resource", receiveData, nBaseID, nDataSize );
					AppConfig.loadResources();
					GetUI().pageFlags &= ~0x10;
					startHexinApp();
					break;
				}
				GetUI().gotoPage( nFirstPageID, true );
				break;
			case DATA_TYPE_CTRL:
				GetUI().processControls( nFirstPageID, netStream );
				break;
			case DATA_TYPE_DES:
				{
					// A session key is accepted only from a packet that was itself DES-encrypted;
					// any other key packet removes the stored key instead.
					if( (nDataFlags & CRYPT_MASK) != CRYPT_DES ) 
					{
						ClearDesKey();
						break;
					}
					byte[] pKey = new byte[16];
					netStream.read( pKey, 0, 16 );	
					InitDes( pKey );
					// 需要序列化好
					SerialDesKey(false);
					Element item = ui.getCurrentItem();
					if( item != null && (item.order == 102 || item.order==103 ) )
					{
						char pageId = (ui.pendingPageId=='\uffff') ? nFirstPageID : ui.pendingPageId;
						GetUI().sendRequestWith( REQUEST_COMMAND|pageId, null, true );	
					}
				}break;
			case DATA_TYPE_RES:
				{
					// Each entry begins with a type byte; types 1 and 2 store their bytes in a
					// record named by the decimal file id, type 3 goes to the update manager, and
					// other types read nothing more.
					int count = PacketBuffer.readUnsigned( netStream, 1 );
					for( int i=0; i < count; i++ ) 
					{
						byte dataType = (byte)PacketBuffer.readUnsigned( netStream, 1);
						
						switch( dataType ) 
						{
						case 1:
						case 2:
							{
								int fileId = PacketBuffer.readUnsigned( netStream, 2 );
								String storeName = "" + fileId;
								int paramLen = PacketBuffer.readUnsigned( netStream, 2);
								byte[] param = new byte[paramLen];
								netStream.read( param, 0, paramLen );
								PacketBuffer.writeRecords( storeName, param, 0, paramLen );
								break;
							}
						case 3:
							UpdateManager.getInstance().readUpdate(netStream);
							break;
						}
						
					}
				}
				break;
			default:
				return;
			}
			if( hasMsg )
			{
				GetUI().showInfo("提示信息", resetMsg );
			}
			return;	
		} catch( Exception e ) 
		{
			// The exception only ends this packet; state already changed earlier in it stays
			// changed.
			e.printStackTrace();
			return;
		}
	}

	public void updateFile( String page )
	{
		GetUI().sendRequestWith(REQUEST_RES, UpdateManager.getInstance().buildVersionInfo(page), true);
	}
	
	public void updateFileList(boolean isPassportValid){
			byte[] passID = null;
			try {
				passID=AppConfig.getPassport();
			} catch (Exception e) {
			}

		    // Nothing happens without a stored passport. On the main canvas a new update round
		    // starts on a 59-second timer, skipping "address" when this login gave no new
		    // passport. On the splash, version info is requested at once: "address" only after a
		    // fresh passport, then "all".
		    if(passID !=null)	
			{
		    	try { UpdateManager.getInstance().loadFileList(); } catch (Exception e) { }
		    	if(MainCanvas.isActive())
				{
		    		UpdateManager.getInstance().reset();	// 本次登录重新开始一轮
		    		if(!isPassportValid)
		    			UpdateManager.getInstance().setFilter("address");
		    		
		    		//定时拉取文件
					startFileUpdateTimer();
				}else{
					
					if(isPassportValid)
					{
						String address=UpdateManager.getInstance().buildVersionInfo("address");
						GetUI().sendRequestWith(REQUEST_RES, address, false);
					}
					
					String all=UpdateManager.getInstance().buildVersionInfo("all");
					GetUI().sendRequestWith(REQUEST_RES, all, false);	
				}
			}
	}
	// 保存节点文件
	public void SaveNodes()
	{
		// The record holds the resource version string, a 2-byte count of pageIds, a 4-byte id for
		// each of the first nodeCount entries, a 2-byte node count and then every node. Any error
		// leaves the record unwritten and is ignored.
		try {
			PacketBuffer packet = new PacketBuffer(1024);
			int nodeCount = AppConfig.elements!=null?AppConfig.elements.length:0;
			PacketBuffer.writeString(packet,AppConfig.resourceVersion);
			PacketBuffer.writeInt(packet,AppConfig.pageIds.length,2);
			for( int i=0;i<nodeCount;i++){
				PacketBuffer.writeInt(packet,AppConfig.pageIds[i],4);
			}
			PacketBuffer.writeInt( packet, nodeCount, 2);
					
			for( int i=0;i<nodeCount; i++ ) {
				AppConfig.elements[i].write( packet );
			}
			// 写文件
			packet.saveTo( "resource" );
		} catch (Exception e) {
		}
		
	}
	private void setupSplash(int state) {
		// Stops the old splash timer before replacing it. State 1 makes a start splash, state 2 an
		// exit splash.
		if (m_pSplash != null) {
			m_pSplash.stopTimer();
		}
		
		m_pSplash = new SplashScreen(this);
		m_pSplash.loadConfig();//初始化配置
		if(m_pSplash.showText.equals("false")){
			m_pSplash.markSplashShown(true);
		}
		
		switch (state) {
		case 1: 
			m_pSplash.setExiting( false );
			break;
		case 2: 
			m_pSplash.setExiting( true );
			break;
		}
		
		display.setCurrent(m_pSplash);
		
	}
	// ----------------------------------------------------------------------------
	public static void SaveText( short key, String value, String text ) 
	{
		// The record is named by the decimal value of key and holds two strings in order; failures
		// are ignored.
		try {
			PacketBuffer packet = new PacketBuffer( 1024 );
			PacketBuffer.writeString( packet, value );
			PacketBuffer.writeString( packet, text );
			String storeName = ""+key;
			packet.saveTo( storeName );
		} catch( Exception e ) 
		{
			
		}
	}
	public static String ReadText( char key ) 
	{
		// Reads the record named by key, stores the first string in m_strTitle and returns the
		// second; any failure returns null.
		try {
			String storeName = "" + key;
			byte[] data = PacketBuffer.readRecords( storeName );	
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			m_strTitle = PacketBuffer.readString( is );
			return PacketBuffer.readString( is );
		} catch( Exception e ) 
		{
			return null;
		}
	}	
	public static void Cancel( int nTimer )
	{
		setTimer( nTimer, -1 );
	}
	/* ******************************************************************
	功  能：定时器队列，按到期时间从早到晚排列
	****************************************************************** */
	private static int findTimer( int nTimer )
	{
		// A zero id marks the end of the used slots, so timer ids must be nonzero, as every TIMER_
		// constant is.
		for( int i = 0; i < 20 && timerIds[i] != 0; i++ )
		{
			if( timerIds[i] == nTimer )
			{
				return i;
			}
		}
		return -1;
	}
	private static void removeTimer( int index )
	{
		// Shifts the later entries one slot left, keeping the list packed and in order.
		synchronized( timerIds )
		{
			for( ; index < 19 && timerIds[index] != 0; index++ )
			{
				timerIds[index] = timerIds[index+1];
				timerTimes[index] = timerTimes[index+1];
			}
			timerIds[index] = 0;
			timerTimes[index] = 0;
		}
	}
	// delay 小于0时删除该定时器
	protected static synchronized void setTimer( int nTimer, int delay )
	{
		// A negative delay only removes the timer. Otherwise any existing entry is removed first,
		// so re-arming moves a timer rather than duplicating it.
		if( delay < 0 )
		{
			int index;
			if( (index = findTimer( nTimer )) >= 0 )
			{
				removeTimer( index );
			}
			return;
		}
		int index;
		if( (index = findTimer( nTimer )) >= 0 )
		{
			removeTimer( index );
		}
		synchronized( timerIds )
		{
			long time = System.currentTimeMillis() + delay;
			int i = 0;
			while( i < 19 )
			{
				// Entries due at or before the new time are passed, so equal times keep their
				// arrival order. Example: queue ids 4 at t=100 and 10 at t=300, inserting id 2 at
				// t=200, gives 4, 2, 10.
				if( timerIds[i] != 0 && timerTimes[i] <= time )
				{
					i++;
					continue;
				}
				// 插入并依次后移
				for( ; i < 18; i++ )
				{
					int oldId = timerIds[i];
					long oldTime = timerTimes[i];
					timerIds[i] = nTimer;
					timerTimes[i++] = time;
					nTimer = timerIds[i];
					time = timerTimes[i];
					timerIds[i] = oldId;
					timerTimes[i] = oldTime;
					if( timerIds[i] == 0 )
					{
						timerIds[i] = nTimer;
						timerTimes[i] = time;
						return;
					}
				}
				return;
			}
		}
	}
	// 已激活的定时器
	private static int[]  timerIds = new int[20];
	/**
	 * Due times in milliseconds, parallel to timerIds and kept ascending.
	 */
	private static long[] timerTimes = new long[20];
	public static int nStack = 0;
	private Timer timer;
	public static boolean hasNewGrailInfo = false;		//是否有最新的解盘信息
	public static int newGrailInfoTage = -1;
	public static boolean hasGrailInfo = false;
	public static String lastGrailInfoTime = "";
	public static String newGrailInfoTime = "";
	public static int currentGralItem = -1;
	public static int itemCount = -1;
	public static int currentLandmineItem = -1;
	public static int landmineItemCount = -1;
	public ListPanel gralInofBox;
	public static String processRealTitle(String title)
	{
		String rowEnd = "\r\n";
		String typeFormat = null;
		String value = null;
		int index = 0;
		try
		{
			typeFormat = NumberFormat.substringUntil( title, index, rowEnd );
		}catch(Exception e)
		{
			return title;
		}
		if(null != typeFormat)
		{
			index += typeFormat.length();
			index += rowEnd.length();
		}else
		{
			return title;
		}
		String nextFormat = NumberFormat.substringUntil( title, index, rowEnd );
		if(null != nextFormat)
		{
			index += nextFormat.length();
			index += rowEnd.length();
		}
		if(null != (nextFormat = NumberFormat.substringUntil( title, index, rowEnd )))
		{
			hasGrailInfo = true;
			value = nextFormat.substring(nextFormat.indexOf("=") + 1, nextFormat.length());
			try
			{
				itemCount = Integer.parseInt(value);
				// The current item is set only the first time a count arrives; later counts leave
				// it alone.
				if(currentGralItem == -1)
				{
					currentGralItem = itemCount;
				}
			}catch(Exception e)
			{
				// A count that is not a number becomes 0.
				itemCount = 0;
			}
			index += nextFormat.length();
			index += rowEnd.length();
		}
		if(null != (nextFormat = NumberFormat.substringUntil( title, index, rowEnd )))
		{
			newGrailInfoTime = nextFormat;
			// hasNewGrailInfo is true when no earlier time is known, and when the time changed and
			// the first four characters of both times parse as numbers; lastGrailInfoTime is not
			// updated here.
			if(lastGrailInfoTime.equals(""))
			{
				hasNewGrailInfo = true;
			}else
			{
				if(lastGrailInfoTime.equals(newGrailInfoTime))
				{
					hasNewGrailInfo = false;
				}else
				{
					value = newGrailInfoTime.
						substring(newGrailInfoTime.indexOf("=") + 1, newGrailInfoTime.length());
					String currentTimeStr = value;
					try{
						Integer.parseInt(lastGrailInfoTime.substring(0, 4));
						Integer.parseInt(currentTimeStr.substring(0, 4));
					}catch(Exception e)
					{
						hasNewGrailInfo = false;
						return typeFormat;
					}
					try{
						Integer.parseInt(lastGrailInfoTime.substring(0, 4));
						Integer.parseInt(currentTimeStr.substring(0, 4));
					}catch(Exception e)
					{
						hasNewGrailInfo = false;
						return typeFormat;
					}
					hasNewGrailInfo = true;
				}
				
			}
		}
		return typeFormat;
		
	}
	/*************************************************************************
	 * 功  能:关闭计数器
	 *************************************************************************/
	private void cancelTimer()
    {
		if (timer != null) {
			// Cancelling stops all further runs of the scheduled task; startApp builds a new
			// Timer.
			timer.cancel();
            timer = null;
        }
    }
	/*************************************************************************
	 * 功  能:刷新计数器
	 * 说  明:由java.util.Timer定时调用
	 *************************************************************************/
	public static void runTimer(){
		// Handles every timer due within 200 ms from now, in due order. Each is removed before it
		// fires, so TimeOut may re-arm it; one more than 200 ms late is dropped without firing.
		// Example: at now=10000, a timer due at 10150 fires, one due at 9700 is dropped, and one
		// due at 10300 ends the loop.
		long now = System.currentTimeMillis();
		while(timerIds[0]!=0){
			int id=timerIds[0];
			long t=timerTimes[0];
			if (now < t - 200)  break; 
			setTimer(id, -1);	// remove it
			if (now > t+200) continue;	// 误差200ms以外，认为已经放弃此定时器
			GetMidlet().TimeOut(id);
		}
	}
	/***********************************计数器实现机制*******************************************/
	public void TimeOut( int nTimer ) 
	{
		
		switch( nTimer ) 
		{
		case TIMER_SESSION:
			// While connected a session timeout means a request got no reply, so the request is
			// cancelled and realtime polling re-armed. Before connecting it means the connect
			// attempt failed, and advanceConnect moves on.
			if( isConnected )
			{
				if( GetUI().isRealtimePage(GetUI().getCurrentIndex()) && MainCanvas.isActive())	
				{
					setTimer( TIMER_REALTIME, REALTIME_TIME );
				}
				GetUI().cancelRequest(AppConfig.sampleKey);
				if( !(MainCanvas.awaitingReply&&MainCanvas.isActive()) ){
					GetUI().showDialog("系统提示","请求超时,请重试!");
				}
				return;
			}
			advanceConnect();
			break;
		case TIMER_BUTTON: // 按钮点击间隔
			GetUI().pageFlags&= ~4;
			GetUI().pageFlags|=0x0001;
			GetUI().repaint();
			break;
		case TIMER_REALTIME: // 实时数据专用时间
			// Polling runs only with realtime data enabled, the main canvas active, the connection
			// busy and no permission sample pending. Elements with flag 0x00200000 get a dialog
			// command carrying the realtime params instead, and realTimePackageID records the
			// sequence number of the request.
			if( AppConfig.realData && MainCanvas.isActive() && NetConfig.connection.busy ) 
			{
				if( ! receiveExemplarData)
				{	
					Element pg = GetUI().getCurrentItem();
					if(pg != null)
					{
						if( (pg.flags&0x00200000) == 0x00200000 ) 
						{
							String text = GetUI().getRealtimeParams();
							GetUI().sendCommand(REQUEST_COMMAND|DATA_SHOW_DLG|GetUI().shownPageId, text);	
							return;
						}
					}
					GetUI().requestRealtime();
					realTimePackageID=packageCounter;
				}
			}
		break;
		case TIMER_CTRLSEND:
			if( m_nCtrlID >= 0 ) 
			{
				GetUI().sendCtrl( REQUEST_CTRL, m_nCtrlID );
				m_nCtrlID = -1;
			}
			
			break;
		case TIMER_INIT	:
			if( ui != null ) 
			{
					display.setCurrent( ui );
					ui.repaint();
			}
			break;
		case TIMER_POINTER:
			break;
		case TIMER_TIP:
			// Scrolls the tip by 20 pixels, repaints only the soft-key area and re-arms itself, so
			// it repeats until cancelled.
			MainCanvas.scrollOffset += 20;
			ui.repaint(MainCanvas.softKeyRect[0],MainCanvas.softKeyRect[1],MainCanvas.softKeyRect[2],MainCanvas.softKeyRect[3]);
			setTimer(TIMER_TIP, TIP_PAINT);
			break;
		case TIMER_TICKER:
			ui.repaint();
			break;
		case TIMER_TICKER_REQUEST:
			{
				// Ticker data is asked for only after login, with the id of the last ticker data
				// sent as a parameter.
				if(MainCanvas.isActive()&&isLogIn&&!receiveExemplarData&&NetConfig.connection.busy)
				{
					String tickerParams = "tickerdataid=" + Ticker.dataId;
					GetUI().sendCommand(REQUEST_TYPE_TICKER | ui.getCurrentIndex(),
							tickerParams);
				}
				
			}
			break;
		case TIMER_FILEUPDATE:
			// Each tick requests the current file, or skips it when describeCurrent returns null,
			// and re-arms until the update manager reports done.
			if( MainCanvas.isActive() && !UpdateManager.getInstance().isDone())
			{
				String page;
				if( (page	= UpdateManager.getInstance().describeCurrent()) != null ) 
				{
				GetUI().sendCommand(REQUEST_RES, page);	
				}
				else UpdateManager.getInstance().advance();	// 被过滤的文件不请求
				startFileUpdateTimer();
			}
			
			break;	
		case TIMER_EDIT_REQ:
			GetUI().sendEditRequest();
			break;
		case TIMER_EDIT:

			GetUI().forceRedraw=true;
			GetUI().repaint();

			break;
		}
	}
	public static void startFileUpdateTimer()
	{
		setTimer(TIMER_FILEUPDATE,FILEUPDATE_TIME);
	}
	public static void SetSessionTimer( int time ) 
	{
		setTimer( TIMER_SESSION, time );
	}
	public static void SetButtonTimer() 
	{
		setTimer( TIMER_BUTTON, BUTTON_TIME );
	}
	// 按钮激活之后，才发送APP请求
	public static void SetCtrlTimer( int nCtrlID ) 
	{
		// A second call within CTRL_TIME replaces the id and restarts the timer, so only the last
		// control is sent.
		m_nCtrlID = nCtrlID;
		setTimer( TIMER_CTRLSEND, CTRL_TIME );
	}
	public static void SetRealtimeTimer() 
	{
			setTimer( TIMER_REALTIME, REALTIME_TIME );
	}
	public static void SetEditTimer() 
	{
		setTimer( TIMER_EDIT, EDIT_TIME );
	}
	public static void SetEditRequestTimer() 
	{
		setTimer( TIMER_EDIT_REQ, EDIT_TIME );
	}	
	/* ******************************************************************
	功  能：加密相关
	****************************************************************** */
	public RsaCipher m_pRsa;
	/**
	 * Filled by SetDefDesKey and used by receivePacket when a DES packet arrives before any
	 * session key is set.
	 */
	private byte[] defDesKey = new byte[16];
	/**
	 * Built on first use from a resource bundled with the application: 64 bytes from offset 194
	 * form a 512-bit modulus, read as a positive number by BigInteger(1, ...).
	 */
	public RsaCipher GetRsa() 
	{
		
		if( m_pRsa == null ) 
		{
			byte[] exponentBuffer = new byte[3];	// RSA EXPONENT=65537
			byte[] modulusBuffer = new byte[64];	// N
			exponentBuffer[0] = 0x01;
			exponentBuffer[1] = 0;
			exponentBuffer[2] = 0x01;
			
			InputStream keyStream = getClass().getResourceAsStream("/pubkey.png");
			byte[] keyFile = new byte[600];
			try {
				keyStream.read( keyFile );
				System.arraycopy( keyFile, 194, modulusBuffer, 0, 64 );	// 512
			} catch( Exception e ) 
			{
			}
			try 
			{
				keyStream.close();
			}catch (Exception e) {
			}
			keyFile = null;
			m_pRsa = new RsaCipher();
			m_pRsa.init( true, new BigInteger( 1, modulusBuffer), new BigInteger(exponentBuffer) ) ;			
		}
			return m_pRsa;
	}
	public Des m_pDes;
	public static final String m_strDesFileName    = "DesKey";
	
	public boolean HasDes() 
	{
		if( m_pDes != null && m_pDes.getKey() != null )  return true;
		return false; 
	}
	public void InitDes( byte[] desKey  ) 
	{	
		// A key that is null or shorter than 16 bytes is ignored, and the current cipher is kept.
		if( desKey == null || desKey.length < 16) return;
		if( m_pDes == null )
			m_pDes = new Des( desKey );
		else 	
			m_pDes.setKey( desKey );
	}
	
	/**
	 * With load true the key comes from the record store; otherwise the current key is saved, or
	 * the store is deleted when there is no key. Any store error is ignored.
	 */
	public void SerialDesKey( boolean load )
	{
		try {
			if( load )
			{
				InitDes( PacketBuffer.readRecords(m_strDesFileName) );
			} else {
				if( m_pDes == null ) 
				{
					// 删除
					ClearDesKey();
				} else
				{
					// 保存
					byte[] pKey = m_pDes.getKey();
					if( pKey == null ) 
					{
						ClearDesKey();
					} else {
						PacketBuffer.writeRecords( m_strDesFileName, pKey, 0, pKey.length );
					}
				}
			}	
		} catch( Exception e ) 
		{
		}	
	}
	
	public void ClearDesKey()
	{
		PacketBuffer.deleteStores(m_strDesFileName);
		m_pDes =null;
	}

	/**
	 * Requests are encrypted only outside login, for requests that MainCanvas.hasFlag finds to be
	 * commands or confirmed controls, and only when the source or target element has flag
	 * 0x10000000. Then DES is used if a session key exists, RSA otherwise. Page ids outside the
	 * element table give no encryption.
	 */
	public int GetCryptType()
	{
		if( loginInProgress ) return CRYPT_NONE;
		if( ! MainCanvas.hasFlag( this.requestFlags, REQUEST_CTRL_OK)
			&&! MainCanvas.hasFlag( this.requestFlags, REQUEST_COMMAND)
		)  return  CRYPT_NONE;
		if( AppConfig.elements != null )
		{
			if( AppConfig.elements.length <= requestPageId || AppConfig.elements.length <= lastRequestPageId ) 
				return CRYPT_NONE; 
			
			// 当前页面或目标页面需要加密时，采用加密
			if( MainCanvas.hasFlag(AppConfig.elements[lastRequestPageId].flags,0x10000000)
					|| MainCanvas.hasFlag(AppConfig.elements[requestPageId].flags, 0x10000000) )
			{
				if( GetMidlet().HasDes() ) 
					return CRYPT_DES;
				return CRYPT_RSA;
			}
			
		}
		return CRYPT_NONE;

	}
	public void WriteRandomData( PacketBuffer packet )
	{
		try 
		{
			// Calls GetCryptType again, so it must follow GetRequestStream for the same request.
			// DES adds the sequence number, the random value and the page id, two bytes each; RSA
			// adds only the random value.
			switch( GetCryptType() )
			{
			case CRYPT_DES:
				PacketBuffer.writeInt( packet, packageCounter, 2);
				PacketBuffer.writeInt( packet, m_nRandom, 2 );
				PacketBuffer.writeInt( packet, lastRequestPageId, 2 );
				break;
			case CRYPT_RSA:
				PacketBuffer.writeInt( packet, m_nRandom, 2 );
				break;
			}	
		} catch( Exception e ) 
		{
		}
		
	}
	public void SetDefDesKey( byte[] key, int offset, int len )
	{
		if( defDesKey == null || defDesKey.length < 16 )
		{
			defDesKey = new byte[16];
		}
		// Folds len bytes into 16 by XOR: byte i lands on position i % 16. Example: with 20 bytes,
		// bytes 16 to 19 are XORed into positions 0 to 3.
		for( int i=0; i < 16; i++ ) defDesKey[i] = 0;
		for( int i=0; i < len; i++ )
		{
			defDesKey[i%16] = (byte)( defDesKey[i%16] ^ key[offset+i] );	
		}
	}
	public static byte[] VerifyData( byte[] data, int offset, int len, int size )
	{
		// The same fold to size bytes: for size 4 and 6 bytes, result[0] is d0 ^ d4 and result[1]
		// is d1 ^ d5.
		byte[] result = new byte[size];
		for( int i=0; i < size; i++ ) result[i] = 0;
		for( int i=0; i < len; i++ )
		{
			result[i%size] ^= data[i+offset];
		}
		return result;
	}
	public static void ResetNetStatus()
	{
	}
	
	public void ReConnect() 
	{
		// The sequence restarts from zero and the server list from its first entry before
		// reconnecting.
		packageCounter = 0;
		NetworkConnection.resetServerIndex();
		NetConfig.connection.closeConnection();
		NetConfig.connection.startConnect();
		
	}
	
	public void SetSession( NetworkConnection c )
	{
		NetConfig.connection = c;
	}
	public NetworkConnection GetSession( )
	{
		return NetConfig.connection;
	}	
	public void GotoURL( String url )
	{
		try 
		{
			// Shuts down first, then asks the platform to open the URL; a
			// ConnectionNotFoundException is ignored.
			exit();
			platformRequest(url);
		} catch( ConnectionNotFoundException e ) {
		}
	}
	
	public void exit() {
		// Stops the timer, the ticker and the network, then shows the exit splash; appState 2 lets
		// checkExit destroy the MIDlet later.
		cancelTimer();
		Ticker.stop();
		NetConfig.disconnect();

		appState = 2;
		setupSplash(appState);
	}
	
	public static MainCanvas CreateUI( Display display ) 
	{
		return new KLineCanvas( display );
	}
	
	public String GetAppVer( ) 
	{
			return ""+AppConfig.versionMajor+"."+AppConfig.versionMinor+"."+AppConfig.versionBuild;
	}
	
	/**
	 * 登录请求进行中，此时不加密
	 */
	private boolean loginInProgress = false;
	/**
	 * 最近一次收到的包ID
	 */
	private int lastPackageID; 
	/**
	 * The sequence number current right after the last realtime request made by TimeOut.
	 */
	private int realTimePackageID; 
	
	
	private boolean reloginPending = false;
	
	public TableReader m_pFile = null;
	/**
	 * 通信序列号
	 */
	private int packageCounter = 0;
	/**
	 * 最后一次请求的页面ID
	 */
	private char requestPageId ='\0',lastRequestPageId ='\0';
	/**
	 * 登录返回的通行证
	 */
	public byte[] m_szPassport = null;
	public String m_strUserName = null;
	public String m_strUserPass = null;

	public String m_strImei = null;

	/**
	 * The flag word of the request being built; GetCryptType reads it.
	 */
	private int requestFlags;
	
	private boolean dialogPending = false;

	/**
	 * Shared state of the permission prompt: set by checkPermissionPacket and read by
	 * GetRequestStream and the realtime and ticker timers.
	 */
	public static boolean reqNoPermission = false;
	public static boolean receiveExemplarData = false;
	public static char reqPageID = '\0';
	public static int permissinPageType = 0;
	/**
	 * 是否显示过实时解盘
	 */
	public boolean isShowGral = false;
	/**
	 * 是否显示过信息地雷
	 */
	public boolean isShowLandmine = false;
	/**
	 * Cleared for each packet that gets past the info panel check, and set after a permission
	 * prompt sends its follow-up.
	 */
	public static boolean sendSampleData = false;
	/**
	 * Durations in milliseconds, passed to setTimer as delays.
	 */
	public final static int SESSION_LONGTIME= 	30000; // 30秒
	public final static int SESSION_SHORTTIME= 	30000; // 30秒
	public final static int BUTTON_TIME= 		3000; // 3秒
	public final static int CTRL_TIME= 			500; // 0.5秒
	public final static int EDIT_TIME= 			1000; // 1秒
	public final static int REALTIME_TIME= 	15000; // 15秒
	public final static int APPINIT_TIME= 		500; // 0.5秒
	public final static int POINTER_TIME= 		1000; // 1秒
	public final static int TICKER_REQUESTTIME= 	60000; // 1分钟
	public final static int TIP_PAINT= 1000; //1秒
	public final static int TICKER_PAINT= 500; //0.5秒
	public final static int FILEUPDATE_TIME = 59*1000;//启动定时器之后，
														//延时59秒请求检查更新文件
	public final static int TIMER_SESSION= 1;
	/**
	 * Timer ids must be nonzero, since zero marks an empty slot in the timer queue.
	 */
	public final static int TIMER_BUTTON= 2;
	public final static int TIMER_CTRLSEND= 3;
	public final static int TIMER_REALTIME= 4;
	public final static int TIMER_EDIT= 5;
	public final static int TIMER_INIT= 6;
	public final static int TIMER_POINTER= 7;
	public final static int TIMER_TIP= 8;
	public final static int TIMER_TICKER= 9;
	public final static int TIMER_TICKER_REQUEST= 10;
	public final static int TIMER_FILEUPDATE= 11;
	public final static int TIMER_EDIT_REQ= 12;
	public static int m_nCtrlID=-1; 
	
	

	public byte[] RSAPublicEncrypt( byte[] data, int nOffset, int nDataSize )
	{
		return GetRsa().encrypt(data,nOffset, nDataSize );
	}

}

/*
 * Runs a customer-support chat screen over a plain TCP socket whose host and port come from the
 * "ip" and "port" intent extras. onCreate connects on a background thread, sends a greeting line,
 * sets state to 1 and starts mRunnable, which reads newline-terminated lines, parses the JSON
 * found from the first '{' onward and posts Messages to mHandler for the main thread. The state
 * field is shared by three threads: the reader moves it from 1 to 2 after sending the login line,
 * the handler moves it from 2 to 3 on a successful reply and to 0 when the agent leaves. send()
 * writes typed text addressed to the peer held in from, and back() or the Back key send an exit
 * frame, close the streams and finish.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.ui.ChatMsgEntity;
import com.briverex.dxalzwt.ui.ChatMsgViewAdapter;
import com.briverex.dxalzwt.util.U;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 1.启动activity时完成Adapter的创建
 * 2.为发送按钮提供监听器,点击发送按钮后,获取输入的内容,并且使用adapter的notifyDataSetChanged()刷新ListView
 */
@SuppressLint("HandlerLeak")
public class OnlineChatActivity extends Activity implements View.OnClickListener {
	private static String TAG = "OnlineChatActivity";
	private ListView mListView;  
    private Button mBtnSend;  
    private EditText mEditTextContent;
    private ChatMsgViewAdapter mAdapter;//消息视图的Adapter     
    /**
     * The adapter is built over this same list, so entries added here appear only after
     * notifyDataSetChanged runs on the main thread.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();//消息对象数组  
    
    /**
     * These four are assigned on the connect thread in onCreate and then used by the reader
     * thread, send() and the exit paths, which close the reader, then the writer, then the socket.
     */
    private Thread mThread = null;
    private Socket mSocket = null;
    private BufferedReader mBufferedReader = null;
    private PrintStream mPrintStream = null;
    
    /**
     * Holds the last line read, with "\n" appended before parsing.
     */
    private String mStrMSG = "";
    /**
     * 1 after the greeting, 2 after the login line, 3 during the live chat, 0 once the agent has
     * gone; both the reader and the handler switch on it.
     */
    private int state = 0;
    private boolean flag = true;//线程自由控制
    private String msg1 = "";//第一次聊天，后台反馈的消息
    private String msg2 = "";//客服会话消息;
    /**
     * Taken from the "from" field of each state-2 reply; it stays null until such a reply arrives.
     */
    private String from;//客服标识，发送消息时作为接收方
    /**
     * Set to 1 only after mThread has been created and started, so the exit paths may rely on
     * mThread being non-null when online is 1.
     */
    private int online = 0;//客户是否在线
    /**
     * Set to -1 by the handler on message 0x22 in states 1, 2 and 3; the exit paths' timer tasks
     * poll it.
     */
    private int exit = 0;//退出在线会话
    private Timer timer = new Timer();
    /**
     * Counted down by one on each tick of the timers started in back() and onKeyDown.
     */
    private int total_time  = 10;//计时变量
    /**
     * Set to 1 by a timer task once exit is -1, in the same tick that cancels that timer.
     */
    private int zt = 0;//规定时间内判断聊天是否结束
    private String verify;//验证码
    /**
     * 运行服务,从输入流中获取信息，并对信息解析分类，发送到主线程进行处理
     */
    private Runnable mRunnable = new Runnable(){
        @Override
        public void run() {
        	// Runs until flag is cleared, by type "7" in any state, type "4" in state 3, leaving, or the
        	// connection ending (end of stream or a failed read).
        	while(flag){
       	 		try {
	       	 			if(mBufferedReader == null){
	       	 				System.out.println("返回值为空");
	       	 				continue;
	       	 			}
	   					// Blocks until a full line arrives. A null return means the server ended
	   					// the stream, and a socket closed by an exit path makes this throw, which
	   					// the outer catch handles.
	   					mStrMSG = mBufferedReader.readLine();
		                if(mStrMSG != null){
		                	mStrMSG += "\n";
		                	System.out.println(mStrMSG);
		                	String mStr;
			                try{
				                // Drops anything before the first '{'; for example
				                // "abc{\"type\":\"7\"}\n" becomes "{\"type\":\"7\"}\n". A line
				                // with no '{' gives indexOf -1, so substring throws and the inner
				                // catch skips just that line.
				                mStr = mStrMSG.substring(mStrMSG.indexOf("{"), mStrMSG.length());
				                if(state == 1){//第一次连接
				                	JSONObject jsonobject = new JSONObject(mStr);
		                			String type = jsonobject.getString("type");
				                	if(type.equals("7")){//退出在线会话
				                		Message m = Message.obtain();
			    			            m.obj = type;
				                		m.what = 0x22;
				                		mHandler.sendMessage(m);
				                		flag = false;
				                		// The loop stops because flag is now false;
				                		// removeCallbacks only removes Runnables queued on the
				                		// handler.
				                		mHandler.removeCallbacks(mRunnable);
				                	}else if(type.equals("-2")){//排队或无客服在线
				                		// The value is discarded, but getString throws when the
				                		// key is absent, so a "-2" line without "user" is skipped
				                		// whole.
				                		jsonobject.getString("user");
		                				int supportnum = jsonobject.getInt("supportnum");//客服在线数
		                				int num = jsonobject.getInt("num");//前面多少人
		                				// Both branches post the same message; the handler uses
		                				// arg1 to choose between the queue notice and the no-agent
		                				// notice.
		                				if(supportnum>0){
		                					Message m = Message.obtain();
			    			            	m.obj = type;
			    			            	m.arg1 = supportnum;
			    			            	m.arg2 = num;
				                			m.what = 0x111;
				                			mHandler.sendMessage(m);
		                				}else{
		                					Message m = Message.obtain();
			    			            	m.obj = type;
			    			            	m.arg1 = supportnum;
			    			            	m.arg2 = num;
				                			m.what = 0x111;
				                			mHandler.sendMessage(m);
		                				}
				                	}else if(type.equals("-1")||type.equals("0")){//登陆
		                					// Login line: an empty first field, USERNAME twice,
		                					// then "phone" followed by verify, all joined by the
		                					// "__##__##__" separator. It is written on this reader
		                					// thread, and state 2 makes the next line parse as the
		                					// registration reply.
		                					mPrintStream.print("__##__##__"+U.USERNAME
												+"__##__##__"+U.USERNAME+"__##__##__"+"phone"+verify+"\n");
		            						mPrintStream.flush();
				            				state = 2;
				                	}
					        }else if(state == 2){
	                			// The "to" value is read only so that a reply lacking it throws
	                			// and is skipped.
	                			JSONObject jsonobject = new JSONObject(mStr);
	                			jsonobject.getString("to");
	                			from  = jsonobject.getString("from");
	                			String type = jsonobject.getString("type");
	                			// The reply text travels in the Message's data, so each message
	                			// shows its own text.
	                			msg1 = jsonobject.getString("msg");
	    			        	if(type.equals("7")){//退出在线会话
		                		Message m = Message.obtain();
		    			        m.obj = type;
		                		m.what = 0x22;
		                		mHandler.sendMessage(m);
		                		flag = false;
		                		mHandler.removeCallbacks(mRunnable);
	    			        }else{
	    			        	Message m = Message.obtain();
		    			        m.obj = type;
		    			        m.getData().putString("msg", msg1);
			                    m.what = 0x222;
			                	mHandler.sendMessage(m);
	    			        }
				            }else if(state == 3){//客服聊天
				            	JSONObject jsonobject = new JSONObject(mStr);
			                    String type = jsonobject.getString("type");
			                    msg2 = jsonobject.getString("msg");
			                    jsonobject.getString("from");
			                    jsonobject.getString("to");
			                    if(type.equals("7")){//退出在线聊天
			                    	Message m = Message.obtain();
			    			        m.obj = type;
			                		m.what = 0x22;
			                		mHandler.sendMessage(m);
			                		flag = false;
			                		mHandler.removeCallbacks(mRunnable);
	    			            }else if(type.equals("1")){
	    			            	Message m = Message.obtain();
	    			        	 	m.obj = type;
	    			        	 	m.getData().putString("msg", msg2);
		                			m.what = 0x11;
		                			mHandler.sendMessage(m);
	    			            }else if(type.equals("4")){
	    			            	Message m = Message.obtain();
	    			        	 	m.obj = type;
		                			m.what = 0x11;
		                			mHandler.sendMessage(m);
		                			// After posting the agent-left message the loop ends; the
		                			// handler then closes the streams.
		                			flag = false;
		                			mHandler.removeCallbacks(mRunnable);
	    			            }
			                }
			             }catch(Exception e){
			            	 e.printStackTrace();
			              }
        	 			}else{
        	 				flag = false;
        	 			}
		        }catch(Exception e){
        			e.printStackTrace();
        			flag = false;
        		}
        	}
        }
    };
    
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch mDataArrays and the views. It switches on state as read when the message is handled.
	 */
	Handler mHandler =  new Handler(){
    	public void handleMessage(final Message msg){
            super.handleMessage(msg);
            try{
            	if(state == 1){//打开连接
            		switch(msg.what){
            			case 0x111://处理客服在线
	                    	String  cp = (String) msg.obj;
	                    	int onlineNum = msg.arg1;
	                    	int wait = msg.arg2;
	                    	// The shown position is wait-1; for example num 3 from the server
	                    	// shows position 2. Either notice also disables the input box and the
	                    	// send button.
	                    	if(cp.equals("-2")){
	                    		ChatMsgEntity entity1 = new ChatMsgEntity();
		                    	if(onlineNum > 0){
		                    		entity1.setDate(getDate());
		                            entity1.setName("");
		                            entity1.setMsgType(true);
		                            entity1.setText("由于当前咨询人员较多，客服人员正在逐一解答，您当前排在"+(wait-1)+"位，请您耐心等候，如给您带来不便敬请谅解!!");
		                            mDataArrays.add(entity1);
		    	                    mAdapter.notifyDataSetChanged();
		    	                    mBtnSend.setEnabled(false);
		    	                    mEditTextContent.setEnabled(false);
		                    	}else{
		                    		entity1.setDate(getDate());
		                            entity1.setName("");
		                            entity1.setMsgType(true);
		                            entity1.setText("没有客服");
		                            mDataArrays.add(entity1);
		    	                    mAdapter.notifyDataSetChanged();
		    	                    mBtnSend.setEnabled(false);
		    	                    mEditTextContent.setEnabled(false);
		                    	}
	                    	}else if(cp.equals("-1")||cp.equals("0")){
	                    		// Shows the queue notice when wait exceeds onlineNum or wait is at
	                    		// least 3; for example wait 2 with onlineNum 1 shows it, while
	                    		// wait 2 with onlineNum 2 does not.
	                    		if((wait>onlineNum)||wait>=3){
	    	                    	ChatMsgEntity entity = new ChatMsgEntity();
	    	                    	entity.setDate(getDate());
	    	                        entity.setName("");
	    	                        entity.setMsgType(true);
	    	                        entity.setText("由于当前咨询人员较多，客服人员正在逐一解答，您当前排在"+(wait-1)+"位，请您耐心等候，如给您带来不便敬请谅解!!");
	    	                        mDataArrays.add(entity);
	    		                    mAdapter.notifyDataSetChanged();
	    		                    mBtnSend.setEnabled(false);
	    		                    mEditTextContent.setEnabled(false);
	                    		}
	                    	}
            				break;
            			case 0x22://退出会话
            				exit = -1;
	            			break;
            			default:
	            			break;
            		}
            	}else if(state == 2){//注册消息
            		switch(msg.what){
                		case 0x22:
                			exit = -1;
                			break;
                		case 0x222:
                			String  cp2 = (String) msg.obj;
	        		        ChatMsgEntity entity = new ChatMsgEntity();
	                        entity.setDate(getDate());
	                        entity.setName("");
	                        entity.setMsgType(true);
	                        entity.setText(msg.getData().getString("msg"));
	                        mDataArrays.add(entity);
	                        mAdapter.notifyDataSetChanged();
	                        // Only type "-1" opens the chat: input is enabled and state 3 makes
	                        // the reader parse later lines as chat messages. Any other type
	                        // disables input and appends a connection-failure notice.
	                        if(cp2.equals("-1")){//注册成功
		                        mBtnSend.setEnabled(true);
		                        mEditTextContent.setEnabled(true);
								state = 3;
	                        }else{//无法建立连接
	                        	mBtnSend.setEnabled(false);
		                        mEditTextContent.setEnabled(false);
		                        entity.setDate(getDate());
		                        entity.setName("");
		                        entity.setMsgType(true);
		                        entity.setText("无法与客服建立连接，请返回重新进行在线咨询");
		                        mDataArrays.add(entity);
		                        mAdapter.notifyDataSetChanged();
	                        }
                			break;
                		default:
                			break;
                	}
            	}else if(state == 3){//客服聊天
            		switch(msg.what){
                		case 0x22:
                			exit = -1;
                			break;
                		case 0x11:
                			String mType = (String) msg.obj;
                        	// Type "1" appends the agent's text, carried in the Message data under
                        	// "msg".
                        	if(mType.equals("1")){//聊天中
				        		ChatMsgEntity entity = new ChatMsgEntity();
			                   	entity.setDate(getDate());
			                    entity.setName("");
			                    entity.setMsgType(true);
			                    entity.setText(msg.getData().getString("msg"));
			                    mDataArrays.add(entity);
			                    mAdapter.notifyDataSetChanged();
		    		        }else if(mType.equals("4")){//断开或退出会话
		                    	ChatMsgEntity entity1 = new ChatMsgEntity();
			                    entity1.setDate(getDate());
			                    entity1.setName("");
			                    entity1.setMsgType(true);
			                    entity1.setText("客服已下线");
			                    mBtnSend.setEnabled(false);
			                    mEditTextContent.setEnabled(false);
			                    mDataArrays.add(entity1);
			                    mAdapter.notifyDataSetChanged();
			                    // removeMessages(0x11) drops chat messages still queued. State 0
			                    // matches no branch, so any later message is ignored.
			                    mHandler.removeCallbacks(mRunnable);
        						mHandler.removeCallbacks(mThread);
        						mHandler.removeMessages(0x11);
        						state = 0;
        						try {
        							if(mBufferedReader != null){
        								mBufferedReader.close();
        							}
        							if(mPrintStream != null){
        								mPrintStream.close();
        							}
        							if(mSocket != null){
        								mSocket.close();
        							}
        						} catch (IOException e) {
        							e.printStackTrace();
        						}
		                    }
                		    break;
                		default:
            				break;
            		}
            	}
            }catch(Exception e){
            	try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
            }
    	} 
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.online_chat); 
        initView();
        Intent intent = getIntent();
        final String SERVERIP = intent.getStringExtra("ip"); 
        final int SERVERPORT = intent.getIntExtra("port",0);
        // nextInt(90000000) yields 0 to 89999999, so verify always has eight digits, from 10000000
        // to 99999999.
        verify = String.valueOf(new SecureRandom().nextInt(90000000) + 10000000);
        // The connection is made off the main thread because Android does not allow network I/O on
        // the main thread.
        new Thread(){
        	public void run(){
        		try {
        			mSocket = new Socket();
					// The connect waits up to 5000 ms. A timeout, a refusal or any other I/O failure
					// goes to the IOException branch. The port is 0 when the intent has no "port"
					// extra.
					mSocket.connect(new InetSocketAddress(SERVERIP, SERVERPORT),5000);
					if(mSocket.isConnected() || mSocket != null){//连接不失败
						// The reader uses the platform default charset, while the writer encodes
						// UTF-8 with autoflush on.
						mBufferedReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
        		 		mPrintStream = new PrintStream(mSocket.getOutputStream(), true, "utf-8");
        		 		// Greeting line: "客户端", USERNAME twice, then "phone" followed by verify,
        		 		// joined by the same separator as the login line.
        		 		mPrintStream.print("__##__##__"+"客户端"
        		 				+"__##__##__"+U.USERNAME+"__##__##__"+U.USERNAME+"__##__##__"+"phone"+verify+"\n");
    		 			mPrintStream.flush();
						// State is set before the reader starts, so the first reply is handled as
						// a state-1 line.
						state = 1;
						flag = true;
		         		mThread = new Thread(mRunnable);
		         		mThread.start();
		         		online = 1;
					}else{ //连接失败
						ChatMsgEntity entity = new ChatMsgEntity();
			            entity.setDate(getDate());
			            entity.setName("");
			            entity.setMsgType(true);
			            entity.setText("连接失败");
			            mDataArrays.add(entity);
			            mBtnSend.setEnabled(false);
	                    mEditTextContent.setEnabled(false);
						online = 0;
						try {
		        			if(mSocket != null){
		        				mSocket.close();
		        			}
		        		} catch (IOException e) {
		        			e.printStackTrace();
		        		}
					}
				} catch (IOException e) {
					// A connect timeout, refusal or any other I/O failure lands here.
					e.printStackTrace();
					// 连接超时、被拒绝或主机不可达：在主线程上提示并关掉发送
					runOnUiThread(new Runnable() {
						public void run() {
							ChatMsgEntity entity = new ChatMsgEntity();
				            entity.setDate(getDate());
				            entity.setName("");
				            entity.setMsgType(true);
				            entity.setText("连接失败");
				            mDataArrays.add(entity);
				            mAdapter.notifyDataSetChanged();
				            mBtnSend.setEnabled(false);
		                    mEditTextContent.setEnabled(false);
						}
					});
					// With online at 0, the exit paths only finish and close the socket.
					online = 0;
					try {
	        			if(mSocket != null){
	        				mSocket.close();
	        			}
	        		} catch (IOException e1) {
	        			e1.printStackTrace();
	        		}
				}
        	}
        	
        }.start();
        
         
 
        // The handler messages and the runOnUiThread block run on the main thread only after
        // onCreate returns, so mAdapter is already set when they use it.
        initData();  
    }  
  
    private void initView(){  
        mListView = findViewById(R.id.msg_list_view);  
   
        mBtnSend = findViewById(R.id.send);  
        mBtnSend.setOnClickListener(this);  
   
        mEditTextContent = findViewById(R.id.input_text);  
    }  
  
    /** 
     * 创建消息列表的Adapter并绑定到ListView
     */ 
    private void initData(){  
        // The adapter keeps a reference to mDataArrays rather than a snapshot, which is why adding
        // to the list and then notifying refreshes the view.
        mAdapter = new ChatMsgViewAdapter(this, mDataArrays);  
        mListView.setAdapter(mAdapter);  
    }  
  
  
    /** 
     * 发送按钮的响应事件
     */ 
    public void onClick(View view) 
    {  
        switch(view.getId()){  
        case R.id.send:
            send();break;  
        default:break;  
        }  
    }  
  
    private void send(){
    	String contString = mEditTextContent.getText().toString();  
        // Empty input is ignored, so nothing is shown or sent.
        if (contString.length() > 0)  
        {  
            ChatMsgEntity entity = new ChatMsgEntity(); 
            entity.setDate(getDate());  
            entity.setName("");  
            // false marks an outgoing message; every incoming entry in this class uses true.
            entity.setMsgType(false);  
            entity.setText(contString);  
            //加入消息列表
            mDataArrays.add(entity);  
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);//滚动到最后一行
            //消息传送（网络写入不能在主线程上）
            new Thread(){
            	public void run(){
            		// Outgoing line: USERNAME, the agent id in from, then the text, joined by the
            		// separator.
            		mPrintStream.print(U.USERNAME+"__##__##__"+from+"__##__##__"+contString+"\n");
            		mPrintStream.flush();
            	}
            }.start();
            //清空输入框
            mEditTextContent.setText("");
  
        }  
    } 
    /**
     * 获取系统当前时间
     */
    private String getDate(){  
        Calendar c = Calendar.getInstance();  
          
        String year = String.valueOf(c.get(Calendar.YEAR));  
        // Calendar.MONTH is zero-based, hence the +1.
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);  
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));  
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));  
        String mins = String.valueOf(c.get(Calendar.MINUTE));   
        
        StringBuffer sbBuffer = new StringBuffer();  
        // Fields are not zero-padded; for example 9 hours and 7 minutes give "9:7".
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);  
        return sbBuffer.toString();  
    }

    // Exit frame: "phone", type "7", then five "0" fields. It is written on a worker thread (no
    // network on the main thread) and waited for, so it goes out before the socket is closed.
    private void sendExitFrame(){
    	Thread exitFrame = new Thread(){
    		public void run(){
    			mPrintStream.print("phone"+"__##__##__"+"7"+"__##__##__"+"0"+"__##__##__"+"0"
    					+"__##__##__"+"0"+"__##__##__"+"0"+"__##__##__"+"0"+"\n");
    			mPrintStream.flush();
    		}
    	};
    	exitFrame.start();
    	try {
    		exitFrame.join();
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    }
    
    public void back(View view){
    	// Clearing flag ends the read loop only after its current readLine returns or throws,
    	// which closing the socket below forces.
    	flag = false;
    	if(online==0){
    		OnlineChatActivity.this.finish();  
            try {
    			if(mSocket != null){
    				mSocket.close();
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}else if(online == 1){
	    	sendExitFrame();
			// While exit is still 0, a timer polls it every second, first after 1000 ms.
			if(exit==0){
    			timer = new Timer();
    			timer.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				total_time--;
    				if(exit == -1){
    					zt = 1;
    					timer.cancel();
    				}
    			   }
    		  }, 1000, 1000);
    		}
			// The task just scheduled has not run yet, so zt is 1 here only when an earlier timer
			// has already seen exit at -1. Both branches interrupt the reader, close the reader,
			// writer and socket in that order, and finish.
			if(zt==1){
				// interrupt does not unblock a socket read; closing the socket below is what makes
				// readLine throw and end the loop.
				mThread.interrupt();
				mHandler.removeCallbacks(mThread);
				mHandler.removeCallbacks(mRunnable);
				try {
					if(mBufferedReader != null){
						mBufferedReader.close();
					}
					if(mPrintStream != null){
						mPrintStream.close();
					}
					if(mSocket != null){
						mSocket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			}else{
				mThread.interrupt();
				mHandler.removeCallbacks(mThread);
				mHandler.removeCallbacks(mRunnable);
				try {
					if(mBufferedReader != null){
						mBufferedReader.close();
					}
					if(mPrintStream != null){
						mPrintStream.close();
					}
					if(mSocket != null){
						mSocket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			}
    	}
    }
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The Back key follows the same exit steps as back(), and returning true keeps the system
	    // from handling the key as well.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    	flag = false;
	    	if(online==0){
	    		OnlineChatActivity.this.finish();  
	    		try {
	    			if(mSocket != null){
	    				mSocket.close();
	    			}
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}else{
	    		sendExitFrame();
				if(exit==0){
	    			timer = new Timer();
	    			timer.schedule(new TimerTask() {
	    			@Override
	    			public void run() {
	    				total_time--;
	    				if(exit == -1){
	    					zt = 1;
	    					timer.cancel();
	    				}
	    			   }
	    		  }, 1000, 1000);
	    		}
	    		if(zt==1){
	    			mThread.interrupt();
	    			mHandler.removeCallbacks(mThread);
					mHandler.removeCallbacks(mRunnable);
					try {
						if(mBufferedReader != null){
							mBufferedReader.close();
						}
						if(mPrintStream != null){
							mPrintStream.close();
						}
						if(mSocket != null){
							mSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					finish();
	    		}else{
	    			mThread.interrupt();
	    			mHandler.removeCallbacks(mThread);
					mHandler.removeCallbacks(mRunnable);
					try {
						if(mBufferedReader != null){
							mBufferedReader.close();
						}
						if(mPrintStream != null){
							mPrintStream.close();
						}
						if(mSocket != null){
							mSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
	    			finish();
	    		}
	    	}
	    	return true;
        }
		// Every other key gets the default handling.
		return super.onKeyDown(keyCode, event);

	}

}

/*
 * Downloads a new APK and hands it to the system package installer. checkUpdateInfo and
 * showNormalUpdate fetch a notice text from the server (id=1 for forced, id=2 for normal), store
 * it, and then go straight to showDownloadDialog. That method checks that external storage is
 * mounted, shows a progress dialog and calls downloadApk. downloadApk runs mdownApkRunnable on a
 * worker thread and starts a 2-second timer that watches checktype. The worker reports through
 * mHandler: DOWN_UPDATE moves the progress bar, DOWN_OVER starts installation, and DOWN_FAIL
 * closes the dialog and cancels the timer task. The worker writes progress and checktype, and the
 * main thread reads them.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.symevex.ddz.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class Cocos2dxUpdateManager
{

    /* 下载中 */
    private static final int DOWN_UPDATE = 1;
    /* 下载结束 */
    private static final int DOWN_OVER   = 2;
    /* 下载失败 */
    private static final int DOWN_FAIL   = 3;

    /**
     * Builds every dialog, inflates the progress layout and starts the installer, so it must be a
     * context that can show dialogs.
     */
    private Context          mContext;

    /* 进度条 */
    private ProgressBar      mProgress;

    private Dialog m_Dialog_Notice;
    private Dialog m_Dialog_NoSDCard;
    private Dialog m_Dialog_Download;
    private Thread downLoadThread;
    //平台类型
    private static final String platform_type = "1";
    //强制更新的描述
    private String m_MustUpdateText = "好朋友，大家热切期盼的新版本上线了，更新后才能登陆哦！";
    //正常更新的描述
    private String m_NormalUpdateText = "好朋友，新功能上线了，快去体验前所未有的刺激！~";
    //地址配置,apk地址
    private String apkUrl	= "http://www.game.example/DDZPay/ddzDown.aspx";
    //地址配置，下载公告
    private String askDownTextUrl   = "http://lq.update.example/LanQiuUpdateTT.aspx";
    //下载的进度
    private int progress;
    /**
     * The copy loop stops after the current chunk once this is true.
     */
    private boolean interceptFlag = false;
    // 0 准备 ，1 无法创建下载目录 , 2 开始下载
    private int checktype = 0; 
    //定时器
    private final Timer timer = new Timer();
    /**
     * Assigned in downloadApk right after the download thread starts; cancelled on DOWN_FAIL or by
     * its own handler once checktype leaves 0.
     */
    private TimerTask task;
    //路径配置
    private static final String savePath = "/sdcard/DouDiZhu";
    /**
     * Every download is written to this one fixed path, replacing any earlier file; installApk
     * reads the same path.
     */
    private static final String saveFileName = savePath + "/DouDiZhu.apk";

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * the worker's messages are handled there rather than on the download thread.
     */
    private Handler mHandler = new Handler()
                             {
                                 @Override
                                 public void handleMessage(Message msg)
                                 {
                                     switch (msg.what)
                                     {
                                     // 正在下载
                                     case DOWN_UPDATE:
                                         // progress holds the percentage the worker computed last.
                                         mProgress.setProgress(progress);
                                         break;
                                     // 下载结束
                                     case DOWN_OVER:
                                         // The download dialog stays open while the installer is
                                         // launched.
                                         installApk();
                                         break;
                                     // 下载失败，关闭下载对话框并停止定时器
                                     case DOWN_FAIL:
                                         m_Dialog_Download.dismiss();
                                         task.cancel();
                                         break;
                                     default:
                                         break;
                                     }
                                 }
                             };

    private Runnable         mdownApkRunnable = new Runnable()
                                             {
                                                 @Override
                                                 public void run(){
                                                     try{
                                                         StringBuilder sbUrl = new StringBuilder();
                                                         // The nanoTime value makes every request URL
                                                         // distinct, e.g. apkUrl?id=1&r=123456789.
                                                         sbUrl.append(apkUrl).append("?id=").append(platform_type).append("&r=").append(System.nanoTime());
                                                         URL url = new URL(sbUrl.toString());
                                                         // 创建连接
                                                         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                         conn.connect();
                                                         // 获取文件大小
                                                         int length = conn.getContentLength();
                                                         // 创建输入流
                                                         InputStream is = conn.getInputStream();
                                                         File file = new File(savePath);
                                                         // 判断文件目录是否存在
                                                         if (!file.exists()){
                                                             // mkdir creates only the last path level. On
                                                             // failure, checktype 1 lets the timer show the
                                                             // no-SD-card dialog; no DOWN_FAIL is sent on this
                                                             // path.
                                                             if (file.mkdir() == false){
                                                                 checktype = 1;
                                                                 is.close();
                                                                 return;
                                                             }
                                                         }
                                                         // Set before the file is opened, which tells the
                                                         // timer that writing has begun so it stops polling.
                                                         checktype = 2;
                                                         File ApkFile = new File(saveFileName);
                                                         FileOutputStream fos = new FileOutputStream(ApkFile);
                                                         int count = 0;
                                                         byte[] buf = new byte[1024];
                                                         do{
                                                             // read returns -1 at end of stream. A final
                                                             // DOWN_UPDATE is still sent with the full count
                                                             // before DOWN_OVER.
                                                             int numread = is.read(buf);
                                                             if (numread > 0) count += numread;
                                                             // 计算进度条位置
                                                             progress = (int) (((float) count / length) * 100);
                                                             // 更新进度
                                                             mHandler.sendEmptyMessage(DOWN_UPDATE);
                                                             if (numread <= 0){
                                                                 // 下载完成通知安装
                                                                 mHandler.sendEmptyMessage(DOWN_OVER);
                                                                 break;
                                                             }
                                                             // 写入文件
                                                             fos.write(buf, 0, numread);
                                                         }while (!interceptFlag);

                                                         // Reached on end of stream or when interceptFlag
                                                         // ends the loop.
                                                         fos.close();
                                                         is.close();
                                                     }catch (MalformedURLException e){
                                                         e.printStackTrace();
                                                     }catch (IOException e){
                                                         e.printStackTrace();
                                                         // Only an IOException sends DOWN_FAIL; a
                                                         // MalformedURLException is just logged and leaves
                                                         // the dialog open.
                                                         mHandler.sendEmptyMessage(DOWN_FAIL);
                                                     }

                                                 }
                                             };

    /*
     * 构造方法
     * 
     * @param 上下文对象
     */
    public Cocos2dxUpdateManager(Context context){
        // Only stores the context; no network or UI work happens until checkUpdateInfo or
        // showNormalUpdate is called.
        this.mContext = context;
    }

    /**
     * 检测软件更新
     */
    public void checkUpdateInfo(){
        // The notice request runs on the calling thread, before any dialog appears.
        String szBuf = "";
        try{
            // getBytes uses the default charset, which on Android is UTF-8, so this round trip
            // gives back the same text.
            szBuf = new String(GetUpdateInfo(true).getBytes(), "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // An empty reply, which is also what any failed request returns, keeps the built-in text.
        if (szBuf.equals("")) {
            //服务器没有返回文字，使用系统默认文字
        }
        else
        {
            //服务器返回了文字，转换成String字符串
            m_MustUpdateText = szBuf;
        }
        // The stored text is not displayed on this path; the download starts at once.
        showDownloadDialog();//直接进入下载服务器的apk
    }

    /**
     * Same flow as checkUpdateInfo, but it requests id=2 and stores the result as the
     * normal-update text.
     */
    public void showNormalUpdate(){
        String szBuf = "";
        try{
            szBuf = new String(GetUpdateInfo(false).getBytes(), "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        if (szBuf.equals(""))
        {
            //服务器没有返回文字，使用系统默认文字
        }
        else
        {
            //服务器返回了文字，转换成String字符串
            m_NormalUpdateText = szBuf;
        }
        showDownloadDialog();//直接进入下载服务器的apk
    }

    /**
     * 显示软件更新对话框
     * @param bMust true则强制更新，否则正常更新
     */
    private void showNoticeDialog(Boolean bMust){
        // bMust selects both the message and the negative button. A forced update offers exit,
        // which ends the process with System.exit(0); a normal update only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("游戏版本更新");
        if (bMust)
        {
            builder.setMessage(m_MustUpdateText);
        }
        else
        {
            builder.setMessage(m_NormalUpdateText);
        }

        // 设置更新按钮监听
        builder.setPositiveButton("立即更新",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int which){
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });

        if (bMust)
        {
            // 设置退出按钮监听
            builder.setNegativeButton("退出游戏",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which){
                    dialog.dismiss();
                    // 终止游戏
                    System.exit(0);
                }
            });
        }else{
            // 设置取消按钮监听
            builder.setNegativeButton("暂不更新",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,int which){
                    dialog.dismiss();
                }
            });
        }
        m_Dialog_Notice = builder.create();
        //点击对话框屏幕不会消失
        m_Dialog_Notice.setCanceledOnTouchOutside(false);
        //对话框取消监听
        m_Dialog_Notice.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog){
                // Cancelling, e.g. with the back key, acts like the negative button: exit when
                // forced, close otherwise.
                if (bMust){
                    dialog.dismiss();
                    System.exit(0);
                }else{
                    dialog.dismiss();
                }
            }
        });

        // 显示更新提示对话框
        m_Dialog_Notice.show();
    }

    /**
     * 显示没有sd卡的对话框弹出提示
     */
    private void showNoSDCardDialog(){
        // Both ways out of this dialog, confirm or cancel, end the process.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("没有安装SD卡");
        builder.setMessage("请您安装SD卡后，再次更新。或访问http://lq.update.example手动下载安装包。");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int which){
                dialog.dismiss();
                // 终止游戏
                System.exit(0);
            }
        });

        m_Dialog_NoSDCard = builder.create();
        // 点击屏幕不消失
        m_Dialog_NoSDCard.setCanceledOnTouchOutside(false);

        // 对话框取消监听
        m_Dialog_NoSDCard.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog){
                dialog.dismiss();
                System.exit(0);
            }
        });
        m_Dialog_NoSDCard.show();
    }

    /**
     * 从服务器取得下载公告内容
     * 
     * @return 公告内容，失败时为空字符串
     */
    private String GetUpdateInfo(Boolean bMust){
        URL url;
        // Starts at 255 chars and doubles when full, so the 256th char grows the buffer to 510.
        char[] TempChar = new char[255];
        int nIndex = 0;
        //取得下载公告内容
        try{
            if(bMust){
            	// id=1 asks for the forced-update text and id=2 for the normal one.
            	url = new URL(askDownTextUrl + "?id=1");	
            }else{
            	url = new URL(askDownTextUrl + "?id=2");
            }
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestProperty("contentType", "utf-8");
            httpConn.setRequestMethod("GET");
            // setFollowRedirects is static and sets the default for HttpURLConnection objects
            // created later; this connection already exists.
            HttpURLConnection.setFollowRedirects(true);

            BufferedReader in = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "utf-8"));

            //循环读入内容
            int chByte = in.read();
            // Reads one char at a time until read returns -1 at end of stream.
            while (chByte != -1)
            {
                // 缓冲区满时加倍
                if (nIndex == TempChar.length)
                {
                    char[] NewChar = new char[nIndex * 2];
                    System.arraycopy(TempChar, 0, NewChar, 0, nIndex);
                    TempChar = NewChar;
                }
                TempChar[nIndex++] = (char) chByte;
                chByte = in.read();
            }
            // substring(0, nIndex) drops the unused tail of the buffer; an empty body yields "".
            in.close();
            //返回有效的字符串
            return String.valueOf(TempChar).substring(0, nIndex);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Any failure gives an empty string, which callers treat as no server text.
        return "";
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog(){
        // 先检查是否有sd卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // 构造软件下载对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("游戏更新中,请稍后.");

            // 给下载对话框增加进度条
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            // R.layout.progress must contain a ProgressBar with id progress, which mHandler
            // updates.
            View v = inflater.inflate(R.layout.progress,null);
            mProgress = v.findViewById(R.id.progress);
            builder.setView(v);

            // Held in a field so mHandler and the timer's handler can dismiss or hide it later.
            m_Dialog_Download = builder.create();
            //点击对话框屏幕不会消失
            m_Dialog_Download.setCanceledOnTouchOutside(false);
            // 下载对话框取消监听
            m_Dialog_Download.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    // Cancelling the download dialog ends the whole process.
                    System.exit(0);
                }
            });
            //显示对话框
            m_Dialog_Download.show();
            // 下载文件
            downloadApk();
        }else{
            // With no mounted external storage nothing is downloaded, and the no-SD-card dialog is
            // shown instead.
            showNoSDCardDialog();
        }
    }

    /**
     * 下载apk文件
     *
     */
    private void downloadApk(){
        // 启动新线程下载软件
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
        
        // The inner Handler is created when the task is constructed, on the calling thread, so
        // handleMessage runs there while run() executes on the Timer thread.
        task = new TimerTask() {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {	
					// checktype 1 means the directory could not be made: hide the progress dialog,
					// show the no-SD-card dialog and stop polling. A value of 2 means writing
					// began, so polling stops. A value of 0 keeps polling.
					if(checktype == 1){
						// 关闭原来的下载进度对话框
						m_Dialog_Download.hide();
						showNoSDCardDialog();
						cancel();
					}
					else if( checktype ==2 ){
						cancel();
					}
					super.handleMessage(msg);
				}
			};
			public void run() {
				Message message = new Message();
				// The handler never reads what; each tick only triggers a check of checktype.
				message.what = 1;

				handler.sendMessage(message);
			}
		};
		// The first check comes 2000 ms after the start, then one every 2000 ms until the task is
		// cancelled.
		timer.schedule(task, 2000, 2000); // 2秒后开始执行，每2秒执行一次
    }

    /**
     * 安装APK文件
     */
    private void installApk(){
        File apkfile = new File(saveFileName);
        // If the file is missing, nothing happens and the download dialog stays open.
        if (!apkfile.exists()){
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
        mContext.startActivity(i);
    }
}

/*
 * Main activity: it sets viewport metrics from the screen, chooses a music player by CPU, and
 * hosts the menu and game UIs over a GL view. Work from elsewhere reaches it through mHD, whose
 * message codes switch UIs, flip or swap orientation and release resources. A return from
 * landscape to the menu takes two steps. The handler records backToMenu and requests portrait, and
 * onConfigurationChanged finishes the return once the orientation has changed. It also builds the
 * banner and interstitial ads, a server notice dialog and the exit dialog.
 */
package com.zenvara.local;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import client.MyMessage;

import com.angle.AngleActivity;
import com.angle.AngleUI;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.menu.MenuUI;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import xml.Sprite;

public class CYActivity extends AngleActivity {
	/** message to replay once the orientation is back to portrait, 0 for none */
	private byte backToMenu;
	private int SW;
	int SH;
	/**
	 * Preferred portrait and landscape orientations, loaded from Pref and saved again whenever
	 * message 4 flips them.
	 */
	private int vo,ho;
	public final String assetsMusicPath = "music";
	public MPlayer Music;
	public MenuUI menu;
	public gameUI game;
	public int versionCode;
	public int ID = -1;
	private InterstitialAd interstitialAd;
	String updateUrl;
	RelativeLayout.LayoutParams lp;
	ViewGroup main;
	AlertDialog exitDlg;
	public Zhen  zhenDong;
	/**
	 * CPU_MAXHZ is read only on single-core devices, where it picks the music player.
	 */
	int CPU_COUNT;
	int CPU_MAXHZ;
	/**
	 * Static. While it is false, net_handler ignores replies and onPause and Back skip their own
	 * handling.
	 */
	public static boolean isActive;
	private AdView adView;//广告
	public AudioManager mAudioManager;//音频管理
	
	@SuppressLint("HandlerLeak")
	public Handler mHD = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0)
				Toast.makeText(CYActivity.this, "Sdcard was not found!", Toast.LENGTH_LONG).show();
			else if(msg.what == 1){
				// The game UI is made once and reused while game stays set; the banner is removed
				// for play.
				if(game == null)
					game = new gameUI(CYActivity.this,menu);
				menu.stopLoading(500,4);
				main.removeView(adView);
			}else if(msg.what == 2){
				int curRotation = getRequestedOrientation();
				// In landscape the return to the local list waits for portrait, and
				// onConfigurationChanged runs it.
				if(curRotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || curRotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
					backToMenu = 2;
					setRequestedOrientation(vo);
				}else
					backToMenu(2);
			}else if(msg.what == 3){
				// Track number 3 shows the game in the current orientation; otherwise switching to
				// landscape lets onConfigurationChanged show it.
				if(game.trackNum == 3)
					setUI(game);
				else {
					setRequestedOrientation(ho);
				}
			} else if(msg.what == 4){
				// Flips to the opposite side of the same axis, e.g. portrait to reverse portrait,
				// and saves the choice.
				int curRotation = getRequestedOrientation();
				if(curRotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					vo = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					setRequestedOrientation(vo);
					Pref.saveInt(CYActivity.this, Pref.VO, vo);
				}else if(curRotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
					vo = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					setRequestedOrientation(vo);
					Pref.saveInt(CYActivity.this, Pref.VO, vo);
				}else if(curRotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					ho = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					setRequestedOrientation(ho);
					Pref.saveInt(CYActivity.this, Pref.HO, ho);
				}else if(curRotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
					ho = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					setRequestedOrientation(ho);
					Pref.saveInt(CYActivity.this, Pref.HO, ho);
				}
			}else if(msg.what == 10)
				release();
			else if(msg.what == 11){
				if(menu != null)
					menu.getLocalList();
			}else if(msg.what == 20){
				int curRotation = getRequestedOrientation();
				// Same two-step return as message 2, but to the score page.
				if(curRotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || curRotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
					backToMenu = 20;
					setRequestedOrientation(vo);
				}else
					backToMenu(20);
			}
			else if(msg.what == 40){
				// Re-attaches the banner and requests a fresh ad.
				main.addView(adView,lp);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
	};
	@SuppressLint("HandlerLeak")
	public Handler net_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Replies are ignored after exit and while a game is running.
			if(!isActive)return;
			if (msg.what == 11) {
				// 更新新闻
				if(game != null)return;
				JSONObject tempjs = (JSONObject) msg.obj;
				String notice = null;
				String[] tempStrs = { "Notice","Url" };
				try {
					if (!tempjs.isNull(tempStrs[0]))
						notice = tempjs.getString(tempStrs[0]);
					if (!tempjs.isNull(tempStrs[1]))
						updateUrl = tempjs.getString(tempStrs[1]);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				AlertDialog messDlg;
				// A notice with a Url gives a dialog whose buttons open or drop the link, and a
				// notice alone shows only a title; with no notice nothing appears, even when a Url
				// was read.
				if (notice != null ) {
					if(updateUrl != null){
						String[] tempS = getResources().getStringArray(R.array.url);
						messDlg = new AlertDialog.Builder(CYActivity.this)
								.setIcon(R.drawable.icon_d).setTitle(tempS[2])
								.setMessage(notice)
								.setPositiveButton(tempS[0],
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
													startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
													// updateUrl is cleared after either choice, so a
													// later notice without a Url shows title-only.
													updateUrl = null;
		                                    }
		                                 }
		                                ) .setNegativeButton(tempS[1],
		                                  new DialogInterface.OnClickListener() {
		                                    public void onClick(DialogInterface arg0, int arg1) {
		                                    	updateUrl = null;
		                                    }
		                                 })
																		 
								.create();
						messDlg.show();
					} else{
						messDlg = new AlertDialog.Builder(CYActivity.this)
						.setIcon(R.drawable.icon_d).setTitle(notice)
						.create();
						messDlg.show();
					}

				}
			}
		}
	};


	private void backToMenu(int message) {
		// With game null, onPause and onResume treat the menu as current.
		game = null;
		// Message 2 opens the local list and re-adds the banner. Message 20 opens the score page
		// and shows a loaded interstitial, or else loads one that the listener shows when it
		// arrives.
		if (message == 2) {
			if(menu != null){
				menu.Load(MenuUI.PAGE_LOCALLIST);
				setUI(menu);
			}
			main.addView(adView,lp);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		} else if (message == 20) {
			if(menu != null){
				menu.Load(MenuUI.PAGE_SCORE);
				setUI(menu);
			}
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 内核数量 */
		CPU_COUNT = getNumCores();
		// An empty frequency string leaves CPU_MAXHZ at 0.
		if (CPU_COUNT <= 1) {
			String cpuMaxFreq = getMaxCpuFreq();
			if (cpuMaxFreq.length() > 0)
				CPU_MAXHZ = Integer.parseInt(cpuMaxFreq) / 1000;
		}
		vo = Pref.loadInt(this, Pref.VO);
		// -1 is treated as no saved value, so the default is stored on the first run.
		if (vo == -1) {
			vo = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			Pref.saveInt(this, Pref.VO, vo);
		}
		ho = Pref.loadInt(this, Pref.HO);
		if (ho == -1) {
			ho = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			Pref.saveInt(this, Pref.HO, ho);
		}
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		isActive = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Tools.VPW = 320;Tools.VPH = 512;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int currentOrientation = getRequestedOrientation();
		// Metrics are always computed for portrait, so landscape swaps width and height. A
		// 720x1280 screen gives VH = 512*720/320 = 1152, OY = (1280-1152)/2 = 64 and SCREENBI =
		// 2.25.
		if (!(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 
				|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
			SH = dm.heightPixels;
            SW = Tools.VW = dm.widthPixels;
            Tools.VH = Tools.VPH * Tools.VW/ Tools.VPW;
            AngleUI.OX = Tools.VW/2;
            AngleUI.OY = (SH - Tools.VH)/2;
            Tools.SCREENBI = (float)Tools.VW/ Tools.VPW;
			if (vo != currentOrientation)
				setRequestedOrientation(vo);
		} else {
			SH = dm.widthPixels;
            SW = Tools.VW = dm.heightPixels;
            Tools.VH = Tools.VPH * Tools.VW/ Tools.VPW;
            AngleUI.OX = Tools.VW/2;
            AngleUI.OY = (SH - Tools.VH)/2;
            Tools.SCREENBI = (float)Tools.VW/ Tools.VPW;
			setRequestedOrientation(vo);
		}
		
		// Multi-core devices get the multi-CPU decoder, single-core ones above 1000 the single-CPU
		// one, and all others SoundClass.
		if (CPU_COUNT > 1)
			Music = new ATPlayer(new Audio(),true);
		else if (CPU_MAXHZ > 1000)
			Music = new ATPlayer(new Audio(),false);
		else
			Music = new SoundClass();

		zhenDong = new Zhen(this);
		setContentView(R.layout.main);
		main = (ViewGroup) findViewById(R.id.main);
		// Index 0 keeps the GL view behind the banner and the other children.
		main.addView(mGLSurfaceView, 0);
		menu = new MenuUI(this);
		setUI(menu);

		/* 版本code */
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		/* 通讯提示 */
		if (isNetworkAvailable()) {
			// The request carries command 1, the language and the version code.
			JSONObject JsonStart = new JSONObject();
			try {
				JsonStart.put("CMD", 1);
				JsonStart.put("Language", Tools.LANGUAGEID);
				JsonStart.put("VERSIONCODE", versionCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new MyMessage(this, JsonStart).start();
		}

		/* 退出提示 */
		String[] tempS = getResources().getStringArray(R.array.exitText);
		exitDlg = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon_d)
				.setTitle(getText(R.string.prompt))
				.setPositiveButton(tempS[0],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isActive = false;
								finish();
							}
						})
				.setNegativeButton(tempS[1],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

		/* 主广告 */
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		main.addView(adView, lp);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		/* 插页广告 */
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// A late interstitial is shown only if the menu still sits on the score page and
				// is not loading.
				if(menu != null && menu.Page == MenuUI.PAGE_SCORE && !menu.isLoading)
					interstitialAd.show();
			}
		});
	}

	/* 暂停游戏 */
	@Override
	public void onPause() {
		if (isActive) {
			// A running game is flagged as having lost the screen and paused; otherwise only the
			// music pauses.
			if(game != null){
				game.isLostScreen = true;
				game.Pause();
			}else
				Music.pause();
		}
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Music resumes only on the menu; a paused game is not resumed here.
		if (game == null && Music.isPaused())
			Music.play();
		super.onResume();
		if (adView != null)
			adView.resume();
	}

	@Override
	public void onDestroy() {
		isActive = false;
		if (adView != null)
			adView.destroy();
		super.onDestroy();
		// System.exit ends the whole process, static fields included.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys also pause a running game, then step the music stream and show the
			// system volume UI.
			if(game != null){
				game.isLostScreen = true;
				game.Pause();
			}
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(game != null){
				game.isLostScreen = true;
				game.Pause();
			}
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back pauses the game and asks before exit; only while inactive does it pass to the
			// default handling.
			if (isActive) {
				if(game != null){
					game.isLostScreen = true;
					game.Pause();
					exitDlg.setMessage(getText(R.string.exit_1));
				}else
					exitDlg.setMessage(getText(R.string.exit_1));
				exitDlg.show();
				return true;
			}
			// falls through to the default handling
		default:
			return super.onKeyDown(keyCode, msg);
		}
		// Volume and Menu keys are consumed here.
		return true;
	}

	public void release() {
		// Frees the menu, the game and the music in that order, then clears the static sprite and
		// canvas references.
		if (menu != null) {
			menu.release();
			menu = null;
		}
		if (game != null) {
			game.UIclear();
			game = null;
		}
		releaseSong();
		if (Sprite.mSpriteSynArray != null)
			Sprite.mSpriteSynArray = null;
		if (gameCanvas.TAG != null)
			gameCanvas.TAG = null;
	}



	public boolean isNetworkAvailable() {
		boolean available = false;
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null && info.isAvailable())
				available = true;
		}
		return available;
	}

	private void releaseSong() {

		if (null != Music) {
			Music.close();
		}
	}

	private int getNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit
				// number
				if (Pattern.matches("cpu[0-9]", pathname.getName()))
					return true;
				return false;
			}
		}
		// Counts entries named cpu0 to cpu9 under the sysfs cpu directory, so at most 10. Any
		// failure, such as a null listing, leaves 1.
		int cores = 1;
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			cores = files.length;
		} catch (Exception e) {
		}
		return cores;
	}

	private String getMaxCpuFreq() {
		String result = "";
		InputStream in = null;
		try {
			// Runs cat on cpu0's cpuinfo_max_freq and joins the output read in 24-byte chunks. An
			// IOException leaves an empty string, which onCreate skips.
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			java.lang.Process process = cmd.start();
			in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1)
				result = result + new String(re);
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();

		}
		return result.trim();
	}

	@Override
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
		// Landscape centres on the old screen height with no vertical offset. Portrait restores
		// the 320x512 metrics only when a menu return is pending, and plays that return once.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AngleUI.OX = SH/2;
			AngleUI.OY = 0;
			// Shows the game that message 3 sent into landscape.
			setUI(game);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(backToMenu != 0){
				Tools.VPH = 512;Tools.VPW = 320;
				Tools.VW = SW;
				Tools.VH = Tools.VPH * Tools.VW/ Tools.VPW;
            	AngleUI.OX = Tools.VW/2;
            	AngleUI.OY = (SH - Tools.VH)/2;
            	// The pending code is passed before the field is cleared, so the return runs
            	// exactly once.
            	backToMenu(backToMenu);
            	backToMenu = 0;
			}
		} 
	}
}

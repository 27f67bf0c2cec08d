package com.cyvavo.wplib;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.landeza.SMS;
import com.landeza.tasks.OpenNotificationTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Tout ce fait sur cette activitee y compris le chargement de la webVue
 */

public class MainActivity extends Activity {
	public boolean MODEDEBUG = false;
	public String wwwPath = "file:///android_asset/www";

	public String dirFile = wwwPath + "/" + "v2" + "/";

	public String fileName = "indexContenaire.html";
	public String url = dirFile + fileName;

	public String strDirFileIs;
	public File dirFileIs;
	public AssetManager assetManager;
	public MainWebViewCustom webView;
	public Intent intent;
	public LinearLayout customWebView;
	public MainWebChromeClient mainWebChromeClient;
	/**
	 * ARGB: fully opaque white.
	 */
	public int bgColorLayout = 0xffffffff;
	public boolean statConnectionInternet = false;

	/**
	 * Onglet de preference
	 */
	private static final String SETTINGS = "settings";

	/**
	 * Cle de preference si les notifications sont accepte ou non
	 */
	private static final String NOTIFICATIONS = "notifications";

	/**
	 * setPreference
	 */
	private SharedPreferences.Editor preferenceEditor;
	private SharedPreferences preferenceGetter;

	private LinearLayout othersContainer;
	/*
	 * VideoPlayer
	 */
	private boolean statusVideo = false;
	/**
	 * timesleepThread
	 */
	public int timeThreadSleep = 1;

	private JavascriptInterfaceAjax javascriptInterfaceAjax;
		
	public int versionCode;

	/**
	 * -1 means the value has not yet been read from preferences; retrieveVersionCode fills it on
	 * first use.
	 */
	public int lastVersionCode = -1;
	
	/**
	 * on verifie la vrion de synchronisation
	 */
	public boolean needUpdate = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//////////////
		// Gestion du Push
		SharedPreferences settings = getSharedPreferences(SETTINGS, 0);

		// First launch: the dialog is shown only if the asset sms_properties.properties opens.
		// Without that asset no choice is stored, push never starts, and this check repeats on
		// every launch.
		if (!settings.contains(NOTIFICATIONS)) {
			// On verifie si oui ou non il y a bien es push notitifications
			// setup in the client appliction
			AssetManager assets = getAssets();
			try {

				assets.open("sms_properties.properties").close();

				showNotificationsDialog(this);

			} catch (Exception e) {
			}

		} else if (settings.getBoolean(NOTIFICATIONS, true)) {
			SMS.start(this);
		}
		// End Push
		//////////////

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/**
		 * check for any push notification extras passed to this activty
		 */
		managePushNotification(getIntent());

		/**
		 * VersionCode
		 */
		setVersionCode();

		/**
		 * Prend en compte les preferences
		 */
		displayPreferencesSetterGetter();

		assetManager = getAssets();
		/**
		 * Dossier de stockage externe propre a l'application
		 */

		if (MODEDEBUG) {

			dirFileIs = this.getExternalFilesDir(null);

		} else {

			dirFileIs = this.getExternalFilesDir(null);

		}
		strDirFileIs = dirFileIs.getPath();

		/**
		 * ContentView Affichage de la webVue()
		 */
		setContentView(R.layout.activity_main);

		/*
		 * Synchronization
		 */

		updateRessources();

		// updateRessources must run before syncronizFile, because syncronizFile reads the
		// needUpdate flag it sets.
		copyAsset("version.txt", dirFileIs);

		// Every path through this ends in initWebView, so webView is set only after this call.
		syncronizFile("www.zip", dirFileIs);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		managePushNotification(intent);
		// if there is a url contained in the push message use it to navigate to
		// a view
		String src = intent.getStringExtra("src");
		if (src != null) {
			// Example: src "page2" gives ".../www/v2/indexConteneur.html#page2". An empty src
			// still appends "#".
			url = dirFile + fileName + "#" + src;
			webView.loadUrl(url);
		}
	}

	/**
	 * Show/Display notifications dialog, if required end save user option to
	 * shared preferences
	 * 
	 * @param context
	 */
	private void showNotificationsDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_notifications_title);
		builder.setMessage(R.string.dialog_notifications_message);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Start push
						SMS.start(context);
						saveToSharedPreferences(true);
					}
				});

		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveToSharedPreferences(false);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Saves user preference, if the notifications are enabled or not
	 * 
	 * @param shouldShowNotifications
	 */
	private void saveToSharedPreferences(boolean shouldShowNotifications) {
		SharedPreferences settings = getSharedPreferences(SETTINGS, 0);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NOTIFICATIONS, shouldShowNotifications);
		// commit writes synchronously, so the choice is stored before the dialog callback returns.
		editor.commit();
	}

	private void managePushNotification(Intent intent) {
		// check if there is any notification id extra for it
		// means that is is an actual push notification
		// if we have one, track that notification with the backend
		int notificationId = intent.getIntExtra("id", 0);
		// A missing extra reads as 0, so only positive ids are reported as opened.
		if (notificationId > 0) {
			OpenNotificationTask onTask = new OpenNotificationTask(this,
					notificationId);
			onTask.execute();
		}
	}

	/**
	 * Retourne le versionCode de l'application
	 * 
	 * @return
	 */
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode() {

		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void displayPreferencesSetterGetter() {

		preferenceEditor = getPreferences(MODE_PRIVATE).edit();
		// Activity-private preferences: a separate file from the SETTINGS one used for
		// notifications.
		preferenceGetter = getPreferences(MODE_PRIVATE);

	}

	/**
	 * On sauvegar la version
	 */
	public void saveVersionCode() {
		preferenceEditor.putInt("lastVersionCode", getVersionCode());
		preferenceEditor.commit();
		// on reactualise le lastVersionCode
		lastVersionCode = getVersionCode();

	}

	/**
	 * On recupere la version
	 * 
	 * @return
	 */
	public int retrieveVersionCode() {
		if (lastVersionCode == -1) {
			// lastVersionCode n'est pas encore initialise
			lastVersionCode = preferenceGetter.getInt("lastVersionCode", 0);
			return lastVersionCode;
		} else {
			// lastVersionCode deja defini
			return lastVersionCode;
		}

	}

	/**
	 * 
	 * @param dirVideo
	 * @param urlFile
	 * @param ap AutoPlay
	 */
	public void videoPlayer(String dirVideo, String urlFile, boolean ap) {

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		VideoView videoHolder = new VideoView(this);
		MediaController mediaControls = new MediaController(this);
		videoHolder.setMediaController(mediaControls);

		videoHolder.setVideoURI(Uri.parse(dirVideo + "/" + urlFile));
		othersContainer.addView(videoHolder);
		othersContainer.setVisibility(View.VISIBLE);
		videoHolder.requestFocus();

		if (ap) {
			videoHolder.start();
		}
	}

	/**
	 * 
	 * JavascriptInterfaceAjax
	 */
	public void setJsInteface(JavascriptInterfaceAjax jsi) {
		javascriptInterfaceAjax = jsi;
	}

	/**
	 * 
	 * @return JavascriptInterfaceAjax
	 */
	public JavascriptInterfaceAjax getJsInteface() {
		return javascriptInterfaceAjax;
	}

	/**
	 * @return the othersContainer
	 */
	public LinearLayout getOthersContainer() {
		return othersContainer;
	}

	/**
	 * @param sv the status of Video
	 */
	public void setStatusVideo(boolean sv) {
		statusVideo = sv;
	}

	/**
	 * @return the status of Video
	 */
	public boolean getStatusVideo() {
		return statusVideo;
	}
	
/**
 * Appuyer la tocuhe retour 
 * 
 * @param keyCode
 * @param event
 * @return
 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {

			// Back
			case KeyEvent.KEYCODE_BACK:
				// Back hides the custom video view while one is shown; otherwise the default
				// handler takes it.
				if (othersContainer.getChildCount() > 0) {
					if (statusVideo) {
						mainWebChromeClient.onHideCustomView();
						return true;
					}
				}
				break;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * Tidy Up
	 */

	/**
	 * Methode de suppression des ressources chargees
	 * 
	 * @param dir
	 */
	private void direcotyOrFileDeleter(File dir) {
		// Children are deleted first because File.delete fails on a non-empty directory. Failures
		// are ignored.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				direcotyOrFileDeleter(new File(dir, children[i]));
			}
		}
		// Supprime le directoire
		dir.delete();
	}

	/**
	 * Supprime le contenu du dossier de synchronisation
	 * */
	private void cleanProjectAndSetNewVersion() {

		// On verifie si la synchronisation existe
		if (dirFileIs.isDirectory()) {
			
			// Empties the sync folder but keeps dirFileIs itself.
			String[] children = dirFileIs.list();
			for (int i = 0; i < children.length; i++) {
				direcotyOrFileDeleter(new File(dirFileIs, children[i]));
			}

			
		}
	}

	/**
	 * 
	 */
	private void updateRessources() {
		// Example: installed 5 and stored 4 keep needUpdate true; 5 and 5 clear it. The version is
		// saved afterwards, so the next launch compares against it.
		if (getVersionCode() > retrieveVersionCode()) {
			// nouvelle version : la synchronisation reste necessaire
		} else {
			// Stop
			needUpdate = false;
			
		}
		// On suscrit la version
		saveVersionCode();

	}
	
	
	@SuppressLint("NewApi")
	public void setLayoutParamsN_Api() {

		// ActionBar.LayoutParams needs API level 11; the NewApi lint check is suppressed for it.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
	}

	/**
	 * initialise la webVue
	 */
	public void initWebView() {

		/**
		 * Create the WebView ressource
		 */
		// on Initialise le container des autres vues
		othersContainer = (LinearLayout) findViewById(R.id.othersContainer);
		// on Initialise le container custom pour la webView
		customWebView = (LinearLayout) findViewById(R.id.webViewCustom);
		// Initialisation de la webView
		webView = new MainWebViewCustom(this, this);

		setLayoutParamsN_Api();

		intent = new Intent(this, OpenFrame.class);

		/**
		 * loread the WebView
		 */
		customWebView.addView(webView);

		/*
		 * Corrige l'url
		 */

		dirFile = "file://" + strDirFileIs + "/www/v2/";
		fileName = "indexConteneur.html";

		url = dirFile + fileName;
		
		String src = getIntent().getStringExtra("src");
		// An empty src adds no fragment, unlike onNewIntent.
		if (src != null && src.length() > 0) {
			url += "#";
			url += src;
		} 
		
		webView.loadUrl(url);
		
	}

	/*
	 * Les pause(ou onStop) Et les retour(ou onStart)
	 */
	@Override
	protected void onPause() {
		// Must stay paired with registerReceiver in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(networkStateReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// registering our receiver
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * @param url
	 * @param dFile
	 * @return boolean
	 */

	public boolean syncronizFile(String url, File dFile) {

		File checkFile = new File(strDirFileIs + "/" + url);
		boolean fExist = checkFile.exists();
		
		// When needUpdate is set, the copy and extraction are redone even if the zip already
		// exists. MODEDEBUG forces the same only when the zip exists.
		if ((fExist && MODEDEBUG) || needUpdate) {
			// option 1 Suppression du fichier
			checkFile.delete();
			
			String namesDirFchi = checkFile.getAbsolutePath();
			namesDirFchi = namesDirFchi.substring(0,
					namesDirFchi.lastIndexOf('.'));

			// suppression du dossier decompresse portant le meme nom
			File delf = new File(namesDirFchi);
			
			direcotyOrFileDeleter(delf);
			
			fExist=false;
			
		}
		
		if (!fExist) {
			/* Depart de la synchronisation */
			/* Copy aux files assets */
			copyAsset(url, dFile);
			// on unzip
			unpackZip(strDirFileIs + "/", url);

		} else {
			
			// fileExist >> start webView	
			initWebView();
		}

		return true;
	}

	/**
	 * Another Way To Remove The Directory
	 * 
	 * @param path
	 * @return boolean
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();

			// listFiles returns null for a non-directory or an I/O error. path is then left in
			// place and true is returned.
			if (files == null) {
				return true;
			}

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}

		return (path.delete());
	}

	/**
	 * Copie recursivement un asset (fichier ou dossier) dans dFile
	 * 
	 * @param path
	 * @param dFile
	 */
	private void copyAsset(String path, File dFile) {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list(path);
			// list returns nothing for a plain file. The thrown IOException routes the path to
			// copyFileAsset, and an empty asset folder goes the same way.
			if (files == null || files.length == 0) {
				throw new IOException();
			}

			// The directory is created before recursing, so FileOutputStream in copyFileAsset
			// finds the parent.
			File _dir = new File(dFile, path);
			_dir.mkdirs();

			for (String file : files) {
				copyAsset(path + "/" + file, dFile);

			}
		} catch (IOException e) {
			copyFileAsset(path, dFile);
		}
	}

	private boolean copyFileAsset(String path, File dFile) {

		AssetManager assetManager = getAssets();

		File file = new File(dFile, path);
		InputStream in = null;
		OutputStream out = null;

		try {
			in = assetManager.open(path);
			out = new FileOutputStream(file);

			// 6 KiB copy buffer; the last read may fill it only partly, hence the count passed to
			// write.
			byte[] buffer = new byte[1024 * 6];
			for (int read = in.read(buffer); read != -1; read = in.read(buffer))

				out.write(buffer, 0, read);
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			// no partial copy is left, so the next start copies again
			file.delete();
		}
		return false;
	}

	private boolean unpackZip(String path, String zipname) {
		ZipInputStream zis;

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(path + zipname);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		zis = new ZipInputStream(new BufferedInputStream(fin));

		try {

			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {

				if (ze.isDirectory()) {
					// File entries are opened under path without creating parents, so the archive
					// must list each directory before its files.
					dirChecker(path, ze.getName());
				} else {

					byte[] buffer = new byte[1024 * 6];
					FileOutputStream fout = new FileOutputStream(path
							+ ze.getName());
					BufferedOutputStream bufferOut = new BufferedOutputStream(
							fout, buffer.length);
					int n;

					while ((n = zis.read(buffer, 0, buffer.length)) != -1) {
						bufferOut.write(buffer, 0, n);
					}

					// Finishes the current entry so getNextEntry can move to the next one.
					zis.closeEntry();

					bufferOut.flush();
					bufferOut.close();
					fout.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (fin != null) {
				fin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On start le web client
		initWebView();

		if (MODEDEBUG) {
			webView.loadUrl("javascript:alert('!! MODEDEBUG = TRUE !!')");
		}

		return true;
	}

	private void dirChecker(String path, String dir) {
		File f = new File(path + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	public void creatDir(String dir) {
		File f = new File(dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	/**
	 * onCreateRecepBoradcast
	 * 
	 */
	public BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getExtras() != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();

				// A disconnected state is applied only when the broadcast flags no connectivity at
				// all. Otherwise the previous status stays.
				if (networkInfo == null
						|| !networkInfo.isConnectedOrConnecting()) {
					// we are not connected to the internet
					if (intent
							.getBooleanExtra(
									ConnectivityManager.EXTRA_NO_CONNECTIVITY,
									Boolean.FALSE)) {
						statConnectionInternet = false;
						// assign connection status to WebView
						webView.setNetworkAvailable(statConnectionInternet);
					}
				} else {

					statConnectionInternet = true;
					// assign connection status to WebView
					webView.setNetworkAvailable(statConnectionInternet);
				}
			}

		}

	};

	/**
	 * Menu.open
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// The menu is inflated from R.layout.menu, not from the R.menu resources.
		menuInflater.inflate(R.layout.menu, menu);
		return true;

	}

	/**
	 * On clic sur le menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean return_val = true;

		int id = item.getItemId();
		// Reload re-requests the current URL, including any "#src" fragment.
		if (id == R.id.ic_action_refresh) {

			Toast.makeText(this, "Reload", Toast.LENGTH_SHORT).show();

			webView.reload();
		} else {
			return_val = super.onOptionsItemSelected(item);

		}

		return return_val;
	}
}

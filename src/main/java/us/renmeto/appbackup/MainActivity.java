/*
 * Main screen of the backup app: a drawer activity whose content is a BackupRestoreFragment and
 * whose drawer is a NavigationDrawer, with promo, rating, upgrade and ad prompts raised in
 * onCreate. The app list is loaded through the support LoaderManager under the single id loaderId.
 * initAppLoader and restartAppLoader are the entry points, onCreateLoader builds an AppListLoader,
 * and onLoadFinished does not keep the list but broadcasts REFRESH_APPS so that receivers reload.
 * Drawer picks, menu items and preference changes become Play Store dialogs, activity starts, ads
 * or broadcasts.
 */
package us.renmeto.appbackup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.GravityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;

import java.lang.reflect.Field;
import java.util.List;

import us.lanlelin.applist.NavigationDrawer;
import us.lanlelin.loader.AppListLoader;
import us.lanlelin.utils.BackupPrefs;
import us.lanlelin.utils.SettingsActivity;
import us.renmeto.FileManagerPromo;
import us.renmeto.RateAppPrompt;
import us.renmeto.UpgradePrompt;
import us.renmeto.activities.ToolbarFragmentDrawerActivity;
import us.renmeto.appbackup.ads.AdManager;
import us.renmeto.appbackup.fragments.BackupRestoreFragment;
import us.renmeto.image.Compat;
import us.renmeto.ui.NavigationDrawerFragment;
import us.renmeto.model.AppInfo;
import us.renmeto.util.AppActions;
import us.renmeto.util.DialogHelper;

public class MainActivity extends ToolbarFragmentDrawerActivity implements LoaderManager.LoaderCallbacks<List<AppInfo>> , NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * The same id is used to init, restart and create the loader, and it is passed into
	 * AppListLoader, so all three calls address one loader.
	 */
	private int loaderId = 0x01;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (Compat.needsOverflowMenu())
		{
			// force the overflow menu even on devices with a hardware menu key
			try
			{
				ViewConfiguration config = ViewConfiguration.get(this);
				// Clearing the cached permanent-menu-key flag makes the framework treat the device
				// as having no hardware menu key, so the action bar shows an overflow button.
				// getDeclaredField throws rather than returning null when the field is absent, and
				// the empty catch then leaves the default behaviour in place.
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null)
				{
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			}
			catch (Exception ex)
			{

			}
		}
		// Every promo dialog button falls through to break, so the callback does nothing whichever
		// button is clicked.
		FileManagerPromo.showPromo(this, "Download our New App,Makes File Management a Simple and Beautiful Experience", new DialogHelper.DialogCallback() {
			@Override
			public void onButtonClicked(DialogAction which) {
				// neither button needs any further action
				switch (which)
				{
					case POSITIVE:
						break;
					case NEGATIVE:
						break;
					default:
						break;
				}
			}
		});
		RateAppPrompt.showRateDialog(this);

		UpgradePrompt.showUpgradePrompt(this, "us.renmeto.appbackuppro");

		AdManager.getInstance().loadAd(this);

    }
	@Override
	protected final Fragment createContentFragment()
	{
		return BackupRestoreFragment.newInstance();
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onNewIntent(Intent intent) {
   super.onNewIntent(intent);
}
	@Override
	protected final NavigationDrawerFragment createDrawerFragment() {
		return new NavigationDrawer();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case R.id.gopro:
				BackupPrefs.getInstance(MainActivity.this).getBoolean("proversion", false);
				boolean installed = true;
					if (!installed) AppActions.openInPlayStore(MainActivity.this,getPackageName() + "pro");  
					else Toast.makeText(this, "You already have all Pro features unlocked", Toast.LENGTH_SHORT).show();
					return true;
			case R.id.rate:
				AppActions.openInPlayStore(MainActivity.this, getPackageName());

				return  true;
			case R.id.setting:
				 startActivity(new Intent(this,SettingsActivity.class));
				 return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * initLoader reuses an existing loader with loaderId and its data if there is one, whereas
	 * restartAppLoader below discards it and starts a fresh load.
	 */
	public final void initAppLoader()
	{
		getSupportLoaderManager().initLoader( loaderId, null, this );
	}

	@Override
	public final void onNavigationItemSelected(final int position)
    {
        // The 350 ms delay runs the action after this callback has returned. The switch subtracts
        // one from position, so position 5 maps to case 4 and opens settings plus an ad, while
        // positions 0 and 1 do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch ( position - 1 )
                {
			case 0 :
				break;
			case 1 : // app installer
				AppActions.showPlayStoreDialog(MainActivity.this, R.drawable.ic_launcher_appinstaller,getString(R.string.app_installer), "us.renmeto.installer");
				break;
			case 2 : // app2sd
				AppActions.showPlayStoreDialog(MainActivity.this, R.drawable.ic_launcher_app2sd,getString(R.string.app2sd), "us.renmeto.app2sdappmgr");
				break;
			case 3: // file manager
				AppActions.showPlayStoreDialog(MainActivity.this, R.drawable.ic_launcher_file_manager,getString(R.string.filemanager), "com.tools.apps.filemanager");
				break;
			case 4 : // settings
             startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                AdManager.getInstance().showAd(MainActivity.this);
				break;
                    case 5 : // more apps
                        Intent play = new Intent(Intent.ACTION_VIEW);
                        play.setData(Uri.parse("market://search?q=ExampleDev"));
                        startActivity( play );
                        break;
                    case 6: // send feedback
                        final Intent feedback = new Intent( Intent.ACTION_SEND );
                        feedback.putExtra( Intent.EXTRA_EMAIL, new String[]{"support@mail.example"} );
                        feedback.putExtra( Intent.EXTRA_SUBJECT, "Feedback for" );
                        feedback.setType( "text/html" );
                        // The flags and extras go on the inner send intent, and createChooser
                        // wraps it so the user picks which mail app handles it.
                        feedback.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity( Intent.createChooser( feedback, "Send mail" ) );
                        break;
                    default:
                        break;
                }
            }
        }, 350);
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public boolean onKeyUp( final int keyCode, final KeyEvent event )
	{
		// When the overflow menu is forced, a released hardware menu key opens the options menu
		// and the event is consumed; every other key goes to the superclass.
		if ( Compat.needsOverflowMenu() && event.getAction() == KeyEvent.ACTION_UP )
		{
			if ( keyCode == KeyEvent.KEYCODE_MENU )
			{
				openOptionsMenu();
				return true;
			}
		}
		return super.onKeyUp( keyCode, event );
	}

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, with no exit ad. If an exit ad is shown, this press is
        // consumed and the activity stays open. The ad manager is reset only on the press that
        // actually leaves.
        if (getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
            super.onBackPressed();
        } else if (!AdManager.getInstance().showExitAd(this)) {
            AdManager.getInstance().reset();
			super.onBackPressed();
		}
    }

    @Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	protected final void onPreferenceChanged( final String prefkey )
	{
		switch ( prefkey )
		{
			// Only the actionmode_click key triggers a pref_changed broadcast, and the superclass
			// is told about every key afterwards.
			case "actionmode_click" :
				sendBroadcast( new Intent( "pref_changed" ) );
				break;
			default :
				break;
		}

		super.onPreferenceChanged(prefkey);
	}
	public final void restartAppLoader()
	{
		// restartLoader discards any current loader for loaderId and runs a new load, whose result
		// again reaches onLoadFinished.
		getSupportLoaderManager().restartLoader( loaderId, null, this );
	}
	@Override
	public final int getTaskIconResource()
	{
		return R.drawable.ic_launcher_appsaver;
	}
	@Override
	public android.support.v4.content.Loader<List<AppInfo>> onCreateLoader( int id, Bundle args )
	{
		return new AppListLoader( this, loaderId );
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.views_as1, menu);
		// Both menu resources are inflated into the same menu, so the items from views_as1 and
		// home appear together.
		getMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<List<AppInfo>> loader, List<AppInfo> apps)
	{
		// refresh the apps
		Intent intent = new Intent("REFRESH_APPS");
		// The loaded list is not passed on; the broadcast carries only an empty pkgname extra.
		intent.putExtra( "pkgname", "" );
		sendBroadcast( intent );
	}
	@Override
	public void onLoaderReset(android.support.v4.content.Loader<List<AppInfo>> loader)
	{
	}

}

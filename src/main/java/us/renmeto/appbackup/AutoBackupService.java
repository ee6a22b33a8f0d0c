/*
 * Started service that passes each start request to AppBackup.startSaveTask with itself as the
 * context; binding is refused because onBind returns null.
 */
package us.renmeto.appbackup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import us.lanlelin.utils.AppBackup;

public class AutoBackupService extends Service {
	@Override
	public void onCreate()
	{}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public IBinder onBind( final Intent intent )
	{
		return null;
	}
	@Override
	public int onStartCommand( final Intent intent, int flags, int startId )
	{
		super.onStartCommand( intent, flags, startId );
		AppBackup.startSaveTask(this);
		Log.e( "cache 4", "cache clear called" );
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
	@Override
	public boolean onUnbind( final Intent intent )
	{
		return super.onUnbind( intent );
	}
}

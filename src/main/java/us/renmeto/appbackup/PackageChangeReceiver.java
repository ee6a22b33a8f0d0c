/*
 * Broadcast receiver that acts on a package-added broadcast, and only while the default shared
 * preference "auto" is true, by copying the new app's APK into the user's backup location. It
 * reads the package name from the intent data and builds a file name from getAppLabel and the
 * version name. It then writes either through a Storage Access Framework tree Uri from BackupPrefs
 * or, when that branch does not apply, to the plain backup path on disk. Removal broadcasts and
 * intents without data are ignored, and exceptions are caught and printed rather than rethrown.
 */
package us.renmeto.appbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import us.lanlelin.utils.BackupPrefs;
import us.renmeto.image.Compat;
import us.renmeto.util.AppActions;

public class PackageChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            Uri data = intent.getData();

            if (data != null)
            {
                // For a package: URI the scheme-specific part is the bare package name, so
                // package:com.example.app yields com.example.app.
                String packageName = data.getEncodedSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action))
                {
                    /* Package has been removed */
                }
                else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action))
                {
                    /* Package has been added */
					try {
						if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto", false))
							return;
						String label = getAppLabel(context, packageName);
						Log.e("new", "app installed '" + packageName);

						PackageManager pm = context.getPackageManager();
						PackageInfo pi = null;
						try
						{
							// If the package cannot be found, pi stays null and the receiver
							// returns without copying.
							pi = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
						}
						catch (PackageManager.NameNotFoundException ignored)
						{
						}
						if (pi == null) return;

						String source = pi.applicationInfo.sourceDir;
						// Example: label Notes with versionName 2.1 gives "Notes 2.1.apk"; a
						// package whose label is not found gives "(unknown) 2.1.apk".
						String newFileName = String.format("%s %s.apk", label, pi.versionName);
						// The tree branch runs only when document trees are supported and a backup
						// Uri is stored; otherwise control falls through to the file copy below.
						if(Compat.supportsDocumentTree()){
							if(BackupPrefs.getInstance(context).getBackupUri(context) !=null){
								try {
									Uri uri = BackupPrefs.getInstance(context).getBackupUri(context);
									//create file in the backup folder
									DocumentFile tree =
											DocumentFile
													.fromTreeUri(context,
													   uri);
									// An existing file with the same name is reused and opened for
									// writing, so a reinstall of the same version writes into the
									// earlier copy instead of adding a second file.
									DocumentFile doc = tree.findFile(newFileName);
									if (doc == null) doc = tree.createFile(AppActions.APK_TYPE, newFileName);
									Uri outUri = doc.getUri();
									ParcelFileDescriptor pfd = context.getContentResolver()
											.openFileDescriptor(outUri, "w");
									FileInputStream input = new FileInputStream(new File(source));
									FileOutputStream output = new FileOutputStream(pfd.getFileDescriptor());

									//copy file
									output.getChannel().transferFrom(input.getChannel(), 0, input.getChannel().size());

									input.close();
									output.close();
									pfd.close();
									Toast.makeText(context, String.format("app has been saved as %s",
																		  BackupPrefs.getInstance(context).getBackupPath(context)+"/"
																		  +newFileName)
												   , Toast.LENGTH_SHORT).show();
									return;
								}catch (IOException |NullPointerException e){
									// A failure in the tree copy returns here directly, and the
									// file-path copy below is not attempted.
									e.printStackTrace();
									return;
								}
							}

						}
						// otherwise save to the backup path
						String destdir = BackupPrefs.getInstance(context).getBackupPath(context);
						File dstDir = new File(destdir);
						File dst = new File(dstDir, newFileName);
						File file = new File(source);

						try
						{
							File parent = dst.getParentFile();
							// Missing parent directories are created first; if mkdirs fails, an
							// IOException is thrown so that no copy is attempted into a missing
							// folder.
							if (parent != null && !parent.exists() && !parent.mkdirs())
							{
								throw new IOException("Cannot create dir " + parent.getAbsolutePath());
							}

							FileInputStream fis = new FileInputStream(file);
							FileChannel src = fis.getChannel();

							FileOutputStream fos = new FileOutputStream(dst);
							FileChannel dstChannel = fos.getChannel();

							// do the file copy
							dstChannel.transferFrom(src, 0, src.size());

							src.close();
							dstChannel.close();
							Toast.makeText(context, String.format("app has been saved as %s",
																  destdir+"/"+newFileName)
										   , Toast.LENGTH_SHORT).show();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                }
            }
        }
        /**
         * Returns the app's label from the package manager, or "(unknown)" when the package is not
         * found.
         */
        private static String getAppLabel(Context context, String pname) {
            PackageManager pm = context.getPackageManager();
            String label = "(unknown)";
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(pname, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) { }
            if (info != null) {
                label = (String)pm.getApplicationLabel(info);
            }
            return label;
        }
    }

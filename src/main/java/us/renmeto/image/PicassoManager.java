/*
 * Loads images, including app icons, through one Picasso instance kept in a static singleton that
 * is built from the application context, so it never holds on to the caller's activity. The
 * builder adds IconHandler. Picasso sends it each URI whose scheme it accepts, and it turns the
 * package's or archive's icon drawable into a bitmap. Every request from loadImage carries the
 * same tag, so pauseRequests and resumeRequests hold back or release all of them together.
 */
package us.renmeto.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Loads app icons with Picasso: "installedApp:<apk path>" takes the icon from an APK file and
 * "app:<package>" from an installed package.
 */
public final class PicassoManager {
    /**
     * A private identity object, so the pause and resume calls reach only requests started through
     * loadImage and can never match another tag.
     */
    private static final Object TAG = new Object();
    private static PicassoManager instance;
    private final Picasso picasso;

    private PicassoManager(Context context) {
        picasso = new Picasso.Builder(context).addRequestHandler(new IconHandler(context.getPackageManager())).build();
    }

    public static PicassoManager getInstance(Context context) {
        if (instance == null) instance = new PicassoManager(context.getApplicationContext());
        return instance;
    }

    public void loadImage(String uri, ImageView view) {
        picasso.load(uri).tag(TAG).into(view);
    }

    public void pauseRequests() {
        picasso.pauseTag(TAG);
    }

    public void resumeRequests() {
        picasso.resumeTag(TAG);
    }

    private static final class IconHandler extends RequestHandler {
        private final PackageManager pm;

        IconHandler(PackageManager pm) {
            this.pm = pm;
        }

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            // The scheme comparison is exact and case-sensitive. Any other scheme falls through to
            // Picasso's own handlers.
            return "installedApp".equals(scheme) || "app".equals(scheme);
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            // For "app:com.example.alpha" this is the package name. For
            // "installedApp:/sdcard/a.apk" it is the file path.
            String target = request.uri.getSchemeSpecificPart();
            Drawable icon;
            if ("app".equals(request.uri.getScheme())) {
                try {
                    icon = pm.getApplicationIcon(target);
                } catch (PackageManager.NameNotFoundException e) {
                    // Wrapped so that Picasso treats an unknown package as an ordinary failed
                    // load.
                    throw new IOException(e);
                }
            } else {
                PackageInfo info = pm.getPackageArchiveInfo(target, 0);
                if (info == null) throw new IOException("Not an APK: " + target);
                // loadIcon resolves the icon's resources from the source directories, so both are
                // pointed at the archive being read.
                info.applicationInfo.sourceDir = target;
                info.applicationInfo.publicSourceDir = target;
                icon = info.applicationInfo.loadIcon(pm);
            }
            // Clamped to at least 1 because createBitmap rejects sizes of zero or less, and
            // drawables without an intrinsic size report -1. For example, a -1 by -1 drawable
            // yields a 1 by 1 bitmap.
            int w = Math.max(icon.getIntrinsicWidth(), 1), h = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, w, h);
            icon.draw(new Canvas(bitmap));
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}

/*
 * Builds ACTION_SEND intents that share one JPEG image, either through a system chooser or aimed
 * at one installed app chosen by a numeric share id. createShareIntent maps each id to a package
 * and calls one of two builders: createPackageShareIntent limits the intent to a package, while
 * createComponentShareIntent names an exact activity. Both builders return null when the target
 * package is not installed, and createShareIntent passes that null on, so callers must check it.
 * saveSnsList and buildIdList store the order of share menu items as a space-separated id string.
 */
package app.camera.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import java.util.List;

public class ShareIntentHelper
{
    /**
     * Returns null for any id outside 0 to 12 and for a target that is not installed, since intent
     * starts as null and only a matching case assigns it.
     */
    public static Intent createShareIntent(Context context, int snsId, Uri uri) {

        Intent intent = null;
        String title;

        switch (snsId) {
            case 0:
                // Id 0 passes no package, so the install check is skipped and no app is preferred;
                // the chooser then lets the user pick the receiver.
                intent = createPackageShareIntent(context, uri, null);
                if (intent != null) {
                    title = context.getString(R.string.share_as_photo);
                    intent = Intent.createChooser(intent, title);
                }
                break;
            case 1:
                intent = createPackageShareIntent(context, uri, "com.facebook.katana");
                break;
            case 2:
                intent = createPackageShareIntent(context, uri, "com.instagram.android");
                break;
            case 3:
                intent = createPackageShareIntent(context, uri, "com.whatsapp");
                break;
            case 4:
                intent = createPackageShareIntent(context, uri, "com.facebook.orca");
                break;
            case 5:
                // Ids 5 to 7 also name a fixed activity class, so the send goes straight to that
                // screen instead of letting the system resolve one inside the package.
                intent = createComponentShareIntent(context, uri, "com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                break;
            case 6:
                intent = createComponentShareIntent(context, uri, "com.tencent.qqlite",
                        "com.tencent.mobileqq.activity.JumpActivity");
                break;
            case 7:
                intent = createComponentShareIntent(context, uri, "com.tencent.mobileqqi",
                        "com.tencent.mobileqq.activity.SplashActivity");
                break;
            case 8:
                intent = createPackageShareIntent(context, uri, "com.qzone");
                break;
            case 9:
                intent = createPackageShareIntent(context, uri, "com.snapchat.android");
                break;
            case 10:
                intent = createPackageShareIntent(context, uri, "jp.naver.line.android");
                break;
            case 11:
                intent = createPackageShareIntent(context, uri, "com.kakao.talk");
                break;
            case 12: {
                // Id 12 narrows further: the first resolved activity whose class name contains the
                // keyword becomes the explicit class, so list order decides between several
                // matches; if none matches, a chooser with a fixed title is used.
                intent = createPackageShareIntent(context, uri, "com.twitter.android");
                if (intent != null) {
                    boolean found = false;
                    PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    for (final ResolveInfo app : list) {
                        if ((app.activityInfo.name).contains("twitter")) {
                            final ActivityInfo activity = app.activityInfo;
                            intent.setClassName(activity.packageName, activity.name);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        title = "Choose one";
                        intent = Intent.createChooser(intent, title);
                    }
                }
                break;
            }
        }
        return intent;
    }

    /**
     * A null pkgName skips the install check and leaves the intent open to every app handling
     * image/jpeg; a name the package manager cannot find yields null.
     */
    public static Intent createPackageShareIntent(final Context context, final Uri uri,
                                                  final String pkgName) {
        if (pkgName != null) {
            PackageManager pm = context.getPackageManager();
            boolean appInstalled;
            try {
                pm.getPackageInfo(pkgName, 0);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                appInstalled = false;
            }

            if (!appInstalled) {
                return null;
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        // The image is passed by Uri in EXTRA_STREAM, and the read-grant flag below lets the
        // receiving app open that Uri.
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        intent.addFlags(flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setPackage(pkgName);

        return intent;
    }

    public static Intent createComponentShareIntent(final Context context, final Uri uri,
                                               final String pkgName, final String className) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(pkgName, 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }

        if (!appInstalled) {
            return null;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        intent.addFlags(flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The install check above covers only the package, not whether className exists inside it.
        intent.setComponent(new ComponentName(pkgName, className));

        return intent;
    }

    /**
     * Ids are stored in array order, so the string keeps the menu order; apply writes in the
     * background and returns at once.
     */
    public static void saveSnsList(final Context context, final MenuItem[] items) {
        String strText = buildIdList(items);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("pref_photo_sns_list", strText);
        editor.apply();
    }

    /**
     * Joins ids with single spaces and no trailing separator, e.g. ids 3, 0 and 12 give "3 0 12",
     * and an empty array gives an empty string; every element must be non-null.
     */
    public static String buildIdList(final MenuItem[] items) {
        String text = "";

        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                text += " ";
            }
            text += Integer.toString(items[i].id);
        }
        return text;
    }
}

/*
 * Holds raw Comparator classes that sort AppInfo objects by last-modified time, size, package
 * name, or backup flag and then name. Each one casts both arguments to AppInfo, so any other
 * element type throws ClassCastException. The time and size comparators first build a descending
 * result, with -1 when the first value is larger. The ascending versions negate that result. The
 * name comparators use case-insensitive package-name order.
 */
package us.renmeto.comparators;

import java.util.Comparator;

import us.renmeto.model.AppInfo;

public final class AppComparators {

    public static final class ByInstallTimeAscending implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            AppInfo appInfo = (AppInfo) o1;
            AppInfo appInfo2 = (AppInfo) o2;
            // Times are widened to double. For example, 200 against 100 gives -1, which is negated
            // to 1, so the older entry sorts first.
            double firstTime = appInfo.getLastModified();
            double secondTime = appInfo2.getLastModified();
            int result = 0;
            if (firstTime > secondTime) {
                result = -1;
            } else if (firstTime != secondTime) {
                result = firstTime < secondTime ? 1 : 0;
            }
            return -result;
        }
    }

    public static final class ByInstallTimeDescending implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            AppInfo appInfo = (AppInfo) o1;
            AppInfo appInfo2 = (AppInfo) o2;
            // A null element throws ClassCastException here instead of failing later on the
            // getter.
            if (appInfo == null || appInfo2 == null) {
                throw new ClassCastException();
            }
            double firstTime = appInfo.getLastModified();
            double secondTime = appInfo2.getLastModified();
            int result = 0;
            if (firstTime > secondTime) {
                result = -1;
            } else if (firstTime != secondTime) {
                result = firstTime < secondTime ? 1 : 0;
            }
            // Returned unchanged, so the larger time sorts first; for example, 200 sorts before
            // 100.
            return result;
        }
    }

    public static final class BySizeDescending implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            AppInfo appInfo = (AppInfo) o1;
            AppInfo appInfo2 = (AppInfo) o2;
            long firstSize = appInfo.getSize();
            long secondSize = appInfo2.getSize();
            int result = 0;
            // A larger size gives -1, so bigger apps sort first; equal sizes give 0.
            if (firstSize > secondSize) {
                result = -1;
            } else if (appInfo.getSize() != appInfo2.getSize()) {
                result = appInfo.getSize() < appInfo2.getSize() ? 1 : 0;
            }
            return result;
        }
    }

    public static final class BySizeAscending implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            AppInfo appInfo = (AppInfo) o1;
            AppInfo appInfo2 = (AppInfo) o2;
            long firstSize = appInfo.getSize();
            long secondSize = appInfo2.getSize();
            int result = 0;
            if (firstSize > secondSize) {
                result = -1;
            } else if (appInfo.getSize() != appInfo2.getSize()) {
                result = appInfo.getSize() < appInfo2.getSize() ? 1 : 0;
            }
            // For example, sizes 10 and 20 give 1, which is negated to -1, so the smaller app
            // sorts first.
            return -result;
        }
    }

    public static final class ByNameDescending implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            AppInfo appInfo = (AppInfo) o1;
            AppInfo appInfo2 = (AppInfo) o2;
            // Negating the case-insensitive result reverses it, so com.b sorts before com.a.
            return -appInfo.getPackageName().compareToIgnoreCase(appInfo2.getPackageName());
        }
    }

    /**
     * Backed-up apps first, then package names Z to A, ignoring case.
     */
    public static final class ByFlagThenNameDescending implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            AppInfo appInfo1 = (AppInfo) o1;
            AppInfo appInfo2 = (AppInfo) o2;
            // When both flags match, swapping the arguments reverses the name order without
            // negating.
            if (appInfo1.isBackup() == appInfo2.isBackup()) {
                return appInfo2.getPackageName().compareToIgnoreCase(appInfo1.getPackageName());
            }
            if (appInfo1.isBackup()) {
                return -1;
            }
            return 1;
        }
    }

    public static final class ByNameIgnoreCase implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            AppInfo appInfo = (AppInfo) o1;
            AppInfo appInfo2 = (AppInfo) o2;
            return appInfo.getPackageName().compareToIgnoreCase(appInfo2.getPackageName());
        }
    }

    /**
     * Apps without a backup first, then package names A to Z, ignoring case.
     */
    public static final class ByFlagThenName implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            AppInfo appInfo1 = (AppInfo) o1;
            AppInfo appInfo2 = (AppInfo) o2;
            if (appInfo1.isBackup() == appInfo2.isBackup()) {
                return appInfo1.getPackageName().compareToIgnoreCase(appInfo2.getPackageName());
            }
            if (appInfo1.isBackup()) {
                return 1;
            }
            return -1;
        }
    }
}

/*
 * Mutable record behind one list row. It holds the name and version, the file path, the size and
 * the modification time (each stored next to a preformatted text the setters never derive), a
 * description, and the backup and selection flags. The copy constructor duplicates every field, so
 * a copy's selection can change without touching the original. The strings are shared, which is
 * harmless because String is immutable.
 */
package us.renmeto.model;

/**
 * An installed app or a backup file.
 */
public final class AppInfo {
    private String name;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String path;
    /**
     * The raw size and its display text are set independently, so a caller that changes one must
     * also change the other.
     */
    private long size;
    private String formattedSize;
    private long lastModified;
    private String formattedDate;
    private String description;
    /**
     * The Backup tab tests expect this flag on installed-app entries as well, when a backup of the
     * same version exists.
     */
    private boolean backup;
    /**
     * The row mark that taps toggle. It is copied along with everything else by the copy
     * constructor.
     */
    private boolean selected;

    public AppInfo() {
    }

    /**
     * A field-by-field copy, so later setter calls on either object leave the other unchanged.
     */
    public AppInfo(AppInfo other) {
        name = other.name;
        packageName = other.packageName;
        versionName = other.versionName;
        versionCode = other.versionCode;
        path = other.path;
        size = other.size;
        formattedSize = other.formattedSize;
        lastModified = other.lastModified;
        formattedDate = other.formattedDate;
        description = other.description;
        backup = other.backup;
        selected = other.selected;
    }

    /**
     * Called once every value is set: a missing description becomes empty, as on a full load.
     */
    public void finishLoading() {
        // Only null is replaced, so an empty or set description is kept and repeated calls change
        // nothing.
        if (description == null) description = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFormattedSize() {
        return formattedSize;
    }

    public void setFormattedSize(String formattedSize) {
        this.formattedSize = formattedSize;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package us.renmeto;

import us.renmeto.appbackup.R;

/**
 * Aliases of the app's R values under the names the shared UI code reads. Some group names do not
 * tell the resource type: ColorIds holds view ids, TextIds a drawable and ButtonIds a dimension.
 */
public final class AppResources {
    public static final class id {
        public static final int toolbar = R.id.toolbar;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int fragment_container = R.id.fragment_container;
        public static final int main_content = R.id.main_content;
        public static final int navigation_drawer = R.id.navigation_drawer;
        public static final int status_bar = R.id.status_bar;
        public static final int cabStub = R.id.cabStub;
        public static final int item_root = R.id.item_root;
        public static final int item_icon = R.id.item_icon;
        public static final int item_title = R.id.item_title;
    }

    public static final class ColorIds {
        public static final int recycler_view = R.id.recycler_view;
        public static final int progress = R.id.progress;
        public static final int empty_text = R.id.empty_text;
        public static final int tab_layout = R.id.tab_layout;
        public static final int tab_container = R.id.tab_container;
        public static final int view_pager = R.id.view_pager;
        public static final int colorGrid = R.id.colorGrid;
        public static final int colorView = R.id.colorView;
    }

    public static final class layout {
        public static final int activity_toolbar_drawer = R.layout.activity_toolbar_drawer;
        public static final int list_item = R.layout.list_item;
    }

    public static final class LayoutIds {
        public static final int fragment_recycler = R.layout.fragment_recycler;
        public static final int fragment_tabs = R.layout.fragment_tabs;
        public static final int navigation_drawer_dark = R.layout.navigation_drawer_dark;
        public static final int navigation_drawer_light = R.layout.navigation_drawer_light;
        public static final int colorPreference = R.layout.color_preference;
        public static final int colorPreferenceWidget = R.layout.color_preference_widget;
    }

    public static final class Layouts {
        public static final int colorPicker = R.layout.color_picker;
        public static final int colorPickerSimple = R.layout.color_picker_simple;
    }

    public static final class string {
        public static final int app_name = R.string.app_name;
        public static final int settings = R.string.settings;
        public static final int share_via = R.string.share_via;
    }

    public static final class StringIds {
        public static final int chooser_title = R.string.chooser_title;
        public static final int colorPickerTitle = R.string.colorPickerTitle;
        public static final int colorPickerCancel = R.string.colorPickerCancel;
        public static final int theme_settings = R.string.theme_settings;
    }

    public static final class Strings {
        public static final int launchFailed = R.string.launchFailed;
    }

    public static final class color {
        public static final int dark = R.color.dark;
        public static final int light = R.color.light;
        public static final int selected_item_background = R.color.selected_item_background;
    }

    public static final class Colors {
        public static final int background_dark = R.color.background_dark;
        public static final int background_light = R.color.background_light;
        public static final int tab_text = R.color.tab_text;
    }

    public static final class drawable {
        public static final int ic_launcher = R.drawable.ic_launcher;
        public static final int cabClose = R.drawable.cab_close;
    }

    public static final class DrawableIds {
        public static final int drawer_shadow = R.drawable.drawer_shadow;
        public static final int ic_drawer = R.drawable.ic_drawer;
    }

    public static final class TextIds {
        public static final int activatedIcon = R.drawable.activated_icon;
    }

    public static final class dimen {
        public static final int cabInset = R.dimen.cabInset;
    }

    public static final class ButtonIds {
        public static final int borderWidth = R.dimen.borderWidth;
    }

    public static final class array {
        public static final int theme_colors = R.array.theme_colors;
        public static final int accent_colors = R.array.accent_colors;
        public static final int picker_theme_colors = R.array.picker_theme_colors;
        public static final int picker_accent_colors = R.array.picker_accent_colors;
    }

    public static final class Arrays {
        public static final int pickerColors = R.array.picker_theme_colors;
        public static final int simplePickerColors = R.array.theme_colors;
    }

    public static final class XmlIds {
        public static final int theme_preferences = R.xml.theme_preferences;
    }

    public static final class style {
        public static final int AppTheme_Dark = R.style.AppTheme_Dark;
        public static final int AppTheme_Light = R.style.AppTheme_Light;
        public static final int PopupTheme_Dark = R.style.PopupTheme_Dark;
        public static final int PopupTheme_Light = R.style.PopupTheme_Light;
        public static final int cabThemeDark = R.style.cabThemeDark;
        public static final int cabThemeLight = R.style.cabThemeLight;
    }
}

/*
 * Builds a screen of buttons that change the app's look at runtime by editing the shared
 * configuration objects held by App. When the view is created, the Config object is read once from
 * App's MobileApps and captured by every click listener. Most buttons change navigation, menu
 * design, grid column count or a boolean flag, then call restart(), which relaunches the host
 * activity so the change is drawn. The article-style buttons instead walk every tab and change the
 * display of page tabs, without a relaunch. Nothing is saved by this class; the edits live only in
 * the objects App holds.
 */
package cz.nordevio.adamviewer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.base.BaseFormFragment;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Menu;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.view.Button;

import roboguice.inject.InjectView;

public class SettingsFragment extends BaseFormFragment {
    public final static String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Each Button field is filled by RoboGuice from the view id in its annotation, so the fields
     * can only be used once the view exists, from onViewCreated on.
     */
    @InjectView(R.id.button1)
    private Button button1;
    @InjectView(R.id.button2)
    private Button button2;
    @InjectView(R.id.button4)
    private Button button4;
    @InjectView(R.id.button5)
    private Button button5;
    @InjectView(R.id.button6)
    private Button button6;
    @InjectView(R.id.button6_2)
    private Button button6_2;
    @InjectView(R.id.button6_3)
    private Button button6_3;
    @InjectView(R.id.button7)
    private Button button7;
    @InjectView(R.id.button8)
    private Button button8;
    @InjectView(R.id.button9)
    private Button button9;
    @InjectView(R.id.button_drawer_over_actionbar)
    private Button button_drawer_over_actionbar;
    @InjectView(R.id.button_show_bg_image)
    private Button button_show_bg_image;
    @InjectView(R.id.button_modern)
    private Button button_modern;
    @InjectView(R.id.buttonTitles)
    private Button buttonTitles;
    @InjectView(R.id.buttonFonticons)
    private Button buttonFonticons;
    @InjectView(R.id.buttonBorder)
    private Button buttonBorder;
    @InjectView(R.id.button_num_items2)
    private Button button_num_items2;
    @InjectView(R.id.button_num_items3)
    private Button button_num_items3;
    @InjectView(R.id.button_num_items4)
    private Button button_num_items4;
    @InjectView(R.id.button_windows)
    private Button button_windows;
    @InjectView(R.id.button_article_design3)
    private Button button_article_design3;
    @InjectView(R.id.button_article_viewpager)
    private Button button_article_viewpager;


    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root is not attached here; the fragment
        // framework attaches the returned view to its container.
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched once and captured by every listener below, so all buttons edit this same Config
        // instance. Its changes reach the screen only once the activity is rebuilt by restart().
        final Config config = App.getInstance().getMobileApps().getConfig();

        // Switches navigation to tabs and relaunches, leaving the menu design as it was.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.TABS);
                restart();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the main tab through its id and sets its menu to side-menu display. The
                // same press also inverts the drawer-over-actionbar flag, so pressing twice keeps
                // the side menu but returns the flag to its first value.
                MobileApps apps = App.getInstance().getMobileApps();
                Menu menu = apps.getTab(apps.getMainTabID()).getMenu();
                menu.setDisplay(Menu.Display.SIDEMENU);
                config.setDrawerOverActionbar(!config.isDrawerOverActionbar());
                restart();
            }
        });
        // The label names what the next press will do: when the flag is already true, the button
        // reads "drawer over actionbar - off".
        if (config.isDrawerOverActionbar()) {
            button_drawer_over_actionbar.setText("drawer over actionbar - off");
        } else {
            button_drawer_over_actionbar.setText("drawer over actionbar");
        }
        button_show_bg_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restart();
            }
        });
        button_drawer_over_actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inverts the flag; the relaunched screen runs the branch above again and shows
                // the opposite label.
                config.setDrawerOverActionbar(!config.isDrawerOverActionbar());
                restart();
            }
        });
        // Each of the grid-design buttons sets GRID navigation together with its menu design, so
        // one press leaves tab navigation even if it was selected before.
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.LIST);
                restart();
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.CIRCLES);
                restart();
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.IMAGES);
                restart();
            }
        });
        button6_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.ROUNDED_IMAGES);
                restart();
            }
        });
        button6_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.SQUARED_IMAGES);
                restart();
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.SQUARES);
                restart();
            }
        });
        button_windows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setMenuDesign(Config.MenuDesign.WINDOWS);
                restart();
            }
        });
        buttonTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boolean buttons invert the current value, so a second press restores the
                // earlier state before relaunching.
                config.setTitles(!config.isTitles());
                restart();
            }
        });
        buttonFonticons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setFontIcons(!config.isFontIcons());
                restart();
            }
        });
        buttonBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setBorders(!config.isBorders());
                restart();
            }
        });

        // Walks every tab from getTabListAll and changes the display config only of tabs whose
        // type name is page; other tab types are skipped. Unlike the navigation buttons, these
        // handlers do not call restart().
        button_article_viewpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (cz.nordevio.adamviewer.model.Tab tab : App.getInstance().getMobileApps().getTabListAll()) {
                    if (tab.getType().getName() == Tab.Type.Name.page) {
                        tab.getConfig().setDisplay(Tab.Config.Display.viewpager);
                    }
                }
            }
        });
        button_article_design3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (cz.nordevio.adamviewer.model.Tab tab : App.getInstance().getMobileApps().getTabListAll()) {
                    if (tab.getType().getName() == Tab.Type.Name.page) {
                        tab.getConfig().setDisplay(Tab.Config.Display.design3);
                    }
                }
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (cz.nordevio.adamviewer.model.Tab tab : App.getInstance().getMobileApps().getTabListAll()) {
                    if (tab.getType().getName() == Tab.Type.Name.page) {
                        tab.getConfig().setDisplay(Tab.Config.Display.design2);
                    }
                }
            }
        });
        button_modern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (cz.nordevio.adamviewer.model.Tab tab : App.getInstance().getMobileApps().getTabListAll()) {
                    if (tab.getType().getName() == Tab.Type.Name.page) {
                        tab.getConfig().setDisplay(Tab.Config.Display.modern_list);
                    }
                }
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (cz.nordevio.adamviewer.model.Tab tab : App.getInstance().getMobileApps().getTabList()) {
                    if (tab.getType().getName() == Tab.Type.Name.form) {
                    }
                }
                restart();
            }
        });
        // Forces grid navigation and sets the grid to 2 columns; the two buttons below do the same
        // with 3 and 4.
        button_num_items2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setNumItemsInGrid(2);
                restart();
            }
        });
        button_num_items3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setNumItemsInGrid(3);
                restart();
            }
        });
        button_num_items4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                config.setNavigation(Config.Navigation.GRID);
                config.setNumItemsInGrid(4);
                restart();
            }
        });
    }

    /**
     * Relaunches the host activity: its starting intent is read before finish() so the new
     * instance gets the same intent and extras. It needs the fragment to be attached, since it
     * goes through getActivity().
     */
    void restart() {
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}

/*
 * Presents an Activity-like API to plugin code and forwards almost every call and lifecycle
 * callback to a host BaseProxyActivity held in the activityProxy field. Plugin subclasses override
 * the lifecycle methods and reach the proxy's default handling through super calls that end here.
 * setProxy must run before any forwarding method, because each of them dereferences activityProxy.
 * Activity launches go through the plugin loader, which can turn a plugin intent into a
 * proxy-activity intent started by the plugin activity manager; intents it does not map go to the
 * proxy directly. finish and onDestroy also remove this instance from that manager, and overloads
 * that take a PluginActivity child unwrap it to its proxy first.
 */
package com.sohu.android.plugin.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.app.SharedElementCallback;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toolbar;

import com.sohu.android.plugin.content.PluginContextWrapper;
import com.sohu.android.plugin.internal.SHPluginLoader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * 插件Activity
 * 所有插件Activity均须继承此类
 *
 */
public class PluginActivity extends PluginContextWrapper implements Window.Callback, KeyEvent.Callback,
        View.OnCreateContextMenuListener, IPluginBundle<BaseProxyActivity>, LayoutInflater.Factory {
    /**
     * 代理接口类
     */
    private BaseProxyActivity activityProxy;

    /**
     * The wrapper is built with a null base context. attachBaseContext below is the public entry
     * through which a base can be supplied.
     */
    public PluginActivity() {
        super(null);
    }

    /**
     * 设置Activity代理类
     *
     * @param proxyContext context
     */
    @Override
    public void setProxy(BaseProxyActivity proxyContext) {
        // Holds the host Activity that backs this plugin activity. Nearly every method here calls
        // through this reference, so it must be set before any of them runs; until then they throw
        // NullPointerException.
        activityProxy = proxyContext;
    }

    /**
     * 获取Activity代理类
     *
     * @return Activity代理类
     */
    public BaseProxyActivity getProxy() {
        // The child-taking overloads call this to reach the real Activity the framework knows
        // about, because a PluginActivity is not itself an Activity.
        return activityProxy;
    }

    /**
     * Only calls the superclass. Being public, it can be called from outside this class's
     * hierarchy.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Goes to the proxy rather than the wrapper's base context, so the override applies to the
     * host activity's resources and window.
     */
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        activityProxy.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The theme is stored on the proxy, so it styles the host window that actually shows the
     * plugin's views.
     */
    @Override
    public void setTheme(int resid) {
        activityProxy.setTheme(resid);
    }

    @Override
    public Resources.Theme getTheme() {
        return activityProxy.getTheme();
    }

    /**
     * The plugin has no window of its own; this is the proxy's window, which holds whatever
     * setContentView installed.
     */
    public Window getWindow() {
        return activityProxy.getWindow();
    }

    /**
     * Prefers the intent kept in the proxy's plugin-intent slot. When that slot is null, the
     * proxy's real launch intent is returned instead, so the result is null only if both are null.
     */
    public Intent getIntent() {
        Intent intent = activityProxy.getPluginIntent();
        if (intent == null) {
            intent = activityProxy.getIntent();
        }
        return intent;
    }

    /**
     * Writes only the plugin-intent slot. The next getIntent returns newIntent, and the proxy's
     * own launch intent is left untouched.
     */
    public void setIntent(Intent newIntent) {
        activityProxy.setPluginIntent(newIntent);
    }

    public void closeContextMenu() {
        activityProxy.closeContextMenu();
    }

    public void closeOptionsMenu() {
        activityProxy.closeOptionsMenu();
    }

    /**
     * Each Window.Callback dispatch goes to the proxy's proxy-prefixed counterpart, and its
     * boolean result is returned unchanged as the "consumed" flag.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return activityProxy.proxyDispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return activityProxy.proxyDispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return activityProxy.proxyDispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return activityProxy.proxyDispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return activityProxy.proxyDispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return activityProxy.proxyDispatchTrackballEvent(ev);
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        activityProxy.proxyDump(prefix, fd, writer, args);
    }

    /**
     * Searches the proxy's view hierarchy, which is where all three setContentView overloads and
     * addContentView place the plugin's views.
     */
    public View findViewById(int id) {
        return activityProxy.findViewById(id);
    }

    /**
     * The proxy is finished first, and then this instance is dropped from the plugin activity
     * manager. onDestroy performs the same removal, so both paths call removePluginActivity.
     */
    public void finish() {
        activityProxy.finish();
        activityProxy.getPluginActivityManager().removePluginActivity(this);
    }

    public void finishActivity(int requestCode) {
        activityProxy.finishActivity(requestCode);
    }

    public void finishActivityFromChild(Activity child, int requestCode) {
        activityProxy.finishActivityFromChild(child, requestCode);
    }

    /**
     * Unwraps the plugin child to its proxy before forwarding, because the framework tracks only
     * proxy activities. A null child throws NullPointerException here, which the Activity overload
     * above would not.
     */
    public void finishActivityFromChild(PluginActivity child, int requestCode) {
        activityProxy.finishActivityFromChild(child.getProxy(), requestCode);
    }

    public void finishAffinity() {
        activityProxy.finishAffinity();
    }

    public void finishFromChild(Activity child) {
        activityProxy.finishFromChild(child);
    }

    /**
     * Same unwrapping as the finishActivityFromChild overload: the child's proxy is what the host
     * finishes.
     */
    public void finishFromChild(PluginActivity child) {
        activityProxy.finishFromChild(child.getProxy());
    }

    public ActionBar getActionBar() {
        return activityProxy.getActionBar();
    }

    public ComponentName getCallingActivity() {
        return activityProxy.getCallingActivity();
    }

    public String getCallingPackage() {
        return activityProxy.getCallingPackage();
    }

    public int getChangingConfigurations() {
        return activityProxy.getChangingConfigurations();
    }

    public View getCurrentFocus() {
        return activityProxy.getCurrentFocus();
    }

    /**
     * Reports the proxy's component, not a plugin class name, because the system registered and
     * launched the proxy.
     */
    public ComponentName getComponentName() {
        return activityProxy.getComponentName();
    }

    /**
     * Fragments added through this manager are attached to the host activity.
     */
    public FragmentManager getFragmentManager() {
        return activityProxy.getFragmentManager();
    }

    @Deprecated
    public Object getLastNonConfigurationInstance() {
        return activityProxy.getLastNonConfigurationInstance();
    }

    public LayoutInflater getLayoutInflater() {
        return activityProxy.getLayoutInflater();
    }

    public LoaderManager getLoaderManager() {
        return activityProxy.getLoaderManager();
    }

    /**
     * Like getComponentName, this gives the proxy's name, not the plugin subclass's name.
     */
    public String getLocalClassName() {
        return activityProxy.getLocalClassName();
    }

    public MenuInflater getMenuInflater() {
        return activityProxy.getMenuInflater();
    }

    public Intent getParentActivityIntent() {
        return activityProxy.getParentActivityIntent();
    }

    /**
     * Activity.getPreferences names its file after the activity's local class name. That name
     * comes from the proxy here, so plugin activities backed by the same proxy class share one
     * preferences file.
     */
    public SharedPreferences getPreferences(int mode) {
        return activityProxy.getPreferences(mode);
    }

    /**
     * Overridden so that activity-scoped services such as the window manager and layout inflater
     * come from the proxy activity rather than from the wrapper's base context.
     */
    @Override
    public Object getSystemService(String name) {
        return activityProxy.getSystemService(name);
    }

    public WindowManager getWindowManager() {
        return activityProxy.getWindowManager();
    }

    public int getRequestedOrientation() {
        return activityProxy.getRequestedOrientation();
    }

    public boolean hasWindowFocus() {
        return activityProxy.hasWindowFocus();
    }

    public void invalidateOptionsMenu() {
        activityProxy.invalidateOptionsMenu();
    }

    public boolean isChangingConfigurations() {
        return activityProxy.isChangingConfigurations();
    }

    public boolean isFinishing() {
        return activityProxy.isFinishing();
    }

    public boolean isTaskRoot() {
        return activityProxy.isTaskRoot();
    }

    public boolean moveTaskToBack(boolean nonRoot) {
        return activityProxy.moveTaskToBack(nonRoot);
    }

    public boolean navigateUpTo(Intent upIntent) {
        return activityProxy.navigateUpTo(upIntent);
    }

    public boolean navigateUpToFromChild(Activity child, Intent upIntent) {
        return activityProxy.navigateUpToFromChild(child, upIntent);
    }

    public void openContextMenu(View view) {
        activityProxy.openContextMenu(view);
    }

    public void openOptionsMenu() {
        activityProxy.openOptionsMenu();
    }

    public void recreate() {
        activityProxy.recreate();
    }

    public void registerForContextMenu(View view) {
        activityProxy.registerForContextMenu(view);
    }

    /**
     * initActionBarWindow runs after the content is in place, on every content-setting path: all
     * three setContentView overloads and addContentView.
     */
    public void setContentView(int layoutResID) {
        activityProxy.setContentView(layoutResID);

        activityProxy.initActionBarWindow();
    }

    public void setContentView(View view) {
        activityProxy.setContentView(view);

        activityProxy.initActionBarWindow();
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        activityProxy.setContentView(view,params);

        activityProxy.initActionBarWindow();
    }

    public void setFinishOnTouchOutside(boolean finish) {
        activityProxy.setFinishOnTouchOutside(finish);
    }

    public void setRequestedOrientation(int requestedOrientation) {
        activityProxy.setRequestedOrientation(requestedOrientation);
    }

    public void setTitle(CharSequence title) {
        activityProxy.setTitle(title);
    }

    public void setTitle(int titleId) {
        activityProxy.setTitle(titleId);
    }

    @Deprecated
    public  void setTitleColor(int textColor) {
        activityProxy.setTitleColor(textColor);
    }

    public void setVisible(boolean visible) {
        activityProxy.setVisible(visible);
    }

    public boolean shouldUpRecreateTask(Intent targetIntent) {
        return activityProxy.shouldUpRecreateTask(targetIntent);
    }

    public ActionMode startActionMode(ActionMode.Callback callback) {
        return activityProxy.startActionMode(callback);
    }

    /**
     * Unlike startActivity, these intents are not passed through the plugin loader's proxy
     * mapping; they go straight to the host.
     */
    @Override
    public void startActivities(Intent[] intents) {
        activityProxy.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        activityProxy.startActivities(intents,options);
    }

    /**
     * Fragment-based launches also skip the loader mapping used by startActivityForResult.
     */
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        activityProxy.startActivityFromFragment(fragment,intent,requestCode);
    }

    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        activityProxy.startActivityFromChild(child,intent,requestCode);
    }

    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        activityProxy.startActivityFromChild(child,intent,requestCode,options);
    }

    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        activityProxy.startActivityFromFragment(fragment,intent,requestCode,options);
    }

    /**
     * Passed to the proxy without loader mapping, so a plugin-only intent here is resolved by the
     * system as it stands.
     */
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        return activityProxy.startActivityIfNeeded(intent,requestCode);
    }

    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        return activityProxy.startActivityIfNeeded(intent,requestCode,options);
    }

    /**
     * IntentSender launches are forwarded as given, with flagsMask and flagsValues left unchanged.
     */
    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        activityProxy.startIntentSender(intent, fillInIntent,flagsMask,flagsValues,extraFlags);
    }

    @Override
    public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activityProxy.startIntentSender(intent,fillInIntent,flagsMask,flagsValues,extraFlags,options);
    }

    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        activityProxy.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activityProxy.startIntentSenderForResult(intent,requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        activityProxy.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    /**
     * Unwraps the plugin child to its proxy before forwarding, as the other child-taking overloads
     * do.
     */
    public void startIntentSenderFromChild(PluginActivity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
        activityProxy.startIntentSenderFromChild(child.getProxy(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    public void startIntentSenderFromChild(Activity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activityProxy.startIntentSenderFromChild(child, intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    public void startIntentSenderFromChild(PluginActivity child, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        activityProxy.startIntentSenderFromChild(child.getProxy(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }

    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        activityProxy.startSearch(initialQuery,selectInitialQuery,appSearchData,globalSearch);
    }

    /**
     * Deprecated cursor management is tied to the proxy's lifecycle, which is the lifecycle the
     * system drives.
     */
    @Deprecated
    public void startManagingCursor(Cursor c) {
        activityProxy.startManagingCursor(c);
    }

    public boolean startNextMatchingActivity(Intent intent) {
        return activityProxy.startNextMatchingActivity(intent);
    }

    public boolean startNextMatchingActivity(Intent intent, Bundle options) {
        return activityProxy.startNextMatchingActivity(intent,options);
    }

    @Deprecated
    public void stopManagingCursor(Cursor c) {
        activityProxy.stopManagingCursor(c);
    }

    public void takeKeyEvents(boolean get) {
        activityProxy.takeKeyEvents(get);
    }

    public void triggerSearch(String query, Bundle appSearchData) {
        activityProxy.triggerSearch(query,appSearchData);
    }

    public void unregisterForContextMenu(View view) {
        activityProxy.unregisterForContextMenu(view);
    }

    /**
     * Funnels into the two-argument form with null options, so there is one launch path.
     */
    @Override
    public void startActivity(Intent intent) {
    	startActivity(intent, null);
    }

    /**
     * Request code -1 follows the Activity convention of "no result wanted". Both branches reach
     * the three-argument startActivityForResult, with null options in the else branch.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (options != null) {
            startActivityForResult(intent, -1, options);
        } else {
            startActivityForResult(intent, -1);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
    	startActivityForResult(intent, requestCode, null);
    }

    /**
     * The loader maps a plugin intent to an intent that targets a proxy activity. A non-null
     * result means the target is a plugin activity, and the plugin activity manager launches it
     * with activityProxy as the caller. A null result means an ordinary intent, which the proxy
     * starts directly. requestCode and options pass through unchanged; for example, -1 from
     * startActivity reaches either path as -1.
     */
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    	Intent proxyIntent = getPluginLoader().getProxyActivityIntent(intent);
    	if (proxyIntent != null) {
    		activityProxy.getPluginActivityManager().startPluginActivityForResult(activityProxy, proxyIntent, requestCode, options);
    	} else {
            activityProxy.startActivityForResult(intent, requestCode, options);
    	}
    }

    /**
     * The lifecycle and event callbacks from here on each forward to the proxy's proxy-prefixed
     * method. A plugin subclass that overrides one and calls super therefore reaches the proxy's
     * default handling.
     */
    protected void onNewIntent(Intent intent) {
        activityProxy.proxyNewIntent(intent);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        activityProxy.proxyPostCreate(savedInstanceState);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

        activityProxy.proxyActionModeFinished(mode);

    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

        activityProxy.proxyActionModeStarted(mode);

    }

    /**
     * Results come back through the proxy, and the requestCode is the value passed to
     * startActivityForResult.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityProxy.proxyActivityResult(requestCode, resultCode, data);
    }

    protected void onApplyThemeResource(Resources.Theme theme, int resid,
                                        boolean first) {
        activityProxy.proxyApplyThemeResource(theme, resid, first);
    }

    @Override
    public void onAttachedToWindow() {
        activityProxy.proxyAttachedToWindow();
    }

    public void onAttachFragment(Fragment fragment) {
        activityProxy.proxyAttachFragment(fragment);
    }

    public void onBackPressed() {
        activityProxy.proxyBackPressed();
    }

    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        activityProxy.proxyChildTitleChanged(childActivity, title);
    }

    /**
     * Unwraps the plugin child to its proxy before reporting the title change.
     */
    protected void onChildTitleChanged(PluginActivity childActivity, CharSequence title) {
        activityProxy.proxyChildTitleChanged(childActivity.getProxy(), title);
    }

    /**
     * Configuration changes are handled on the proxy, which is the activity the system
     * reconfigures.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        activityProxy.proxyConfigurationChanged(newConfig);
    }

    @Override
    public void onContentChanged() {
        activityProxy.proxyContentChanged();
    }

    public boolean onContextItemSelected(MenuItem item) {
        return activityProxy.proxyContextItemSelected(item);
    }

    public void onContextMenuClosed(Menu menu) {
        activityProxy.proxyContextMenuClosed(menu);
    }

    /**
     * The one-argument onCreate that subclasses override. Its super call hands savedInstanceState
     * to the proxy unchanged, null included on a first launch.
     */
    protected void onCreate(Bundle savedInstanceState) {
        activityProxy.proxyCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        activityProxy.proxyCreateContextMenu(menu, v, menuInfo);
    }

    public CharSequence onCreateDescription() {
        return activityProxy.proxyCreateDescription();
    }

    @Deprecated
    protected Dialog onCreateDialog(int id) {
        return activityProxy.proxyCreateDialog(id);
    }

    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {
        return activityProxy.proxyCreateDialog(id, args);
    }

    public void onCreateNavigateUpTaskStack(TaskStackBuilder builder) {
        activityProxy.proxyCreateNavigateUpTaskStack(builder);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return activityProxy.proxyCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return activityProxy.proxyCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return activityProxy.proxyCreatePanelView(featureId);
    }

    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        return activityProxy.proxyCreateThumbnail(outBitmap, canvas);
    }

    /**
     * Both LayoutInflater.Factory forms delegate view creation to the proxy. Whatever the proxy
     * returns, including null, goes back to the inflater.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return activityProxy.proxyCreateView(name, context, attrs);
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return activityProxy.proxyCreateView(parent, name, context, attrs);
    }

    /**
     * The proxy's destroy handling runs before this instance is removed from the plugin activity
     * manager, the same order finish uses.
     */
    protected void onDestroy() {
        activityProxy.proxyDestroy();
        activityProxy.getPluginActivityManager().removePluginActivity(this);
    }

    @Override
    public void onDetachedFromWindow() {
        activityProxy.proxyDetachedFromWindow();
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return activityProxy.proxyGenericMotionEvent(event);
    }

    /**
     * Key callbacks return the proxy's consumed flag directly, so the result decides whether the
     * key event keeps propagating.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return activityProxy.proxyKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return activityProxy.proxyKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return activityProxy.proxyKeyMultiple(keyCode, repeatCount, event);
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return activityProxy.proxyKeyShortcut(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return activityProxy.proxyKeyUp(keyCode, event);
    }

    public void onLowMemory() {
        activityProxy.proxyLowMemory();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return activityProxy.proxyMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return activityProxy.proxyMenuOpened(featureId, menu);
    }

    public boolean onNavigateUp() {
        return activityProxy.proxyNavigateUp();
    }

    /**
     * The Activity overload passes child as given, while the PluginActivity overload below passes
     * child.getProxy().
     */
    public boolean onNavigateUpFromChild(Activity child) {
        return activityProxy.proxyNavigateUpFromChild(child);
    }

    public boolean onNavigateUpFromChild(PluginActivity child) {
        return activityProxy.proxyNavigateUpFromChild(child.getProxy());
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return activityProxy.proxyOptionsItemSelected(item);
    }

    public void onOptionsMenuClosed(Menu menu) {
        activityProxy.proxyOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        activityProxy.proxyPanelClosed(featureId, menu);
    }

    /**
     * Pause, resume, start, stop and restart are all forwarded the same way, with no local state
     * changed here.
     */
    protected void onPause() {
        activityProxy.proxyPause();
    }

    protected void onPostResume() {
        activityProxy.proxyPostResume();
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        activityProxy.proxyPrepareDialog(id, dialog);
    }

    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        activityProxy.proxyPrepareDialog(id, dialog, args);
    }

    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
        activityProxy.proxyPrepareNavigateUpTaskStack(builder);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return activityProxy.proxyPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View v, Menu menu) {
        return activityProxy.proxyPreparePanel(featureId, v, menu);
    }

    protected void onRestart() {
        activityProxy.proxyRestart();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        activityProxy.proxyRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        activityProxy.proxyResume();
    }

    /**
     * The retained object is whatever the proxy's handler returns. getLastNonConfigurationInstance
     * reads it back from the proxy.
     */
    public Object onRetainNonConfigurationInstance() {

        return activityProxy.proxyRetainNonConfigurationInstance();

    }

    /**
     * State is saved into the proxy's bundle, and the same bundle later reaches onCreate and
     * onRestoreInstanceState.
     */
    protected void onSaveInstanceState(Bundle outState) {
        activityProxy.proxySaveInstanceState(outState);
    }

    @Override
    public boolean onSearchRequested() {
        return activityProxy.proxySearchRequested();
    }

    protected void onStart() {
        activityProxy.proxyStart();
    }

    protected void onStop() {
        activityProxy.proxyStop();
    }

    protected void onTitleChanged(CharSequence title, int color) {
        activityProxy.proxyTitleChanged(title, color);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return activityProxy.proxyTouchEvent(event);
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return activityProxy.proxyTrackballEvent(event);
    }

    public void onTrimMemory(int level) {
        activityProxy.proxyTrimMemory(level);
    }

    public void onUserInteraction() {
        activityProxy.proxyUserInteraction();
    }

    protected void onUserLeaveHint() {
        activityProxy.proxyUserLeaveHint();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        activityProxy.proxyWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        activityProxy.proxyWindowFocusChanged(hasFocus);
    }

    /**
     * Both action-mode overloads forward the callback, with the mode type when present, and return
     * the proxy's ActionMode, which may be null.
     */
    @Override
    public android.view.ActionMode onWindowStartingActionMode(
            android.view.ActionMode.Callback callback) {
        return activityProxy.proxyWindowStartingActionMode(callback);
    }

    @Override
    public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type) {
        return activityProxy.proxyWindowStartingActionMode(callback, type);
    }

    @Override
    public boolean onSearchRequested(android.view.SearchEvent searchEvent) {
        return activityProxy.proxySearchRequested(searchEvent);
    }

    /**
     * Only forwards. Unlike finish, it does not call removePluginActivity itself; the same holds
     * for finishAffinity and finishAndRemoveTask.
     */
    public void finishAfterTransition() {

        activityProxy.finishAfterTransition();

    }

    public void setEnterSharedElementCallback(SharedElementCallback enterSharedElementCallback) {
        activityProxy.setEnterSharedElementCallback(enterSharedElementCallback);
    }

    public void setExitSharedElementCallback(SharedElementCallback listener) {
        activityProxy.setExitSharedElementCallback(listener);
    }

    public void postponeEnterTransition() {
        activityProxy.postponeEnterTransition();
    }

    public void startPostponedEnterTransition() {
        activityProxy.startPostponedEnterTransition();
    }

    public void overridePendingTransition(int anterAnim, int exitAnim) {
        // Plugin animation ids are mapped to the host's ids when a loader is available
        SHPluginLoader pluginLoader = getPluginLoader();
        if (pluginLoader != null) {
            activityProxy.overridePendingTransition(pluginLoader.getHostAnimId(anterAnim), pluginLoader.getHostAnimId(exitAnim));
        } else {
            // Without a loader the ids are passed through as given, so they must already be valid
            // animation ids for the host.
            activityProxy.overridePendingTransition(anterAnim, exitAnim);
        }
    }

    /**
     * As with setContentView, initActionBarWindow runs after the view is added.
     */
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        activityProxy.addContentView(view,params);

        activityProxy.initActionBarWindow();
    }

    public PendingIntent createPendingResult(int requestCode, Intent data,
                                             int flags) {
        return activityProxy.createPendingResult(requestCode,data,flags);
    }

    public final void dismissDialog(int id) {
        activityProxy.dismissDialog(id);
    }

    public void finishAndRemoveTask() {
        activityProxy.finishAndRemoveTask();
    }

    /**
     * Comes from the plugin loader, not the proxy, so plugin code gets the plugin's
     * PluginApplication rather than the host Application. getPluginLoader must be non-null here.
     */
    public final PluginApplication getApplication() {
        return getPluginLoader().getApplication();
    }


    public Scene getContentScene() {
        return activityProxy.getContentScene();
    }

    public TransitionManager getContentTransitionManager() {
        return activityProxy.getContentTransitionManager();
    }

    public final MediaController getMediaController() {
        return activityProxy.getMediaController();
    }

    /**
     * Returns a PluginActivity only when the proxy's parent is itself a BaseProxyActivity. With no
     * parent, or with an ordinary host activity as parent, the instanceof test fails and the
     * result is null.
     */
    public final PluginActivity getParent() {
        Activity parentActivity = activityProxy.getParent();
        return (parentActivity instanceof BaseProxyActivity) ? ((BaseProxyActivity) parentActivity).getPluginActivity() : null;
    }

    public int getTaskId() {
        return activityProxy.getTaskId();
    }

    public final CharSequence getTitle() {
        return activityProxy.getTitle();
    }

    public final int getTitleColor() {
        return activityProxy.getTitleColor();
    }

    public final int getVolumeControlStream() {
        return activityProxy.getVolumeControlStream();
    }

    public final boolean isChild() {
        return activityProxy.isChild();
    }

    public boolean isDestroyed() {
        return activityProxy.isDestroyed();
    }

    public boolean isImmersive() {
        return activityProxy.isImmersive();
    }

    public final Cursor managedQuery(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        return activityProxy.managedQuery(uri,projection,selection,selectionArgs,sortOrder);
    }

    /**
     * An empty default that is not forwarded to the proxy; subclasses may override it.
     */
    public void onActivityReenter(int resultCode, Intent data) {
    }

    /**
     * Drops persistentState and funnels into the one-argument onCreate, so subclasses that only
     * override that form still run.
     */
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        onCreate(savedInstanceState);
    }

    public void onEnterAnimationComplete() {
    }

    /**
     * Like the persistable onCreate, this discards persistentState and calls the one-argument
     * form.
     */
    public void onPostCreate(Bundle savedInstanceState,
                             PersistableBundle persistentState) {
        onPostCreate(savedInstanceState);
    }

    public void onProvideAssistData(Bundle data) {
    }

    /**
     * The one-argument restore runs only for a non-null bundle. A null savedInstanceState makes
     * this a no-op, and persistentState is never read.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState,
                                       PersistableBundle persistentState) {
        if (savedInstanceState != null) onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Forwarded to the proxy, unlike onActivityReenter, onEnterAnimationComplete and
     * onProvideAssistData, which stay empty here.
     */
    public void onVisibleBehindCanceled() {
        activityProxy.proxyVisibleBehindCanceled();
    }

    public boolean releaseInstance() {
        return activityProxy.releaseInstance();
    }

    @Deprecated
    public final void removeDialog(int id) {
        activityProxy.removeDialog(id);
    }

    public void reportFullyDrawn() {
        activityProxy.reportFullyDrawn();
    }

    public boolean requestVisibleBehind(boolean visible) {
        return activityProxy.requestVisibleBehind(visible);
    }

    public final boolean requestWindowFeature(int featureId) {
        return activityProxy.requestWindowFeature(featureId);
    }

    /**
     * Runs the action on the proxy's UI thread, either at once or queued, following
     * Activity.runOnUiThread.
     */
    public final void runOnUiThread(Runnable action) {
        activityProxy.runOnUiThread(action);
    }

    public void setActionBar(Toolbar toolbar) {
        activityProxy.setActionBar(toolbar);
    }

    public void setContentTransitionManager(TransitionManager tm) {
        activityProxy.setContentTransitionManager(tm);
    }

    public final void setDefaultKeyMode(int mode) {
        activityProxy.setDefaultKeyMode(mode);
    }

    public final void setFeatureDrawable(int featureId, Drawable drawable) {
        activityProxy.setFeatureDrawable(featureId, drawable);
    }

    public final void setFeatureDrawableAlpha(int featureId, int alpha) {
        activityProxy.setFeatureDrawableAlpha(featureId, alpha);
    }

    public final void setFeatureDrawableResource(int featureId, int resId) {
        activityProxy.setFeatureDrawableResource(featureId, resId);
    }

    public final void setFeatureDrawableUri(int featureId, Uri uri) {
        activityProxy.setFeatureDrawableUri(featureId, uri);
    }

    public void setImmersive(boolean i) {
        activityProxy.setImmersive(i);
    }

    public final void setMediaController(MediaController controller) {
        activityProxy.setMediaController(controller);
    }

    public final void setProgress(int value) {
        activityProxy.setProgress(value);
    }

    public final void setProgressBarIndeterminate(boolean indeterminate) {
        activityProxy.setProgressBarIndeterminate(indeterminate);
    }

    public final void setProgressBarIndeterminateVisibility(boolean visible) {
        activityProxy.setProgressBarIndeterminateVisibility(visible);
    }

    public final void setProgressBarVisibility(boolean visible) {
        activityProxy.setProgressBarVisibility(visible);
    }

    /**
     * The result is stored on the proxy, so the host activity's result is what the launching
     * activity receives in onActivityResult.
     */
    public final void setResult(int resultCode) {
        activityProxy.setResult(resultCode);
    }

    public final void setResult(int resultCode, Intent data) {
        activityProxy.setResult(resultCode,data);
    }

    public final void setSecondaryProgress(int secondaryProgress) {
        activityProxy.setSecondaryProgress(secondaryProgress);
    }

    public void setTaskDescription(ActivityManager.TaskDescription td) {
        activityProxy.setTaskDescription(td);
    }

    public final void setVolumeControlStream(int streamType) {
        activityProxy.setVolumeControlStream(streamType);
    }

    @Deprecated
    public final void showDialog(int id) {
        activityProxy.showDialog(id);
    }

    @Deprecated
    public final boolean showDialog(int id, Bundle args) {
       return activityProxy.showDialog(id,args);
    }

    /**
     * Lock-task mode is entered and left through the proxy, since the system tracks the proxy's
     * task.
     */
    public void startLockTask() {
        activityProxy.startLockTask();
    }

    public void stopLockTask() {
        activityProxy.stopLockTask();
    }


}

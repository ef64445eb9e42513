package android.support.v4.app;

import android.content.Intent;

/**
 * A host FragmentActivity that takes intents sent by its plugin fragments
 * (PluginHostFragment.sendIntentToHost).
 */
public interface IHostFragmentActivity {

    void onNewPluginIntent(PluginHostFragment fragment, Intent intent);
}

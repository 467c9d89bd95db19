/*
 * A plain Activity that takes on the AndroidX LifecycleOwner and KeyEventDispatcher.Component
 * roles. Key events go first to listeners registered to run before the view hierarchy, then
 * through KeyEventDispatcher, which calls back into superDispatchKeyEvent to reach the platform
 * path. Lifecycle events reach the registry through the ReportFragment injected in onCreate.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.collection.SimpleArrayMap;
import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

public abstract class BaseActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
    /**
     * Built with this activity as owner and returned by getLifecycle; ReportFragment and
     * onSaveInstanceState move its state.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private SimpleArrayMap fallbackDispatcher =
            new SimpleArrayMap();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        View decor = getWindow().getDecorView();
        // If dispatchBeforeHierarchy accepts the event for the decor view, it is consumed and goes no further.
        if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
            return true;
        }
        // KeyEventDispatcher ends by calling this component's superDispatchKeyEvent, so events it
        // does not consume still reach the platform handling.
        return KeyEventDispatcher.dispatchKeyEvent(this, decor, this, event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decor = getWindow().getDecorView();
        if (decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
            return true;
        }
        // Shortcut events take no component step and go straight to the platform handling after
        // the pre-hierarchy check.
        return super.dispatchKeyShortcutEvent(event);
    }



    @Override
    public boolean superDispatchKeyEvent(KeyEvent event) {
        // Gives KeyEventDispatcher the platform Activity dispatch; calling the overridden
        // dispatchKeyEvent here would loop back into the dispatcher.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drops the registry to CREATED before the platform saves state, so observers stop
        // treating the activity as started from this point.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }
}

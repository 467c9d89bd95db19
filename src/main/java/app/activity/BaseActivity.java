package app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.f_2;
import androidx.lifecycle.n_2;

import k.g_2;

public abstract class BaseActivity extends Activity implements f_2, b0.f_2.a_2 {
    private androidx.lifecycle.g_2 lifecycleRegistry = new androidx.lifecycle.g_2(this);
    private g_2 fallbackDispatcher =
            new g_2();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        View decor = getWindow().getDecorView();
        // If b0.f_2.a accepts the event for the decor view, it is consumed and goes no further.
        if (decor != null && b0.f_2.a(decor, event)) {
            return true;
        }
        return b0.f_2.b(this, decor, this, event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decor = getWindow().getDecorView();
        if (decor != null && b0.f_2.a(decor, event)) {
            return true;
        }
        return super.dispatchKeyShortcutEvent(event);
    }



    @Override
    public boolean h(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        n_2.e(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Moves lifecycleRegistry to CREATED before the state is saved.
        lifecycleRegistry.k(androidx.lifecycle.c_2.b_2.CREATED);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Base activity that, whenever a layout resource is set, finds that layout's toolbar view, gives
 * it the default title and installs it as the support action bar. Options-menu creation is handed
 * to the subclass through populateMenu, and the created menu is kept.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galvolix.videotomp3audioconverter.R;

public abstract class ToolbarActivity extends AppCompatActivity {

    Toolbar toolbar;
    private Menu optionsMenu;

    /**
     * Runs only after setContentView(int) has looked up the toolbar view. A layout without a view
     * of that id leaves toolbar null, and the first setTitle call here then throws
     * NullPointerException.
     */
    private void initToolbar() {
        toolbar.setTitle(getString(R.string.toolbar_title));
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
    }

    public void setToolbarTitle(String title){
        if(toolbar != null) toolbar.setTitle(title);
    }

    public abstract boolean populateMenu(Menu menu);

    @SuppressLint("MissingSuperCall")
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        boolean show = populateMenu(menu);
        optionsMenu = menu;
        return show;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        toolbar = findViewById(R.id.toolbar);
        initToolbar();
    }

    @Override
    public void setTitle(int titleId) {
        // Sends the resolved string to the toolbar rather than to the activity title, so before
        // setContentView(int) runs the call has no effect.
        setToolbarTitle(getString(titleId));
    }
}

/*
 * Stores a menu resource and asks the toolbar base to rebuild its menu. populateMenu then inflates
 * that resource, or reports that there is no menu while none has been set.
 */
package base;

import android.view.Menu;

import app.ui.ToolbarActivity;

/**
 * Toolbar activity whose options menu is the resource given to setupToolbar.
 */
public abstract class BaseActivity extends ToolbarActivity {
    private int menuResId = -1;

    /**
     * @param menuResId the options menu resource to show, -1 for none
     */
    protected void setupToolbar(int menuResId) {
        this.menuResId = menuResId;
        invalidateOptionsMenu();
    }

    @Override
    public boolean populateMenu(Menu menu) {
        if (menuResId == -1) return false;
        getMenuInflater().inflate(menuResId, menu);
        return true;
    }
}

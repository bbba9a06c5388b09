package com.velrotor.reader;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.AppPrefs;

/**
 * The reader's activities: AppCompat with an Rx lifecycle, the shared resources and preferences,
 * and a busy spinner over the content.
 */
public class BaseActivity extends RxAppCompatActivity {
    private ProgressBar spinner;

    public AppResources getAppResources() {
        return CoreComponentWrapper.getCoreComponent(getApplication()).appResources();
    }

    public KioskRepository getKioskRepository() {
        return CoreComponentWrapper.getCoreComponent(getApplication()).kioskRepository();
    }

    public AppPrefs getAppPrefs() {
        return AppPrefs.Companion.instance();
    }

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return new ViewModelProvider(this).get(modelClass);
    }

    public void setSpinnerState(boolean visible) {
        if (spinner == null) {
            spinner = new ProgressBar(this);
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(spinner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens an issue for reading at the page: downloads its catalog when it is not stored
     * complete (or always with forceDownload), then shows it in the spread view.
     *
     * @param view the tapped view (e.g. the cover); the reader does not use it
     */
    public void open(ProvisionalKt.ProvisionalItem item, @Nullable View view, boolean forceDownload, int page) {
        CoreComponentWrapper.getCoreComponent(getApplication()).openCatalogHelper().open(this, item, forceDownload, page);
    }
}

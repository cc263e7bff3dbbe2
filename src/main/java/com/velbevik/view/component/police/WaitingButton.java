/*
 * Wraps a target child, found by an id from XML attributes, together with an inflated progress
 * view, and runs a WaitingTask on a background thread when the target is clicked or startLoading
 * is called. Both paths go through runTask, which refuses to start while a run is in progress. It
 * calls onBeforeTask and shows the progress on the UI thread, computes the result in the
 * background, then updates the views from isSuccessful and the two flags. After clearState drops
 * the task and both views, the show methods and result handling change no views.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.config.AttrResources;
import com.velbevik.tools.AppUtils;

/**
 * Este boton envuelve a otro boton (target) para ejecutar un WaitingTask en background
 * mostrando un progreso mientras dura la ejecucion.
 */
public class WaitingButton extends FrameLayout {

    /**
     * Inflated in every constructor and starts invisible; it is null only after clearState.
     */
    private View progressView;
    /**
     * The child matched by targetId. While it is null, clicks go to the frame itself and the show
     * methods do nothing.
     */
    private View targetView;
    /**
     * Package-visible so that WaitingClickListener can read it at click time.
     */
    WaitingTask waitingTask;
    /**
     * Read from the first entry of the WaitingButton styleable set; it is 0 when the attribute is
     * absent or there are no attributes.
     */
    private int targetId;
    /**
     * Set when a run starts and cleared in onPostExecute; any runTask call in between returns
     * early.
     */
    private boolean loading = false;

    private boolean canceled = false;

    /**
     * Por default se oculta el boton target mientras dura el loading, si es false, no lo oculta.
     */
    private boolean hideOnSearch = true;

    /**
     * Por default se termina el loading si el waiting task no fue exitoso, si es false, el loading sigue
     * prendido hasta que manualmente se apague.
     */
    private boolean autoEndLoading = true;


    public WaitingButton(Context context) {
        super(context);
        applyAttributes(null);
    }

    public WaitingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public WaitingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {

        // Attaches the layout's children to this frame, which is why findViewById can find the
        // progress view right after.
        LayoutInflater.from(getContext()).inflate(R.layout.waiting_button, this, true);

        progressView = findViewById(R.id.buttonPG);
        progressView.setVisibility(View.INVISIBLE);

        if (attrs == null) {
            return;
        }

        TypedArray styled = getContext().obtainStyledAttributes(attrs, AttrResources.StyleableSets.WaitingButton, 0, 0);
        targetId = styled.getResourceId(0, 0);

        styled.recycle();
    }


    @Override
    public void setOnClickListener(OnClickListener l) {

        // Once a target exists, the new listener goes on it and replaces the WaitingClickListener,
        // so clicks stop starting the task.
        if (targetView != null) {
            targetView.setOnClickListener(l);
        } else {
            super.setOnClickListener(l);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Keeps the target's enabled state in step with the frame.
        if (targetView != null) {
            targetView.setEnabled(enabled);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Prevents the target from being looked up and wired twice.
        if (targetView != null) {
            return;
        }
        targetView = findViewById(targetId);
        if (targetView == null) {
            return;
        }
        targetView.setOnClickListener(new WaitingClickListener(this));
    }

    /**
     * fullWaiting only skips the canStart check; it does not get past the loading guard.
     */
    final void runTask(final WaitingTask task, boolean fullWaiting) {
        if (loading) {
            return;
        }

        // The canceled flag is cleared even if canStart then refuses the run.
        canceled = false;
        if (!fullWaiting && !task.canStart()) {
            return;
        }

        loading = true;

        new AsyncTask<Void, Void, Object>() {

            @Override
            protected final Object doInBackground(Void... params) {
                return runInBackground();
            }

            private Object runInBackground() {
                try {
                    // An exception from computeResult is logged and becomes a null result, which
                    // isSuccessful then receives.
                    if (task != null) {
                        return task.computeResult();
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }

                return null;
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                if (task != null) {
                    task.onBeforeTask();
                }
                // onBeforeTask runs on the UI thread before the views switch to the loading state.
                showLoading();
            }

            @Override
            protected final void onPostExecute(Object result) {
                super.onPostExecute(result);

                // Cleared before the view updates, so a new run can start even if the updates
                // below throw.
                loading = false;
                try {
                    // On success, the progress view hides but, with hideOnSearch on, the target
                    // stays invisible. On failure with autoEndLoading on, the target comes back.
                    // With autoEndLoading off, both views stay as they are until showContent is
                    // called.
                    if ( task != null && task.isSuccessful(result) && targetView != null && progressView != null) {
                        if (hideOnSearch) {
                            targetView.setVisibility(View.INVISIBLE);
                        }
                        progressView.setVisibility(View.INVISIBLE);
                    } else {
                        if (autoEndLoading && targetView != null && progressView != null) {
                            showContent();
                        }
                    }

                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                }
            }
        }.execute();


    }

    /**
     * Does nothing unless both views are present. With hideOnSearch off, the target stays visible
     * next to the progress view.
     */
    public final void showLoading() {
        if (targetView != null && progressView != null) {
            if (hideOnSearch) {
                targetView.setVisibility(View.INVISIBLE);
            }
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showLoading; with hideOnSearch off, the target's visibility is left alone.
     */
    public final void showContent() {
        if (targetView != null && progressView != null) {
            if (hideOnSearch) {
                targetView.setVisibility(View.VISIBLE);
            }
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    public void setHideOnSearch(boolean hideOnSearch) {
        this.hideOnSearch = hideOnSearch;
    }

    public void setAutoEndLoading(boolean autoEndLoading) {
        this.autoEndLoading = autoEndLoading;
    }

    /**
     * Unlike a click, the caller chooses fullWaiting here; passing true starts the task even when
     * canStart returns false.
     */
    public final void startLoading(boolean fullWaiting) {
        if (waitingTask != null) {
            runTask(waitingTask, fullWaiting);
        }
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setWaitingTask(WaitingTask waitingTask) {
        this.waitingTask = waitingTask;
    }

    /**
     * After this, clicks and startLoading do nothing and a pending result updates no views,
     * although the target keeps its WaitingClickListener.
     */
    public final void clearState() {
        waitingTask = null;
        progressView = null;
        targetView = null;
    }


    /**
     * The button uses this raw, so isSuccessful receives whatever computeResult returned, typed as
     * Object.
     */
    public static interface WaitingTask<T> {

        /**
         * Este metodo es de ejecucion en un background
         */
        T computeResult();


        /**
         * Se ejecuta antes de la ejecucion
         */
        void onBeforeTask();


        /**
         * Called on the UI thread with the background result, which is null if computeResult
         * threw.
         */
        boolean isSuccessful(T result);

        /**
         * Se ejecuta antes de la ejecucion para saber si puede ejecutar; si devuelve false
         * y no se pidio fullWaiting, la task no se ejecuta.
         */
        boolean canStart();
    }


}

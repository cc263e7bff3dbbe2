/*
 * Base RecyclerView holder for guide items that carry a circular download progress view, with mode
 * tracking each item's download state. updateState stores the args, request code and speed, then
 * picks visibility, spinning or progress from the state and from the intent's fbMode extra.
 * handleIntent folds a broadcast into mode and runs updateState again. An intent counts only when
 * its speed extra is positive and equals currentSpeed. A click on the progress view either calls
 * the listener's onRetry or goes to the subclass's onItemClick.
 */
package com.velbevik.view.travel.guide.item;

import android.content.Intent;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.adapter.BaseRecyclerViewHolder;
import com.velbevik.view.component.waiting.CircularDownloadProgressView;
import com.velbevik.view.travel.guide.VoyageGuideAdapter;

import org.mapsforge.core.model.GeoPoint;

public abstract class BaseItemViewHolder<T extends BaseItemViewHolder.ItemListener> extends BaseRecyclerViewHolder
        implements android.view.View.OnClickListener
{

    /**
     * Callbacks a holder can raise; within this class only onRetry is called, from onClick.
     */
    public static interface ItemListener
    {

        public abstract void onItemAction(View view, VoyageGuideAdapter.GuideItemHolder guideitemholder, int i);

        public abstract void onOptionAction(View view, VoyageGuideAdapter.CruiseStopHolder cruisestopholder);

        public abstract void onMapAction(GeoPoint geopoint);

        public abstract void onRetry();
    }


    /**
     * Holds entries separated by "_#_", each split by "---###---"; parseSurveyArgs reads it.
     */
    public String packedInfo;
    /**
     * isSpeedMatch compares this with an intent's speed extra to tell whether a broadcast belongs
     * to this holder.
     */
    public int currentSpeed;
    public String stringArgs[];
    /**
     * Download state. 10 means downloaded (see isDownloaded), while 4 and 2 make a progress-view
     * click call onRetry.
     */
    public int mode;
    protected T listener;
    protected CircularDownloadProgressView progressView;
    /**
     * Codes 144 and 145 hide the progress view in updateState, and 142, 144 and 14222 send
     * progress-view clicks to onItemClick.
     */
    private int requestCode;

    /**
     * The layout must contain circularDownloadProgressview; otherwise findViewById returns null
     * and setOnClickListener throws.
     */
    public BaseItemViewHolder(View view, T t)
    {
        super(view);
        progressView = (CircularDownloadProgressView)view.findViewById(R.id.circularDownloadProgressview);
        progressView.setOnClickListener(this);
        listener = t;
    }

    /**
     * True only when args and intent are non-null and the speed extra is above zero and equal to
     * currentSpeed. For example, an extra of 3 with currentSpeed 3 matches, and an absent extra
     * (-1) never does.
     */
    private boolean isSpeedMatch(String as[], Intent intent)
    {
        return as != null && intent != null && intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1) > 0 && currentSpeed == intent.getIntExtra("BCD_NCP_SPEED_BIG_HACK_S4_MIC_PHONE", -1);
    }

    /**
     * Records the arguments first so later handleIntent calls can reuse them, then chooses the
     * progress view's look. Example: code 144 or all-blank args goes straight to the last branch,
     * which leaves the view INVISIBLE only when isDownloading is true and otherwise GONE.
     */
    public final void updateState(String args[], int code, int speed, Intent intent, int state)
    {
        boolean flag;
        currentSpeed = speed;
        stringArgs = args;
        requestCode = code;
        if (code != 144 && code != 145 && !CommonUtils.allBlank(args))
        {
            progressView.setVisibility(View.VISIBLE);
            // With state 10 the view stays visible only while isDownloading() is true.
            if (state == 10)
                flag = true;
            else
                flag = false;
            if (flag)
                progressView.setVisibility(isDownloading() ? View.INVISIBLE : View.GONE);
            // Broadcasts are handled only for state 4 with a matching intent.
            if (state == 4 && isSpeedMatch(args, intent))
            {
                try
                {
                    if (intent == null)
                    {
                        if (progressView != null)
                            progressView.clearProgress();
                    } else
                    {
                        // fbMode 121, 125, 130 and 131 call handleIntent(null), which runs
                        // updateState again with the current mode unless that mode is 10. fbMode
                        // 122 returns and leaves the view visible, 124 draws progress, and any
                        // other value leaves the view visible and unchanged.
                        int fbMode = intent.getIntExtra("fbMode", -1);
                        if (fbMode != 121)
                        {
                            if (fbMode != 122)
                            {
                                if (fbMode != 124)
                                {
                                    if (fbMode == 125)
                                        handleIntent(null);
                                    else
                                    if (fbMode == 130)
                                        handleIntent(null);
                                    else
                                    if (fbMode == 131)
                                        handleIntent(null);
                                } else
                                {
                                    // Progress update broadcast: [0] is the total, [1] the amount done
                                    double progress[] = intent.getDoubleArrayExtra("BRODCAST_INFO_INTENT");
                                    if (progressView != null && progress != null)
                                    {
                                        progressView.setVisibility(View.VISIBLE);
                                        // Taking the max with total/100 keeps the value at least 1
                                        // for a positive total. With total 200 and done 50 it
                                        // gives max(50, 2)/200*100 = 25, and with done 0 it gives
                                        // 2/200*100 = 1.
                                        progressView.setProgressValue((int) (Math.max(progress[1], Math.abs(progress[0] / 100.0)) / progress[0] * 100.0));
                                    }
                                }
                            } else
                            {
                                return;
                            }
                        } else
                            handleIntent(null);
                    }
                }
                catch (Exception exception)
                {
                    AppUtils.logThrowable(exception, false);
                }
            } else
            if (state == 2)
                progressView.startSpinning();
            else
            if (flag)
            {
                progressView.setVisibility(isDownloading() ? View.INVISIBLE : View.GONE);
            } else
            {
                progressView.clearProgress();
            }
        } else
        {
            progressView.setVisibility(isDownloading() ? View.INVISIBLE : View.GONE);
        }
    }

    /**
     * Folds a matching broadcast into mode. fbMode 122 moves a holder not yet in mode 10 to mode
     * 10, 124 or 126126126 set mode 4, and other values leave mode alone; a null or non-matching
     * intent changes nothing. Example: mode 2 with fbMode 124 becomes mode 4, then updateState
     * draws the progress from the same intent.
     */
    public void handleIntent(Intent intent)
    {
        boolean flag;
        boolean flag2;
        if (mode == 10)
            flag = true;
        else
            flag = false;
        flag2 = true;
        if (intent != null && isSpeedMatch(stringArgs, intent))
        {
            boolean flag1;
            if (intent.getIntExtra("fbMode", -1) == 126126126)
                flag1 = true;
            else
                flag1 = false;
            boolean flag3;
            if (intent.getIntExtra("fbMode", -1) == 122)
                flag3 = true;
            else
                flag3 = false;
            if (flag1 || intent.getIntExtra("fbMode", -1) == 124)
                flag2 = true;
            else
                flag2 = false;
            if (mode != 10 && flag3)
                mode = 10;
            else
            if (flag2)
                mode = 4;
        }
        // Nothing to refresh when the holder was already in mode 10 and stays there
        if (!flag || mode != 10)
        {
            updateState(stringArgs, requestCode, currentSpeed, intent, mode);
            return;
        } else
        {
            return;
        }
    }

    /**
     * Returns the first entry that splits into exactly four fields whose last field is neither
     * blank nor "-1". For example,
     * "a---###---b---###---c---###----1_#_d---###---e---###---f---###---7" yields [d, e, f, 7].
     * Returns null when packedInfo is blank or no entry qualifies.
     */
    protected final String[] parseSurveyArgs()
    {
        if (CommonUtils.isBlank(packedInfo))
            return null;
        String entries[] = packedInfo.split("_#_");
        int i = 0;
        for (int j = entries.length; i < j; i++)
        {
            String fields[] = entries[i].split("---###---");
            if (fields.length == 4)
            {
                String lastField = fields[fields.length - 1];
                if (!CommonUtils.isBlank(lastField) && !"-1".equalsIgnoreCase(lastField))
                    return fields;
            }
        }

        return null;
    }

    /**
     * A click reaches onRetry only when it is on the progress view, the request code is not 142,
     * 144 or 14222, some arg is neither blank nor "ghost_city", and mode is 4 or 2. Every other
     * case, including mode 10, goes to onItemClick. With a null listener, a retry click does
     * nothing.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.circularDownloadProgressview)
        {
            if (requestCode == 142 || requestCode == 144 || requestCode == 14222 || isGhostCity())
            {
                onItemClick(view);
                return;
            }
            if (mode != 10)
            {
                if (mode != 4 && mode != 2)
                {
                    onItemClick(view);
                    return;
                }
                if (listener != null)
                    listener.onRetry();
                return;
            }
        }
        onItemClick(view);
    }

    protected abstract void onItemClick(View view);

    /**
     * True when stringArgs is null or empty, or holds only blank or "ghost_city" entries (ignoring
     * case); a single other value makes it false.
     */
    public final boolean isGhostCity()
    {
        if (stringArgs == null)
            return true;
        String args[] = stringArgs;
        int i = 0;
        int j;
        for (j = args.length; i < j; i++)
        {
            String arg = args[i];
            if (!CommonUtils.isBlank(arg) && !"ghost_city".equalsIgnoreCase(arg))
                return false;
        }

        return true;
    }

    /**
     * Returning false here makes hidden progress views GONE rather than INVISIBLE, unless a
     * subclass overrides it.
     */
    protected boolean isDownloading()
    {
        return false;
    }

    protected final boolean isDownloaded()
    {
        return mode == 10;
    }


}

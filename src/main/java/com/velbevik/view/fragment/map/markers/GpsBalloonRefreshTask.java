/*
 * A Runnable that GpsBalloonMapFragment posts with a delay; when run, it starts the fragment's
 * marker load through startDataTask.
 */
package com.velbevik.view.fragment.map.markers;

final class GpsBalloonRefreshTask implements Runnable
{
    public GpsBalloonRefreshTask(final GpsBalloonMapFragment fragment)
    {
        m_fragment = fragment;
    }

    @Override
    public void run()
    {
        m_fragment.startDataTask();
    }

    private final GpsBalloonMapFragment m_fragment;
}

/*
 * A Runnable posted one second after showDate; when run, it starts JournalMapFragment's marker
 * load through startDataTask.
 */
package com.velbevik.view.fragment.map.markers;

final class JournalRefreshTask implements Runnable
{
    public JournalRefreshTask(final JournalMapFragment fragment)
    {
        m_fragment = fragment;
    }

    @Override
    public void run()
    {
        m_fragment.startDataTask();
    }

    private final JournalMapFragment m_fragment;
}

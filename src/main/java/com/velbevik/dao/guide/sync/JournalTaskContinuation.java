package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Bolts continuation that hands the finished task, with the DAO it was built with, to
 * GuideConfig.handleJournalTask.
 */
final class JournalTaskContinuation implements Continuation {
    private final CatalogDao target;

    public JournalTaskContinuation(CatalogDao target) {
        this.target = target;
    }

    @Override
    public final Object then(Task task) {
        return GuideConfig.importGuidePois(this.target, task);
    }
}

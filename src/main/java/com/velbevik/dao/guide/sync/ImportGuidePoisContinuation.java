/*
 * Carries one DAO reference from construction until the task finishes; the value that
 * GuideConfig.importGuidePois returns becomes the result of this step.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Bolts continuation that hands the finished task, with the DAO it was built with, to
 * GuideConfig.importGuidePois.
 */
final class ImportGuidePoisContinuation implements Continuation {
    private final CatalogDao target;

    public ImportGuidePoisContinuation(CatalogDao target) {
        this.target = target;
    }

    @Override
    public final Object then(Task task) {
        return GuideConfig.importGuidePois(this.target, task);
    }
}

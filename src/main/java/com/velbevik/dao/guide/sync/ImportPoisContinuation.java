/*
 * Holds one DAO from construction onward; when the chained task ends, whatever
 * GuideConfig.importPois returns is this continuation's value.
 */
package com.velbevik.dao.guide.sync;

import bolts.Continuation;
import bolts.Task;
import com.velbevik.dao.CatalogDao;

/**
 * Bolts continuation that forwards the finished task and its DAO to
 * GuideConfig.importPois.
 */
final class ImportPoisContinuation implements Continuation {
    private final CatalogDao target;

    public ImportPoisContinuation(CatalogDao target) {
        this.target = target;
    }

    @Override
    public final Object then(Task task) {
        return GuideConfig.importPois(this.target, task);
    }
}

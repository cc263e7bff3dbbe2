/*
 * Asks the DAO about ZGROUPANCILLARY rows whose positive ZGROUPID equals the given group id.
 */
package com.velbevik.model;

import com.velbevik.dao.BaseDao;

public final class AncillaryGroupQuery {

    public static boolean existsForGroup(int groupId, BaseDao dao) {
        return dao.executeWithArgs("ZGROUPANCILLARY", "ZGROUPID>0 and ZGROUPID= " + String.valueOf(groupId), null);
    }
}

/*
 * Fills in the three sharing-description fields of one cached project from server project info. It
 * runs three separate searches over the info's share methods and takes the first method whose
 * dispatch action is "direct", "group" or "weblink". It then finds the first project in the
 * LiveData's current list whose remote id equals the info's id. A method's tooltip is written into
 * its field only when that method is disabled. The entity is changed in place, and no new value is
 * posted to the LiveData.
 */
package com.melvofen.android.utils;

import com.melvofen.android.db.greendao.ProjectDbEntity;

import app.api.ProjectInfo;
import app.api.ShareMethods;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class SharingDescriptionsKt {
    /**
     * allProjects is dereferenced without a null check, so it must be non-null. Each of the three
     * fields always gets a value, either a tooltip or an empty string, so text from an earlier
     * call is replaced.
     */
    public static final void applySharingDescriptions(androidx.lifecycle.MutableLiveData<List<ProjectDbEntity>> allProjects, ProjectInfo projectInfo) {
        ShareMethods directCandidate;
        ShareMethods groupCandidate;
        ShareMethods directMethod;
        ShareMethods weblinkMethod;
        Object weblinkCandidate;
        Object projectCandidate;
        // A null projectInfo leaves every project untouched.
        if (projectInfo != null) {
            Iterable<ShareMethods> directMethods = projectInfo.getShareMethods();
            ShareMethods groupMethod = null;
            // A null share-method list yields a null method, which later becomes an empty
            // description. Each search stops at its first match, so a second method with the same
            // action is never seen.
            if (directMethods != null) {
                Iterator<ShareMethods> directIterator = directMethods.iterator();
                while (true) {
                    if (directIterator.hasNext()) {
                        directCandidate = directIterator.next();
                        if (Objects.equals(directCandidate.getDispatchAction(), "direct")) {
                            break;
                        }
                    } else {
                        directCandidate = null;
                        break;
                    }
                }
                directMethod = directCandidate;
            } else {
                directMethod = null;
            }
            // getShareMethods is called again for each search rather than cached, so each loop
            // starts a fresh iterator.
            Iterable<ShareMethods> groupMethods = projectInfo.getShareMethods();
            if (groupMethods != null) {
                Iterator<ShareMethods> groupIterator = groupMethods.iterator();
                while (true) {
                    if (groupIterator.hasNext()) {
                        groupCandidate = groupIterator.next();
                        if (Objects.equals(groupCandidate.getDispatchAction(), "group")) {
                            break;
                        }
                    } else {
                        groupCandidate = null;
                        break;
                    }
                }
                groupMethod = groupCandidate;
            }
            Iterable<ShareMethods> weblinkMethods = projectInfo.getShareMethods();
            if (weblinkMethods != null) {
                Iterator<ShareMethods> weblinkIterator = weblinkMethods.iterator();
                while (true) {
                    if (weblinkIterator.hasNext()) {
                        weblinkCandidate = weblinkIterator.next();
                        if (Objects.equals(((ShareMethods) weblinkCandidate).getDispatchAction(), "weblink")) {
                            break;
                        }
                    } else {
                        weblinkCandidate = null;
                        break;
                    }
                }
                weblinkMethod = (ShareMethods) weblinkCandidate;
            } else {
                weblinkMethod = null;
            }
            // A null list, or no project with a matching id, means no field is written. Because
            // Objects.equals is used, a null remote id matches only a null info id.
            Iterable iterable = (Iterable) allProjects.getValue();
            if (iterable != null) {
                Iterator projectIterator = iterable.iterator();
                while (true) {
                    if (projectIterator.hasNext()) {
                        projectCandidate = projectIterator.next();
                        if (Objects.equals(((ProjectDbEntity) projectCandidate).getRemoteId(), projectInfo.getId())) {
                            break;
                        }
                    } else {
                        projectCandidate = null;
                        break;
                    }
                }
                ProjectDbEntity projectDbEntity = (ProjectDbEntity) projectCandidate;
                if (projectDbEntity != null) {
                    // Example: if the "direct" method is disabled with a tooltip, that tooltip
                    // becomes the description. If it is enabled or absent, the description becomes
                    // an empty string.
                    projectDbEntity.setDirectSharingDescription((directMethod == null || !directMethod.isDisabled()) ? "" : directMethod.getTooltip());
                    projectDbEntity.setGroupSharingDescription((groupMethod == null || !groupMethod.isDisabled()) ? "" : groupMethod.getTooltip());
                    projectDbEntity.setWeblinkSharingDescription((weblinkMethod == null || !weblinkMethod.isDisabled()) ? "" : weblinkMethod.getTooltip());
                }
            }
        }
    }
}

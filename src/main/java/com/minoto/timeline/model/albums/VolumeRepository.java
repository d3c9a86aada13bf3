/*
 * Keeps the user's split timeline volumes in step with stored volume rows and turns selected
 * volumes into book projects. syncVolumesForced rebuilds the volume list with VolumeSplitter and
 * inserts, updates or deletes rows by position, setting flags to 0 on each row it writes.
 * uploadVolumes then builds deferred tasks that, when subscribed, create or update the project for
 * each chosen volume and mark its row with flags 1 and the project id. Syncing must come before
 * uploading, because a task finds its row by volume id and emits nothing when no row exists.
 */
package com.minoto.timeline.model.albums;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.data.DataManager;
import com.minoto.common.data.dao.impl.database.sqlite.dao.ASTimelineVolumeEntityDao;
import com.minoto.common.data.model.ASTimelineVolumeEntity;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.storage.ProjectRepository;
import com.minoto.timeline.model.TimelineBookBuilder;
import com.minoto.timeline.model.TimelineBookBuilderFactory;
import com.minoto.timeline.model.TimelineProjectHolder;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.VolumeSplitter;
import com.minoto.timeline.model.volume.Volume;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps one volume row per split volume of this user, paired with volumes by position. Each row
 * links to a book project through parentId, which is -1 when there is none.
 */
public class VolumeRepository {
    private String userId;

    private final static Object lock = new Object();

    public VolumeRepository(String userId) {
        this.userId = userId;
    }

    public Observable<Long> uploadVolume(final TimelineUser user, int volumeId) {
        List<Integer> volumeIds = new ArrayList<>();
        volumeIds.add(volumeId);
        // The single id is wrapped in a list; when no built volume carries that id, an empty
        // Observable is returned instead of a task.
        List<Observable<Long>> observables = uploadVolumes(user, volumeIds);
        if (observables.size() == 1) {
            return observables.get(0);
        }
        return Observable.empty();
    }

    public List<Observable<Long>> uploadVolumes(final TimelineUser user, List<Integer> volumeIds) {
        // Volumes are rebuilt from current data on each call, and all tasks share one book builder
        // made from the user.
        List<Volume> volumes = new VolumeSplitter(userId).buildVolumes();
        final TimelineBookBuilder bookBuilder = TimelineBookBuilderFactory.createBuilder(user);

        List<Observable<Long>> observables = new ArrayList<>();

        for (final Volume volume : volumes) {
            // Ids not found among the built volumes produce no task, so the result can be shorter
            // than volumeIds.
            if (volumeIds.contains(volume.id)) {
                observables.add(createUploadTask(user.productType(), volume, bookBuilder));
            }
        }
        return observables;
    }

    private Observable<Long> createUploadTask(final ProductType productType, final Volume volume,
                                              final TimelineBookBuilder bookBuilder) {
        return Observable.defer(new Callable<ObservableSource<Long>>() {
            @Override
            public ObservableSource<Long> call() throws Exception {
                // Runs at subscription time, so it reads the row as it stands then, not as it
                // stood when the task was created.
                ASTimelineVolumeEntity volumeEntity = getVolumeEntity(volume.id);

                if (volumeEntity == null) {
                    return Observable.empty();
                }
                int flags = volumeEntity.getFlags();
                long pid = volumeEntity.getParentId();

                // Flags 1 with a linked project means the volume was already built since its row
                // was last written, so the stored project id is emitted without rebuilding.
                if (flags == 1 && pid != -1) {
                    return Observable.just(pid);
                } else {
                    TimelineProjectHolder parent = null;

                    if (pid != -1) {
                        // An existing project is loaded as the parent so the builder can work from
                        // it; with -1 the builder gets null.
                        parent = (TimelineProjectHolder) ProjectHolderFactory.getProjectHolder(pid, productType);

                    }

                    BaseProjectHolder ph = bookBuilder.buildProject(volume, parent);
                    // The row's project id is set on the holder before update and read back after
                    // it, so whatever id update leaves on the holder is the one the row stores.
                    ph.uidpk = pid;
                    ph.update();

                    pid = ph.uidpk;

                    volumeEntity.setParentId(pid);
                    volumeEntity.setFlags(1);

                    // Saved under the lock, so the next task for this volume takes the early
                    // return above.
                    saveVolumeEntity(volumeEntity);

                    return Observable.just(pid);
                }
            }
        });
    }

    public void syncVolumes(ProductType productType) {
        syncVolumesForced(productType, false);
    }

    public void syncVolumesForced(ProductType productType, boolean bForce) {
        List<Volume> volumes = new VolumeSplitter(userId).buildVolumes();
        List<ASTimelineVolumeEntity> volumeEntities = getVolumeEntities();
        List<Long> projectIds = ProjectRepository.listIdsByProductType(productType.getId());

        // On the first sync with existing projects of this product type, volumes adopt project ids
        // by position. With 3 volumes and 5 projects, volumes 0 to 2 get projects 0 to 2, and
        // projects 3 and 4 are deleted; with 5 volumes and 3 projects, volumes 3 and 4 get -1.
        // bForce has no effect in this branch.
        if (volumeEntities.isEmpty() && !projectIds.isEmpty()) {
            for (int i = 0; i < volumes.size(); i++) {
                Long pid = -1L;

                if (i < projectIds.size()) {
                    pid = projectIds.get(i);
                }

                insertVolume(volumes.get(i), pid);
            }

            for (int i = volumes.size(); i < projectIds.size(); i++) {
                Long pid = projectIds.get(i);
                ProjectRepository.delete(pid);
            }

            return;
        }

        int i = 0;
        for (Volume volume : volumes) {
            ASTimelineVolumeEntity entity = null;
            // Rows and volumes pair by index, with rows taken in ascending id order; a volume past
            // the last row gets a new row with no project.
            if (volumeEntities.size() > i) {
                entity = volumeEntities.get(i);
            }

            if (entity == null) {
                insertVolume(volume, -1L);
            } else {
                // A row is rewritten only when forced or when its stored image uid list differs
                // from the volume's; rewriting resets flags to 0 but keeps parentId, so the next
                // upload rebuilds into the same project.
                if (bForce || !TextUtils.equals(volume.imageUidpks(), entity.getPath())) {
                    updateVolume(entity, volume);
                }
            }
            i++;
        }

        // Rows past the last volume are removed together with their linked project, if they have
        // one.
        if (volumeEntities.size() > volumes.size()) {
            for (i = volumes.size(); i < volumeEntities.size(); i++) {
                long pid = volumeEntities.get(i).getParentId();

                if (pid != -1) {
                    ProjectRepository.delete(pid);
                }

                getVolumeDao().deleteByKey(volumeEntities.get(i).getId());
            }
        }
    }

    private void insertVolume(Volume volume, Long projectId) {
        ASTimelineVolumeEntity ve = new ASTimelineVolumeEntity();
        copyVolumeFields(ve, volume);
        ve.setParentId(projectId);
        // Flags 0 makes createUploadTask build a project for this row instead of returning the
        // stored id.
        ve.setFlags(0);
        getVolumeDao().insert(ve);
    }

    private void updateVolume(ASTimelineVolumeEntity entity, Volume volume) {
        copyVolumeFields(entity, volume);
        entity.setFlags(0);
        getVolumeDao().update(entity);
    }

    /**
     * Entity columns are reused here. Name holds the user id, and the two dates hold the
     * volume's start and end. Path holds the image uid list that syncVolumesForced compares. State
     * holds the image count and count holds the volume id.
     */
    private void copyVolumeFields(ASTimelineVolumeEntity ve, Volume volume) {
        ve.setName(userId);
        ve.setCreatedTime(volume.startDate);
        ve.setUpdatedTime(volume.endDate);
        ve.setPath(volume.imageUidpks());
        ve.setState(volume.images.size());
        ve.setCount(volume.id);
    }

    public final List<ASTimelineVolumeEntity> getVolumeEntities() {
        synchronized (lock) {
            return getVolumeDao().queryBuilder().where(ASTimelineVolumeEntityDao.Properties.userId.eq(userId))
                    .orderAsc(ASTimelineVolumeEntityDao.Properties.id).list();
        }
    }

    public final ASTimelineVolumeEntity getVolumeEntity(int id) {
        synchronized (lock) {
            // Returns the lowest-id row when several match, or null when none does.
            List<ASTimelineVolumeEntity> entities = getVolumeDao().queryBuilder().where(ASTimelineVolumeEntityDao.Properties.userId.eq(userId),
                    ASTimelineVolumeEntityDao.Properties.volumeId.eq(id))
                    .orderAsc(ASTimelineVolumeEntityDao.Properties.id).list();
            if (entities == null || entities.isEmpty()) {
                return null;
            }
            return entities.get(0);
        }
    }

    public final void saveVolumeEntity(ASTimelineVolumeEntity entity) {
        synchronized (lock) {
            getVolumeDao().update(entity);
        }
    }

    private ASTimelineVolumeEntityDao getVolumeDao() {
        return DataManager.getInstance().getTimelineVolumeEntityDao();
    }
}

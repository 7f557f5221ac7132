/*
 * Runs one worker thread that downloads upgrade tasks one at a time. Tasks are kept in three
 * lists: downloading, paused and downloaded. The constructor loads stored tasks from local
 * storage. addTask, resumeTask and resetTask put tasks in the downloading list and release a
 * semaphore permit, and run waits on that semaphore and executes the first downloading task. A
 * finished task moves to the downloaded list and its state is stored. A failed task is removed if
 * its type is CONTENT and paused otherwise, and an error message is sent through LocalService.
 * Every list change sets a flag that isChanged reads and clears, and the mutating methods
 * synchronize on the manager so that callers and the worker stay consistent.
 */
package com.bosch.vdi.service;

import com.bosch.vdi.communication.WriteFile;
import com.bosch.vdi.message.WebVdiDownloadStateReply;
import com.bosch.vdi.model.VersionInfo;
import com.bosch.vdi.utils.Constants;
import com.bosch.vdi.utils.Environment;
import com.bosch.vdi.utils.TaskState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

public class DownloadManager extends Thread {
    Logger log = Logger.getLogger(DownloadManager.class);
    /**
     * Starts with no permits, so run blocks until a task is queued. destroy and interrupt also
     * release a permit to wake the thread so it can exit.
     */
    private Semaphore sempDownload = new Semaphore(0);
    /**
     * Set by every list change and cleared only by isChanged(), so a poller sees each batch of
     * changes once.
     */
    private boolean isChanged = false;
    /**
     * Checked only at the top of the run loop, so a download in progress has to be paused to let
     * the loop reach the check.
     */
    private boolean isExit = false;

    /**
     * Written only by the worker thread. pauseTask compares against it to tell whether the task
     * being paused is the one currently transferring.
     */
    private UpgradeDownloadTask current_task = null;
    /**
     * In every method that removes from one of these vectors inside a for-each loop, the removal
     * is followed at once by return or break, so the iteration never continues over a vector that
     * was just changed.
     */
    private Vector<UpgradeDownloadTask> download_vector = new Vector<UpgradeDownloadTask>();
    private Vector<UpgradeDownloadTask> downloaded_vector = new Vector<UpgradeDownloadTask>();
    private Vector<UpgradeDownloadTask> pause_vector = new Vector<UpgradeDownloadTask>();
    protected LocalService local;

    /**
     * Loads stored tasks before the thread starts, so permits for tasks that were still
     * downloading are already released when run begins.
     */
    public DownloadManager(LocalService local) {
        this.local = local;
        this.setName(this.getClass().getName());
        loadDownloadTask();
    }


    /**
     * Collects every file under the upgrade folder, recursively, and keeps only the files that
     * stored tasks own. A downloading or paused task keeps its temp-suffix file and its .info
     * file. A downloaded task keeps its final file. Everything else is deleted. Paths are compared
     * by string equality against absolute paths, so a stored file_path must be absolute and in the
     * same form. For example, a DOWNLOADED task at /u/a.bin keeps /u/a.bin, while /u/a.bin.info is
     * deleted.
     */
    private void cleanFileRecord() {
        List<String> list = new ArrayList<String>();
        getFiles(Environment.getInstance().getUpgradeFolder(), list);
        List<UpgradeDownloadTask> list_download = local.getLocalStorage().getUpgradeDownloadTask();
        for (UpgradeDownloadTask downloadTask : list_download) {// latest info for every task
            if (downloadTask.getStatus().equals("DOWNLOADING") || downloadTask.getStatus().equals("DOWNLOAD_PAUSE")) {// the file in downloading or pause, then keep its .part and .info files
                String file_part = downloadTask.getFile_path() + WriteFile.TEMP_SUFFIX;
                String file_info = downloadTask.getFile_path() + ".info";
                if (list.contains(file_part)) {
                    list.remove(file_part);
                }
                if (list.contains(file_info)) {
                    list.remove(file_info);
                }

            } else if (downloadTask.getStatus().equals("DOWNLOADED")) {//downloaded, keep the file
                if (list.contains(downloadTask.getFile_path())) {
                    list.remove(downloadTask.getFile_path());
                }
            }
        }
        deleteFiles(list);
    }

    /**
     * The result of delete is not checked, so a file that cannot be deleted is simply left in
     * place.
     */
    private void deleteFiles(List<String> list) {
        for (String path : list) {
            File f = new File(path);
            f.delete();
        }
    }

    /**
     * listFiles returns null for a missing or unreadable directory, in which case nothing is
     * added.
     */
    private void getFiles(String uploadPath, List<String> list) {
        File dir = new File(uploadPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    list.add(file.getAbsolutePath());
                } else {
                    getFiles(file.getAbsolutePath(), list);
                }
            }
        }
    }

    private void loadDownloadTask() {
        List<UpgradeDownloadTask> db_download_task_list = local.getLocalStorage().getUpgradeDownloadTask();
        this.addTask(db_download_task_list);
    }

    /**
     * An empty status counts as a new task: it is set to DOWNLOADING and gets one permit. Tasks
     * with any other status are ignored. Duplicates are not checked, so the same task passed twice
     * is queued twice.
     */
    public synchronized void addTask(List<UpgradeDownloadTask> list) {

        for (UpgradeDownloadTask downloadTask : list) {
            if (downloadTask.getStatus().equals("DOWNLOADING") || downloadTask.getStatus().isEmpty()) {// state is DOWNLOADING or no state yet
                downloadTask.setStatus("DOWNLOADING");
                download_vector.add(downloadTask);
                isChanged = true;//set upgrade download list changed
                sempDownload.release();
            } else if (downloadTask.getStatus().equals("DOWNLOAD_PAUSE")) {
                isChanged = true;
                pause_vector.add(downloadTask);
            } else if (downloadTask.getStatus().equals("DOWNLOADED")) {
                isChanged = true;
                downloaded_vector.add(downloadTask);
            }
        }
    }

    /**
     * Releases a permit so a blocked acquire returns and sees isExit, and pauses active downloads.
     * It then calls the overridden interrupt, which repeats these steps and interrupts the thread.
     */
    public void destroy() {
        this.isExit = true;
        sempDownload.release();
        for (UpgradeDownloadTask task : download_vector) {
            task.pauseDownload();
        }
        interrupt();
        log.info("Download Service Destroyed!");
    }

    /**
     * Returns a new Vector in the order downloading, paused, downloaded. The copy is made without
     * holding the manager lock.
     */
    public List<UpgradeDownloadTask> getAllTask() {
        Vector<UpgradeDownloadTask> task = new Vector<UpgradeDownloadTask>();
        task.addAll(download_vector);
        task.addAll(pause_vector);
        task.addAll(downloaded_vector);
        return task;
    }

    /**
     * Returns the live vector, so changes made by the manager show up to the caller.
     */
    public List<UpgradeDownloadTask> getDownloadingTask() {
        return download_vector;
    }

    /**
     * Returns the first downloaded task with that brand id, or null if there is none.
     */
    public synchronized UpgradeDownloadTask getInstallTask(String brand_id) {
        UpgradeDownloadTask task = null;
        for (UpgradeDownloadTask downloadTask : downloaded_vector) {
            if (downloadTask.getBrand_id().equals(brand_id)) {
                task = downloadTask;
                break;
            }
        }
        return task;
    }

    /**
     * Returns an empty list when storage has no version list for this serial. A task whose brand
     * id is "LICENSE-" plus the serial, compared case-insensitively (so serial ABC matches
     * license-abc), is always included. Any other task is included only if its brand id matches
     * and its version equals the needed new version.
     */
    public List<UpgradeDownloadTask> getInstallTaskAll(String check_sn) {
        List<UpgradeDownloadTask> task = new ArrayList<UpgradeDownloadTask>();
        List<VersionInfo> all_version_need = local.getLocalStorage().getVersionNeedUpgrade(check_sn, Environment.getInstance().getLanguage_code());
        if (all_version_need != null) {
            for (UpgradeDownloadTask downloadTask : downloaded_vector) {
                if (downloadTask.getBrand_id().equalsIgnoreCase("LICENSE-" + check_sn)) {
                    task.add(downloadTask);
                    continue;
                }
                for (VersionInfo versionInfo : all_version_need) {
                    if (downloadTask.getBrand_id().equalsIgnoreCase(versionInfo.getBrand_id()) && downloadTask.getVersion().equals(versionInfo.getNew_version())) {
                        task.add(downloadTask);
                        break;
                    }
                }

            }
        }
        return task;
    }

    /**
     * Any exception thrown while pausing tasks or interrupting is caught and discarded.
     */
    @Override
    public void interrupt() {
        try {
            this.isExit = true;
            sempDownload.release();
            for (UpgradeDownloadTask task : download_vector) {
                task.pauseDownload();
            }

            super.interrupt();
        } catch (Exception e) {

        }
    }

    /**
     * Read-and-clear: if two callers poll, only the first sees true for the same change.
     */
    public synchronized boolean isChanged() {
        boolean isRet = isChanged;
        isChanged = false;
        return isRet;
    }

    /**
     * Only the running task gets pauseDownload, which stops its transfer. A queued task just moves
     * to the paused list. No permit is taken back, so the worker's next pass simply finds one task
     * fewer.
     */
    public synchronized void pauseTask(String brand_id) {
        if (current_task != null &&
                current_task.getBrand_id().equals(brand_id)) {
            current_task.pauseDownload();
            current_task.setStatus("DOWNLOAD_PAUSE");
            pause_vector.add(current_task);// current task into pause list
            download_vector.remove(current_task);
            local.getLocalStorage().updateUpgradeTaskState(brand_id, "DOWNLOAD_PAUSE");
            isChanged = true;
        } else {
            for (UpgradeDownloadTask downloadTask : download_vector) {
                if (downloadTask.getBrand_id().equals(brand_id)) {
                    downloadTask.setStatus("DOWNLOAD_PAUSE");
                    pause_vector.add(downloadTask);// task into pause list
                    download_vector.remove(downloadTask);
                    local.getLocalStorage().updateUpgradeTaskState(brand_id, "DOWNLOAD_PAUSE");
                    isChanged = true;
                    break;
                }
            }
        }
    }

    /**
     * Storage is emptied before cleanFileRecord runs, so no stored task keeps its files and the
     * whole upgrade folder is deleted.
     */
    public synchronized void removeAllTask() {
        // the running download stops, so it is not stored again when it ends
        for (UpgradeDownloadTask task : download_vector) {
            task.pauseDownload();
        }
        download_vector.clear();
        pause_vector.clear();
        downloaded_vector.clear();
        local.getLocalStorage().removeAllUpgradeTask();
        cleanFileRecord();

        isChanged = true;
    }

    /**
     * The stored record is removed first. The lists are then searched in the order downloading,
     * downloaded, paused, and the search stops at the first match. A downloading match is paused
     * before it is dropped.
     */
    public synchronized void removeTask(String brand_id) {

        local.getLocalStorage().removeUpgradeTask(brand_id);
        for (UpgradeDownloadTask downloadTask : download_vector) {
            if (downloadTask.getBrand_id().equals(brand_id)) {
                downloadTask.pauseDownload();
                download_vector.remove(downloadTask);
                isChanged = true;
                return;
            }
        }
        for (UpgradeDownloadTask downloadTask : downloaded_vector) {
            if (downloadTask.getBrand_id().equals(brand_id)) {
                downloaded_vector.remove(downloadTask);
                isChanged = true;
                return;
            }
        }
        for (UpgradeDownloadTask downloadTask : pause_vector) {
            if (downloadTask.getBrand_id().equals(brand_id)) {
                pause_vector.remove(downloadTask);
                isChanged = true;
                return;
            }
        }
    }

    /**
     * Matches by brand id within the downloaded list only. If nothing matches, neither storage nor
     * the lists change.
     */
    public synchronized void resetTask(UpgradeDownloadTask task) {
        for (UpgradeDownloadTask downloadTask : downloaded_vector) {
            if (downloadTask.getBrand_id().equals(task.getBrand_id())) {
                downloadTask.setStatus("DOWNLOADING");
                download_vector.add(downloadTask);
                downloaded_vector.remove(downloadTask);

                local.getLocalStorage().updateUpgradeTaskState(task.getBrand_id(), "DOWNLOADING");
                sempDownload.release();
                isChanged = true;
                return;
            }
        }
    }

    /**
     * Does nothing unless a paused task has this brand id. The released permit lets the worker
     * pick the task up again.
     */
    public synchronized void resumeTask(String brand_id) {
        for (UpgradeDownloadTask downloadTask : pause_vector) {
            if (downloadTask.getBrand_id().equals(brand_id)) {
                downloadTask.setStatus("DOWNLOADING");
                download_vector.add(downloadTask);
                pause_vector.remove(downloadTask);
                local.getLocalStorage().updateUpgradeTaskState(brand_id, "DOWNLOADING");
                sempDownload.release();
                isChanged = true;
                return;
            }
        }
    }

    @Override
    public void run() {
        log.info("==DownloadManager thread start!");
        TaskState state;
        WebVdiDownloadStateReply stateReply;
        // Runs once before the first task, so leftover files from tasks that are no longer stored
        // are deleted.
        cleanFileRecord();
        while (!isExit) {
            try {
                sempDownload.acquire();
                current_task = null;
                // Only the choice of task is made under the lock. executeTask runs outside it, so
                // pauseTask and removeTask can take the lock meanwhile and call pauseDownload on
                // the task.
                synchronized (this) {
                    if (!download_vector.isEmpty()) {
                        current_task = download_vector.firstElement();
                    }
                }
                if (null != current_task) {
                    state = current_task.executeTask();
                    if (state == TaskState.DOWNLOADED) {
                        // The stored state is written before the lists change, so a task that has
                        // finished is recorded as DOWNLOADED even if a reader sees the lists
                        // mid-update.
                        local.getLocalStorage().updateUpgradeTaskState(current_task.getBrand_id(), TaskState.DOWNLOADED.name());
                        current_task.setStatus(TaskState.DOWNLOADED.name());
                        synchronized (this) {
                            download_vector.remove(current_task);
                            downloaded_vector.add(current_task);
                        }
                    } else if (state == TaskState.DOWNLOAD_ERROR ||
                            state == TaskState.DOWNLOAD_EXCEPTION) {
                        stateReply = new WebVdiDownloadStateReply();
                        stateReply.setPage("VDISETUP");
                        stateReply.setSubpage("VDIUPDATE");
                        stateReply.setCommand("DOWNLOAD_STATE");
                        stateReply.setResult(Constants.ERR_UPDATE_TASK_ERROR);
                        stateReply.setTask(current_task);
                        // current_task still points at this task, so pauseTask takes its
                        // running-task branch, which calls pauseDownload and moves the task to the
                        // paused list.
                        if ("CONTENT".equals(current_task.getType())) {
                            removeTask(current_task.getBrand_id());
                        } else {
                            stateReply.setMsg(Environment.getInstance().getLanguageContent("10000185"));
                            // paused, so it is not tried again at once; RESUME tries again
                            pauseTask(current_task.getBrand_id());
                        }

                        local.sendMsg(stateReply);
                        log.info("Execute task failed:" + current_task.getBrand_id());
                    } else if (state == TaskState.DOWNLOAD_PAUSE) {
                        log.info("Pause execute task:" + current_task.getBrand_id());
                    }
                }
                // Each pass gives a permit back, so the loop moves on to the next queued task
                // without waiting for another addTask.
                sempDownload.release();
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                break;
            }
        }
    }
}

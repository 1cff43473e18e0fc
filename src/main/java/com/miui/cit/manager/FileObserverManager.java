/*
 * Wraps Android FileObserver so callers receive file events through a FileEventCallBack instead of
 * subclassing. A lazily created singleton builds observers only for paths that exist at creation
 * time and throws FileNotFoundException otherwise. One kind forwards every event matching its
 * mask; the other forwards an event only when the file's freshly read content equals a given
 * string. Observers are returned unstarted, so the caller must call startWatching on them before
 * any event arrives.
 */
package com.miui.cit.manager;

import android.os.FileObserver;

import com.miui.cit.utils.CitLog;
import com.miui.cit.utils.CitUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileObserverManager {

    private static final String TAG = "FileObserverManager";

    /**
     * Aliases of the FileObserver event bits, so callers can build masks without importing
     * FileObserver; masks combine them with bitwise OR.
     */
    public static final int ACCESS = FileObserver.ACCESS;
    public static final int MODIFY = FileObserver.MODIFY;
    public static final int ATTRIB = FileObserver.ATTRIB;
    public static final int CLOSE_WRITE = FileObserver.CLOSE_WRITE;
    public static final int CLOSE_NOWRITE = FileObserver.CLOSE_NOWRITE;
    public static final int OPEN = FileObserver.OPEN;
    public static final int MOVED_FROM = FileObserver.MOVED_FROM;
    public static final int MOVED_TO = FileObserver.MOVED_TO;
    public static final int CREATE = FileObserver.CREATE;
    public static final int DELETE = FileObserver.DELETE;
    public static final int DELETE_SELF = FileObserver.DELETE_SELF;
    public static final int MOVE_SELF = FileObserver.MOVE_SELF;
    public static final int ALL_EVENTS = FileObserver.ALL_EVENTS;

    private static volatile FileObserverManager sFileObserverManager;

    /**
     * Double-checked locking: the volatile field makes the instance written inside the
     * synchronized block visible to threads that skip the lock on the first check.
     */
    public static FileObserverManager getInstance() {
        if (sFileObserverManager == null) {
            synchronized (FileObserverManager.class) {
                if (sFileObserverManager == null) {
                    sFileObserverManager = new FileObserverManager();
                }
            }
        }
        return sFileObserverManager;
    }

    public interface FileEventCallBack {
        void onEvent(int event, String path);
    }

    public BaseFileObserver createObserver(String path, FileEventCallBack fileEventCallBack) throws FileNotFoundException {
        return createObserver(path, ALL_EVENTS, fileEventCallBack);
    }

    public BaseFileObserver createObserver(String path, int mask, FileEventCallBack fileEventCallBack) throws FileNotFoundException {
        File file = new File(path);
        if (file.exists()) {
            return new CitFileObserver(file, mask, fileEventCallBack);
        } else {
            throw new FileNotFoundException("observe: the file path : " + path + "does not exist !");
        }
    }

    /**
     * Watches every event on the file except those a read raises, and passes one on only when
     * the file's content read afterwards equals exceptValue.
     */
    public BaseFileObserver createExceptObserver(String path, FileEventCallBack fileEventCallBack, String exceptValue) throws FileNotFoundException {
        File file = new File(path);
        if (file.exists()) {
            return new ExceptFileObserver(file, fileEventCallBack, exceptValue);
        } else {
            throw new FileNotFoundException("observe: the file path : " + path + "does not exist !");
        }
    }

    public abstract static class BaseFileObserver extends FileObserver {

        protected FileEventCallBack mFileEventCallBack;

        private BaseFileObserver(File file, int mask, FileEventCallBack fileEventCallBack) {
            super(file, mask);
            mFileEventCallBack = fileEventCallBack;
        }

        @Override
        public abstract void onEvent(int event, String path);
    }

    private static class CitFileObserver extends BaseFileObserver {

        private CitFileObserver(File file, int mask, FileEventCallBack fileEventCallBack) {
            super(file, mask, fileEventCallBack);
        }

        @Override
        public void onEvent(int event, String path) {
            // A null callback drops events silently and keeps watching, unlike ExceptFileObserver,
            // which stops.
            if (mFileEventCallBack != null)
                mFileEventCallBack.onEvent(event, path);
        }
    }

    private static class ExceptFileObserver extends BaseFileObserver {

        private File mFile;
        private String mExcept;

        public ExceptFileObserver(File file, FileEventCallBack fileEventListener, String except) {
            // Reading the file in onEvent itself raises ACCESS, OPEN and CLOSE_NOWRITE; leaving
            // them in the mask would make each read trigger another onEvent and another read.
            super(file, FileObserverManager.ALL_EVENTS & ~(FileObserverManager.ACCESS
                    | FileObserverManager.OPEN | FileObserverManager.CLOSE_NOWRITE), fileEventListener);
            mFile = file;
            mExcept = except;
        }

        @Override
        public void onEvent(int event, String path) {
            // With no callback there is nothing to deliver, so the observer stops itself on its
            // first event.
            if (mFileEventCallBack == null) {
                stopWatching();
                CitLog.d(TAG, "stopWatch");
                return;
            }
            String readSysNodeInfo = CitUtils.readSysNodeInfo(mFile);
            // A null expected value never matches, so such an observer delivers nothing; the
            // content is compared exactly as readSysNodeInfo returns it.
            if (mExcept != null && mExcept.equals(readSysNodeInfo)) {
                mFileEventCallBack.onEvent(event, path);
            }
        }
    }
}
